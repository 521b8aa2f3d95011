/*
 * One history row that shows a date, feedback text and a status badge. Report views create it,
 * call setStatus with the recorded state, and fill the date and feedback texts. onMeasure makes
 * the row exactly as tall as its tallest child. setStatus maps states 0 to 3 to a background, an
 * icon and a label.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/*******************************************************************************
 * 状态记录条目：日期、反馈内容、状态
 *******************************************************************************/
public class Robot_Symptom_Status extends LinearLayout {
	public TextView date_text, feedback_text, status_text;

	public Robot_Symptom_Status(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView(context);
	}

	@SuppressLint("InflateParams")
	private void setView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.robot_symptom_status, null);

		LinearLayout inView = (LinearLayout) view
				.findViewById(R.id.content_layout);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(inView, layoutParams);

		date_text = (TextView) view.findViewById(R.id.date_text);
		feedback_text = (TextView) view.findViewById(R.id.feedback_text);
		status_text = (TextView) view.findViewById(R.id.status_text);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = 0;
		for (int index = 0; index < getChildCount(); index++) {
			final View child = getChildAt(index);
			child.measure(widthMeasureSpec, MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int childHeight = child.getMeasuredHeight();
			if (childHeight > maxHeight) {
				maxHeight = childHeight;
			}
		}
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The four branches follow the state order used when recording. A value outside 0 to 3 matches
	 * no branch and leaves the badge as it was.
	 */
	public void setStatus(int status) {
		if (status == 0) {
			status_text.setBackgroundResource(R.drawable.robot_status2_circle_button_style);
			Drawable drawable = getResources().getDrawable(
					R.drawable.robot_status2);
			// Bounds are required for setCompoundDrawables to draw anything.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable, null, null, null);
			status_text.setText(R.string.text_38);
		} else if (status == 1) {
			status_text.setBackgroundResource(R.drawable.robot_status3_circle_button_style);
			Drawable drawable = getResources().getDrawable(
					R.drawable.robot_status3);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable, null, null, null);
			status_text.setText(R.string.text_39);
		} else if (status == 2) {
			status_text.setBackgroundResource(R.drawable.robot_status4_circle_button_style);
			Drawable drawable = getResources().getDrawable(
					R.drawable.robot_status4);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable, null, null, null);
			status_text.setText(R.string.text_40);
		} else if (status == 3) {
			status_text.setBackgroundResource(R.drawable.robot_status1_circle_button_style);
			Drawable drawable = getResources().getDrawable(
					R.drawable.robot_status1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable, null, null, null);
			status_text.setText(R.string.text_37);
		}
	}
}
