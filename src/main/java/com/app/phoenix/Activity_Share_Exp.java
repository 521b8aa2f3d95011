/*
 * Lets the user pick one of four statuses and post a written experience for the course whose id
 * came in the intent extras. The status button starts inactive. Its first tap activates it at
 * status 0 and enables the confirm button, and each later tap cycles the tag 0, 1, 2, 3, 0,
 * updating the text, background, left icon and status field. Confirm sends add_experience with
 * that status and the text, and a matching reply sets result code 1001 and closes the screen.
 */
package com.app.phoenix;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.utils.HttpUtil;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Share_Exp extends BaseActivity {
	
	private Button status_bt;
	private EditText feedback_edit;
	private Button confirm_bt;
	
	/**
	 * Both arrays are indexed by the status tag 0 to 3 and must keep the same length and order;
	 * index 3, for example, pairs text_37 with the status1 style.
	 */
	private int[] stringArray = {R.string.text_38, R.string.text_39, R.string.text_40,R.string.text_37};
	private int[] resArray = {R.drawable.robot_status2_circle_button_style, R.drawable.robot_status3_circle_button_style, R.drawable.robot_status4_circle_button_style,R.drawable.robot_status1_circle_button_style};
	
	private String id;
	/**
	 * Last chosen status. It stays 0 until the second tap, which matches the tag "0" set by the
	 * first tap.
	 */
	private int status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_exp);
		
		initView();
	}
	
	private void initView()
	{
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			String title = bd.getString("title");
			if (title != null && !title.isEmpty()) {
				titlebar_title_text.setText(title);
			}
			else {
				titlebar_title_text.setText("分享心得");
			}
			
			// id stays null when the activity gets no extras, and networkAction then shows a tip
			// instead of sending.
			id = bd.getString("id");
		}
		
		feedback_edit = (EditText)findViewById(R.id.feedback_edit);
		confirm_bt = (Button)findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
		
		status_bt = (Button)findViewById(R.id.status_bt);
		status_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_bt) {
			finish();
		}
		else if (view.getId() == R.id.confirm_bt) {
			networkAction();
		}
		else if (view.getId() == R.id.status_bt) {
			if (!view.isActivated()) {
				// The tag holds the current index as a string, which the else branch parses back
				// on the next tap.
				view.setTag("0");
				view.setActivated(true);
				((Button)view).setTextColor(Color.WHITE);
				view.setBackgroundResource(resArray[0]);
				((Button)view).setText(stringArray[0]);
				Drawable drawable = getResources().getDrawable(R.drawable.robot_status2);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				((Button) view).setCompoundDrawables(drawable, null, null, null);
				confirm_bt.setEnabled(true);
			}
			else {
				int tag = Integer.valueOf((String)view.getTag());
				
				// Wraps after the last of the four entries, so tag 3 goes back to 0 instead of
				// indexing past the arrays.
				if (tag == 3) {
					tag = 0;
				}
				else {
					tag += 1;
				}
				view.setTag(tag + "");
				view.setBackgroundResource(resArray[tag]);
				((Button)view).setText(stringArray[tag]);
				
				status = tag;
				
				if (tag == 0) {
					Drawable drawable = getResources().getDrawable(R.drawable.robot_status2);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					((Button) view).setCompoundDrawables(drawable, null, null, null);
				}
				else if (tag == 1) {
					Drawable drawable = getResources().getDrawable(R.drawable.robot_status3);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					((Button) view).setCompoundDrawables(drawable, null, null, null);
				}
				else if (tag == 2) {
					Drawable drawable = getResources().getDrawable(R.drawable.robot_status4);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					((Button) view).setCompoundDrawables(drawable, null, null, null);
				}else if (tag == 3) {
					Drawable drawable = getResources().getDrawable(R.drawable.robot_status1);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					((Button) view).setCompoundDrawables(drawable, null, null, null);
				}
			}
		}
	}
	
	private void networkAction() {
		
		if (id == null || id.isEmpty()) {
			HttpUtil.showTips(this, "请求失败", "id 参数为空");
			return;
		}
		
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd", "add_experience"));
		pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
		pList.add(new NameValuePair("course_id", id));
		pList.add(new NameValuePair("status", status + ""));
		pList.add(new NameValuePair("content", feedback_edit.getText().toString()));

		networkWithPost(pList, "http://www.app.example:8090/online_courses/");
	}
	
	public void parseResponse(JSONObject json) throws JSONException {
		if (json.has("cmd")) {
			String cmd = json.getString("cmd");
			if (cmd != null && cmd.equalsIgnoreCase("add_experience")) {
				Toast.makeText(this, "心得分享完成", Toast.LENGTH_SHORT).show();
				
				// Result code 1001 tells the calling screen that an experience was posted.
				setResult(1001);
				
				finish();
			}
		}
	}
}
