/*
 * Shows the splash layout for two seconds, then asks the server for system init and routes the
 * user. onStart loads saved flags and credentials, and a background thread sleeps before posting
 * to myHandler, which calls networkActionInit. Whether sys_init succeeds or fails, checkUserStatus
 * then either logs in with the saved credentials, opens the guide on a first run, or opens the
 * homepage. A login reply leads to the homepage in both outcomes, and a failed login first clears
 * the saved credentials.
 */
package com.app.phoenix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.litesuits.http.data.NameValuePair;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Splash extends BaseActivity implements Runnable{
	
	private String userName;
	private String pwd;
	private Thread delay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		GlobalInfo.initValue();
		
		SharedPreferences settings = getSharedPreferences("isFirst", MODE_PRIVATE);
		GlobalInfo.isfirst = settings.getBoolean("isfirst", true);
		
		settings = getSharedPreferences("userInfo", MODE_PRIVATE);
		
		userName = settings.getString("userName", "");
		pwd = settings.getString("pwd", "");

		// onStart can run more than once; the null check starts the delay thread only the first
		// time.
		if (delay == null) {
			delay = new Thread(this);
			delay.start();
		}
	}
	
	@Override
	public void run() {
		 try {
             Thread.sleep(2000);
             Message message = new Message();  
             message.what = 0;
             // The request is started from myHandler rather than from this background thread. The
             // handler is created when the activity is built, so handleMessage runs on that
             // thread's looper; the message's what value is not checked.
             myHandler.sendMessage(message);
         } catch (InterruptedException e) {
             e.printStackTrace();
         }
	}
	
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {            
			
			networkActionInit();
		}
	};
	
	private void checkUserStatus()
	{
		// Both saved fields must be non-empty to try a login; they default to empty strings when
		// nothing was stored.
		if (!userName.isEmpty() && !pwd.isEmpty()) {
			networkActionLogin();
		}
		else if (GlobalInfo.isfirst) {
			Intent intent = new Intent();
			intent.setClass(this, Activity_Guide.class);
			startActivity(intent);
			
			finish();
		}
		else {
			Intent intent = new Intent();
			intent.setClass(this, Activity_Homepage.class);
			startActivity(intent);
			
			finish();
		}
	}
	
	public void networkActionInit() {
		
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("hideLoading","ture"));
		pList.add(new NameValuePair("cmd", "sys_init"));
		pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
		pList.add(new NameValuePair("imei", GlobalInfo.imei));
		pList.add(new NameValuePair("os", "Android"));
		pList.add(new NameValuePair("os_version", GlobalInfo.os_version));
		pList.add(new NameValuePair("app_version", GlobalInfo.app_version));
		pList.add(new NameValuePair("channelId", "01"));
		
		networkWithPost(pList, "http://www.app.example:8090/user/");
	}
	
	public void networkActionLogin() {
		
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("hideLoading","ture"));
		pList.add(new NameValuePair("cmd", "login"));
		pList.add(new NameValuePair("phone_no", userName));
		pList.add(new NameValuePair("passwd", pwd));
		
		networkWithPost(pList, "http://www.app.example:8090/user/");
	}
	
	public void parseResponse(JSONObject json) throws JSONException {
		super.parseResponse(json);
		if (json.has("cmd")) {
			String cmd = json.getString("cmd");
			if (cmd.equalsIgnoreCase("sys_init")) 
			{
				if (json.has("tips")) {
					GlobalInfo.robot_tips = json.getString("tips");
				}
				
				// Runs after the tips are stored in GlobalInfo, so the next screen already sees
				// them.
				checkUserStatus();
			}
			else if (cmd.equalsIgnoreCase("login")) {
				Intent intent = new Intent();
				intent.setClass(this, Activity_Homepage.class);
				startActivity(intent);
				
				finish();
			}
		}
	}
	
	public void parseResponseFromFailed(JSONObject json) throws JSONException {
		if (json.has("cmd")) {
			String cmd = json.getString("cmd");
			if (cmd.equalsIgnoreCase("sys_init")) {
				checkUserStatus();
			}
			else if (cmd.equalsIgnoreCase("login")) {
				SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);

				SharedPreferences.Editor  editor = settings.edit();
				// Clears every key in userInfo, so on the next start checkUserStatus skips the
				// login and goes to the guide or the homepage.
				editor.clear();
				editor.commit();

				Intent intent = new Intent();
				intent.setClass(this, Activity_Homepage.class);
				startActivity(intent);

				finish();
			}
		}
	}
}
