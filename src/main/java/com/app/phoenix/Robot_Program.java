/*
 * Read-only variant of the diagnosis summary. It has no buttons and no delegate. It moves its
 * inflated content frame into itself and exposes result, cause and program text views for the host
 * to fill.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/*******************************************************************************
 * 诊治小结:提供给医生确认修改的小结内容
 *******************************************************************************/
public class Robot_Program extends FrameLayout {
	public TextView result_text, etiology_text, program_text;// 结果，病因，程序序号

	public Robot_Program(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView(context);
	}

	@SuppressLint("InflateParams")
	private void setView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.robot_program,
				null);

		FrameLayout inView = (FrameLayout) view
				.findViewById(R.id.content_layout);
		// Added without explicit params, so FrameLayout's default params apply, which match the
		// parent in both directions.
		addView(inView);

		result_text = (TextView) view.findViewById(R.id.result_text);
		etiology_text = (TextView) view.findViewById(R.id.etiology_text);
		program_text = (TextView) view.findViewById(R.id.program_text);
	}
}
