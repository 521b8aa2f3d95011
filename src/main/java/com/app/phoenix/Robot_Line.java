package com.app.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * A thin separator between the rows of the robot case list.
 */
public class Robot_Line extends LinearLayout {

	public Robot_Line(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.robot_line, this, true);
	}
}
