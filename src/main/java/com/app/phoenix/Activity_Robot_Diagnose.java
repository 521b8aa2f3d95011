/*
 * Collects a patient profile and answers to symptom questions for a chosen disease, posts them to
 * a server, and then opens the diagnosis result. Two child screens report back through
 * onActivityResult. The patient screen (result code 1000) fills the profile fields. The disease
 * search (result code 1001) supplies a disease id, a name and a JSON array of questions, and
 * setValue turns that array into buttons. Tapping a question button stores it in temp_bt and opens
 * an action sheet, whose callbacks record answers in descMap. Confirm is enabled only while the
 * patient button is activated and descMap holds an answer; networkAction then posts the data and
 * parseResponse moves on to the result screen.
 */
package com.app.phoenix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.json.JSONException;

public class Activity_Robot_Diagnose extends BaseActivity implements Dialog_ActionSheet.Delegate
{
	private String who ; // 患者
	private String sex;  // 性别
	private String age;  // 年龄
	private String body; // 体型
	private String area; // 地区
	private JSONArray assist;  // 症状列表
	/**
	 * Answers keyed by the parent_id the action sheet reports, each value holding "id" and "name".
	 * Insertion order sets the order of conditions and answer_ids in networkAction, and answering
	 * the same parent_id again replaces the value without moving it.
	 */
	private LinkedHashMap<String, HashMap<String,String>> descMap=new LinkedHashMap<String, HashMap<String,String>>();
	
