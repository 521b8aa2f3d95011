/*
 * Shows an illness page in two switchable panels: a WebView description loaded from the startPage
 * extra, and a list of sample cases fetched with the networkCmd extra. onStart loads the page
 * once, and the first switch to the sample panel posts the list request. parseResponse appends
 * each returned case to parallel lists that the list adapter shares. A loading dialog appears
 * while the page loads and is dismissed on finish, on error or at half progress. Tapping a case
 * opens the detail screen with its case id, and the diagnose button opens the diagnosis screen
 * once showLoginDialog allows it.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class Activity_Robot_Ill_Detail extends BaseActivity {
    
    /**
     * Makes onStart load the start page only once per activity instance.
     */
    private boolean isfirst = true;
    /**
     * Cleared on the first switch to the sample panel, so the list is requested at most once per
     * instance.
     */
    private boolean loadList = true;
    private Button diagnose_bt;
    private Dialog_Loading loading;
    
    private Robot_Ill_Desc robot_ill_desc;
    private Button right_top_bt;
    private WebView webview;
    
    
    private Robot_Sample robot_sample;
    private ListView list;
    private Button left_top_bt;
    private Block_Adapter adapter;
    /**
     * Parallel per-case lists indexed by row. The adapter receives these same list objects, so
     * appending to them and calling notifyDataSetChanged updates the list on screen.
     */
    private ArrayList<String> nameArray;
    private ArrayList<String> headIconArray;
    private ArrayList<String> timeArray;
    private ArrayList<String> iconArray;
    private ArrayList<String> titleArray;
    private ArrayList<String> descArray;
    private ArrayList<String> newsArray;

    /**
     * Holds each case_id at the same index as the other lists. It is not given to the adapter and
     * is read only by the item click handler.
     */
    private ArrayList<String> urlArray;
    
    /**
     * URL of the description page. When it is null or empty, nothing is loaded.
     */
    private String startPage;
    /**
     * Server cmd for the sample list. parseResponse handles only replies whose cmd matches it,
     * ignoring case, so with no extra no reply is handled.
     */
    private String networkCmd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_ill_detail);
        initView();
    }
    @SuppressLint("SetJavaScriptEnabled") private void initView(){
        ImageButton back_bt = (ImageButton)this.findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);
        TextView titlebar_title_text = (TextView)this.findViewById(R.id.titlebar_title_text);
        Bundle bd = this.getIntent().getExtras();
        if(bd != null){
            String title = bd.getString("title");
            if(title != null && !title.isEmpty())
            titlebar_title_text.setText(title);
            this.networkCmd = bd.getString("networkCmd");
            this.startPage = bd.getString("startPage");
        }
        this.diagnose_bt = (Button)this.findViewById(R.id.diagnose_bt);        
        this.diagnose_bt.setOnClickListener(this);
        this.robot_ill_desc = (Robot_Ill_Desc)this.findViewById(R.id.desc_layout);
        // Each panel's top button is looked up inside that panel's own view and routed to this
        // activity's onClick.
        this.right_top_bt = (Button)this.robot_ill_desc.findViewById(R.id.right_top_bt);
        this.right_top_bt.setOnClickListener(this);
        this.webview = this.robot_ill_desc.webview;
        this.webview.setBackgroundColor(Color.TRANSPARENT);
        this.webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With caching off, every load fetches the page from the network again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用WebView加载显示url
                view.loadUrl(url);
                // 返回true
                return true;
            }
           
            // 开始加载网页时要做的工作
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page load, including links followed inside the WebView, raises the
                // loading dialog.
                showLoading();
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Dismissing here keeps a failed page from leaving the dialog on screen.
                loading.dismiss();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                loading.dismiss();
                super.onPageFinished(view, url);
            }
        });
        this.webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog goes away once progress reaches 50 percent, before the page has
                // finished. onPageFinished dismisses it again later.
                if(newProgress >= 50)
                loading.dismiss();
                super.onProgressChanged(view, newProgress);
            }
        });
        
        this.robot_sample = (Robot_Sample)this.findViewById(R.id.sample_layout);
        this.left_top_bt = (Button)this.robot_sample.findViewById(R.id.left_top_bt);
        this.left_top_bt.setOnClickListener(this);
        
        this.nameArray = new ArrayList<String>();
        this.headIconArray = new ArrayList<String>();
        this.timeArray = new ArrayList<String>();
        this.iconArray = new ArrayList<String>();
        this.titleArray = new ArrayList<String>();
        this.descArray = new ArrayList<String>();
        this.newsArray = new ArrayList<String>();
        this.urlArray = new ArrayList<String>();
        this.list = robot_sample.list;
        // The header is a vertical layout holding a light grey strip 10 dip tall, sized through
        // Utils.getRawSize, which acts as a gap above the first row. It is added as not
        // selectable.
        LinearLayout headview = new LinearLayout(this,null);
        headview.setOrientation(LinearLayout.VERTICAL);
        TextView gap = new TextView(this);
        gap.setBackgroundColor(Color.parseColor("#eeeeee"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)Utils.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 10));
        headview.addView(gap,lp);
        this.list.addHeaderView(headview,null,false);
        // The adapter is bound to the list objects created just above, which is why parseResponse
        // appends to them instead of replacing them.
        adapter = new Block_Adapter(this,this.nameArray,this.headIconArray,this.timeArray,this.iconArray,this.titleArray,this.descArray,this.newsArray);
        this.list.setAdapter(adapter);
        
        this.list.setOnScrollListener(new OnScrollListener(){
            public void onScrollStateChanged(AbsListView view, int scrollState) {
               if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
                   view.getLastVisiblePosition();
                   view.getCount();
               }
            }
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
            }
            });
            this.list.setOnItemClickListener(new OnItemClickListener(){
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {
                   // position counts the header view, so shift by one
                   String case_id = urlArray.get(position - 1);
                   String title = titleArray.get(position - 1);
                   Intent intent = new Intent();
                   intent.setClass(Activity_Robot_Ill_Detail.this, Activity_Robot_Detail.class);
                   intent.putExtra("title", title);
                   intent.putExtra("id", case_id);
                   Activity_Robot_Ill_Detail.this.startActivity(intent);
                }
            });
    }
    /**
     * The dialog is created on first use and then reused. Touching outside it does not close it,
     * and its cancel listener does nothing.
     */
    public void showLoading(){
        if(this.loading == null){
            this.loading = new Dialog_Loading(Activity_Robot_Ill_Detail.this);
            this.loading.setCanceledOnTouchOutside(false);
            this.loading.setOnCancelListener(new OnCancelListener(){
                public void onCancel(DialogInterface arg0) {
                   
                }
                
            });
        }
        this.loading.show();
    }
    protected void onStart() {
        super.onStart();
        if(this.isfirst){
            this.isfirst = false;
            // The page loads only on the first onStart, and only when a start page was supplied.
            if(this.startPage != null && !this.startPage.isEmpty()){
                this.initWebStatus();
            }
        }
    }
    /**
     * Loads startPage into the WebView. onPageStarted then shows the loading dialog.
     */
    public void initWebStatus(){
        if(this.webview != null){
            this.webview.loadUrl(this.startPage);
        }
    }
    public void onClick(View view){
        if(view.getId() == R.id.back_bt){
            this.finish();
        }else if(view.getId() == R.id.left_top_bt){
            // left_top_bt and right_top_bt swap which of the two panels is visible. Only the
            // switch to the sample panel can trigger a network request.
            this.robot_ill_desc.setVisibility(View.VISIBLE);
            this.robot_sample.setVisibility(View.GONE);
        }else if(view.getId() == R.id.right_top_bt){
            this.robot_ill_desc.setVisibility(View.GONE);
            this.robot_sample.setVisibility(View.VISIBLE);
            // The flag is cleared before the request, so later taps never send it again whatever
            // the reply.
            if(this.loadList){
                this.loadList = false;
                this.networkActionSample(this.networkCmd);
            }
        }else if(view.getId() == R.id.diagnose_bt){
            // The diagnosis screen opens only when showLoginDialog returns true.
            if(showLoginDialog()){
               Intent intent = new Intent();
               intent.setClass(this, Activity_Robot_Diagnose.class);
               intent.putExtra("title", "机器人大夫");
               this.startActivity(intent);
            }
        }
    }
    /**
     * Posts the given cmd with the user id. The reply comes back through parseResponse, which
     * matches its cmd against networkCmd.
     */
    public void networkActionSample(String cmd) {
        LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
        pList.add(new NameValuePair("cmd", cmd));
        pList.add(new NameValuePair("usr_id", GlobalInfo.userId));
        this.networkWithPost(pList,"http://www.app-server.example:8090/robot_doctor/");
    }
    public void parseResponse(JSONObject json) throws JSONException{
        super.parseResponse(json);
        if(json.has("cmd")){
            String cmd = json.getString("cmd");
            if(cmd != null && cmd.equalsIgnoreCase(this.networkCmd)){
                if(json.has("data")){
                    JSONArray data = json.getJSONArray("data");
                    if(data != null && data.length() > 0){
                        // A non-empty data array hides the empty-state image. Missing or empty
                        // data shows it.
                        this.robot_sample.null_img.setVisibility(View.INVISIBLE);
                        // Rows are appended, not replaced. Because the request is sent only once,
                        // the list is filled a single time.
                        for(int i = 0;i < data.length();i ++){
                            JSONObject obj = data.getJSONObject(i);
                            if(obj != null){
                                // Each missing field becomes an empty string, so every row still
                                // adds one entry to each list and the indexes stay aligned.
                                String usr_name = "", create_time = "", head_img = "", title = "", resp_abs = "", case_id = "", status = "";
                                if(obj.has("usr_name"))
                                    usr_name = obj.getString("usr_name");
                                if(obj.has("create_time"))
                                    create_time = obj.getString("create_time");
                                if(obj.has("head_img"))
                                    head_img = obj.getString("head_img");
                                if(obj.has("title"))
                                    title = obj.getString("title");
                                if(obj.has("resp_abs"))
                                    resp_abs = obj.getString("resp_abs");
                                if(obj.has("case_id"))
                                    case_id = obj.getString("case_id");
                                if(obj.has("status"))
                                    status = obj.getString("status");
                                this.nameArray.add(usr_name);
                                this.headIconArray.add(head_img);
                                this.timeArray.add(create_time);
                                // The icon entry is built from the status text; for example,
                                // status 2 gives status_img_2, and a missing status gives
                                // status_img_.
                                this.iconArray.add("status_img_"+status);
                                this.titleArray.add(title);
                                this.descArray.add(resp_abs);
                                // The case id goes into urlArray at the same index as the title,
                                // which the click handler reads after shifting for the header.
                                this.urlArray.add(case_id);
                            }
                        }
                        // A single notify after the loop redraws the list with all appended rows.
                        this.adapter.notifyDataSetChanged();
                    }else{
                        this.robot_sample.null_img.setVisibility(View.VISIBLE);
                    }
                }else{
                    this.robot_sample.null_img.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
