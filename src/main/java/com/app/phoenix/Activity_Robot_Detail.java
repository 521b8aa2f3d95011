/*
 * Shows the detail of one case, whose id arrives in the launching Intent, split into a result
 * panel and a ticket panel. The result panel holds diagnosis, cause and plan; the ticket panel
 * holds the patient line, conditions and records. initView reads the extras and binds the text
 * views exposed by Robot_Program and Robot_Ticket. onStart posts the detail request once, and
 * parseResponse fills both panels from the reply. A button in each panel swaps which panel is
 * visible.
 */
package com.app.phoenix;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Robot_Detail extends BaseActivity{
	private Button right_top_bt;
	private Robot_Program robot_result;
	private TextView result_text;
	private TextView etiology_text;
	private TextView program_text;
	
	private Button left_top_bt;
	private Robot_Ticket robot_ticket;
	private TextView date_text;
	private TextView patient_info_text;
	
	/**
	 * Case id taken from the "id" extra in initView and sent as disease_id by the request in
	 * onStart.
	 */
	private String id;
	/**
	 * Makes the detail request go out only on the first onStart, not each time the activity
	 * returns to the foreground.
	 */
	private boolean isfirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_detail);
		
        initView();
	}
	
	private void initView(){
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		
		Bundle bd = getIntent().getExtras();
		if(bd != null){
			String title = bd.getString("title");
    		if(title != null && !title.isEmpty()){
    			titlebar_title_text.setText(title);
    		}
    		
    		id = bd.getString("id");
		}
		
		robot_result = (Robot_Program)findViewById(R.id.result_layout);
		// The panel-switch buttons are looked up inside each custom view, while the text views
		// come from public fields those views expose.
		right_top_bt = (Button)robot_result.findViewById(R.id.right_top_bt);
		right_top_bt.setOnClickListener(this);
		result_text = robot_result.result_text;
		etiology_text = robot_result.etiology_text;
		program_text = robot_result.program_text;
		
		robot_ticket = (Robot_Ticket)findViewById(R.id.ticket_layout);
		left_top_bt = (Button)robot_ticket.findViewById(R.id.left_top_bt);
		left_top_bt.setOnClickListener(this);
		patient_info_text = robot_ticket.patient_info_text;
		date_text = robot_ticket.date_text;
	}

	@Override
	protected void onStart() {
		super.onStart();

	    if(isfirst){
	    	isfirst = false;
	    	networkActionDetail(id);
	    }
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.back_bt){
			finish();
		}else if(view.getId() == R.id.left_top_bt){
			// left_top_bt, on the ticket panel, shows the result panel. right_top_bt, on the
			// result panel, shows the ticket panel. After either click exactly one of the two
			// panels is visible.
			robot_result.setVisibility(View.VISIBLE);
			robot_ticket.setVisibility(View.GONE);
		}else if(view.getId() == R.id.right_top_bt){
			robot_result.setVisibility(View.GONE);
			robot_ticket.setVisibility(View.VISIBLE);
		}
	}
	
	public void networkActionDetail(String case_id) {  
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();  
		pList.add(new NameValuePair("cmd", "get_robot_doctor_detail"));
		pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
		pList.add(new NameValuePair("disease_id", case_id));
		networkWithPost(pList, "http://api.example:8090/robot_doctor/");  
	}
	
	@Override
	public void parseResponse(JSONObject json) throws JSONException {
		super.parseResponse(json);	
		if(json.has("cmd")){
			String cmd = json.getString("cmd");
            // Each of the four sections is handled separately and only if its key is present, so a
            // reply without a section leaves that part of the screen unchanged. Missing fields
            // inside a section become empty strings.
            if(cmd != null && cmd.equalsIgnoreCase("get_robot_doctor_detail")){
            	if(json.has("treatment")){
            		JSONObject treatment = json.getJSONObject("treatment");
            		if(treatment != null){
            			String diagnose_result = "";
						String diagnose_reson = "";
						String treatment_plan = "";
						if(treatment.has("diagnose_result")){
							diagnose_result = treatment.getString("diagnose_result");
						}
						if(treatment.has("diagnose_reson")){
							diagnose_reson = treatment.getString("diagnose_reson");
						}
						if(treatment.has("treatment_plan")){
							treatment_plan = treatment.getString("treatment_plan");
						}
						
						result_text.setText(diagnose_result);
						etiology_text.setText(diagnose_reson);
						program_text.setText(treatment_plan);
            		}
            	}
            	
            	if(json.has("patient_msg")){
            		JSONObject patient_msg = json.getJSONObject("patient_msg");
            		if(patient_msg != null){
            			String create_time = "";
						String gender = "";
						String usr_name = "";
						String age = "";
						if(patient_msg.has("create_time")){
							create_time = patient_msg.getString("create_time");
						}
						if(patient_msg.has("gender")){
							gender = patient_msg.getString("gender");
						}
						if(patient_msg.has("usr_name")){
							usr_name = patient_msg.getString("usr_name");
						}
						if(patient_msg.has("age")){
							age = patient_msg.getString("age");
						}
						
						date_text.setText(create_time);
						// Joins the three fields with four spaces: name A, gender M and age 30
						// give "A    M    30".
						patient_info_text.setText(usr_name + "    " + gender + "    " + age);
            		}
            	}
            	
            	if(json.has("conditions")){
            		JSONArray conditions = json.getJSONArray("conditions");
            		if(conditions != null && conditions.length() > 0){
            			ArrayList<String> nameArray = new ArrayList<String>();
            			ArrayList<String> statusArray = new ArrayList<String>();
            			for(int i = 0; i < conditions.length(); i++){
            				JSONObject obj = conditions.getJSONObject(i);
            				if(obj != null){
            					String name = "";
    							String status = "";
    							if(obj.has("name")){
    								name = obj.getString("name");
    								// The literal text "null", in any case, counts as absent.
    								// Conditions with an empty or absent name or status are
    								// dropped, and kept names get a full-width colon: name "fever"
    								// with status "yes" adds "fever：" and "yes".
    								if(name.equalsIgnoreCase("null")){
    									name = null;
    								}
    							}
    							if(obj.has("status")){
    								status = obj.getString("status");
    								if(status.equalsIgnoreCase("null")){
    									status = null;
    								}
    							}
    							
    							if(name != null && !name.isEmpty() &&
    									status != null && !status.isEmpty()){
    								nameArray.add(name + "：");
    								statusArray.add(status);
    							}
            				}
            			}
            			
            			// Called only when the array is non-empty, so an empty conditions array
            			// leaves earlier content in place. A non-empty array whose entries are all
            			// dropped still reloads with empty lists.
            			robot_ticket.reloadContent(nameArray, statusArray);
            		}
            	}
            	
            	if(json.has("records")){
            		JSONArray records = json.getJSONArray("records");
            		if(records != null && records.length() > 0){
            			ArrayList<String> timeArray = new ArrayList<String>();
            			ArrayList<String> statusArray = new ArrayList<String>();
            			ArrayList<String> contentArray = new ArrayList<String>();
            			// Unlike conditions, every non-null record is kept, with missing fields as
            			// empty strings, so the three lists stay the same length for
            			// reloadRecords.
            			for(int i = 0; i < records.length(); i++){
            				JSONObject obj = records.getJSONObject(i);
            				if(obj != null){
            					String create_tme = "";
    							String status = "";
    							String content = "";
    							if(obj.has("create_tme")){
    								create_tme = obj.getString("create_tme");
    							}
    							if(obj.has("status")){
    								status = obj.getString("status");
    							}
    							if(obj.has("content")){
    								content = obj.getString("content");
    							}
    								
    							timeArray.add(create_tme);
    							statusArray.add(status);
    							contentArray.add(content);
            				}
            			}
            			
            			robot_ticket.reloadRecords(timeArray, statusArray, contentArray);
            		}
            	}
            }
		}
	}
}
