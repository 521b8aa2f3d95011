/*
 * Shows one reply thread. The header row is filled from the response's org_experience object, and
 * the replies below it load as a paged list, five at a time. onStart sends the first
 * online_resp_detail request. A scroll listener asks for the next page whenever the list settles
 * on its last row, and parseResponse appends rows to four parallel lists and then notifies
 * Exp_Adapter. isLast stops paging once the row count reaches total_num, and a 1001 result from a
 * started activity clears everything and reloads from the start. The course button builds a
 * web-view launch from the url field, which the response may replace.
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

public class Activity_Class_Mine_Feedback_Detail extends BaseActivity implements Dialog_Pop.Delegate{
	
	private ListView list;
	private Exp_Adapter adapter;

	/**
	 * Parallel lists with one entry per reply row: index i in every list belongs to the same
	 * reply. Each add in parseResponse and each clear in initArray must therefore touch all four
	 * together. They are handed to Exp_Adapter in initView, and nameArray.size() doubles as the
	 * paging offset.
	 */
	private ArrayList<String> nameArray;
	private ArrayList<String> headIconArray;
	private ArrayList<String> timeArray;
	private ArrayList<String> contentArray;
	
	/**
	 * Reply id sent as resp_id; it stays null if the intent carried no extras.
	 */
	private String id;
	/**
	 * Course page address taken from the intent and replaced by the response's url key when that
	 * key is present; the course button does nothing while it is null.
	 */
	private String url;

	/**
	 * Non-selectable header row for the original post, with its status badge shown and its reply
	 * area hidden.
	 */
	private Exp_Item headview;
	
	private Button check_lesson_bt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_mine_exp_detail);
		
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			id = bd.getString("id");
			url = bd.getString("url");
		}
		
		initView();
	}
	
	private void initView() {
		
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		titlebar_title_text.setText("我的回复");
		
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		
		ImageButton right_img_bt = (ImageButton)findViewById(R.id.right_img_bt);
		right_img_bt.setOnClickListener(this);
		right_img_bt.setVisibility(View.GONE);
		right_img_bt.setImageResource(R.drawable.title_more_button_style);
		
		check_lesson_bt = (Button)findViewById(R.id.check_lesson_bt);
		check_lesson_bt.setOnClickListener(this);
		
		nameArray = new ArrayList<String>();
		headIconArray = new ArrayList<String>();
		timeArray = new ArrayList<String>();
		contentArray = new ArrayList<String>();
		
		list = (ListView)findViewById(R.id.list);
		
		headview = new Exp_Item(this, null);
		headview.reply_layout.setVisibility(View.GONE);
		headview.status_text.setVisibility(View.VISIBLE);
		// Added before setAdapter, which older Android versions require for header views; passing
		// false for isSelectable keeps it from being clicked.
		list.addHeaderView(headview, null, false);
		
		adapter = new Exp_Adapter(this, nameArray, headIconArray, timeArray, contentArray);
		adapter.source = "2";
		list.setAdapter(adapter);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 
		        // getCount includes the header, so with a header and 10 replies the last position
		        // is 10. Reaching it while idle requests the next page unless isLast is set.
		        if (view.getLastVisiblePosition() == view.getCount()-1) {
		        	if (!isLast) {
		        		networkAction();
		        		}
		        	}
				}
			}
			
		    @Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// onStart runs again each time the screen returns to the foreground, so this flag limits
		// the automatic fetch to the first start.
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
			
		} else if (view.getId() == R.id.right_img_bt) {
			// 更多
			Dialog_Pop dialog = new Dialog_Pop(this);
			dialog.delegate = this;
			dialog.show();
			
		} else if (view.getId() == R.id.check_lesson_bt && url != null) {
			// 查看课程
			String course_id = "";
			// Takes the text after the last course_id= up to the next &. For a url ending in
			// ?course_id=42&source_type=3 this yields 42. With no course_id= in the url the split
			// has one part and course_id stays empty.
			String[] courseIdParts = url.split("course_id=");
			if (courseIdParts != null && courseIdParts.length>1) {
				String[] courseIdTail = courseIdParts[courseIdParts.length - 1].split("&");
				if (courseIdTail != null && courseIdTail.length>0) {
					course_id = courseIdTail[0];
				}
			}
			
			String source_type_temp = "";
			// Same extraction for source_type, which gives 3 in the example above.
			String[] sourceTypeParts = url.split("source_type=");
			if (sourceTypeParts != null && sourceTypeParts.length>1) {
				String[] sourceTypeTail = sourceTypeParts[sourceTypeParts.length - 1].split("&");
				if (sourceTypeTail != null && sourceTypeTail.length>0) {
					source_type_temp = sourceTypeTail[0];
				}
			}
			
			Intent intent = new Intent();
			intent.setClass(this, Scene_WebView_Root.class);
			intent.putExtra("title", "课程详情");
			
			StringBuffer sb = new StringBuffer(url);
			// Appends the user id only for logged-in users, choosing & or ? so the query string
			// stays well formed. A url already holding ?course_id=42 gets &usr_id=, and one with
			// no query gets ?usr_id=.
			if (GlobalInfo.isLogin) {
				if (url.contains("?")) {
					sb.append("&usr_id=" + GlobalInfo.userId);
				} else  {
					sb.append("?usr_id=" + GlobalInfo.userId);
				} 
			} 
			
			intent.putExtra("startPage", sb.toString());
			intent.putExtra("footer", "3");
			intent.putExtra("source_id", course_id);
			intent.putExtra("source_type", source_type_temp);
			startActivity(intent);
		}
	}
	
	/** 初始化数据 */
	private void initArray() {

		// Emptying all four lists resets the paging offset to zero, and clearing isLast lets
		// scrolling fetch again.
		nameArray.clear();
		headIconArray.clear();
		timeArray.clear();
		contentArray.clear();
		
		isLast = false;
	}
	
	/* 是否已加载到最后一页 */
	private boolean isLast;
	
	/* 第一次打开 */
	private boolean isfirst = true;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		
		// A 1001 result from a started activity triggers a full reload from the first page.
		if (resultCode == 1001) {

			initArray();
			
			networkAction();
		}
	}
	
	@Override
	public void callback_dialog_retype_order() {
	}

	@Override
	public void callback_dialog_edit() {
	}

	@Override
	public void callback_dialog_delete() {
	}
	
	/**
	 * Maps status codes 0 to 3 to a background, left icon and text on the badge; any other value
	 * leaves the badge as it was. setBounds is needed because setCompoundDrawables draws each
	 * drawable at its current bounds.
	 */
	private void setStatus(TextView status_text, int status) {
		
		if (status == 0) {
			status_text.setBackgroundResource(R.drawable.robot_status2_circle_button_style);
			Drawable drawable = getResources().getDrawable(R.drawable.robot_status2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable,null,null,null);	
			status_text.setText(R.string.text_38);

		} else if (status == 1) {
			status_text.setBackgroundResource(R.drawable.robot_status3_circle_button_style);
			Drawable drawable = getResources().getDrawable(R.drawable.robot_status3);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable,null,null,null);	
			status_text.setText(R.string.text_39);
			
		} else if (status == 2) {
			status_text.setBackgroundResource(R.drawable.robot_status4_circle_button_style);
			Drawable drawable = getResources().getDrawable(R.drawable.robot_status4);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable,null,null,null);	
			status_text.setText(R.string.text_40);
			
		} else if (status == 3) {
			status_text.setBackgroundResource(R.drawable.robot_status1_circle_button_style);
			Drawable drawable = getResources().getDrawable(R.drawable.robot_status1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			status_text.setCompoundDrawables(drawable,null,null,null);	
			status_text.setText(R.string.text_37);
		}
	}
	
	private void networkAction() {

		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd", "online_resp_detail"));
		// The offset is the number of rows already held, so after two full pages of five the
		// request starts at row 10.
		pList.add(new NameValuePair("start_index", nameArray.size() + ""));
		pList.add(new NameValuePair("req_num", "5"));

		pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
		pList.add(new NameValuePair("resp_id", id));
		
		networkWithPost(pList, "http://service.example:8090/online_courses/");
	}
	
	@Override
	public void parseResponse(JSONObject json) throws JSONException {
		if (json.has("cmd")) {
			String cmd = json.getString("cmd");
			// Only online_resp_detail responses are handled; any other cmd leaves the screen
			// untouched.
			if (cmd != null && cmd.equalsIgnoreCase("online_resp_detail")) {

				if (json.has("org_experience")) {
					JSONObject org_experience = json.getJSONObject("org_experience");
					if (org_experience != null) {
						
						if (org_experience.has("create_time")) {
							String create_time = org_experience.getString("create_time");
							headview.time_text.setText(create_time);
						}
						
						if (org_experience.has("content")) {
							String content = org_experience.getString("content");
							headview.content_text.setText(content);
						}
						
						if (org_experience.has("status")) {
							String status = org_experience.getString("status");
							// Integer.valueOf throws NumberFormatException when status is not
							// numeric, which ends parsing of this response before the remaining
							// keys are read.
							setStatus(headview.status_text, Integer.valueOf(status));
						}
						
						if (org_experience.has("head_img")) {
							String head_img = org_experience.getString("head_img");
							headview.showHeadIconImage(head_img, headview.head_icon_img);
						}
						
						if (org_experience.has("usr_name")) {
							String usr_name = org_experience.getString("usr_name");
							headview.name_text.setText(usr_name);
						}
						
						if (org_experience.has("experience_id")) {
							String experience_id = org_experience.getString("experience_id");
							if (experience_id != null) {
								// The adapter receives the experience id, and each page's response
								// overwrites the value from the page before.
								adapter.id = experience_id;
							}
						}
					} 
				} 
				
				if (json.has("resp")) {
					JSONArray resp = json.getJSONArray("resp");
					if (resp != null && resp.length() > 0) {
						
						for (int i = 0;i < resp.length();i ++) {
							JSONObject obj = resp.getJSONObject(i);
							if (obj != null) {
								
								// Missing keys become empty strings so the four lists always grow
								// together.
								String create_time = "";
								String usr_name = "";
								String head_img = "";
								String content = "";
								
								if (obj.has("create_time")) {
									create_time = obj.getString("create_time");
								}
								
								if (obj.has("usr_name")) {
									usr_name = obj.getString("usr_name");
								}
								
								if (obj.has("head_img")) {
									head_img = obj.getString("head_img");
								}
								
								if (obj.has("content")) {
									content = obj.getString("content");
								}
								
								nameArray.add(usr_name);
								headIconArray.add(head_img);
								timeArray.add(create_time);
								contentArray.add(content);
							}
						}
						
						// Notified only when at least one row arrived; an empty page changes
						// nothing.
						adapter.notifyDataSetChanged();
					}
				} 
				
				if (json.has("url")) {
					url = json.getString("url");
				} 
				
				if (json.has("total_num")) {
					String total_num = json.getString("total_num");		
					// Marks the end once the held rows reach the server's total. With total_num
					// 12, pages of 5, 5 and 2 bring the count to 12 and stop further requests.
					if (nameArray.size() >= Integer.valueOf(total_num)) {
						isLast = true;
					}
				}
			}
		}
	}
}
