/*
 * Lists online courses page by page and opens a tapped course in Scene_WebView_Root. networkAction
 * requests five entries starting at the current list size. parseResponse appends each entry's
 * fields to a set of parallel ArrayLists, notifies the adapter and sets isLast once the stored
 * count reaches the server's total_num. The first page loads on the first onStart, and each later
 * page loads when the list comes to rest with its last row visible. Row taps map the ListView
 * position, shifted by the header, to the same index in every list.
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

public class Activity_Class_Homepage extends BaseActivity {

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_homepage);
        initView();
    }

    private void initView() {
        TextView title_text = (TextView) findViewById(R.id.titlebar_title_text);
        title_text.setText("中医学堂");
        ImageButton back_bt = (ImageButton) findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);
        ImageButton right_img_bt = (ImageButton) findViewById(R.id.right_img_bt);
        right_img_bt.setOnClickListener(this);
        right_img_bt.setVisibility(View.VISIBLE);
        // The lists are created before the adapter so Block_Adapter receives non-null lists, and
        // before onStart triggers the first request that appends to them.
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
        list = (ListView) findViewById(R.id.list);
        LinearLayout headview = new LinearLayout(this,null);
        headview.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setBackgroundColor(Color.parseColor("#eeeeee"));
        // A spacer strip above the first row; its height comes from Utils.getRawSize given 10 in
        // dip units.
        RelativeLayout.LayoutParams blank_b = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
        headview.addView(tv, blank_b);
        // Passing isSelectable false keeps the header from being clicked as a row, and it is added
        // before setAdapter, which older platform versions require.
        list.addHeaderView(headview, null, false);
        adapter = new Block_Adapter(this,nameArray,headIconArray,timeArray,iconArray,titleArray,descArray, newsArray);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row showing; getCount includes the
                // header, so with 10 courses the count is 11 and the last position is 10.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1)
                {
                    // isLast stops further requests once every course is loaded.
                    if(!isLast)
                        networkAction();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view, so data rows are shifted by one
                if(urlArray.size() > (position-1))
                {
                    Intent intent = new Intent();
                    intent.setClass(Activity_Class_Homepage.this,Scene_WebView_Root.class);
                    // Each list is read at the same index, which holds because parseResponse
                    // appends one value to each of them per course; tapping position 3 opens the
                    // course at index 2.
                    intent.putExtra("title", titleArray.get(position-1));
                    intent.putExtra("startPage", urlArray.get(position - 1));
                    intent.putExtra("footer", footerArray.get(position-1));
                    intent.putExtra("source_type",sourceTypeArray.get(position-1));
                    intent.putExtra("source_id",sourceIdArray.get(position-1));
                    intent.putExtra("source_url",sourceUrlArray.get(position-1));
                    startActivity(intent);
                }
            }
        });
    }


    private Block_Adapter adapter;

    /**
     * Parallel lists: index i in each describes the same course, so they must always grow together
     * and in the same order.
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
     * Lets onStart load the first page only once; returning from the web view would otherwise
     * request another page.
     */
    private boolean isfirst = true;
    /**
     * Set by parseResponse once the stored count reaches total_num and never cleared in this
     * class.
     */
    private boolean isLast;

    @Override
    protected void onStart() {
        super.onStart();
        if(isfirst)
        {
            isfirst = false;
            networkAction();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_bt)
        {
            finish();
        }
        else if(v.getId() == R.id.right_img_bt)
        {
            // Opens Activity_Class_Mine only when showLoginDialog returns true.
            if(showLoginDialog())
            {
                Intent intent = new Intent();
                intent.setClass(this,Activity_Class_Mine.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the get_online_course request; it does not clear the lists, so each call fetches the
     * page after what is already stored.
     */
    private void networkAction() {
        LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd", "get_online_course"));
        // start_index equals the number of courses already stored, so with pages of 5 the requests
        // start at 0, 5, 10 and so on.
        pList.add(new NameValuePair("start_index", ""+nameArray.size()));
        pList.add(new NameValuePair("req_num", "5"));
        pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
        networkWithPost(pList, "http://www.health-server.example:8090/online_courses/");
    }

    @Override
    public void parseResponse(JSONObject obj) throws JSONException {
        // Passes the reply to BaseActivity's parseResponse before handling it here.
        super.parseResponse(obj);
        if(obj.has("cmd"))
        {
            String cmd = obj.getString("cmd");
            if(cmd != null && cmd.equalsIgnoreCase("get_online_course"))
            {
                if(obj.has("data"))
                {
                    JSONArray array = obj.getJSONArray("data");
                    if(array != null && array.length() > 0)
                    {
                        for(int i = 0; i < array.length(); i++)
                        {
                            JSONObject item = array.getJSONObject(i);
                            if(item != null)
                            {
                                // Missing fields become empty strings, so each list still gets one
                                // entry per course and the indexes stay aligned.
                                String name = "";
                                String time = "";
                                String head_icon = "";
                                String icon = "";
                                String title = "";
                                String desc = "";
                                String url = "";
                                if(item.has("doctor_name"))
                                    name = item.getString("doctor_name");
                                if(item.has("create_time"))
                                    time = item.getString("create_time");
                                if(item.has("head_img"))
                                    head_icon = item.getString("head_img");
                                if(item.has("icon"))
                                    icon = item.getString("icon");
                                if(item.has("title"))
                                    title = item.getString("title");
                                if(item.has("content_abs"))
                                    desc = item.getString("content_abs");
                                if(item.has("url"))
                                    url = item.getString("url");
                                // Appended together per course, along with the footer and source
                                // fields below, which are read only to build the web view extras.
                                nameArray.add(name);
                                headIconArray.add(head_icon);
                                timeArray.add(time);
                                iconArray.add(icon);
                                titleArray.add(title);
                                descArray.add(desc);
                                urlArray.add(url);
                                String footer = "";
                                String source_type = "";
                                String source_id = "";
                                String source_url = "";
                                if(item.has("footer"))
                                    footer = item.getString("footer");
                                if(item.has("source_type"))
                                    source_type = item.getString("source_type");
                                if(item.has("source_id"))
                                    source_id = item.getString("source_id");
                                if(item.has("source_url"))
                                    source_url = item.getString("source_url");
                                footerArray.add(footer);
                                sourceTypeArray.add(source_type);
                                sourceIdArray.add(source_id);
                                sourceUrlArray.add(source_url);
                            }
                        }
                        // The refresh runs once per non-empty batch, after all entries are
                        // appended; an empty data array adds nothing and leaves start_index
                        // unchanged.
                        adapter.notifyDataSetChanged();
                    }
                }
                if(obj.has("total_num"))
                {
                    String total_num = obj.getString("total_num");
                    // Integer.valueOf throws NumberFormatException if total_num is not a number.
                    // Example: total_num 12 gives pages of 5, 5 and 2; after the third, the size
                    // is 12, so isLast becomes true and scrolling stops requesting.
                    if(nameArray.size() >= Integer.valueOf(total_num))
                    {
                        isLast = true;
                    }
                }
            }
        }
    }
}
