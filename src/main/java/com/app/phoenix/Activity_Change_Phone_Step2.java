/*
 * Second step of changing the phone number: the user enters the new number, requests an SMS code
 * for it and confirms. Confirming sends update_phone together with the old number and old code
 * received from Activity_Change_Phone_Step1 as intent extras. The countdown works as in step one:
 * a Timer task posts the seconds left to timehandler once per second, and the handler restores the
 * verify button at zero. parseResponse dispatches on the reply's cmd field. It leaves for
 * Activity_Homepage on an update_phone reply and stores the code from an sms_verify reply.
 */
package com.app.phoenix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.http.data.NameValuePair;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Change_Phone_Step2 extends BaseActivity {

    private Button verify_bt, confirm_bt;
    private EditText phone_edit, verify_edit;
    /**
     * Replaced with a new Timer before each countdown, because a cancelled Timer rejects further
     * schedules.
     */
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_step2);
        initView();
    }

    private void initView() {
        ImageButton back_bt = (ImageButton) findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);
        TextView title_text = (TextView) findViewById(R.id.titlebar_title_text);
        title_text.setText("更换手机");
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        verify_edit = (EditText) findViewById(R.id.verify_edit);
        verify_bt = (Button) findViewById(R.id.verify_bt);
        verify_bt.setOnClickListener(this);
        confirm_bt = (Button) findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(this);
    }

	/**
	 * Runs on the main thread where it was created, so it can change the button while the Timer
	 * thread only sends counts.
	 */
	Handler timehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what > 0)
			{
				verify_bt.setTextColor(Color.parseColor("#444444"));
				verify_bt.setText("请稍等 ("+msg.what+")");
			}
            else
            {
                timer.cancel();
                verify_bt.setTextColor(Color.parseColor("#e3c430"));
                verify_bt.setText("发送短信验证");
                verify_bt.setEnabled(true);
            }
		};
	};

    public void startCountdown() {
        TimerTask task = new TimerTask() {
            int secondsRremaining = 60;
            @Override
            public void run() {
                Message msg = new Message();
                // Sends 60, 59 and so on down to 0 over 61 ticks one second apart; the 0 message
                // makes the handler cancel the timer and re-enable the button.
                msg.what = secondsRremaining--;
                timehandler.sendMessage(msg);
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_bt)
        {
            finish();
        }
        else if(v.getId() == R.id.verify_bt)
        {
            String phone = phone_edit.getText().toString();
            if(!phone.isEmpty() && phone.length() >= 11)
            {
                // The button stays disabled until the count reaches zero, so no second request can
                // be sent mid-countdown.
                verify_bt.setEnabled(false);
                timer.cancel();
                timer = new Timer();
                startCountdown();
                networkActionWithSms();
            }
            else
            {
                Toast.makeText(this,"请输入正确手机号",Toast.LENGTH_SHORT).show();
            }
        }
        else if(v.getId() == R.id.confirm_bt)
        {
            String phone = phone_edit.getText().toString();
            String verify = verify_edit.getText().toString();
            // The phone needs at least 11 characters and the code at least 4; only lengths are
            // checked before the request.
            if(!phone.isEmpty() && phone.length() >= 11)
            {
                if(!verify.isEmpty() && verify.length() >= 4)
                {
                    networkAction();
                }
                else
                {
                    Toast.makeText(this,"短信验证码输入不正确，请重新输入",Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this,"手机号码输入不正确，请重新输入",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void networkActionWithSms() {
        LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd", "sms_verify"));
        pList.add(new NameValuePair("phone_no", phone_edit.getText().toString()));
        pList.add(new NameValuePair("timeout", "60"));
        pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
        networkWithPost(pList, "http://www.health-server.example:8090/user/");
    }

    /**
     * Combines the new number and its code from this screen with the old number and code passed
     * from step one under the extras phone and verify.
     */
    private void networkAction() {
        LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd", "update_phone"));
        pList.add(new NameValuePair("new_phone_no", phone_edit.getText().toString()));
        pList.add(new NameValuePair("verify_code", verify_edit.getText().toString()));
        pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
        // getStringExtra returns null if the activity was started without these extras.
        pList.add(new NameValuePair("phone_no", getIntent().getStringExtra("phone")));
        pList.add(new NameValuePair("old_verify_code", getIntent().getStringExtra("verify")));
        networkWithPost(pList, "http://www.health-server.example:8090/user/");
    }

    private String verify_code;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so no count messages arrive after the activity is destroyed.
        timer.cancel();
    }

    @Override
    public void parseResponse(JSONObject obj) throws JSONException {
        if(obj.has("cmd"))
        {
            String cmd = obj.getString("cmd");
            // An update_phone reply goes straight to Activity_Homepage and finishes this screen;
            // no other field of the reply is read.
            if(cmd.equalsIgnoreCase("update_phone"))
            {
                Intent intent = new Intent();
                intent.setClass(this,Activity_Homepage.class);
                startActivity(intent);
                finish();
            }
            else if(cmd.equalsIgnoreCase("sms_verify"))
            {
                if(obj.has("verify_code"))
                {
                    verify_code = obj.getString("verify_code");
                }
            }
        }
    }
}
