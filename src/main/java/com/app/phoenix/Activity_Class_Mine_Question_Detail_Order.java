/*
 * Displays a diagnosis form inside a Robot_Diagnose_Result_Ticket. onStart sends one
 * online_diagnose_detail request for the id from the intent. parseResponse then fills the ticket's
 * date and patient line from patient_msg and its condition rows from conditions. The ticket's own
 * buttons are hidden, and the back button is the only action.
 */
package com.app.phoenix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Class_Mine_Question_Detail_Order extends BaseActivity {
	
	private TextView patient_info_text;
	private TextView date_text;
	
	/**
	 * Ticket view whose patient and date text views are cached in initView for parseResponse to
	 * fill.
	 */
	private Robot_Diagnose_Result_Ticket ticket_layout; 
	
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_mine_question_detail_order);
		
		initView();
	}
	
	private void initView() {
		
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			String title = bd.getString("title");
			// Keeps the layout's default title when the extra is missing or empty.
			if (title!=null && !title.isEmpty()) {
				titlebar_title_text.setText(title);
			}
			id = bd.getString("id");
		}	
		
		ticket_layout = (Robot_Diagnose_Result_Ticket)findViewById(R.id.ticket_layout);
		patient_info_text = ticket_layout.patient_info_text;
		date_text = ticket_layout.date_text;
		// Hiding the ticket's button area leaves the form display-only on this screen.
		ticket_layout.button_layout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		if (isfirst) {
			isfirst = false;
			networkAction();
		}
	}
	
	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.back_bt) {
			// 返回
			finish();
		} 
	}
	
	/* 第一次打开 */
	private boolean isfirst = true;
	
	private void networkAction() {

		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd", "online_diagnose_detail"));
		// Always starts at offset 0; only patient_msg and conditions are read from the reply.
		pList.add(new NameValuePair("start_index", "0"));
		pList.add(new NameValuePair("req_num", "5"));

		pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
		pList.add(new NameValuePair("diagnose_id", id));
		
		networkWithPost(pList, "http://service.example:8090/online_courses/");
	}

	@Override
	public void parseResponse(JSONObject json) throws JSONException {
		// The base class handling runs before any fields here are read.
		super.parseResponse(json);
		
		if (json.has("cmd")) {
			String cmd = json.getString("cmd");
			if (cmd != null && cmd.equalsIgnoreCase("online_diagnose_detail")) {

				if (json.has("patient_msg")) {
					JSONObject patient_msg = json.getJSONObject("patient_msg");
					if (patient_msg != null) {

						String create_time = "";
						String gender = "";
						String usr_name = "";
						String age = "";

						if (patient_msg.has("create_time")) {
							create_time = patient_msg.getString("create_time");
						}
						
						if (patient_msg.has("gender")) {
							gender = patient_msg.getString("gender");
						} 
						
						if (patient_msg.has("usr_name")) {
							usr_name = patient_msg.getString("usr_name");
						} 
						
						if (patient_msg.has("age")) {
							age = patient_msg.getString("age");
						}
						
						date_text.setText(create_time);
						// Joined with four spaces: name A, gender male and age 30 give "A    male
						// 30". A missing key leaves an empty slot between the separators.
						patient_info_text.setText(usr_name + "    " + gender + "    " + age);
					}
				} 
				
				if (json.has("conditions")) {
					JSONArray conditions = json.getJSONArray("conditions");
					if (conditions != null && conditions.length() > 0) {
						
						ArrayList<String> nameArray = new ArrayList<String>();
						ArrayList<String> statusArray = new ArrayList<String>();
						
						for (int i = 0;i < conditions.length();i ++) {
							JSONObject obj = conditions.getJSONObject(i);
							if (obj != null) {
								String name = "";
								String status = "";
								
								if (obj.has("name")) {
									name = obj.getString("name");
									// A literal null string, in any letter case, is treated as
									// absent.
									if (name.equalsIgnoreCase("null")) {
										name = null;
									}
								}
								
								if (obj.has("status")) {
									status = obj.getString("status");
									if (status.equalsIgnoreCase("null")) {
										status = null;
									}
								}

								// Rows missing either part are dropped, which keeps both lists the
								// same length. Name Fever with status yes becomes Fever： and yes,
								// while a null status skips the row.
								if (name != null && !name.isEmpty() && status != null && !status.isEmpty()) {
									nameArray.add(name + "：");
									statusArray.add(status);
								}
							}
						}
						
						// Called only when conditions is non-empty; otherwise the ticket keeps its
						// existing content.
						ticket_layout.reloadContent(nameArray, statusArray);
					}
				} 
			}
		}
	}
}
