/*
 * Shows a full-width dialog with a login panel and a registration panel switched by two tab
 * buttons, and checks the typed phone number, SMS code and passwords before handing request
 * parameters to the Delegate as name-value lists. One click listener serves every button and picks
 * the action by comparing the clicked view with the fields bound in onCreate. The SMS button
 * starts a countdown: a Timer task posts one message per second to timehandler, which relabels the
 * button and, at zero, cancels the Timer and re-enables the button. The Timer field is shared by
 * the click handler, the countdown, the handler and onStop.
 */
package com.app.phoenix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.litesuits.http.data.NameValuePair;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class Dialog_Login_Regist extends Dialog {

	/**
	 * Dispatches by view identity, so each branch only works after onCreate has bound the matching
	 * button field.
	 */
	View.OnClickListener clickListenter = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			if (v == close_bt) {
				dismiss();
			} else if (v == top_login_bt) {
				// The disabled tab button marks the panel on show. INVISIBLE rather than GONE
				// keeps the hidden panel's space in the layout.
				top_regist_bt.setEnabled(true);
				top_login_bt.setEnabled(false);
				login_layout.setVisibility(View.VISIBLE);
				regist_layout.setVisibility(View.INVISIBLE);
			} else if (v == top_regist_bt) {
				top_login_bt.setEnabled(true);
				top_regist_bt.setEnabled(false);
				regist_layout.setVisibility(View.VISIBLE);
				login_layout.setVisibility(View.INVISIBLE);
			} else if (v == forget_bt) {
				// The dialog closes before the callback, and it closes even when no delegate is
				// set.
				dismiss();
				if (delegate != null) {
					delegate.callback_dialog_forget_click();
				}
			} else if (v == verify_bt) {
				String user_name = regist_user_name_edit.getText().toString();
				
				// 验证手机号码
				if (!(user_name.isEmpty()) && (user_name.length() >= 11)) {
					verify_bt.setEnabled(false);
					// A cancelled Timer cannot schedule new tasks, so a fresh one replaces it on
					// each request. Cancelling first also stops any countdown still running.
					timer.cancel();
					timer = new Timer();
					startCountdown();
					// The countdown starts before the request is passed on and does not wait for
					// any reply.
					networkAction();
				} else {
					Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				}
			} else if (v == regist_bt) {
				// With no delegate set, a register click does nothing, not even a toast.
				if (delegate != null) {
					// Checks run phone, then SMS code, then password, and only the first failure
					// is reported. The code needs only its length here: the server checks it.
					String user_name = regist_user_name_edit.getText().toString();
					String sms = regist_sms_edit.getText().toString();
					String pwd = regist_pwd_edit.getText().toString();
					
					// 验证手机号码
					if (!(user_name.isEmpty()) && (user_name.length() >= 11)) {
						// 验证验证码
						if (!(sms.isEmpty()) && (sms.length() >= 4)) {
							// 验证密码
							if (!(pwd.isEmpty()) && (pwd.length() >= 6)) {
								LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
								pList.add(new NameValuePair("cmd", "register"));
								pList.add(new NameValuePair("phone_no", user_name));
								pList.add(new NameValuePair("passwd", pwd));
								pList.add(new NameValuePair("verify_code", sms));

								delegate.callback_dialog_network(pList);
							} else {
								Toast.makeText(context, "注册密码输入不正确，请输入6-16位密码", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "短信验证码输入不正确", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "注册手机号输入不正确", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (v == login_bt) {
				if (delegate != null) {
					String user_name = login_user_name_edit.getText().toString();
					String pwd = login_pwd_edit.getText().toString();
					
					// 验证手机号码
					if (!(user_name.isEmpty()) && (user_name.length() >= 11)) {
						// 验证密码
						if (!(pwd.isEmpty()) && (pwd.length() >= 6)) {
							LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
							pList.add(new NameValuePair("cmd", "login"));
							pList.add(new NameValuePair("phone_no", user_name));
							pList.add(new NameValuePair("passwd", pwd));

							delegate.callback_dialog_network(pList);
							
							// The typed credentials are kept in GlobalInfo only after the login
							// request has been handed to the delegate, never on a failed check.
							GlobalInfo.phone_temp = user_name;
							GlobalInfo.pwd_temp = pwd;
						} else {
							Toast.makeText(context, "登录密码输入不正确，请输入6-16位密码", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "登录手机号输入不正确", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	/**
	 * Makes the window span the full width and fit its content's height. Touches outside the
	 * dialog do not close it.
	 */
	public Dialog_Login_Regist(Context context) {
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
		setContentView(R.layout.dialog_login_regist);

		// 关闭
		close_bt = (ImageButton) findViewById(R.id.close_bt);
		close_bt.setOnClickListener(clickListenter);

		// 登录、注册选项
		top_login_bt = (Button) findViewById(R.id.top_login_bt);
		top_login_bt.setOnClickListener(clickListenter);
		// The dialog opens on the login panel, matching the INVISIBLE registration panel below.
		top_login_bt.setEnabled(false);
		top_regist_bt = (Button) findViewById(R.id.top_regist_bt);
		top_regist_bt.setOnClickListener(clickListenter);

		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		regist_layout = (LinearLayout) findViewById(R.id.regist_layout);

		regist_layout.setVisibility(View.INVISIBLE);

		// 找回密码
		forget_bt = (Button) findViewById(R.id.forget_bt);
		forget_bt.setOnClickListener(clickListenter);
		
		// 完成注册
		regist_bt = (Button) findViewById(R.id.regist_bt);
		regist_bt.setOnClickListener(clickListenter);
		
		// 发送短信验证
		verify_bt = (Button) findViewById(R.id.verify_bt);
		verify_bt.setOnClickListener(clickListenter);
		
		// 登录
		login_bt = (Button) findViewById(R.id.login_bt);
		login_bt.setOnClickListener(clickListenter);
		
		login_user_name_edit = (EditText) findViewById(R.id.login_user_name_edit);
		login_pwd_edit = (EditText) findViewById(R.id.login_pwd_edit);
		regist_user_name_edit = (EditText) findViewById(R.id.regist_user_name_edit);
		regist_pwd_edit = (EditText) findViewById(R.id.regist_pwd_edit);
		regist_sms_edit = (EditText) findViewById(R.id.regist_sms_edit);
	}
	
	
	/**
	 * Needs a Timer that has not been cancelled. The counter lives inside the task, so each call
	 * restarts it at 60. The first run is at 1000 ms, then one run every 1000 ms.
	 */
	public void startCountdown(){
		TimerTask timerTask = new TimerTask(){

            int secondsRremaining = 60;
            @Override
            public void run() {
                Message msg = new Message();
                // The post-decrement sends 60 at 1 s, 59 at 2 s, and so on down to 0 at 61 s.
                msg.what = secondsRremaining--;
                timehandler.sendMessage(msg);
            }
        };
        
        timer.schedule(timerTask,1000,1000);
        
	}
	
	/**
	 * The Handler is created while the dialog is constructed, so messages from the Timer thread
	 * are handled on that constructing thread's Looper, where the button can be changed.
	 */
	Handler timehandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	      // Positive values show the seconds left. Zero stops the Timer and restores the button's
	      // colour, label and enabled state.
	      if(msg.what > 0){
	    	  verify_bt.setTextColor(Color.parseColor("#444444"));
	    	  verify_bt.setText("请稍等 ("+msg.what+")");
	      }else{
	          timer.cancel();
	          verify_bt.setTextColor(Color.parseColor("#e3c430"));
	    	  verify_bt.setText("发送短信验证");
	    	  verify_bt.setEnabled(true);
	      }          
	    }
	};
	
	@SuppressWarnings("unchecked")
	private void networkAction() {
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd", "sms_verify"));
		pList.add(new NameValuePair("phone_no", regist_user_name_edit.getText().toString()));
		// The timeout value of 60 matches the 60 steps of startCountdown.
		pList.add(new NameValuePair("timeout", "60"));
		pList.add(new NameValuePair("usr_id", GlobalInfo.userId));

		if (delegate != null) {
			delegate.callback_dialog_network(pList);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the ticks once the dialog is no longer visible.
		timer.cancel();
	}

	public interface Delegate {
		public void callback_dialog_cancel_click();
		public void callback_dialog_forget_click();
		@SuppressWarnings("rawtypes")
		public void callback_dialog_network(LinkedList<NameValuePair> pList);
	}

	public Delegate delegate;
	private Context context;
	private ImageButton close_bt;
	public Button top_login_bt;
	public Button top_regist_bt;
	public Button forget_bt;
	public Button regist_bt;
	public Button verify_bt;
	public Button login_bt;
	private LinearLayout login_layout;
	private LinearLayout regist_layout;
	/**
	 * Replaced on every SMS request, and cancelled by timehandler at zero and by onStop.
	 */
	private Timer timer  = new Timer();
	/**
	 * The SMS code, where a reply hands one in. Registration does not compare against it: the server
	 * checks the typed code.
	 */
	public String verify_code;
	
	private EditText login_user_name_edit;
	private EditText login_pwd_edit;
	private EditText regist_user_name_edit;
	private EditText regist_pwd_edit;
	private EditText regist_sms_edit;
}
