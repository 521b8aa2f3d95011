/*
 * Second step of the password reset: takes the phone number and SMS code passed as extras from
 * step 1 and asks for the new password twice. When both entries match and are at least 6
 * characters long, it posts a reset_passwd request. A reset_passwd reply opens the homepage and
 * closes this screen.
 */
package com.app.phoenix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.http.data.NameValuePair;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Forget_Pwd_Step2 extends BaseActivity{

	private EditText	pwd_edit;
	private EditText	repwd_edit;
	private Button		confirm_bt;
	private String phone;
	private String verify;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_step2);
		initView();
		// Extras come from step 1. Without them, phone and verify stay null.
		Bundle bd = getIntent().getExtras();
		if ( bd != null ) {
			phone = bd.getString("phone");
			verify = bd.getString("verify");
		}
	}

	private void initView() {
		
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		titlebar_title_text.setText("设置新密码");
		pwd_edit = (EditText)findViewById(R.id.pwd_edit);
		repwd_edit = (EditText)findViewById(R.id.repwd_edit);
		confirm_bt = (Button)findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		if ( v.getId() == R.id.back_bt ) {
			finish();
		} else if ( v.getId() == R.id.confirm_bt ) {
			
			String pwd = pwd_edit.getText().toString();
			String repwd = repwd_edit.getText().toString();
			
			// New password must be at least 6 characters long; there is no upper limit.
			if ( pwd.isEmpty() || pwd.length() < 6 ) {
				Toast.makeText(this, "新密码输入不正确，请输入不少于6位的新密码", Toast.LENGTH_SHORT).show();
			} else if ( ! repwd.equals(pwd) ) {
				Toast.makeText(this, "新密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
		    } else {
				networkAction();
			}
		}
	}

	private void networkAction() {
		
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd", "reset_passwd"));
		pList.add(new NameValuePair("phone_no", phone));
		pList.add(new NameValuePair("verify_code", verify));
		// Reads the field again at send time rather than reusing the value that was just
		// validated.
		pList.add(new NameValuePair("new_passwd", pwd_edit.getText().toString()));
		networkWithPost(pList, "http://api.sample-host.example:8090/user/");	
	}

	@Override
	public void parseResponse(JSONObject jsonresult) throws JSONException {
		
		// Any reply whose cmd is reset_passwd counts as done. finish() removes this step from the
		// back stack after the homepage is started.
		if ( jsonresult.has("cmd") && jsonresult.getString("cmd").equalsIgnoreCase("reset_passwd") ){
			Intent intent = new Intent();
			intent.setClass(this, Activity_Homepage.class);
			startActivity(intent);
			finish();
	    }
	}
	
}
