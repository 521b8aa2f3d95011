/*
 * Lists the signed-in user's own items in one ListView, switched among three tabs (question,
 * experience and feedback buttons) and loaded five rows at a time from the server. onStart makes
 * the first request, and each tab click clears the lists and requests that tab's first page.
 * networkAction posts a command whose start_index is the current row count, and parseResponse
 * appends the returned rows to parallel lists only if the response's cmd matches the tab still
 * selected in temp_bt. Scrolling to the end fetches the next page until isLast is set, and a row
 * click opens the detail screen for the current tab.
 */
package com.app.phoenix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的学堂
 */
public class Activity_Class_Mine extends BaseActivity {

  	/**
  	 * temp_bt holds whichever tab button is selected; comparing references against it picks the
  	 * command to send, the response to accept and the detail screen to open.
  	 */
  	private Button my_question_bt,my_exp_bt,my_feedback_bt,temp_bt;
  	private ListView list;

  	/**
  	 * Parallel lists: each accepted response row appends exactly one entry to all nine, so index i
  	 * means the same row in every list, and nameArray.size() serves as the row count for paging.
  	 * urlArray and idArray are not given to the adapter; idArray serves row clicks.
  	 */
  	private ArrayList<String> nameArray;
	private ArrayList<String> headIconArray;
  	private ArrayList<String> timeArray;
  	private ArrayList<String> iconArray;
	private ArrayList<String> titleArray;
	private ArrayList<String> descArray;
	private ArrayList<String> newsArray;
	private ArrayList<String> urlArray;
	private ArrayList<String> idArray;
	
	private Block_Adapter adapter;
	
