package com.app.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * The homepage's quick-return top bar: user, search and the four section buttons.
 */
public class Homepage_Header extends LinearLayout {

	public Homepage_Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.homepage_header, this, true);
	}
}
