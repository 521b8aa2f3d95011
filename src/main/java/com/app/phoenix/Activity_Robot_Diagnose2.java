/*
 * Collects a patient profile and shows symptom questions for a disease without posting anything. A
 * 1000 result from the patient screen fills the profile, and once who, sex and age are non-empty
 * it enables confirm directly. A 1001 result from the search passes a JSON array string to
 * setValue, which builds one button per usable question. Tapping a question stores it in temp_bt
 * and opens an action sheet, and the one-argument callback restyles that button. Confirm opens the
 * result screen with the fixed id "1".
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

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Activity_Robot_Diagnose2 extends BaseActivity implements Dialog_ActionSheet.Delegate
{
	private String who ; // 患者
	private String sex;  // 性别
	private String age;  // 年龄
	private String body; // 体型
	private String area; // 地区
	/**
	 * Parsed question array. Its positions line up with buttonArray, so a tapped button's index
	 * selects its question.
	 */
	private JSONArray assist;  // 症状列表
	
	private Button who_bt;
	private Button ill_bt;
	private Button confirm_bt;
	private LinearLayout content_layout;
	/**
	 * Button whose sheet was last opened; onClick sets it before the callback can restyle it.
	 */
	private Button temp_bt;
	private ArrayList<Button> buttonArray;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_diagnose);
        initView();
    }
    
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
     * Dispatches on resultCode rather than requestCode; codes other than 1000 and 1001 are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode==1000)
    	{
    		who = data.getExtras().getString("who");
			// sex is kept exactly as returned. It goes into the label and is passed back unchanged
			// when the patient button is tapped again.
			sex = data.getExtras().getString("sex");
			age = data.getExtras().getString("age");
			body = data.getExtras().getString("body");
			area = data.getExtras().getString("area");
			if(who!=null&&!who.isEmpty()&&sex!=null&&!sex.isEmpty()&&age!=null&&!age.isEmpty())
    		{
    			// For example, who "A", sex "男" and age "30" give "A，男，30岁".
    			StringBuffer sb = new StringBuffer(who);
    			sb.append("，");
    			sb.append(sex);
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
        		
        		// Confirm depends only on the profile here; no question needs an answer.
        		confirm_bt.setEnabled(true);
    		}
    	}
    	else if(resultCode==1001)
    	{
			String result = data.getExtras().getString("result");
			if(result!=null&&!result.isEmpty())
				setValue(result);
    	}
    }
    
    /**
     * Clears the layout and buttonArray, then parses the string. A malformed string throws, the
     * exception is caught and printed, and the list stays empty. Elements without a non-empty
     * "name" and "answers" get a null slot instead of a button.
     */
    private void setValue(String result)
    {
    	try
    	{
    		content_layout.removeAllViews();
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
        					bt.button.setText(cn_name);
        					bt.button.setOnClickListener(this);
        					content_layout.addView(bt);
        					
    						buttonArray.add(bt.button);
    					}
    					else
    						buttonArray.add(null); // no button, so that buttonArray keeps assist's indexes
    				}
    			}
    			
    			// An empty view 15dp tall is appended after the last button.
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
    

	/**
	 * Fixed ids are checked first; any other view is looked up in buttonArray.
	 */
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
			// The screen is not finished, so back returns here with the profile and questions
			// intact.
			Intent intent = new Intent();
    		intent.setClass(this, Activity_Robot_Diagnose_Result.class);
    		intent.putExtra("title","诊断结果");
    		intent.putExtra("id","1");
    		startActivity(intent);
		}
		else
		{
			boolean ischeck = false;
			int index = -1;
			// Identity comparison, so null slots never match and an unknown view leaves index at
			// -1.
			for(int i=0;i<buttonArray.size();i++)
			{
				if(v==buttonArray.get(i))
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
					obj.getString("name");
					JSONArray answers = obj.getJSONArray("answers");
					ArrayList<String> titleArray = new ArrayList<String>();
					ArrayList<String> idArray = new ArrayList<String>();
					if(answers!=null&&answers.size()>0)
					{
						for(int j=0;j<answers.size();j++)
						{
							// Answers lacking "res" or "id" are skipped, keeping titleArray and
							// idArray the same length.
							JSONObject answer = answers.getJSONObject(j);
							if(answer.has("res")&&answer.has("id"))
							{
								titleArray.add(answer.getString("res"));
								idArray.add(answer.getString("id"));
							}
						}
					}
					
					// The delegate is set right after show so that the sheet's callbacks reach
					// this activity.
					Dialog_ActionSheet dialog = new Dialog_ActionSheet(this);
					dialog.show();
					dialog.delegate = this;
				}
			}
		}
	}

	/**
	 * Marks temp_bt as selected with white text and shows the given value.
	 */
	@Override
	public void callback_dialog_actionsheet(String value)
	{
		temp_bt.setActivated(true);
		temp_bt.setBackgroundResource(R.drawable.question_content_status4_circle_button_style);
		temp_bt.setTextColor(Color.parseColor("#ffffff"));
		temp_bt.setText(value);
	}
	
	@Override
	public void callback_dialog_actionsheet(String desc,String id,String parent_id) {}
    

}
