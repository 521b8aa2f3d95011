/*
 * Shows a paged list of the signed-in user's own online diagnosis questions and opens a tapped one
 * in Scene_WebView_Root. initView builds the list with a 10dp grey spacer header and an adapter
 * over shared parallel lists. onStart requests the first page, and scrolling to the bottom while
 * idle requests the next one. networkAction posts the command with start_index set to the number
 * of rows already held. parseResponse appends each returned item to the lists and sets isLast once
 * the server's total is reached, and item clicks read the same lists shifted by one for the
 * header.
 */
package com.app.phoenix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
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

import plugins.webview.Scene_WebView_Root;

public class Activity_Question_Mine extends BaseActivity {
	
	/**
	 * Guards onStart so the first page is requested once per activity instance; later restarts,
	 * such as coming back from the web view, neither refetch nor duplicate rows.
	 */
	private boolean isfirst = true;
	private ListView list;
	private Block_Adapter adapter;
	/**
	 * Parallel lists where index i of each one describes the same row. parseResponse adds one
	 * entry to every list except newsArray for each item, which keeps the indexes aligned. Only
	 * the first seven are handed to the adapter; the rest feed the click intent.
	 */
	private ArrayList<String> nameArray;
	private ArrayList<String> headIconArray;
	private ArrayList<String> timeArray;
	private ArrayList<String> iconArray;
	private ArrayList<String> titleArray;
	private ArrayList<String> descArray;
	private ArrayList<String> newsArray;
	private ArrayList<String> urlArray;
	private ArrayList<String> footerArray;
	private ArrayList<String> sourceTypeArray;
	private ArrayList<String> sourceIdArray;
	private ArrayList<String> sourceUrlArray;	
	/**
	 * Set once the loaded row count reaches the server's total_num, after which scrolling no
	 * longer requests pages.
	 */
	private boolean isLast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_mine);
		initView();
	}
	
	private void initView() {
		TextView titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		Bundle bd = getIntent().getExtras();
		if (bd != null){
			String title = bd.getString("title");
			if (title != null && !title.isEmpty())
				titlebar_title_text.setText(title);
		}
		
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
	    back_bt.setOnClickListener(this);
		
		nameArray = new ArrayList<String>();
		headIconArray = new ArrayList<String>();
		timeArray = new ArrayList<String>();
		iconArray = new ArrayList<String>();
		titleArray = new ArrayList<String>();
		descArray = new ArrayList<String>();
		newsArray = new ArrayList<String>();
		urlArray = new ArrayList<String>();
		footerArray = new ArrayList<String>();
		sourceTypeArray = new ArrayList<String>();
		sourceIdArray = new ArrayList<String>();        
		sourceUrlArray = new ArrayList<String>(); 
		
		list = (ListView)findViewById(R.id.list);
		
		LinearLayout headview = new LinearLayout(this, null);
		headview.setOrientation(LinearLayout.VERTICAL);
		
		TextView gap = new TextView(this);
		gap.setBackgroundColor(Color.parseColor("#eeeeee"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10f));
		headview.addView(gap, lp);
		
		// The header is not selectable but still holds adapter position 0, so each data row's
		// position is its list index plus one.
		list.addHeaderView(headview, null, false);
		
		adapter = new Block_Adapter(this, nameArray, headIconArray, timeArray, iconArray, titleArray, descArray, newsArray);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
				
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
		             case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		            	// getCount includes the header. With 5 rows the count is 6, so last
		            	// visible position 5 means the bottom row is on screen.
		            	if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
		            		if (!isLast) networkAction();
		            	}
		             break;
		        }
			}

		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Shifts past the header: tapping the first row gives position 1 and reads index 0
				// of every list. The size check keeps the index inside the lists.
				if (urlArray.size() > (position - 1)){
		            Intent intent = new Intent();
					intent.setClass(Activity_Question_Mine.this, Scene_WebView_Root.class);
					intent.putExtra("title", titleArray.get(position - 1));
					intent.putExtra("startPage", urlArray.get(position - 1));
					intent.putExtra("footer", footerArray.get(position - 1));
					intent.putExtra("source_type", sourceTypeArray.get(position - 1));
					intent.putExtra("source_id", sourceIdArray.get(position - 1));
					intent.putExtra("source_url", sourceUrlArray.get(position - 1));
					startActivity(intent);
				}
			}
			
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (isfirst){
			isfirst = false;
			networkAction();
		}
	}
	
	public void onClick(View view) {
	    if (view.getId() == R.id.back_bt)
	        finish();
	}
	
	private void networkAction() {
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd", "my_online_diagnosis"));
		// start_index is the number of rows already loaded, so pages follow on: 0 for the first
		// request, then 5 after one full page of req_num 5.
		pList.add(new NameValuePair("start_index", nameArray.size() + ""));
		pList.add(new NameValuePair("req_num", "5"));
		pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
        networkWithPost(pList, "http://www.app-server.example:8090/user/");		
	}
	
	@Override
	public void parseResponse(JSONObject json) throws JSONException{
		// Responses for other commands are ignored. Optional fields missing from an item default
		// to empty strings.
		if (json.has("cmd")){
			String cmd = json.getString("cmd");
			if (cmd != null && cmd.equalsIgnoreCase("my_online_diagnosis")){
				if (json.has("data")) {
					final JSONArray data = json.getJSONArray("data");
					if (data != null && data.length() > 0){
						for (int i = 0; i < data.length(); i++) {
							final JSONObject obj = data.getJSONObject(i);
							if (obj != null){
								String create_time = "";
								String title = "";
								String abs = "";
								String url = "";
								if (obj.has("create_time"))
									create_time = obj.getString("create_time");
								if (obj.has("title"))
									title = obj.getString("title");
								if (obj.has("abstract"))
									abs = obj.getString("abstract");
								if (obj.has("url"))
									url = obj.getString("url");
								// Name and head icon come from GlobalInfo for every row rather
								// than from the item, and the icon key is always question_default.
								nameArray.add(GlobalInfo.nickName);
								headIconArray.add(GlobalInfo.head_img_url);
								timeArray.add(create_time);
								iconArray.add("question_default");
								titleArray.add(title);
								descArray.add(abs);
								urlArray.add(url);
								String footer = "";
								String source_type = "";
								String source_id = "";
								String source_url = "";
								if (obj.has("footer"))
									footer = obj.getString("footer");
								if (obj.has("source_type"))
									source_type = obj.getString("source_type");
								if (obj.has("source_id"))
									source_id = obj.getString("source_id");
								if (obj.has("source_url"))
									source_url = obj.getString("source_url");
								footerArray.add(footer);
								sourceTypeArray.add(source_type);
								sourceIdArray.add(source_id);
								sourceUrlArray.add(source_url);
							}
						}
						// The list is refreshed only when at least one item arrived; an empty data
						// array leaves it untouched.
						adapter.notifyDataSetChanged();
					}						
				}
				// Example: with total_num "12", pages of 5, 5 and 2 bring the size to 12, so
				// isLast becomes true and the scroll listener stops requesting. If total_num is
				// absent, isLast stays false.
				if (json.has("total_num")){
					String total_num = json.getString("total_num");
					if (nameArray.size() >= Integer.valueOf(total_num))
						isLast = true;
				}
			}
		}
	}

}
