/*
 * Runs a paged keyword search and shows the results in a list under a spacer header. A query comes
 * either from the searchKey extra, which is sent once on the first onStart, or from the search
 * button, which resets paging through initValue before calling networkAction. parseResponse
 * appends each returned article and case to parallel lists, so index i in those lists describes
 * the same result, and then either advances indexNum or sets isLast. Scrolling to the bottom
 * fetches the next page until isLast is set. Tapping a row opens the web view with that row's
 * title, URL, footer and source fields.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.http.data.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugins.webview.Scene_WebView_Root;

public class Activity_Search extends BaseActivity {
	
	/**
	 * Page size. Each request asks for this many results, and parseResponse adds it to indexNum to
	 * get the next page's start index.
	 */
	private int reqNum = 5;
	
	private EditText search_edit;
	private ListView list;
	private Block_Adapter adapter;
	
	/**
	 * Parallel per-result lists, indexed alike. The adapter receives the first seven; urlArray,
	 * footerArray and the three source lists only feed the intent built when a row is tapped.
	 */
	private ArrayList<String> nameArray; //昵称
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
	 * isLast becomes true once the loaded count reaches the server's total_num, and it stops
	 * scrolling from requesting more pages; indexNum is the start_index of the next request.
	 */
	private boolean isLast;
	private int indexNum;
	
	/**
	 * Guards onStart so the prefilled query is sent only on the first start, not each time the
	 * activity comes back to the foreground.
	 */
	private boolean isfirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		initView();
	}
	
	private void initView()
	{
		search_edit = (EditText)findViewById(R.id.search_edit);
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			String searchKey = bd.getString("searchKey");
			if (searchKey != null && !searchKey.isEmpty()) {
				search_edit.setText(searchKey);
			}
		}
		
		Button cancel_bt = (Button)findViewById(R.id.cancel_bt);
		cancel_bt.setOnClickListener(this);
		
		ImageButton search_bt = (ImageButton)findViewById(R.id.search_bt);
		search_bt.setOnClickListener(this);
		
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
		
		//初始化列表
		list = (ListView)findViewById(R.id.list);
		// A vertical layout holding a 10 dp grey bar is added as a non-selectable header. Every
		// adapter row therefore sits one list position below its data index, and the click handler
		// subtracts one to make up for it.
		LinearLayout headview = new LinearLayout(this, null);
		headview.setOrientation(LinearLayout.VERTICAL);
		TextView gap = new TextView(this);
		gap.setBackgroundColor(Color.parseColor("#eeeeee"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
		headview.addView(gap, lp);
		list.addHeaderView(headview,null,false);
		adapter = new Block_Adapter(this, nameArray, headIconArray, timeArray, iconArray, titleArray, descArray, newsArray);
		list.setAdapter(adapter);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// getCount includes the header. For example, with five results the count is 6
					// and the last position is 5; reaching it while the list is idle requests the
					// next page unless isLast is set.
					if (view.getLastVisiblePosition() == (view.getCount() - 1))
					{
						if (isLast != true) {
							networkAction();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions are shifted by the header, so row position 1 maps to index 0; the size
				// check ignores taps beyond the loaded data.
				if (urlArray.size() > position - 1) {
					Intent intent = new Intent();
					intent.setClass(Activity_Search.this, Scene_WebView_Root.class);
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
		
		if (isfirst) {
			isfirst = false;
	
			String searchKey = search_edit.getText().toString();
			
			// The edit is empty when no searchKey extra was given, and then nothing is sent until
			// the user taps search.
			if (!searchKey.isEmpty()) {
				networkAction();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.cancel_bt) {
			finish();
		}
		else if (view.getId() == R.id.search_bt) {
			if (search_edit.getText().toString().isEmpty()) {
				Toast.makeText(this, "请输入您要搜索的内容", Toast.LENGTH_SHORT).show();
			}
			else {
				// A new query starts again from index 0 with cleared lists; otherwise its results
				// would be appended after the previous query's rows.
				initValue();
				networkAction();
			}
		}
	}
	
	/**
	 * Resets paging to the first page and clears the result lists, then refreshes the adapter so
	 * the old rows disappear.
	 */
	private void initValue() {
		indexNum = 0;
		isLast = false;
		nameArray.clear();
		headIconArray.clear();
		timeArray.clear();
		iconArray.clear();
		titleArray.clear();
		descArray.clear();
		urlArray.clear();
		footerArray.clear();
		sourceTypeArray.clear();
		sourceIdArray.clear();
		sourceUrlArray.clear();
		adapter.notifyDataSetChanged();
	}
	
	//搜索网络请求
	private void networkAction() {

		// Sends the query with start_index and req_num, so with reqNum 5 the pages start at 0, 5,
		// 10 and so on; parseResponse reads the reply for cmd search.
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add(new NameValuePair("cmd", "search"));
		pList.add(new NameValuePair("start_index", indexNum + ""));
		pList.add(new NameValuePair("req_num", reqNum + ""));
		pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
		pList.add(new NameValuePair("query_string", search_edit.getText().toString()));

		networkWithPost(pList, "http://www.app.example:8090/search/");
	}
	
	public void parseResponse(JSONObject json) throws JSONException {
		super.parseResponse(json);
		if (json.has("cmd")) {
			String cmd = json.getString("cmd");
			if (cmd != null && cmd.equalsIgnoreCase("search")) {
				
				// Stays true only if neither relative_articles nor relative_case held any entry.
				boolean emptyPage = true;
				if (json.has("relative_articles")) {
					
					JSONArray relative_articles = json.getJSONArray("relative_articles");
					if (relative_articles != null && relative_articles.length() > 0)
					{
						emptyPage = false;
						for (int i = 0 ; i < relative_articles.length(); i++)
						{
							JSONObject obj = relative_articles.getJSONObject(i);
							if (obj != null) {
								String source = "";
								String title = "";
								String abs = "";
								String url = "";
								String icon = "";
								String usr_name = "";
								String head_img = "";
								String status = "";
								String create_time = "";
								
								if (obj.has("source")) {
									source = obj.getString("source");
								}
								if (obj.has("title")) {
									title = obj.getString("title");
								}
								if (obj.has("abstract")) {
									abs = obj.getString("abstract");
								}
								if (obj.has("url")) {
									url = obj.getString("url");
								}
								if (obj.has("icon")) {
									icon = obj.getString("icon");
								}
								if (obj.has("usr_name")) {
									usr_name = obj.getString("usr_name");
								}
								if (obj.has("head_img")) {
									head_img = obj.getString("head_img");
								}
								if (obj.has("status")) {
									status = obj.getString("status");
								}
								if (obj.has("create_time")) {
									create_time = obj.getString("create_time");
								}
								
								// When no icon is given, an online_diagnosis source gets
								// question_default; otherwise a non-empty status builds a name, so
								// status "2" gives status_img_2. If neither applies, the icon
								// stays empty.
								if (icon == null || icon.isEmpty())
								{
									icon = "";
									if (source != null && source.equalsIgnoreCase("online_diagnosis")) {
										icon = "question_default";
									}
									else if (status != null && !status.isEmpty())
									{
										icon = "status_img_" + status;
									}
								}
								
								// Each result adds exactly one entry to each of the eleven lists
								// filled here, with missing fields left as empty strings. This
								// keeps index i aligned between the adapter lists and the lists
								// read on a tap.
								nameArray.add(usr_name);
								headIconArray.add(head_img);
								timeArray.add(create_time);
								iconArray.add(icon);
								titleArray.add(title);
								descArray.add(abs);
								urlArray.add(url);
								
								String footer = "";
								String source_type = "";
								String source_id = "";
								String source_url = "";
								
								if (obj.has("footer")) {
									footer = obj.getString("footer");
								}
								if (obj.has("source_type")) {
									source_type = obj.getString("source_type");
								}
								if (obj.has("source_id")) {
									source_id = obj.getString("source_id");
								}
								if (obj.has("source_url")) {
									source_url = obj.getString("source_url");
								}
								
								footerArray.add(footer);
								sourceTypeArray.add(source_type);
								sourceIdArray.add(source_id);
								sourceUrlArray.add(source_url);
							}
						}
					}
				}
				
				// Cases are parsed the same way as articles and appended after them, so within one
				// page every article comes before every case.
				if (json.has("relative_case")) {
					JSONArray relative_case = json.getJSONArray("relative_case");
					if (relative_case != null && relative_case.length() > 0)
					{
						emptyPage = false;
						for (int i = 0 ; i < relative_case.length(); i++)
						{
							JSONObject obj = relative_case.getJSONObject(i);
							if (obj != null) {
								String source = "";
								String title = "";
								String abs = "";
								String url = "";
								String icon = "";
								String usr_name = "";
								String head_img = "";
								String status = "";
								String create_time = "";
								
								if (obj.has("source")) {
									source = obj.getString("source");
								}
								if (obj.has("title")) {
									title = obj.getString("title");
								}
								if (obj.has("abstract")) {
									abs = obj.getString("abstract");
								}
								if (obj.has("url")) {
									url = obj.getString("url");
								}
								if (obj.has("icon")) {
									icon = obj.getString("icon");
								}
								if (obj.has("usr_name")) {
									usr_name = obj.getString("usr_name");
								}
								if (obj.has("head_img")) {
									head_img = obj.getString("head_img");
								}
								if (obj.has("status")) {
									status = obj.getString("status");
								}
								if (obj.has("create_time")) {
									create_time = obj.getString("create_time");
								}
								
								if (icon == null || icon.isEmpty())
								{
									icon = "";
									if (source != null && source.equalsIgnoreCase("online_diagnosis")) {
										icon = "question_default";
									}
									else if (status != null && !status.isEmpty())
									{
										icon = "status_img_" + status;
									}
								}
								
								nameArray.add(usr_name);
								headIconArray.add(head_img);
								timeArray.add(create_time);
								iconArray.add(icon);
								titleArray.add(title);
								descArray.add(abs);
								urlArray.add(url);
								
								String footer = "";
								String source_type = "";
								String source_id = "";
								String source_url = "";
								
								if (obj.has("footer")) {
									footer = obj.getString("footer");
								}
								if (obj.has("source_type")) {
									source_type = obj.getString("source_type");
								}
								if (obj.has("source_id")) {
									source_id = obj.getString("source_id");
								}
								if (obj.has("source_url")) {
									source_url = obj.getString("source_url");
								}
								
								footerArray.add(footer);
								sourceTypeArray.add(source_type);
								sourceIdArray.add(source_id);
								sourceUrlArray.add(source_url);
							}
						}
					}
				}
				
				if (json.has("total_num")) {
					String total_num = json.getString("total_num");
					// Integer.valueOf throws NumberFormatException on a non-numeric total. Example
					// with reqNum 5 and total 12: the pages bring the count to 5, 10, then 12; the
					// first two move indexNum to 5 and 10, and the third sets isLast.
					int sum = Integer.valueOf(total_num);
					if (nameArray.size() >= sum) {
						isLast = true;
					}
					else {
						indexNum += reqNum;
					}
				}
				
				// A page with no results while nothing is loaded resets paging and the lists. When
				// an earlier page already loaded rows, an empty page leaves them in place.
				if (emptyPage && nameArray.isEmpty())
				{
					initValue();
				}
				
				adapter.notifyDataSetChanged();
			}
		}
	}
}
