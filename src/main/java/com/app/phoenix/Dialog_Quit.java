/*
 * Asks the user to confirm quitting. Cancel only closes the dialog. Confirm closes it, then calls
 * the Delegate. The prompt shows tipsStr, or a default built from the app name.
 */
package com.app.phoenix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Dialog_Quit extends Dialog {

	View.OnClickListener clickListenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == cancel_bt) {
				dismiss();
			} else if (v == confirm_bt) {
				dismiss();
				if (delegate != null) {
					delegate.callback_dialog_quit();
				}
			}
		}
	};

	public Dialog_Quit(Context context) {
		super(context, R.style.my_full_screen_dialog);
		this.context = context;

		// The dialog is full width, content height and cannot be closed by a touch outside it.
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
		setContentView(R.layout.dialog_quit);

		// 取消按钮
		cancel_bt = (Button) findViewById(R.id.cancel_bt);
		cancel_bt.setOnClickListener(clickListenter);

		// 确定按钮
		confirm_bt = (Button) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(clickListenter);

		// 提示文字
		tips_text = (TextView) findViewById(R.id.tips_text);
		
		// onCreate runs only on the first show, so tipsStr must be set before that. A null or
		// empty value falls back to the default prompt with the app name.
		if ((tipsStr == null) || tipsStr.isEmpty())
			tips_text.setText("是否退出" + context.getString(R.string.app_name));
		else
			tips_text.setText(tipsStr);
	}

	public interface Delegate {
		public void callback_dialog_quit();
	}

	public Delegate delegate;
	private Context context;
	private Button cancel_bt;
	private Button confirm_bt;
	public TextView tips_text;
	public String tipsStr; 
}
