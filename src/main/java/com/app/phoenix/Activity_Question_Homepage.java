/*
 * Lists question-and-answer entries loaded page by page from a server and opens an entry's page in
 * a web view when it is tapped. onStart loads the first page once, and the scroll listener loads
 * the next page when the list stops scrolling at its last row. parseResponse appends each returned
 * entry to twelve parallel lists, seven of which feed Block_Adapter while the rest supply extras
 * for the web view. The item-click handler reads every list at the same index, so each response
 * row must add to all of them together.
 */
package com.app.phoenix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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

public class Activity_Question_Homepage extends BaseActivity{

    private boolean isfirst = true;
    private ImageButton back_bt;
    private ImageButton right_img_bt;
    private Button question_bt;
    /**
     * Twelve parallel lists in which index i always describes the same server entry; parseResponse
     * appends to all of them together or to none.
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
    private ListView list;
    private Block_Adapter adapter;
    /**
     * Set once the loaded count reaches the server's total_num, which stops further paging from
     * the scroll listener.
     */
    private boolean isLast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_homepage);
        initView();
    }

    private void initView() {

        TextView titlebar_title_text = (TextView) findViewById(R.id.titlebar_title_text);
        titlebar_title_text.setText("有问必答");
        back_bt = (ImageButton) findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);

        right_img_bt = (ImageButton)findViewById(R.id.right_img_bt);
        right_img_bt.setOnClickListener(this);
        right_img_bt.setVisibility(View.VISIBLE);

        question_bt = (Button) findViewById(R.id.question_bt);
        question_bt.setOnClickListener(this);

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

        // A 10dp grey gap is added as a non-selectable header view, which shifts every data row's
        // list position up by one.
        LinearLayout headview =new LinearLayout(this,null);
        headview.setOrientation(LinearLayout.VERTICAL);
        TextView gap = new TextView(this);
        gap.setBackgroundColor(Color.parseColor("#eeeeee"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.getRawSize(Activity_Question_Homepage.this, TypedValue.COMPLEX_UNIT_DIP, 10.0F));
        headview.addView(gap, lp);
        list.addHeaderView(headview, null, false);


        // Block_Adapter gets the same list instances that parseResponse later fills, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = new Block_Adapter(this, nameArray, headIconArray, timeArray, iconArray, titleArray, descArray, newsArray);
        list.setAdapter(adapter);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads the next page only when scrolling has stopped, the last row (the header
                // counts in getCount) is visible, and the end has not been reached.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition()== view.getCount()-1 && isLast == false){
                    networkAction();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from position to skip the header, so list position 1 maps to index
                // 0 of every parallel list.
                if(urlArray.size() > position-1){

                    Intent intent = new Intent();
                    intent.setClass(Activity_Question_Homepage.this, Scene_WebView_Root.class);
                    intent.putExtra("title", titleArray.get(position-1));
                    intent.putExtra("startPage", urlArray.get(position-1));
                    intent.putExtra("footer", footerArray.get(position-1));
                    intent.putExtra("source_type", sourceTypeArray.get(position-1));
                    intent.putExtra("source_id", sourceIdArray.get(position-1));
                    intent.putExtra("source_url", sourceUrlArray.get(position-1));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads the first page only on the first onStart, so coming back from a pushed screen does
        // not append the same page again.
        if(isfirst){
            isfirst = false;
            networkAction();
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.back_bt){
            finish();
        }else if(view.getId() == R.id.right_img_bt){
            // Opens the user's own questions only when showLoginDialog returns true.
            if(showLoginDialog()){
                Intent intent = new Intent();
                intent.setClass(Activity_Question_Homepage.this, Activity_Question_Mine.class);
                intent.putExtra("title", "我的提问");
                startActivity(intent);
            }

        }else if(view.getId() == R.id.question_bt){
            if(showLoginDialog()){
                Intent intent = new Intent();
                intent.putExtra("title", "有问必答");
                intent.setClass(Activity_Question_Homepage.this, Activity_Question.class);
                startActivity(intent);
            }
        }
    }

    private void networkAction(){

        LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd", "get_online_diagnosis"));
        // Uses the number of entries already held as the offset: after two full pages of 5,
        // start_index is "10".
        pList.add(new NameValuePair("start_index", nameArray.size()+""));
        // Asks for five entries per page; a shorter page does not set isLast by itself, since only
        // total_num is checked.
        pList.add(new NameValuePair("req_num", "5"));
        pList.add(new NameValuePair("usr_id", GlobalInfo.userId));

        networkWithPost(pList, "http://www.service.example:8090/online_diagnosis/");
    }

    /**
     * Calls the base class first, then acts only on replies whose cmd equals get_online_diagnosis,
     * ignoring case.
     */
    @Override public void parseResponse(JSONObject json) throws JSONException {
        super.parseResponse(json);

        if(json.has("cmd")){
            String cmd = json.getString("cmd");

            if(cmd != null && cmd.equalsIgnoreCase("get_online_diagnosis")){
                if(json.has("data")){
                    JSONArray data = json.getJSONArray("data");

                    if(data != null && data.length() > 0){
                        for(int i = 0; i< data.length(); i++){
                            JSONObject obj = data.getJSONObject(i);

                            // A null entry is skipped as a whole, so no list grows and the indexes
                            // stay aligned.
                            if(obj != null){

                                // Each missing field falls back to an empty string, so a row is
                                // always added to every list even when the server leaves fields
                                // out.
                                String usr_name = "";
                                String create_time = "";
                                String head_img = "";
                                String icon = "";
                                String question = "";
                                String resp_abs = "";
                                String url = "";
                                if(obj.has("usr_name")){
                                    usr_name = obj.getString("usr_name");
                                }
                                if(obj.has("create_time")){
                                    create_time = obj.getString("create_time");
                                }
                                if(obj.has("head_img")){
                                    head_img = obj.getString("head_img");
                                }
                                if(obj.has("icon")){
                                    icon = obj.getString("icon");
                                }
                                if(obj.has("question")){
                                    question = obj.getString("question");
                                }
                                if(obj.has("resp_abs")){
                                    resp_abs = obj.getString("resp_abs");
                                }
                                if(obj.has("url")){
                                    url = obj.getString("url");
                                }

                                nameArray.add(usr_name);
                                headIconArray.add(head_img);
                                timeArray.add(create_time);
                                iconArray.add(icon);
                                titleArray.add(question);
                                descArray.add(resp_abs);
                                urlArray.add(url);

                                String footer = "";
                                String source_type = "";
                                String source_id = "";
                                String source_url = "";
                                if(obj.has("footer")){
                                    footer = obj.getString("footer");
                                }
                                if(obj.has("source_type")){
                                    source_type = obj.getString("source_type");
                                }
                                if(obj.has("source_id")){
                                    source_id = obj.getString("source_id");
                                }
                                if(obj.has("source_url")){
                                    source_url = obj.getString("source_url");
                                }

                                footerArray.add(footer);
                                sourceTypeArray.add(source_type);
                                sourceIdArray.add(source_id);
                                sourceUrlArray.add(source_url);
                            }
                        }

                        // The adapter is refreshed only when the page held at least one entry.
                        adapter.notifyDataSetChanged();
                    }
                }

                // For example, with total_num "12", pages of 5, 5 and 2 bring the count to 12,
                // which sets isLast; a non-numeric total_num makes Integer.valueOf throw
                // NumberFormatException.
                if(json.has("total_num")){
                    String total_num = json.getString("total_num");
                    if(nameArray.size() >= Integer.valueOf(total_num)){
                        isLast = true;
                    }
                }
            }
        }
    }
}
