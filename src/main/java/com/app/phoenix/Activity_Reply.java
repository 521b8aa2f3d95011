/*
 * Lets the user reply to an online course experience and sends that reply to the server. The
 * screen reads a title, id, userName and source from its intent extras. On confirm it builds the
 * reply as POST parameters and sends them through networkWithPost from BaseActivity. When
 * parseResponse sees the same command echoed back, it shows a toast, sets result code 1001 and
 * closes.
 */
package com.app.phoenix;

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

/***
 * Screen for replying to an online course experience.
 *
 */
public class Activity_Reply extends BaseActivity {

	private Button confirm_bt;
	private EditText reply_edit;
	
	private String id;
	private String targetUserName;
	
	private String source;
	
	/**
	 * Set to false on the first onStart; no other code in this class reads it.
	 */
	private boolean isfirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
	
		initView();
	}
	
	private void initView(){
		ImageButton back_bt=(ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		
		TextView titlebar_title_text=(TextView)findViewById(R.id.titlebar_title_text);
		
		Bundle bd=getIntent().getExtras();
		if(bd!=null)
		{
			String title=bd.getString("title");
			if(title!=null&&!title.isEmpty())
				titlebar_title_text.setText(title);
			
			this.id=bd.getString("id");
			this.targetUserName=bd.getString("userName");
			// A non-empty userName replaces any title extra, so the bar shows the reply prefix
			// followed by that name.
			if(targetUserName!=null&&!targetUserName.isEmpty())
				titlebar_title_text.setText("回复"+targetUserName);
			
			this.source=bd.getString("source");
		}
		
		reply_edit=(EditText)findViewById(R.id.reply_edit);
		
		confirm_bt=(Button)findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
	}

	protected void onStart() {
		super.onStart();
		if(isfirst)
		{
			isfirst=false;
		}
	};

	public void onClick(View v) 
	{

		if (v.getId() == R.id.back_bt) {
			this.finish();
		} else if (v.getId() == R.id.confirm_bt) {

			// Only a completely empty field is rejected; text of spaces alone has no trim applied
			// and is sent.
			if(reply_edit.getText().toString().isEmpty()){
				Toast.makeText(this, "请填写回复内容", Toast.LENGTH_SHORT).show();
			}else{
				networkAction();
			}
		}
	}

	private void networkAction() {
		LinkedList<NameValuePair> pList=new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd","res_online_course_experience"));
		// The id, userName and source fields stay null if the screen was started without extras,
		// and are then sent as they are.
		pList.add(new NameValuePair("usr_id",GlobalInfo.userId));
		pList.add(new NameValuePair("experience_id",id));
		pList.add(new NameValuePair("usr_name",targetUserName));
		pList.add(new NameValuePair("content",reply_edit.getText().toString()));
		pList.add(new NameValuePair("type",source));
		
		networkWithPost(pList, "http://www.host.example:8090/online_courses/");
	}

	@Override
	public void parseResponse(JSONObject jsonObject) throws JSONException {
		if(jsonObject.has("cmd")){
			String cmd = jsonObject.getString("cmd");
			// Only a response whose cmd equals the request command, ignoring case, closes the
			// screen; any other response is dropped without feedback.
			if(cmd != null
					&& cmd.equalsIgnoreCase("res_online_course_experience")){
				Toast.makeText(this, "回复完成", Toast.LENGTH_SHORT).show();
				// A caller that used startActivityForResult gets 1001 only after the server echoed
				// the command.
				this.setResult(1001);
				finish();
			}
		}
	}

}
