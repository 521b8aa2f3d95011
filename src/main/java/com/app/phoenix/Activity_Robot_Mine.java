/*
 * Shows the current user's robot-doctor records as a paged list with a fixed image header. The
 * first onStart posts a request for five records, starting at the number of records already
 * loaded. parseResponse appends each returned record to the parallel lists that were passed to the
 * adapter, then calls notifyDataSetChanged. When the list stops with its last row visible, the
 * next page is requested, until the loaded count reaches the server's total_num. Tapping a row
 * opens the diagnose-result screen with that record's id and title.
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

public class Activity_Robot_Mine extends BaseActivity {
    /**
     * Parallel per-row lists: index i in each list describes the same record, and nameArray.size()
     * doubles as the paging offset; idArray is not passed to the adapter and is read only on item
     * click.
     */
    private ArrayList<String> nameArray;
    private ArrayList<String> titleArray;
    private ArrayList<String> timeArray;
    private ArrayList<String> descArray;
    private ArrayList<String> iconArray;
    private ArrayList<String> headIconArray;
    private ArrayList<String> newsArray;
    private ArrayList<String> idArray;
    private ListView list;
    private Block_Adapter adapter;
    /**
     * Makes onStart load only the first page, not reload each time the user comes back from the
     * result screen.
     */
    private boolean isfirst = true;
    /**
     * Set once the loaded count reaches total_num; after that, scrolling to the bottom sends no
     * more requests.
     */
    private boolean isLast;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_homepage);
        initView();
    }

    private void initView() {
        TextView textView = findViewById(R.id.titlebar_title_text);
        textView.setText("我的机大夫");
        ImageButton back_bt = findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);

        nameArray = new ArrayList<>();
        headIconArray = new ArrayList<>();
        timeArray = new ArrayList<>();
        iconArray = new ArrayList<>();
        titleArray = new ArrayList<>();
        descArray = new ArrayList<>();
        newsArray = new ArrayList<>();
        idArray = new ArrayList<>();


        list = findViewById(R.id.list);

        // The header is the image plus a 10-unit grey gap; because it is the list's header, every
        // record row sits one position after its list index.
        LinearLayout headview = new LinearLayout(this,null);
        headview.setOrientation(LinearLayout.VERTICAL);

        ImageView imgview = new ImageView(this);
        imgview.setScaleType(ImageView.ScaleType.FIT_XY);
        imgview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        imgview.setImageResource(R.drawable.class_temp);

        headview.addView(imgview);

        TextView gap = new TextView(this);
        gap.setBackgroundColor(Color.parseColor("#eeeeee"));
        // The gap height is 10 in dip units, passed through Utils.getRawSize.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.getRawSize(this,TypedValue.COMPLEX_UNIT_DIP,10.0F));
        headview.addView(gap,params);
        // Passing false for isSelectable keeps the header from being selectable as a list item.
        list.addHeaderView(headview,null,false);

        adapter = new Block_Adapter(this, nameArray, headIconArray, timeArray, iconArray, titleArray, descArray, newsArray);
        list.setAdapter(adapter);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if(scrollState == SCROLL_STATE_IDLE) {
                    // Example: with the header and five records, getCount is 6, so the next page
                    // is requested only when position 5 is the last visible one.
                    int lastItem = view.getLastVisiblePosition();
                    int totalCount = view.getCount();

                    // load the next page once the last item is visible
                    if (lastItem == totalCount - 1 && !isLast) {
                        networkAction();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if(idArray.size() > position-1) {
                    String recordId = idArray.get(position - 1);
                    String title = titleArray.get(position-1);
                    Intent intent = new Intent();
                    intent.setClass(Activity_Robot_Mine.this, Activity_Robot_Diagnose_Result.class);
                    intent.putExtra("title",title);
                    intent.putExtra("id",recordId);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(isfirst) {
            isfirst = false;
            networkAction();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_bt) {
            finish();
        }
    }

    private void networkAction() {
        LinkedList<NameValuePair> pList = new LinkedList<>();
        pList.add(new NameValuePair("cmd", "my_robot_doctor"));
        // start_index is the count already loaded, so after two pages of five it sends "10";
        // req_num stays fixed at 5.
        pList.add(new NameValuePair("start_index", nameArray.size()+""));
        pList.add(new NameValuePair("req_num", "5"));
        pList.add(new NameValuePair("usr_id", GlobalInfo.userId));

        networkWithPost(pList,"http://api.example:8090/user/");
    }

    @Override
    public void parseResponse(JSONObject json) throws JSONException {

        if(json.has("cmd")){
            String cmd = json.getString("cmd");
            if(cmd == null)
                return;

            if(cmd.equalsIgnoreCase("my_robot_doctor")) {
                if (json.has("data")) {
                    JSONArray array = json.getJSONArray("data");
                    if(array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject info = array.getJSONObject(i);
                            if (info != null) {
                                // Missing fields default to empty strings, so each record still
                                // adds exactly one entry to every list and the lists stay aligned.
                                String create_time = "";
                                String title = "";
                                String resp_abs = "";
                                String id = "";
                                String status = "";
                                if (info.has("create_time")) {
                                    create_time = info.getString("create_time");
                                }
                                if (info.has("title")) {
                                    title = info.getString("title");
                                }
                                if (info.has("resp_abs")) {
                                    resp_abs = info.getString("resp_abs");
                                }
                                if (info.has("id")) {
                                    id = info.getString("id");
                                }
                                if (info.has("status")) {
                                    status = info.getString("status");
                                }

                                // The name and head image come from GlobalInfo, not from the
                                // record, so every row shows the same values.
                                nameArray.add(GlobalInfo.nickName);
                                headIconArray.add(GlobalInfo.head_img_url);
                                timeArray.add(create_time);
                                titleArray.add(title);
                                descArray.add(resp_abs);
                                idArray.add(id);
                                // The icon key is built from status, e.g. status "2" gives
                                // "status_img_2"; a missing status gives "status_img_".
                                iconArray.add("status_img_"+status);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // This check runs even when data is empty. Example: with total_num "12", pages of
                // 5, 5 and 2 bring the size to 12 and set isLast. A non-numeric value makes
                // Integer.valueOf throw NumberFormatException.
                if(json.has("total_num")) {
                    String total_num = json.getString("total_num");
                    if(nameArray.size() >= Integer.valueOf(total_num)){
                        isLast = true;
                    }
                }
            }
        }
    }
}
