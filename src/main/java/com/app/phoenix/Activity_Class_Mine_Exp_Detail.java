/*
 * Shows one of the user's experience entries as a list header above a paged list of replies, and
 * lets the user open the related course or delete the entry. onStart sends the first
 * online_experience_detail request with the id from the intent. parseResponse fills the header
 * from org_experience, appends replies to four parallel lists and stores the course url from the
 * response. Scrolling to the end asks for five more replies until total_num is reached. Deletion
 * passes through a menu dialog and a confirmation dialog, and its response sets result 9001 and
 * closes the screen.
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

import plugins.webview.Scene_WebView_Root;

/**
 * 我的心得详情及回复列表
 */
public class Activity_Class_Mine_Exp_Detail extends BaseActivity implements Dialog_Pop.Delegate, Dialog_Quit.Delegate {

  	private Exp_Adapter adapter;
  	private ListView list;
  	private Button check_lesson_bt;
  	/**
  	 * headview is the list header for the entry itself; its time, content and status are filled
  	 * when the detail response arrives.
  	 */
  	private Exp_Item headview;
  	
  	private ArrayList<String> nameArray;
	private ArrayList<String> headIconArray;
  	private ArrayList<String> timeArray;
  	private ArrayList<String> contentArray;
  	
  	private boolean isfirst=true;
  	private boolean isLast;
  	private String id;
  	/**
  	 * url starts as the intent extra, if any, and is replaced by the response's url; the course
  	 * button does nothing while it is null.
  	 */
  	private String url;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_class_mine_exp_detail);
        
        // Without extras, id and url stay null; id is sent as experience_id and also given to the
        // adapter.
        Bundle bd=getIntent().getExtras();
        if(bd!=null){
        	id=bd.getString("id");
        	url=bd.getString("url");
        }
        
        initView();
    }
    
    private void initView()
    {
    	TextView titlebar_title_text=(TextView)findViewById(R.id.titlebar_title_text);
    	titlebar_title_text.setText("我的心得");
    	
    	ImageButton back_bt=(ImageButton)findViewById(R.id.back_bt);
    	back_bt.setOnClickListener(this);
    	
    	ImageButton right_img_bt=(ImageButton)findViewById(R.id.right_img_bt);
    	right_img_bt.setOnClickListener(this);
    	right_img_bt.setVisibility(View.VISIBLE);
    	right_img_bt.setImageResource(R.drawable.title_more_button_style);
    	
    	check_lesson_bt=(Button)findViewById(R.id.check_lesson_bt);
    	check_lesson_bt.setOnClickListener(this);
    	
    	nameArray=new ArrayList<String>();
    	headIconArray=new ArrayList<String>();
    	timeArray=new ArrayList<String>();
    	contentArray=new ArrayList<String>();
		
		list=(ListView)findViewById(R.id.list);
		
		// The header reuses the reply row view with its reply controls hidden and its status label
		// shown; name and head image come from GlobalInfo because the entry is the user's own.
		headview=new Exp_Item(this,null);
		headview.name_text.setText(GlobalInfo.nickName);
		headview.showHeadIconImage(GlobalInfo.head_img_url, headview.head_icon_img);
		headview.reply_layout.setVisibility(View.GONE);
		headview.status_text.setVisibility(View.VISIBLE);
		
		list.addHeaderView(headview, null, false);
		
		adapter=new Exp_Adapter(this,nameArray,headIconArray,timeArray,contentArray);
		
		adapter.id=id;
		adapter.source="1";
    	
    	list.setAdapter(adapter);
    	
    	list.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same end-of-list trigger as the list screen: scrolling is idle, the last
				// position counting the header is visible, and total_num is not yet reached.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1&&!isLast)
				{
					networkAction();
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
				
			}
    	});
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
		// Keeps a return to the foreground from appending the first page of replies again.
		if(isfirst){
    		isfirst=false;
    		
        	networkAction();
    	}
    }
    
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.back_bt){
			finish();
		}
		else if(view.getId()==R.id.right_img_bt)
		{
			Dialog_Pop dialog=new Dialog_Pop(this);
			dialog.delegate=this;
			dialog.show();
		}
		else if(view.getId()==R.id.check_lesson_bt&&url!=null)
		{
			// pull course_id and source_type out of the query string of url
			String course_id="";
			
			// Takes the text after the last "course_id=" up to the next "&": a url ending in
			// "?course_id=12&source_type=3" gives "12", and the same steps below give source_type
			// "3". Either stays empty if its key is absent.
			String[] courseIdParts=url.split("course_id=");
			if(courseIdParts!=null&&courseIdParts.length>1){
				
				String[] courseIdTail=courseIdParts[courseIdParts.length-1].split("&");
				if(courseIdTail!=null&&courseIdTail.length>0){
					course_id=courseIdTail[0];
				}
			}
			
			String source_type_temp="";
			
			String[] sourceTypeParts=url.split("source_type=");
			if(sourceTypeParts!=null&&sourceTypeParts.length>1){
				
				String[] sourceTypeTail=sourceTypeParts[sourceTypeParts.length-1].split("&");
				if(sourceTypeTail!=null&&sourceTypeTail.length>0){
					source_type_temp=sourceTypeTail[0];
				}
			}
			
			Intent intent = new Intent();
			intent.setClass(this,Scene_WebView_Root.class);
			intent.putExtra("title", "课程详情");
				
			// When logged in, the user id is appended with "&" or "?" depending on whether the url
			// already has a query, e.g. "...?course_id=12" becomes "...?course_id=12&usr_id="
			// followed by the id.
			StringBuffer sb=new StringBuffer(url);
			if(GlobalInfo.isLogin){
				if(url.contains("?")){
					sb.append("&usr_id="+GlobalInfo.userId);
				}
				else{
					sb.append("?usr_id="+GlobalInfo.userId);
				}
			}
				
			intent.putExtra("startPage", sb.toString());
			intent.putExtra("footer", "3");
			intent.putExtra("source_id", course_id);
			intent.putExtra("source_type", source_type_temp);
			startActivity(intent);
		}
	}
	
	/**
	 * Clears the replies and reopens paging so the next request starts again at index 0.
	 */
	private void initArray()
	{
    	nameArray.clear();
    	headIconArray.clear();
    	timeArray.clear();
    	contentArray.clear();
    	
    	isLast=false;
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 1001 reloads the replies from the first page.
		if(resultCode==1001)
		{
			initArray();
			networkAction();
		}
	}
	
	/**
	 * Maps status 0 to 3 to a background, a left icon and a label; any other value leaves the view
	 * unchanged. setBounds is needed because setCompoundDrawables draws with the drawable's own
	 * bounds, which are empty until set.
	 */
	private void setStatus(TextView status_text,int status)
	{
		if(status==0)
		{
			status_text.setBackgroundResource(R.drawable.robot_status2_circle_button_style);
			Drawable drawable=getResources().getDrawable(R.drawable.robot_status2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable, null, null, null);
			status_text.setText(R.string.text_38);
		}
		else if(status==1)
		{
			status_text.setBackgroundResource(R.drawable.robot_status3_circle_button_style);
			Drawable drawable=getResources().getDrawable(R.drawable.robot_status3);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable, null, null, null);
			status_text.setText(R.string.text_39);
		}
		else if(status==2)
		{
			status_text.setBackgroundResource(R.drawable.robot_status4_circle_button_style);
			Drawable drawable=getResources().getDrawable(R.drawable.robot_status4);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable, null, null, null);
			status_text.setText(R.string.text_40);
		}
		else if(status==3)
		{
			status_text.setBackgroundResource(R.drawable.robot_status1_circle_button_style);
			Drawable drawable=getResources().getDrawable(R.drawable.robot_status1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable, null, null, null);
			status_text.setText(R.string.text_37);
		}
	}
	
	/**
	 * Requests the next five replies, starting at the number of replies already held.
	 */
	private void networkAction()
	{
		LinkedList<NameValuePair> pList=new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd","online_experience_detail"));
        pList.add(new NameValuePair("start_index",nameArray.size()+""));
        pList.add(new NameValuePair("req_num","5"));
        pList.add(new NameValuePair("usr_id",GlobalInfo.userId));
        pList.add(new NameValuePair("experience_id",id));
        networkWithPost(pList,"http://www.app-host.example:8090/online_courses/");
	}
	
	/**
	 * The delete request carries only the user id and entry id; its reply is handled in
	 * parseResponse.
	 */
	private void networkAction_Delete()
	{
		LinkedList<NameValuePair> pList=new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd","del_online_course_experience"));
        pList.add(new NameValuePair("usr_id",GlobalInfo.userId));
        pList.add(new NameValuePair("id",id));
        networkWithPost(pList,"http://www.app-host.example:8090/online_courses/");
	}
	
	@Override
	public void parseResponse(JSONObject json) throws JSONException {
		if(json.has("cmd")){
    		String cmd=json.getString("cmd");
    		
    		if(cmd!=null&&cmd.equalsIgnoreCase("online_experience_detail")){
    			if(json.has("org_experience")){
    				JSONObject org_experience=json.getJSONObject("org_experience");
    				if(org_experience!=null){
    					
    					if(org_experience.has("create_time")){
    						String create_time=org_experience.getString("create_time");
        					headview.time_text.setText(create_time);
    					}
    					if(org_experience.has("content")){
    						String content=org_experience.getString("content");
    						headview.content_text.setText(content);
    					}
    					if(org_experience.has("status")){
    						String status=org_experience.getString("status");
    						// status must be numeric text, since Integer.valueOf throws
    						// NumberFormatException otherwise.
    						setStatus(headview.status_text,Integer.valueOf(status));
    					}
    				}
    			}
    			
    			if(json.has("resp")){
    	    		JSONArray resp=json.getJSONArray("resp");
    	    		if(resp!=null&&resp.length()>0){
    	    			for(int i=0;i<resp.length();i++){
    	    				JSONObject obj=resp.getJSONObject(i);
    	    				if(obj!=null){
    	    					String create_time="";
    	    					String usr_name="";
    	    					String head_img="";
    	    					String content="";
    	    					
    	    					if(obj.has("create_time")){
    	    						create_time=obj.getString("create_time");
    	    					}
    	    					if(obj.has("usr_name")){
    	    						usr_name=obj.getString("usr_name");
    	    					}
    	    					if(obj.has("head_img")){
    	    						head_img=obj.getString("head_img");
    	    					}
    	    					if(obj.has("content")){
    	    						content=obj.getString("content");
    	    					}
    	    					
    	    					nameArray.add(usr_name);
    	    					headIconArray.add(head_img);
    	    					timeArray.add(create_time);
    	    					contentArray.add(content);
    	    				}
    	    			}

    	    			adapter.notifyDataSetChanged();
    	    		}
    	    	}
    	    	
    			// The url from the response replaces the intent value, so the course button works
    			// after the first load.
    			if(json.has("url")){
					url=json.getString("url");
				}
    			
    	    	if(json.has("total_num")){
    	    		String total_num=json.getString("total_num");
    	    		if(nameArray.size()>=Integer.valueOf(total_num)){
    	    			isLast=true;
    	    		}
    	    	}
    		}
    		
    		else if(cmd!=null&&cmd.equalsIgnoreCase("del_online_course_experience")){
    			// 9001 makes Activity_Class_Mine clear and reload its experience tab once this
    			// screen closes.
    			setResult(9001);
    			
    			finish();
    		}
    	}
	}
	
	/**
	 * The menu dialog's reorder and edit choices do nothing on this screen.
	 */
	@Override
	public void callback_dialog_retype_order() {}

	@Override
	public void callback_dialog_edit() {}

	/**
	 * Deletion takes two steps: the menu's delete choice only opens a confirmation dialog, and the
	 * request is sent from its confirm callback.
	 */
	@Override
	public void callback_dialog_delete() {
		Dialog_Quit dialog=new Dialog_Quit(this);
		dialog.delegate=this;
		dialog.tipsStr="您确定要删除此心得吗？";
		dialog.show();
	}
	
	@Override
	public void callback_dialog_quit() {
		
		// Confirmed: send the delete request; the screen closes when the server's reply is parsed.
		networkAction_Delete();
	}
}
