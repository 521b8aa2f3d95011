/*
 * Panel where the user picks a status, writes feedback, and confirms. It also lists earlier
 * records below. The status button starts inactive. The first tap activates it at state 0 and
 * enables confirm, and later taps cycle it through states 0 to 3. The current state is kept both
 * in the button's tag and in `status`. Confirm hands the typed text and status to the Delegate.
 * The host fills the history list through reloadRecords, which appends one Robot_Symptom_Status
 * row per record.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/*******************************************************************************
 * 选择数据和填写具体信息(症状)
 *******************************************************************************/
public class Robot_Diagnose_Result_Record extends FrameLayout implements
		View.OnClickListener {
	private Button left_top_bt, middle_top_bt, confirm_bt, status_bt;

	private EditText feedback_edit;

	/**
	 * Index of the chosen state, 0 to 3, used to index the two arrays below. It starts at 0, so
	 * confirming after only the first tap still sends "0".
	 */
	private int status = 0;
	/**
	 * These are parallel tables, where index i gives state i's label and background. The order
	 * matches Robot_Symptom_Status.setStatus, so a status sent as "2" later shows with text_40 and
	 * the status4 style.
	 */
	private int[] stringArray = { R.string.text_38, R.string.text_39,
			R.string.text_40, R.string.text_37 };
	private int[] resArray = { R.drawable.robot_status2_circle_button_style,
			R.drawable.robot_status3_circle_button_style,
			R.drawable.robot_status4_circle_button_style,
			R.drawable.robot_status1_circle_button_style };

	/**
	 * Kept to construct the record rows in reloadRecords.
	 */
	private Context mContext;
	private LinearLayout symptom_list_layout;

	public Robot_Diagnose_Result_Record(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setView(context);
	}

	@SuppressLint("InflateParams")
	private void setView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.robot_diagnose_result_record, null);

		FrameLayout inView = (FrameLayout) view
				.findViewById(R.id.content_layout);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(inView, layoutParams);

		feedback_edit = (EditText) view.findViewById(R.id.feedback_edit);

		left_top_bt = (Button) view.findViewById(R.id.left_top_bt);
		left_top_bt.setOnClickListener(this);

		middle_top_bt = (Button) view.findViewById(R.id.middle_top_bt);
		middle_top_bt.setOnClickListener(this);

		confirm_bt = (Button) view.findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);

		status_bt = (Button) view.findViewById(R.id.status_bt);
		status_bt.setOnClickListener(this);

		symptom_list_layout = (LinearLayout) view
				.findViewById(R.id.symptom_list_layout);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_top_bt) {
			if (delegate != null) {
				delegate.callBack_Top_Left_Button_Clicked();
			}
		} else if (v.getId() == R.id.middle_top_bt) {
			if (delegate != null) {
				delegate.callBack_Top_Middle_Button_Clicked();
			}
		} else if (v.getId() == R.id.status_bt) {
			// The activated flag marks that the tag already holds a state. On the first tap the
			// button is only initialized to state 0 and is not advanced.
			if (!v.isActivated()) {
				v.setTag("0");
				v.setActivated(true);

				((Button) v).setTextColor(Color.WHITE);
				v.setBackgroundResource(resArray[0]);
				((Button) v).setText(stringArray[0]);
				// setCompoundDrawables draws nothing without bounds, so they are set to the
				// drawable's minimum size first.
				Drawable drawable = getResources().getDrawable(
						R.drawable.robot_status2);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				((Button) v).setCompoundDrawables(drawable, null, null, null);

				confirm_bt.setEnabled(true);
			} else {
				// Reads the state from the tag and advances it with wraparound. For example, tag
				// "1" becomes 2, and tag "3" wraps to 0.
				int code = Integer.valueOf((String) v.getTag());
				if (code == 3) {
					code = 0;
				} else {
					code++;
				}

				v.setTag(code + "");
				v.setBackgroundResource(resArray[code]);
				((Button) v).setText(stringArray[code]);
				// Only this branch changes `status`, so confirm sends whatever the last cycle
				// produced.
				status = code;

				// Picks the leading icon for the new state. The order is the same as resArray:
				// state 0 uses status2, and state 3 uses status1.
				if (code == 0) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.robot_status2);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					((Button) v).setCompoundDrawables(drawable, null, null,
							null);
				} else if (code == 1) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.robot_status3);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					((Button) v).setCompoundDrawables(drawable, null, null,
							null);
				} else if (code == 2) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.robot_status4);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					((Button) v).setCompoundDrawables(drawable, null, null,
							null);
				} else if (code == 3) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.robot_status1);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					((Button) v).setCompoundDrawables(drawable, null, null,
							null);
				}
			}
		} else if (v.getId() == R.id.confirm_bt) {
			if (delegate != null) {
				// Both values are passed as strings. The status is one of "0" to "3".
				delegate.callBack_Confirm_Button_Clicked(feedback_edit
						.getText().toString(), status + "");
			}
		}
	}

	public interface Delegate {
		public void callBack_Top_Left_Button_Clicked();

		public void callBack_Top_Middle_Button_Clicked();

		public void callBack_Top_Right_Button_Clicked();

		public void callBack_Confirm_Button_Clicked(String content, String status);
	}

	public Delegate delegate;

	public void reloadRecords(ArrayList<String> timeArray,
			ArrayList<String> statusArray, ArrayList<String> contentArray) {
		// Iterates by timeArray's size, so statusArray and contentArray need at least as many
		// entries. Each status string must parse as an int, and only 0 to 3 change the row's
		// status look. Rows are appended, so calling this twice shows every record twice.
		for (int i = 0; i < timeArray.size(); i++) {
			Robot_Symptom_Status item = new Robot_Symptom_Status(mContext, null);
			symptom_list_layout.addView(item);
			item.setStatus(Integer.valueOf(statusArray.get(i)));
			item.date_text.setText(timeArray.get(i));
			item.feedback_text.setText(contentArray.get(i));
		}
	}
}