	private Button who_bt;
	private Button ill_bt;
	private Button confirm_bt;
	private LinearLayout content_layout;
	/**
	 * Question button whose action sheet is open. onClick sets it before showing the dialog, and
	 * both callbacks read it.
	 */
	private Button temp_bt;
	/**
	 * Position i holds the button built from assist element i, or null, so onClick can map a
	 * tapped view back to its question.
	 */
	private ArrayList<Button> buttonArray;
	/**
	 * Sent unchanged by networkAction, and null until a 1001 result arrives.
	 */
	private String disease_id;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_diagnose);
        initView();
    }
    
    /**
     * Every button routes to this activity's onClick, so one handler dispatches all taps. The
     * title is replaced only by a non-empty "title" extra.
     */
    private void initView()
    {
    	ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);
    	
    	TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
        Bundle bd = getIntent().getExtras();
		if(bd!=null)
		{
			String title = bd.getString("title");
			if(title!=null&&!title.isEmpty())
				titlebar_title_text.setText(title);
		}
		
		LinearLayout top_bt_layout = (LinearLayout)findViewById(R.id.top_bt_layout);
		top_bt_layout.setVisibility(View.GONE);
		
		who_bt = (Button)findViewById(R.id.who_bt);
		who_bt.setOnClickListener(this);
		
		ill_bt = (Button)findViewById(R.id.ill_bt);
		ill_bt.setOnClickListener(this);
		ill_bt.setText("得了什么病？");
		
		confirm_bt = (Button)findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
		confirm_bt.setText("告诉我结果");
		
		content_layout = (LinearLayout)findViewById(R.id.content_layout);
    }
    
    /**
     * Dispatches on resultCode, not requestCode, so the child screens must return 1000 or 1001
     * through setResult. Any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode==1000)
    	{
    		who = data.getExtras().getString("who");
			String sex_str = data.getExtras().getString("sex");
			age = data.getExtras().getString("age");
			body = data.getExtras().getString("body");
			area = data.getExtras().getString("area");
			if(who!=null&&!who.isEmpty()&&sex_str!=null&&!sex_str.isEmpty()&&age!=null&&!age.isEmpty())
    		{
    			// A label matching neither value leaves sex at its previous value, which is null
    			// on the first pass.
    			if(sex_str.equalsIgnoreCase("性别：男"))
    				sex = "M";
    			else if(sex_str.equalsIgnoreCase("性别：女"))
    				sex = "F";
    			
    			// For example, who "A", sex_str "性别：男" and age "30" give the label "A，性别：男，30岁".
    			StringBuffer sb = new StringBuffer(who);
    			sb.append("，");
    			sb.append(sex_str);
    			sb.append("，");
    			sb.append(age);
    			sb.append("岁");
    			
        		who_bt.setTag("0");
        		who_bt.setText(sb.toString());
        		who_bt.setActivated(true);
        		who_bt.setTextColor(Color.WHITE);
        		who_bt.setBackgroundResource(R.drawable.question_content_status4_circle_button_style);
        		Drawable right_d = getResources().getDrawable(R.drawable.health_arrow_white);
        		right_d.setBounds(0,0,right_d.getMinimumWidth(),right_d.getMinimumHeight());
        		who_bt.setCompoundDrawables(null,null,right_d,null);
        		
        		// A profile alone does not enable confirm; at least one answer must already be
        		// recorded.
        		if(descMap!=null&&descMap.size()>0)
        		{
        			confirm_bt.setEnabled(true);
        		}
    		}
    	}
    	else if(resultCode==1001)
    	{
    		disease_id = data.getExtras().getString("disease_id");
    		String illName = data.getExtras().getString("illName");
			if(illName!=null&&!illName.isEmpty())
			{
				ill_bt.setTag("0");
				ill_bt.setText(illName);
				ill_bt.setActivated(true);
				ill_bt.setTextColor(Color.WHITE);
				ill_bt.setBackgroundResource(R.drawable.question_content_status4_circle_button_style);
        		Drawable right_d = getResources().getDrawable(R.drawable.health_arrow_white);
        		right_d.setBounds(0,0,right_d.getMinimumWidth(),right_d.getMinimumHeight());
        		ill_bt.setCompoundDrawables(null,null,right_d,null);
			}
			
			
			// A new question list goes through setValue, which discards all earlier answers.
			String result = data.getExtras().getString("result");
			if(result!=null&&!result.isEmpty())
				setValue(result);
    	}
    }
    
    /**
     * Clears the views, descMap and buttonArray and disables confirm before parsing, so answers
     * for a previous disease never carry over. Each element with a non-empty "name" and a
     * non-empty "answers" array gets a button. A malformed string makes fromObject throw, the
     * exception is printed, and the list stays empty.
     */
    private void setValue(String result)
    {
    	try
    	{
    		content_layout.removeAllViews();
    		descMap.clear();
    		confirm_bt.setEnabled(false);
    		if(buttonArray!=null)
    			buttonArray.clear();
    		else
    			buttonArray=new ArrayList<Button>();
    		assist = JSONArray.fromObject(result);
    		if(assist!=null&&assist.size()>0)
    		{
    			for(int i=0;i<assist.size();i++)
    			{
    				JSONObject obj = assist.getJSONObject(i);
    				if(obj!=null)
    				{
    					String cn_name = obj.optString("name");
    					JSONArray answers = null;
    					if(obj.has("answers"))
    						answers = obj.getJSONArray("answers");
    					if(cn_name!=null&&!cn_name.isEmpty()&&answers!=null&&answers.size()>0)
    					{
    						Robot_Ill_Button bt = new Robot_Ill_Button(this,null);
    						// The tag keeps the question name so that clearing an answer can
    						// restore the original text.
    						bt.button.setTag(cn_name);
        					bt.button.setText(cn_name);
        					bt.button.setOnClickListener(this);
        					content_layout.addView(bt);
        					
    						buttonArray.add(bt.button);
    					}
    					else
    						buttonArray.add(null); // no button, so that buttonArray keeps assist's indexes
    				}
    			}
    			
    			TextView tv = new TextView(this);
    			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP,15));
    			content_layout.addView(tv,lp);
    		}
    	}
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    }
    

	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.back_bt)
		{
			finish();
		}
		else if(v.getId()==R.id.who_bt)
		{
			Intent intent = new Intent();
    		intent.setClass(this, Activity_Question_Who.class);
    		intent.putExtra("title","病人是谁");
    		if(who!=null)
    			intent.putExtra("who",who);
    		if(sex!=null)
    			intent.putExtra("sex",sex);
    		if(age!=null)
    			intent.putExtra("age",age);
    		if(body!=null)
    			intent.putExtra("body",body);
    		if(area!=null)
    			intent.putExtra("area",area);
    		startActivityForResult(intent,100);
		}
		else if(v.getId()==R.id.ill_bt)
		{
			if(showLoginDialog())
			{
				Intent intent = new Intent();
	    		intent.setClass(this, Activity_Robot_Search.class);
	    		intent.putExtra("title","得了什么病");
	    		startActivityForResult(intent,101);
			}
		}
		else if(v.getId()==R.id.confirm_bt)
		{
			networkAction();
		}
		else
		{
			// Searches by identity, so null slots never match. A view that is not found leaves
			// index at -1, and nothing happens.
			boolean ischeck = false;
			int index = -1;
			for(int i=0;i<buttonArray.size();i++)
			{
				Button temp = buttonArray.get(i);
				if(v==temp)
				{
					ischeck = true;
					index = i;
					break;
				}
			}
			
			if(ischeck&&index>-1)
			{
				temp_bt = (Button)v;
				JSONObject obj = assist.getJSONObject(index);
				if(obj!=null)
				{
					// json-lib's getString throws when the key is missing, so a question shown as
					// a button must also carry "name_en".
					String name_en = obj.getString("name_en");
					String name = obj.getString("name");
					JSONArray answers = obj.getJSONArray("answers");
					ArrayList<String> nameArray = new ArrayList<String>();
					ArrayList<String> idArray = new ArrayList<String>();
					if(answers!=null&&answers.size()>0)
					{
						for(int j=0;j<answers.size();j++)
						{
							JSONObject temp = answers.getJSONObject(j);
							// Answers lacking "res" or "id" are skipped, which keeps nameArray and
							// idArray aligned by position.
							if(temp.has("res")&&temp.has("id"))
							{
								nameArray.add(temp.getString("res"));
								idArray.add(temp.getString("id"));
							}
						}
					}
					
					Dialog_ActionSheet dialog = new Dialog_ActionSheet(this);
					dialog.show();
					dialog.delegate = this;
					dialog.setValue(name, nameArray,idArray, name_en, true);
				}
			}
		}
	}

	/**
	 * Restyles the open button as selected. It leaves descMap and confirm unchanged.
	 */
	@Override
	public void callback_dialog_actionsheet(String value)
	{
		temp_bt.setActivated(true);
		temp_bt.setBackgroundResource(R.drawable.question_content_status4_circle_button_style);
		temp_bt.setTextColor(Color.parseColor("#ffffff"));
		temp_bt.setText(value);
	}
	
	/**
	 * A null desc clears the answer: the unselected look and the tag text come back, and the
	 * parent_id entry is removed. Confirm is disabled once no answers remain. Otherwise the answer
	 * is stored under parent_id, and confirm is enabled if the patient button is activated.
	 */
	@Override
	public void callback_dialog_actionsheet(String desc,String id,String parent_id)
	{
		if(desc==null)
		{
			temp_bt.setActivated(false);
    		temp_bt.setBackgroundResource(R.drawable.question_content_unactived_circle_button_style);
    		Drawable left_d = getResources().getDrawable(R.drawable.robot_diagnose_result_status_how);
    		left_d.setBounds(0,0,left_d.getMinimumWidth(),left_d.getMinimumHeight());
    		temp_bt.setCompoundDrawables(left_d,null,null,null);
    		temp_bt.setTextColor(Color.parseColor("#999999"));
			temp_bt.setText((String)temp_bt.getTag());
			
			descMap.remove(parent_id);
			if(descMap.size()<1)
			{
				confirm_bt.setEnabled(false);
			}
		}
		else
		{
			temp_bt.setActivated(true);
			temp_bt.setBackgroundResource(R.drawable.question_content_status4_circle_button_style);
			temp_bt.setTextColor(Color.parseColor("#ffffff"));
			temp_bt.setText(desc);
			
			Drawable left_d = getResources().getDrawable(R.drawable.confirm_icon);
    		left_d.setBounds(0,0,left_d.getMinimumWidth(),left_d.getMinimumHeight());
			temp_bt.setCompoundDrawables(left_d,null,null,null);
			
			HashMap<String,String> map = new LinkedHashMap<String, String>();
			map.put("id", id);
			map.put("name", desc);
			descMap.put(parent_id, map);
			
			if(who_bt.isActivated())
				confirm_bt.setEnabled(true);
		}
	}
	
	/**
	 * conditions maps each parent_id to its answer name. answer_ids uses ArrayList.toString, so
	 * ids "3" and "7" are sent as "[3, 7]". disease_name is read from ill_bt's current text.
	 */
	private void networkAction()
    {
        LinkedList<com.litesuits.http.data.NameValuePair> pList = new LinkedList<com.litesuits.http.data.NameValuePair>();
        pList.add(new com.litesuits.http.data.NameValuePair("cmd","add_robot_doctor"));
        pList.add(new com.litesuits.http.data.NameValuePair("usr_id",GlobalInfo.userId));
        pList.add(new com.litesuits.http.data.NameValuePair("disease_id",disease_id));
        pList.add(new com.litesuits.http.data.NameValuePair("disease_name",ill_bt.getText().toString()));
        
        ArrayList<String> answer_ids = new ArrayList<String>();
        JSONObject conditions = new JSONObject();
        Iterator<Map.Entry<String, HashMap<String, String>>> iter = descMap.entrySet().iterator();
		while (iter.hasNext()) 
		{
		    Map.Entry<String, HashMap<String, String>> entry = iter.next();
		    String key = entry.getKey();
		    HashMap<String, String> val = entry.getValue();
		    conditions.put(key, val.get("name"));
		    answer_ids.add(val.get("id"));
		}
        
        JSONObject patient_msg = new JSONObject();
        patient_msg.put("usr_name",who);
        patient_msg.put("age",age);
        patient_msg.put("gender",sex);
        patient_msg.put("living",area);
        patient_msg.put("shape",body);
        
        pList.add(new com.litesuits.http.data.NameValuePair("conditions",conditions.toString()));
        pList.add(new com.litesuits.http.data.NameValuePair("patient_msg",patient_msg.toString()));
        pList.add(new com.litesuits.http.data.NameValuePair("answer_ids",answer_ids.toString()));
        
        networkWithPost(pList,"http://www.health-service.example:8090/robot_doctor/");
    }
	
	/**
	 * Runs the base handling first, then acts only on an add_robot_doctor reply that carries an
	 * id. It finishes this screen, so back does not return to it.
	 */
	@Override
    public void parseResponse(org.json.JSONObject json)throws JSONException
    {
        super.parseResponse(json);
        if(json.has("cmd")&&json.getString("cmd").equalsIgnoreCase("add_robot_doctor"))
        {
        	if(json.has("id"))
        	{
	        	String id = json.getString("id");
	        	
	        	Intent intent = new Intent();
	    		intent.setClass(this, Activity_Robot_Diagnose_Result.class);
	    		intent.putExtra("title","诊断结果");
	    		intent.putExtra("id",id);
	    		startActivity(intent);
				finish();
        	}
        }
    }

}