	/**
	 * isfirst limits the automatic first load to a single onStart; isLast stops scroll-triggered
	 * page requests once the server's total_num has been reached.
	 */
	private boolean isfirst=true;
	private boolean isLast;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_class_mine);
        initView();
    }
    
    private void initView()
    {
    	TextView titlebar_title_text=(TextView)findViewById(R.id.titlebar_title_text);
    	titlebar_title_text.setText("我的学堂");
    	
    	ImageButton back_bt=(ImageButton)findViewById(R.id.back_bt);
    	back_bt.setOnClickListener(this);
    	
    	my_question_bt=(Button)findViewById(R.id.my_question_bt);
    	my_question_bt.setOnClickListener(this);
    	// The question tab is the selection at start, which matches the first request made in
    	// onStart.
    	temp_bt=my_question_bt;
    	my_exp_bt=(Button)findViewById(R.id.my_exp_bt);
    	my_exp_bt.setOnClickListener(this);
    	my_feedback_bt=(Button)findViewById(R.id.my_feedback_bt);
    	my_feedback_bt.setOnClickListener(this);
    	
    	nameArray=new ArrayList<String>();
    	headIconArray=new ArrayList<String>();
    	timeArray=new ArrayList<String>();
		iconArray=new ArrayList<String>();
		titleArray=new ArrayList<String>();
		descArray=new ArrayList<String>();
		newsArray=new ArrayList<String>();
		urlArray=new ArrayList<String>();
		idArray=new ArrayList<String>();
		
		list=(ListView)findViewById(R.id.list);
		
		// The header is a full-width banner with a 10 dip grey strip under it. It is added before
		// setAdapter, which older Android versions require, and it is not selectable, so it takes
		// list position 0.
		LinearLayout headview=new LinearLayout(this,null);
		headview.setOrientation(LinearLayout.VERTICAL);
		
		ImageView imgview=new ImageView(this);
		imgview.setScaleType(ImageView.ScaleType.FIT_XY);
		imgview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		imgview.setImageResource(R.drawable.class_temp);
        headview.addView(imgview);

        TextView gap=new TextView(this);
        gap.setBackgroundColor(Color.parseColor("#eeeeee"));
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,(int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
        headview.addView(gap, lp);
		
		list.addHeaderView(headview, null, false);
		
		adapter=new Block_Adapter(this,nameArray,headIconArray,timeArray,
    			iconArray,titleArray,descArray,newsArray);
    	
    	list.setAdapter(adapter);
    	
    	list.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when scrolling stops with the last position visible;
				// getCount includes the header, so with the header and 5 rows the count is 6 and
				// position 5 must be visible.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1&&!isLast)
				{
					if(temp_bt==my_question_bt)
				  	{
						networkAction("my_course_diagnosis");
				  	}
				  	else if(temp_bt==my_exp_bt)
				  	{
				  		networkAction("my_online_experience");
				  	}
				  	else if(temp_bt==my_feedback_bt)
				  	{
				  		networkAction("my_online_resp");
				  	}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
    	});
    	
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// position is offset by one because of the header view
				if(idArray.size()>position-1){
	    			String id=idArray.get(position-1);
	    			
	    			Intent intent=new Intent();
	    			
	            	if(temp_bt==my_question_bt)
	    			{
	            		intent.setClass(Activity_Class_Mine.this, Activity_Class_Mine_Question_Detail.class);
	    			}
	    			else if(temp_bt==my_exp_bt){
	    				intent.setClass(Activity_Class_Mine.this, Activity_Class_Mine_Exp_Detail.class);
	    			}
	    			else if(temp_bt==my_feedback_bt)
	    			{
	    				intent.setClass(Activity_Class_Mine.this, Activity_Class_Mine_Feedback_Detail.class);
	    			}
	    			
	            	intent.putExtra("id", id);
	    			
	                // Request code 9000 is passed, but onActivityResult looks only at the result
	                // code, which the experience detail screen sets to 9001 after a deletion.
	                startActivityForResult(intent,9000);
	            }
			}
    	});
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
		// onStart runs each time the screen returns to the foreground; the flag keeps those later
		// calls from appending the first page again.
		if(isfirst){
    		isfirst=false;
    		
        	networkAction("my_course_diagnosis");
    	}
    }
    
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.back_bt){
			finish();
		}
		else if(view.getId()==R.id.my_question_bt)
		{
			// Each tab click re-enables the previous button and disables the new one so it cannot
			// be pressed twice, then empties the lists and requests page zero. A late response for
			// the old tab fails the cmd check in parseResponse and is dropped.
			temp_bt.setEnabled(true);
			temp_bt=my_question_bt;
			temp_bt.setEnabled(false);
			
			initArray();
			networkAction("my_course_diagnosis");
		}
		else if(view.getId()==R.id.my_exp_bt)
		{
			temp_bt.setEnabled(true);
			temp_bt=my_exp_bt;
			temp_bt.setEnabled(false);
			
			initArray();
			networkAction("my_online_experience");
		}
		else if(view.getId()==R.id.my_feedback_bt)
		{
			temp_bt.setEnabled(true);
			temp_bt=my_feedback_bt;
			temp_bt.setEnabled(false);
			 
			initArray();
			networkAction("my_online_resp");
		}
	}
	
	/**
	 * Resets paging: empty lists make the next start_index 0, and notifying the adapter clears the
	 * visible rows before new data arrives.
	 */
	private void initArray()
	{
		isLast=false;
		
		nameArray.clear();
    	headIconArray.clear();
    	timeArray.clear();
		iconArray.clear();
		titleArray.clear();
		descArray.clear();
		newsArray.clear();
		urlArray.clear();
		idArray.clear();
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 9001 comes from the experience detail screen after it deletes an entry, so the
		// experience rows are cleared and reloaded from the start.
		if(resultCode==9001)
		{
			initArray();
			networkAction("my_online_experience");
		}
	}
	
	/**
	 * Posts one page request: start_index is the number of rows held and req_num is fixed at 5, so
	 * after two full pages start_index is 10. The reply is handled in parseResponse.
	 */
	private void networkAction(String cmd)
	{
		LinkedList<NameValuePair> pList=new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd",cmd));
        pList.add(new NameValuePair("start_index",nameArray.size()+""));
        pList.add(new NameValuePair("req_num","5"));
        pList.add(new NameValuePair("usr_id",GlobalInfo.userId));
        networkWithPost(pList,"http://www.app-host.example:8090/user/");
	}
	
	@Override
	public void parseResponse(JSONObject json) throws JSONException {
		if(json.has("cmd")){
    		String cmd=json.getString("cmd");
    		
    		// A response applies only if its cmd matches the selected tab; otherwise it matches
    		// none of the three branches and changes nothing. Missing fields stay as empty
    		// strings, so every list still grows by one per row.
    		if(cmd!=null&&cmd.equalsIgnoreCase("my_course_diagnosis")&&temp_bt==my_question_bt){
    			if(json.has("data")){
    	    		JSONArray data=json.getJSONArray("data");
    	    		if(data!=null&&data.length()>0){
    	    			for(int i=0;i<data.length();i++){
    	    				JSONObject obj=data.getJSONObject(i);
    	    				if(obj!=null){
    	    					String create_time="";
    	    					String title="";
    	    					String abs="";
    	    					String url="";
    	    					String id="";
    	    					
    	    					if(obj.has("create_time")){
    	    						create_time=obj.getString("create_time");
    	    					}
    	    					if(obj.has("title")){
    	    						title=obj.getString("title");
    	    					}
    	    					if(obj.has("abstract")){
    	    						abs=obj.getString("abstract");
    	    					}
    	    					if(obj.has("url")){
    	    						url=obj.getString("url");
    	    					}
    	    					if(obj.has("id")){
    	    						id=obj.getString("id");
    	    					}
    	    					
    	    					// Every row is the user's own, so the name and head image come
    	    					// from GlobalInfo rather than the response; question rows use one
    	    					// fixed icon key.
    	    					nameArray.add(GlobalInfo.nickName);
    	    					headIconArray.add(GlobalInfo.head_img_url);
    	    					iconArray.add("question_default");
    	    					timeArray.add(create_time);
    	    					titleArray.add(title);
    	    					descArray.add(abs);
    	    					urlArray.add(url);
    	    					idArray.add(id);
    	    				}
    	    			}
    	    			
    	    			adapter.notifyDataSetChanged();
    	    		}
    	    	}
    	    	
    	    	// isLast is set once the rows held reach total_num, e.g. 10 held with total_num
    	    	// "10". A non-numeric total_num makes Integer.valueOf throw NumberFormatException.
    	    	if(json.has("total_num")){
    	    		String total_num=json.getString("total_num");
    	    		if(nameArray.size()>=Integer.valueOf(total_num)){
    	    			isLast=true;
    	    		}
    	    	}
    		}
    		
    		else if(cmd!=null&&cmd.equalsIgnoreCase("my_online_experience")&&temp_bt==my_exp_bt){
    			if(json.has("data")){
    	    		JSONArray data=json.getJSONArray("data");
    	    		if(data!=null&&data.length()>0){
    	    			for(int i=0;i<data.length();i++){
    	    				JSONObject obj=data.getJSONObject(i);
    	    				if(obj!=null){
    	    					String create_time="";
    	    					String title="";
    	    					String content_abs="";
    	    					String url="";
    	    					String status="";
    	    					String id="";
    	    					
    	    					if(obj.has("create_time")){
    	    						create_time=obj.getString("create_time");
    	    					}
    	    					if(obj.has("title")){
    	    						title=obj.getString("title");
    	    					}
    	    					if(obj.has("content_abs")){
    	    						content_abs=obj.getString("content_abs");
    	    					}
    	    					if(obj.has("url")){
    	    						url=obj.getString("url");
    	    					}
    	    					if(obj.has("status")){
    	    						status=obj.getString("status");
    	    					}
    	    					if(obj.has("id")){
    	    						id=obj.getString("id");
    	    					}
    	    					
    	    					nameArray.add(GlobalInfo.nickName);
    	    					headIconArray.add(GlobalInfo.head_img_url);
    	    					// The icon key is built from the row's status: status "2" gives
    	    					// "status_img_2", and a missing status gives "status_img_".
    	    					iconArray.add("status_img_"+status);
    	    					timeArray.add(create_time);
    	    					titleArray.add(title);
    	    					descArray.add(content_abs);
    	    					urlArray.add(url);
    	    					idArray.add(id);
    	    				}
    	    			}

    	    			adapter.notifyDataSetChanged();
    	    		}
    	    	}
    	    	
    	    	if(json.has("total_num")){
    	    		String total_num=json.getString("total_num");
    	    		if(nameArray.size()>=Integer.valueOf(total_num)){
    	    			isLast=true;
    	    		}
    	    	}
    		}
    		
    		else if(cmd!=null&&cmd.equalsIgnoreCase("my_online_resp")&&temp_bt==my_feedback_bt){
    			if(json.has("data")){
    	    		JSONArray data=json.getJSONArray("data");
    	    		if(data!=null&&data.length()>0){
    	    			for(int i=0;i<data.length();i++){
    	    				JSONObject obj=data.getJSONObject(i);
    	    				if(obj!=null){
    	    					String create_time="";
    	    					String title="";
    	    					String content_abs="";
    	    					String url="";
    	    					String status="";
    	    					String id="";
    	    					
    	    					if(obj.has("create_time")){
    	    						create_time=obj.getString("create_time");
    	    					}
    	    					if(obj.has("title")){
    	    						title=obj.getString("title");
    	    					}
    	    					if(obj.has("content_abs")){
    	    						content_abs=obj.getString("content_abs");
    	    					}
    	    					if(obj.has("url")){
    	    						url=obj.getString("url");
    	    					}
    	    					if(obj.has("status")){
    	    						status=obj.getString("status");
    	    					}
    	    					if(obj.has("id")){
    	    						id=obj.getString("id");
    	    					}
    	    					
    	    					nameArray.add(GlobalInfo.nickName);
    	    					headIconArray.add(GlobalInfo.head_img_url);
    	    					iconArray.add("status_img_"+status);
    	    					timeArray.add(create_time);
    	    					titleArray.add(title);
    	    					descArray.add(content_abs);
    	    					urlArray.add(url);
    	    					idArray.add(id);
    	    				}
    	    			}

    	    			adapter.notifyDataSetChanged();
    	    		}
    	    	}
    	    	
    	    	if(json.has("total_num")){
    	    		String total_num=json.getString("total_num");
    	    		if(nameArray.size()>=Integer.valueOf(total_num)){
    	    			isLast=true;
    	    		}
    	    	}
    		}
    	}
	}
}
