/*
 * Asks for the old password and a new one typed twice. On confirm, it gives the Delegate an
 * update_passwd request carrying the user id from GlobalInfo. Checks run old, new, then repeat,
 * and only the first failure is shown as a toast, with the dialog left open.
 */
package com.app.phoenix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.litesuits.http.data.NameValuePair;

import java.util.LinkedList;

public class Dialog_Reset_Pwd extends Dialog {

	View.OnClickListener clickListenter = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			if (v == cancel_bt) {
				dismiss();
			} else if (v == confirm_bt) {
				String old_pwd = old_pwd_edit.getText().toString();
				String new_pwd = new_pwd_edit.getText().toString();
				String new_repwd = new_repwd_edit.getText().toString();
				
				// Only a minimum length of 6 is tested. A 5-character old password shows the first
				// toast, whatever the new fields hold.
				if (!(old_pwd.isEmpty()) && (old_pwd.length() >= 6)) {
					if (!(new_pwd.isEmpty()) && (new_pwd.length() >= 6)) {
						// The repeat must match exactly. For example, "abcdef1" against "abcdef"
						// fails and the dialog stays open.
						if (new_repwd.equals(new_pwd)) {
							if (delegate != null) {
								LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
								pList.add(new NameValuePair("cmd", "update_passwd"));
								pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
								pList.add(new NameValuePair("new_passwd", new_pwd));
								pList.add(new NameValuePair("old_passwd", old_pwd));
								delegate.callback_dialog_network(pList);
							}

							// Closes only after all three checks pass, and also when no delegate
							// is set, in which case nothing is sent.
							dismiss();
						} else {
							Toast.makeText(context, "新登录密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "新密码输入不正确，请输入6-16位密码", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "原密码输入不正确，请输入6-16位密码", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * The window spans the full width, fits its content's height and ignores touches outside the
	 * dialog.
	 */
	public Dialog_Reset_Pwd(Context context) {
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
		setContentView(R.layout.dialog_reset_pwd);

		// 取消按钮
		cancel_bt = (Button) findViewById(R.id.cancel_bt);
		cancel_bt.setOnClickListener(clickListenter);

		// 确定按钮
		confirm_bt = (Button) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(clickListenter);

		// 密码
		old_pwd_edit = (EditText) findViewById(R.id.old_pwd_edit);
		new_pwd_edit = (EditText) findViewById(R.id.new_pwd_edit);
		new_repwd_edit = (EditText) findViewById(R.id.new_repwd_edit);
	}

	public interface Delegate {
		@SuppressWarnings("rawtypes")
		public void callback_dialog_network(LinkedList<NameValuePair> pList);
	}

	public Delegate delegate;
	private Context context;
	private Button cancel_bt;
	private Button confirm_bt;
	public EditText old_pwd_edit;
	public EditText new_pwd_edit;
	public EditText new_repwd_edit;
}
