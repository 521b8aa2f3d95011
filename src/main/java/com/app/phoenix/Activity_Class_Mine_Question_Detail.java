/*
 * Shows one of the user's questions with its replies below it. The header row uses the current
 * user's nickname and avatar and is filled with the question text and time; replies load five at a
 * time through online_diagnose_detail. Paging uses nameArray.size() as the offset and fetches on
 * first start and whenever the list settles on its last row. isLast is set once total_num rows are
 * held. The order button opens the diagnosis form screen for the same id.
 */
package com.app.phoenix;

import android.content.Intent;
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

/* 我的提问详情 */
public class Activity_Class_Mine_Question_Detail extends BaseActivity {
	
	private ListView list;
	private Exp_Adapter adapter;

	/**
	 * Parallel per-reply lists: index i in all four describes one reply, so they are appended and
	 * cleared together.
	 */
	private ArrayList<String> nameArray;
	private ArrayList<String> headIconArray;
	private ArrayList<String> timeArray;
	private ArrayList<String> contentArray;
	
	/**
	 * Question id from the intent; it is sent as diagnose_id, given to the adapter and forwarded
	 * to the order screen.
	 */
	private String id;

	private Exp_Item headview;
	
	private Button order_bt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_mine_question_detail);
		
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			id = bd.getString("id");
		}
		
		initView();
	}
	
	private void initView() {
		
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		titlebar_title_text.setText("我的提问");
		
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		
		nameArray = new ArrayList<String>();
		headIconArray = new ArrayList<String>();
		timeArray = new ArrayList<String>();
		contentArray = new ArrayList<String>();
		
		order_bt = (Button)findViewById(R.id.order_bt);
		order_bt.setOnClickListener(this);
		
		list = (ListView)findViewById(R.id.list);
		
		headview = new Exp_Item(this, null);
		// Name and avatar come from the logged-in user's global info, while the response supplies
		// only the time and question text.
		headview.name_text.setText(GlobalInfo.nickName);
		headview.showHeadIconImage(GlobalInfo.head_img_url, headview.head_icon_img);
		headview.reply_layout.setVisibility(View.GONE);
		// Added before setAdapter and not selectable, so taps on it are ignored.
		list.addHeaderView(headview, null, false);
		
		adapter = new Exp_Adapter(this, nameArray, headIconArray, timeArray, contentArray);
		adapter.id = id;
		adapter.source = "0";
		list.setAdapter(adapter);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 
		        // The count includes the header, so the last position equals the number of replies
		        // held.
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
		
		// Prevents a repeat fetch each time the screen comes back to the foreground.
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
			
		} else if (view.getId() == R.id.order_bt) {
			// 问诊单
			Intent intent = new Intent();
			intent.setClass(this, Activity_Class_Mine_Question_Detail_Order.class);
			intent.putExtra("title", "问诊单");
			// The order screen sends this id as diagnose_id to request the same diagnosis.
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}
	
	/** 初始化数据 */
	private void initArray() {

		nameArray.clear();
		headIconArray.clear();
		timeArray.clear();
		contentArray.clear();
		
		// With the lists empty, the next request starts at offset 0.
		isLast = false;
	}
	
	/* 是否已加载到最后一页 */
	private boolean isLast;
	
	/* 第一次打开 */
	private boolean isfirst = true;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		
		// A 1001 result clears the rows and reloads the first page.
		if (resultCode == 1001) {

			initArray();
			
			networkAction();
		}
	}
	
	private void networkAction() {

		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd", "online_diagnose_detail"));
		// For example, after one page of 5 the next request starts at 5.
		pList.add(new NameValuePair("start_index", nameArray.size() + ""));
		pList.add(new NameValuePair("req_num", "5"));

		pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
		pList.add(new NameValuePair("diagnose_id", id));
		
		networkWithPost(pList, "http://service.example:8090/online_courses/");
	}
	
	@Override
	public void parseResponse(JSONObject json) throws JSONException {
		if (json.has("cmd")) {
			String cmd = json.getString("cmd");
			if (cmd != null && cmd.equalsIgnoreCase("online_diagnose_detail")) {

				if (json.has("create_time")) {
					String create_time = json.getString("create_time");
					headview.time_text.setText(create_time);
				}
				
				if (json.has("question")) {
					String question = json.getString("question");
					headview.content_text.setText(question);
				}
			
				if (json.has("resp")) {
					JSONArray resp = json.getJSONArray("resp");
					if (resp != null && resp.length() > 0) {
						
						for (int i = 0;i < resp.length();i ++) {
							JSONObject obj = resp.getJSONObject(i);
							if (obj != null) {
								
								// Absent keys default to empty strings so every list gains exactly
								// one entry per reply.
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
						
						adapter.notifyDataSetChanged();
					}
				} 
				
				if (json.has("total_num")) {
					String total_num = json.getString("total_num");		
					// Integer.valueOf throws on a non-numeric total. Once the held rows reach the
					// total, scrolling stops requesting.
					if (nameArray.size() >= Integer.valueOf(total_num)) {
						isLast = true;
					}
				}
			}
		}
	}
}
