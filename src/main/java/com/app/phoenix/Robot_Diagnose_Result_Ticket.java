/*
 * Compound view for a diagnosis report detail. It shows a date line and a patient info line, plus
 * a list of title/content rows built by reloadContent, and sends the left and right top button
 * taps to a Delegate. After inflating, it moves the layout's content frame into itself and looks
 * up the widgets.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/*******************************************************************************
 * 诊断报告详情
 *******************************************************************************/
public class Robot_Diagnose_Result_Ticket extends FrameLayout implements
		View.OnClickListener {
	private Button left_top_bt, right_top_bt;

	public TextView date_text, patient_info_text;

	private LinearLayout symptom_layout;

	/**
	 * Public so the host can reach the button row directly.
	 */
	public LinearLayout button_layout;

	private Context mContext;

	public Robot_Diagnose_Result_Ticket(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setView(context);
	}

	@SuppressLint("InflateParams")
	private void setView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.robot_diagnose_result_ticket, null);

		FrameLayout inView = (FrameLayout) view
				.findViewById(R.id.content_layout);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(inView, layoutParams);

		// Unlike the other lookups, this searches this view's own tree. It only finds the row
		// because inView was added just above, so it must stay after addView.
		button_layout = (LinearLayout) findViewById(R.id.button_layout);

		left_top_bt = (Button) view.findViewById(R.id.left_top_bt);
		left_top_bt.setOnClickListener(this);

		right_top_bt = (Button) view.findViewById(R.id.right_top_bt);
		right_top_bt.setOnClickListener(this);

		date_text = (TextView) view.findViewById(R.id.date_text);
		patient_info_text = (TextView) view.findViewById(R.id.patient_info_text);

		symptom_layout = (LinearLayout) view.findViewById(R.id.symptom_layout);
	}

	@Override
	public void onClick(View v) {
		// Delegate calls are skipped while no delegate is set.
		if (v.getId() == R.id.left_top_bt) {
			if (delegate != null) {
				delegate.callBack_Top_Left_Button_Clicked();
			}
		} else if (v.getId() == R.id.right_top_bt) {
			if (delegate != null) {
				delegate.callBack_Top_Right_Button_Clicked();
			}
		}
	}

	/*******************************************************************************
	 * delegate interface
	 ******************************************************************************/
	public Delegate delegate;

	/**
	 * This class calls only the left and right callbacks. The middle one is never triggered here.
	 */
	public interface Delegate {
		public void callBack_Top_Left_Button_Clicked();

		public void callBack_Top_Middle_Button_Clicked();

		public void callBack_Top_Right_Button_Clicked();
	}

	/**
	 * Pairs entries by index, so the first title goes with the first status text.
	 * Symptom_status_array needs at least as many entries as the titles. New rows are appended
	 * after any existing ones.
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
}
