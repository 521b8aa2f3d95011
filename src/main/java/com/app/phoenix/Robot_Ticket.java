/*
 * Read-only diagnosis report. It shows the date, patient info, symptom rows and earlier status
 * records without buttons or a delegate. The host sets the two public text views and fills the two
 * lists with reloadContent and reloadRecords, each appending new rows.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/*******************************************************************************
 * 诊断报告详情
 *******************************************************************************/
public class Robot_Ticket extends FrameLayout {
	public TextView date_text, patient_info_text;

	private LinearLayout symptom_layout, symptom_list_layout;

	private Context mContext;

	public Robot_Ticket(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setView(context);
	}

	@SuppressLint("InflateParams")
	private void setView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.robot_ticket,
				null);

		FrameLayout inView = (FrameLayout) view
				.findViewById(R.id.content_layout);
		// Added without params, so FrameLayout's default of matching the parent applies.
		addView(inView);

		patient_info_text = (TextView) view
				.findViewById(R.id.patient_info_text);
		date_text = (TextView) view.findViewById(R.id.date_text);

		symptom_layout = (LinearLayout) view.findViewById(R.id.symptom_layout);
		symptom_list_layout = (LinearLayout) view
				.findViewById(R.id.symptom_list_layout);
	}

	/**
	 * Titles and contents are paired by index. The content array must be at least as long as the
	 * titles. Repeated calls add duplicate rows.
	 */
	public void reloadContent(ArrayList<String> Symptom_title_array,
			ArrayList<String> Symptom_status_array) {
		for (int i = 0; i < Symptom_title_array.size(); i++) {
			Robot_Symptom item = new Robot_Symptom(mContext, null);
			item.title_text.setText(Symptom_title_array.get(i));
			item.symptom_text.setText(Symptom_status_array.get(i));
			symptom_layout.addView(item);
		}
	}

	/**
	 * Loops over timeArray's size, so the status and content arrays need at least as many entries.
	 * Status strings must parse as ints, and only 0 to 3 change the badge. Rows are appended
	 * rather than replaced.
	 */
	public void reloadRecords(ArrayList<String> timeArray,
			ArrayList<String> statusArray, ArrayList<String> contentArray) {
		for (int i = 0; i < timeArray.size(); i++) {
			Robot_Symptom_Status item = new Robot_Symptom_Status(mContext, null);
			symptom_list_layout.addView(item);
			item.setStatus(Integer.valueOf(statusArray.get(i)));
			item.date_text.setText(timeArray.get(i));
			item.feedback_text.setText(contentArray.get(i));
		}
	}
}
