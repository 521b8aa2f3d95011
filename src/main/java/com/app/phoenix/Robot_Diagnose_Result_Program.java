/*
 * Compound view that shows a diagnosis summary and forwards its top buttons to a host. It inflates
 * its layout, moves the content frame into itself and keeps three public text views that the host
 * fills in. Taps on the middle and right top buttons go to the Delegate. The review button is
 * hidden when the view is set up.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/*******************************************************************************
 * 诊治小结:提供给医生确认修改的小结内容
 *******************************************************************************/
public class Robot_Diagnose_Result_Program extends FrameLayout implements
		View.OnClickListener {
	private Button middle_top_bt, right_top_bt, review_bt;

	/**
	 * Public so the host writes the values straight into them. They are looked up in setView, so
	 * they are null only if the layout lacks the IDs.
	 */
	public TextView result_text, etiology_text, program_text;// 结果，病因，程序序号

	public Robot_Diagnose_Result_Program(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView(context);
	}

	@SuppressLint("InflateParams")
	private void setView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.robot_diagnose_result_program, null);

		// addView throws if a child already has a parent, so content_layout must be the root of
		// the inflated layout. The LayoutParams below are needed because inflating with a null
		// parent drops the root's XML size attributes.
		FrameLayout inView = (FrameLayout) view
				.findViewById(R.id.content_layout);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(inView, layoutParams);

		// Lookups still go through the inflated tree, which keeps working after its root has been
		// moved into this view.
		program_text = (TextView) view.findViewById(R.id.program_text);
		result_text = (TextView) view.findViewById(R.id.result_text); 
		etiology_text = (TextView) view.findViewById(R.id.etiology_text);

		middle_top_bt = (Button) view.findViewById(R.id.middle_top_bt);
		middle_top_bt.setOnClickListener(this);

		right_top_bt = (Button) view.findViewById(R.id.right_top_bt);
		right_top_bt.setOnClickListener(this);

		review_bt = (Button) view.findViewById(R.id.review_bt);
		review_bt.setOnClickListener(this);
		review_bt.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each branch calls the delegate only if it is set, so taps made before the host assigns
		// one are ignored.
		if (v.getId() == R.id.middle_top_bt) {
			if (delegate != null) {
				delegate.callBack_Top_Middle_Button_Clicked();
			}
		} else if (v.getId() == R.id.right_top_bt) {
			if (delegate != null) {
				delegate.callBack_Top_Right_Button_Clicked();
			}
		} else if (v.getId() == R.id.review_bt) {
		}
	}

	/*******************************************************************************
	 * delegate interface
	 ******************************************************************************/
	public Delegate delegate;

	/**
	 * Only the middle and right callbacks are called by this class. The left one exists for hosts
	 * that share this interface shape.
	 */
	public interface Delegate {
		public void callBack_Top_Left_Button_Clicked();

		public void callBack_Top_Middle_Button_Clicked();

		public void callBack_Top_Right_Button_Clicked();
	}
}
