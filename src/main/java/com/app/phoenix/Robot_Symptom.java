/*
 * Single title/content row. It is used by the report views, which create one per entry and write
 * the two public text views directly.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*******************************************************************************
 *标题和内容布局
 *******************************************************************************/
public class Robot_Symptom extends RelativeLayout {
	public TextView title_text, symptom_text;// 标题、内容

	public Robot_Symptom(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView(context);
	}

	@SuppressLint("InflateParams")
	private void setView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.robot_symptom,
				null);

		LinearLayout inView = (LinearLayout) view
				.findViewById(R.id.content_layout);
		// These are LinearLayout params, but RelativeLayout converts foreign params when adding a
		// child. The row keeps its full width and content-wrapping height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(inView, layoutParams);

		title_text = (TextView) view.findViewById(R.id.title_text);

		symptom_text = (TextView) view.findViewById(R.id.symptom_text);
	}
}
