/*
 * Collects free-text feedback and one of four statuses for the record named by id, and gives them
 * to the Delegate on confirm. The status index is kept as a string in the status button's tag and
 * copied into status. The same index picks the button's label, background and left icon from
 * parallel tables. Confirm stays disabled until the status button is first tapped.
 */
package com.app.phoenix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class Dialog_Record extends Dialog {
	View.OnClickListener clickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == cancel_bt) {
				dismiss();
			} else if (v == confirm_bt) {
				dismiss();

				if (delegate != null) {
					// status goes out as a decimal string such as "2". After only the first
					// activating tap, it still holds its start value 0, which matches tag "0".
					delegate.callback_dialog_record(feedback_edit.getText().toString(), status + "", id);
				}
			} else if (v == status_bt) {
				// The first tap only activates the button at index 0 and enables confirm. Later
				// taps step through the four states.
				if (!status_bt.isActivated()) {
					status_bt.setTag("0");
					status_bt.setActivated(true);
					((Button) v).setTextColor(Color.WHITE);
					status_bt.setBackgroundResource(resArray[0]);
					status_bt.setText(stringArray[0]);
					
					// setCompoundDrawables draws at the drawable's own bounds, so the bounds are
					// set to its minimum size first, or the icon would not appear at that size.
					Drawable drawable=context.getResources().getDrawable(R.drawable.robot_status2);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
					status_bt.setCompoundDrawables(drawable, null, null, null);
					
					confirm_bt.setEnabled(true);
				} else {
					// The tag is only ever set to "0" through "3", so the parse succeeds. Index 3
					// wraps to 0. For example, tag "3" gives flag 0, which shows text_38, the
					// robot_status2 style and the robot_status2 icon.
					int flag = Integer.valueOf((String) status_bt.getTag()).intValue();
					if (flag == 3)
						flag = 0;
					else
						flag++;

					status_bt.setTag(flag + "");
					status_bt.setBackgroundResource(resArray[flag]);
					status_bt.setText(stringArray[flag]);
					status = flag;
					
					if (flag == 0){
						Drawable drawable=context.getResources().getDrawable(R.drawable.robot_status2);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
						status_bt.setCompoundDrawables(drawable, null, null, null);
					}else if (flag == 1) {
						Drawable drawable=context.getResources().getDrawable(R.drawable.robot_status3);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
						status_bt.setCompoundDrawables(drawable, null, null, null);
					}else if (flag == 2) {
						Drawable drawable=context.getResources().getDrawable(R.drawable.robot_status4);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
						status_bt.setCompoundDrawables(drawable, null, null, null);
					}else if (flag == 3) {
						Drawable drawable=context.getResources().getDrawable(R.drawable.robot_status1);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
						status_bt.setCompoundDrawables(drawable, null, null, null);
					}
				}
			}
		}
	};

	public Dialog_Record(Context context) {
		super(context, R.style.my_full_screen_dialog);
		this.context = context;

		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_record);

		// 取消按钮
		cancel_bt = (Button) findViewById(R.id.cancel_bt);
		cancel_bt.setOnClickListener(clickListenter);

		// 确定按钮
		confirm_bt = (Button) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(clickListenter);
		// Confirm is off until a status has been chosen.
		confirm_bt.setEnabled(false);

		// 反馈信息
		feedback_edit = (EditText) findViewById(R.id.feedback_edit);
		
		// 当前状态
		status_bt = (Button) findViewById(R.id.status_bt);
		status_bt.setOnClickListener(clickListenter);
	}

	public interface Delegate {
		public void callback_dialog_record(String feedback, String status, String id);
	}

	public Delegate delegate;
	private Context context;
	private Button cancel_bt;
	private Button confirm_bt;
	private Button status_bt;
	private EditText feedback_edit;
	public String id;
	/**
	 * Index 0 to 3 picks the label here and the background in resArray, and the two tables must
	 * keep the same order.
	 */
	private int[] stringArray = {R.string.text_38, R.string.text_39, R.string.text_40, R.string.text_37};
	private int[] resArray = {R.drawable.robot_status2_circle_button_style, R.drawable.robot_status3_circle_button_style, R.drawable.robot_status4_circle_button_style, R.drawable.robot_status1_circle_button_style};
	private int status;
}
