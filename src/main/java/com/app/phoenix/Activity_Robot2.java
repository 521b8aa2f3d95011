/*
 * Shows a list of sample cases grouped under three category buttons (adults, women, children),
 * with at most one category expanded at a time. Clicking a category button toggles its arrow icon.
 * It then rearranges the ListView's header and footer views so the chosen button sits directly
 * above the case rows and the other categories follow below, clears the shared lists, and posts
 * that category's command. parseResponse fills the parallel lists from the reply only if the
 * reply's cmd still equals sample_cmd. Tapping a case row opens Activity_Robot_Detail with that
 * case's title and id.
 */
package com.app.phoenix;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Robot2 extends BaseActivity{
	/**
	 * Category button currently selected; null until the first category click. It decides whether
	 * a click toggles or switches, and it picks the header offset used for row clicks.
	 */
	private Button temp_bt;
	private Robot_Button temp_layout;
	private Robot_Line line1;
	private Robot_Line line2;
	private Robot_Line line3;
	private Robot_Button adult_layout;
	private Button adult_bt;
	private Robot_Button women_layout;
	private Button women_bt;
	private Robot_Button children_layout;
	private Button children_bt;
	
	/**
	 * Parallel lists: index i of each list holds one field of the i-th case in reply order, so
	 * they are always cleared together and appended together.
	 */
	private ArrayList<String> nameArray;//用户名数组
	private ArrayList<String> headIconArray;//头像地址数组
	private ArrayList<String> timeArray;//日期数组
	private ArrayList<String> iconArray;//图标数组
	private ArrayList<String> titleArray;//标题数组
	private ArrayList<String> descArray;//描述数组
	private ArrayList<String> newsArray;//动态提示数组
	private ArrayList<String> urlArray;//案例ID数组
	/**
	 * The reply's cmd is compared with this value in parseResponse, so a reply for a category that
	 * was since collapsed or switched away from is ignored.
	 */
	private String sample_cmd;//展开的分类所等的命令，收起时为空
	
	private ListView list;
	private Block_Adapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot2);
		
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
		}
		
		TextView tips_text = (TextView)findViewById(R.id.tips_text);
		if(GlobalInfo.robot_tips != null && !GlobalInfo.robot_tips.isEmpty()){
			tips_text.setText(GlobalInfo.robot_tips);
		}else{
			tips_text.setText("欢迎使用机大夫");
		}
		
		line1 = new Robot_Line(this, null);
		line2 = new Robot_Line(this, null);
		line3 = new Robot_Line(this, null);
		
		//成人常见病
		adult_layout = new Robot_Button(this, null);
		adult_bt = adult_layout.button;
		adult_bt.setText("成人常见病");
		adult_bt.setOnClickListener(this);
		//妇女
		women_layout = new Robot_Button(this, null);
		women_bt = women_layout.button;
		women_bt.setText("妇女");
		women_bt.setOnClickListener(this);
		//小儿
		children_layout = new Robot_Button(this, null);
		children_bt = children_layout.button;
		children_bt.setText("小儿");
		children_bt.setOnClickListener(this);
		
		ImageButton right_img_bt = (ImageButton)findViewById(R.id.right_img_bt);
		right_img_bt.setOnClickListener(this);
		right_img_bt.setVisibility(View.VISIBLE);
		
		nameArray = new ArrayList<String>();
		headIconArray = new ArrayList<String>();
		timeArray = new ArrayList<String>();
		iconArray = new ArrayList<String>();
		titleArray = new ArrayList<String>();
		descArray = new ArrayList<String>();
		newsArray = new ArrayList<String>();
		urlArray = new ArrayList<String>();
		
		list = (ListView)findViewById(R.id.list);
		// The adapter receives these same list objects. They are only cleared and refilled in
		// place, never reassigned, and each change is followed by notifyDataSetChanged.
		adapter = new Block_Adapter(this, nameArray, headIconArray, timeArray, iconArray, titleArray, descArray, newsArray);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {  
	        @Override  
	        public void onScrollStateChanged(AbsListView view, int scrollState) {  
	            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
	                view.getLastVisiblePosition();  
	                view.getCount();  
	            }  
	        }  
	          
	        @Override  
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
	              
	        }  
	    }); 
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				String case_id = "";
				String title = "";
				// Rows outside the range from the header count to the header count plus urlArray's
				// size are category buttons or lines, so taps on them are ignored. This also
				// covers the case where nothing is expanded and urlArray is empty.
				if(position < list.getHeaderViewsCount() || position >= list.getHeaderViewsCount() + urlArray.size()){
					return;//头部、尾部的分类与分隔线不是案例
				}
				//减去列表头部视图的数量
				if(temp_bt == adult_bt){
					case_id = urlArray.get(position - 1);
					title = titleArray.get(position - 1);
				}else if(temp_bt == women_bt){
					case_id = urlArray.get(position - 3);
					title = titleArray.get(position - 3);
				}else if(temp_bt == children_bt){
					case_id = urlArray.get(position - 5);
					title = titleArray.get(position - 5);
				}
				
				Intent intent = new Intent();
				intent.setClass(Activity_Robot2.this, Activity_Robot_Detail.class);
				intent.putExtra("title", title);
				intent.putExtra("id", case_id);
				startActivity(intent);
			}
		});
		
		// Initial layout with everything collapsed: all three categories and their lines are
		// headers in display order, and there are no case rows.
		list.addHeaderView(adult_layout);
		list.addHeaderView(line1);
		list.addHeaderView(women_layout);
		list.addHeaderView(line2);
		list.addHeaderView(children_layout);
		list.addHeaderView(line3);
	}
	
	private void initArray(){
		nameArray.clear();
		headIconArray.clear();
		timeArray.clear();
		iconArray.clear();
		titleArray.clear();
		descArray.clear();
		newsArray.clear();
		urlArray.clear();
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.back_bt){
			finish();
		}else if(view.getId() == R.id.right_img_bt){
			// Opens Activity_Robot_Mine only when showLoginDialog returns true.
			if(showLoginDialog()){
				Intent intent = new Intent();
				intent.setClass(this, Activity_Robot_Mine.class);
		    	startActivity(intent);
			}
		}else if(view == adult_bt || view == women_bt || view == children_bt){

			// The tag is "1" while a button is expanded and "0" while collapsed. A second click on
			// the expanded button collapses it, empties the rows and nulls sample_cmd so a late
			// reply is dropped. The header and footer arrangement is left as it was.
			if(temp_bt != null && (temp_bt == view)){//点击刚刚点击过的按钮
				if(temp_bt == view){
					if(temp_bt.getTag() == "1"){
						Drawable drawable = getResources().getDrawable(R.drawable.robot_arrow);
				        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				        temp_bt.setCompoundDrawables(null, null, drawable, null);
				        temp_bt.setTag("0");
				        
				        initArray();
						adapter.notifyDataSetChanged();
						sample_cmd = null;
				        
				        return;
					}else{
						Drawable drawable = getResources().getDrawable(R.drawable.robot_arrow_on);
				        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				        temp_bt.setCompoundDrawables(null, null, drawable, null);
				        temp_bt.setTag("1");
					}
				}
			}else{
				//不然就是点击新的按钮			
				if(temp_bt != null){//不是第一次点击
					Drawable drawable = getResources().getDrawable(R.drawable.robot_arrow);
			        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			        temp_bt.setCompoundDrawables(null, null, drawable, null);
				}
				
				if(temp_bt != null){
					temp_bt.setTag("0");
				}
				
				temp_bt = (Button)view;
				temp_bt.setTag("1");
				
				Drawable drawable = getResources().getDrawable(R.drawable.robot_arrow_on);
		        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		        temp_bt.setCompoundDrawables(null, null, drawable, null);
				
				if(temp_layout != null && temp_layout.getVisibility() == View.VISIBLE){
					temp_layout.setVisibility(View.GONE);
				}
			}

			// Each branch clears the lists and removes every movable view from both headers and
			// footers. It then re-adds them so the clicked category is the last header and its
			// case rows appear right under it. adult_layout is never removed, so it stays the
			// first header.
			if(view == adult_bt){
				initArray();
				list.removeHeaderView(women_layout);
				list.removeHeaderView(children_layout);
				list.removeHeaderView(line1);
				list.removeHeaderView(line2);
				list.removeHeaderView(line3);
				
				list.removeFooterView(women_layout);
				list.removeFooterView(children_layout);
				list.removeFooterView(line1);
				list.removeFooterView(line2);
				list.removeFooterView(line3);
				list.addFooterView(line1);
				list.addFooterView(women_layout);
				list.addFooterView(line2);
				list.addFooterView(children_layout);
				list.addFooterView(line3);
				
				// Rows arrive later through parseResponse. Until then the category shows no cases,
				// because initArray emptied the lists.
				networkActionSample("get_robot_cases_adult");
			}else if(view == women_bt){
				initArray();
				list.removeHeaderView(women_layout);
				list.removeHeaderView(children_layout);
				list.removeHeaderView(line1);
				list.removeHeaderView(line2);
				list.removeHeaderView(line3);
				
				list.removeFooterView(women_layout);
				list.removeFooterView(children_layout);
				list.removeFooterView(line1);
				list.removeFooterView(line2);
				list.removeFooterView(line3);
				list.addHeaderView(line1);
				list.addHeaderView(women_layout);
				list.addFooterView(line2);
				list.addFooterView(children_layout);
				list.addFooterView(line3);
				
				networkActionSample("get_robot_cases_women");
			}else if(view == children_bt){
				initArray();
				list.removeHeaderView(women_layout);
				list.removeHeaderView(children_layout);
				list.removeHeaderView(line1);
				list.removeHeaderView(line2);
				list.removeHeaderView(line3);
				
				list.removeFooterView(women_layout);
				list.removeFooterView(children_layout);
				list.removeFooterView(line1);
				list.removeFooterView(line2);
				list.removeFooterView(line3);
				list.addHeaderView(line1);
				list.addHeaderView(women_layout);
				list.addHeaderView(line2);
				list.addHeaderView(children_layout);
				list.addFooterView(line3);
				
				networkActionSample("get_robot_cases_child");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * sample_cmd is recorded before posting so that parseResponse can match the reply to the
	 * category that is currently expanded.
	 */
	public void networkActionSample(String cmd) {  
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();  
		pList.add(new NameValuePair("cmd", cmd));
		pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
		sample_cmd = cmd;
		networkWithPost(pList, "http://api.example:8090/robot_doctor/");  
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
            // The reply is used only if its cmd matches the pending sample_cmd, ignoring case, and
            // is one of the three category commands. After a collapse sample_cmd is null, so
            // equalsIgnoreCase fails and a late reply is skipped.
            if(cmd != null && cmd.equalsIgnoreCase(sample_cmd) && (cmd.equalsIgnoreCase("get_robot_cases_adult") || 
            		cmd.equalsIgnoreCase("get_robot_cases_women") || 
            		cmd.equalsIgnoreCase("get_robot_cases_child"))){
				if(json.has("data")){
					JSONArray data = json.getJSONArray("data");
					if(data != null && data.length() > 0){
						if(data != null && data.length() > 0){
							// Rows are appended here, not replaced; the lists were emptied by
							// initArray before the request. Missing keys become empty strings, so
							// every list grows by one per non-null object and the lists stay
							// aligned.
							for(int i = 0; i < data.length(); i++){
								JSONObject obj = data.getJSONObject(i);
								if(obj != null){
									String usr_name = "";
									String create_time = "";
									String head_img = "";
									String title = "";
									String resp_abs = "";
									String case_id = "";
									String status = "";
									if(obj.has("usr_name")){
										usr_name = obj.getString("usr_name");
									}
									if(obj.has("create_time")){
										create_time = obj.getString("create_time");
									}
									if(obj.has("head_img")){
										head_img = obj.getString("head_img");
									}
									if(obj.has("title")){
										title = obj.getString("title");
									}
									if(obj.has("resp_abs")){
										resp_abs = obj.getString("resp_abs");
									}
									if(obj.has("case_id")){
										case_id = obj.getString("case_id");
									}
									
									if(obj.has("status")){
										status = obj.getString("status");
									}
									
									nameArray.add(usr_name);
									headIconArray.add(head_img);
									timeArray.add(create_time);
									// Stores a name built from the status: status "2" gives
									// "status_img_2", and a missing status gives "status_img_".
									iconArray.add("status_img_" + status);
									titleArray.add(title);
									descArray.add(resp_abs);
									urlArray.add(case_id);
								}
							}
							
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
