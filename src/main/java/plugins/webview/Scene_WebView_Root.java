/*
 * Shows a web page inside a Cordova web view, with a title bar and one of three bottom bars chosen
 * by the "footer" extra. From the bars the user can go back, ask a question, collect the article,
 * share experience or open the linked course. initView reads the intent extras during onCreate,
 * and onStart loads the page on first show, serving js and css requests from bundled assets.
 * Actions gated by showLoginDialog can bring up a login/register dialog, whose delegate callbacks
 * post to the user endpoint. A successful login updates GlobalInfo and reloads the start page with
 * usr_id appended.
 */
package plugins.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.phoenix.Activity_Question;
import com.app.phoenix.Activity_Share_Exp;
import com.app.phoenix.Dialog_Loading;
import com.app.phoenix.Dialog_Login_Regist;
import com.app.phoenix.GlobalInfo;
import com.app.phoenix.R;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.litesuits.http.utils.HttpUtil;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene_WebView_Root extends Scene_WebView_BaseActivity implements View.OnClickListener,Dialog_Login_Regist.Delegate{

	private Button question_bt;//写留言
	private Button collect_bt;//收藏
	private Button exp_bt;//分享经验
	private Button check_lesson_bt;//查看该课程
	private Button question_left_bt;//左按钮，用于写留言
	private LinearLayout bottombar_1_layout;//包含 写留言按钮 和 分享按钮3
	private LinearLayout bottombar_2_layout;//包含 写留言按钮 和 分享按钮1、收藏按钮1
	private LinearLayout bottombar_3_layout;//包含 课程查看 和 分享按钮2
	private Button collect_right_bt;//右按钮，用于收藏
	private String source_type = "";//服务器用于区分 留言、收藏 是对哪篇文章
	private String source_id = "";//服务器用于区分 留言、收藏 是对哪篇文章
	private String source_url = "";//跳转用的URL
	private TextView titlebar_title_text; 
	private Dialog_Loading loading;
	/**
	 * Stays null until loadUrl reads the startPage extra, and onStart uses that null check to load
	 * only once. checkLogin and the login reply append usr_id to this value, so both need it set.
	 */
	private String startPage;
	private String floderName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_webview_root);

		initView();
	}



	/**
	 * Reads the extras once. A missing or empty title, source_type, source_id or source_url keeps
	 * the layout text or the empty-string defaults, and a missing footer counts as "0".
	 */
	private void initView(){
		webview = (CordovaWebView)findViewById(R.id.webview);
		
		ImageButton back_bt = (ImageButton)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);

		titlebar_title_text = (TextView)findViewById(R.id.titlebar_title_text);
		
		String footer = "0";
		Bundle bd = getIntent().getExtras();
		if(bd != null){
			String title = bd.getString("title");
			if(title != null && !title.isEmpty()){
				titlebar_title_text.setText(title);
			}
			
			footer = bd.getString("footer");
			if(footer == null) footer = "0";
			
			String _source_type = bd.getString("source_type");
			if(_source_type != null && !_source_type.isEmpty()){
			   source_type = _source_type;
			}
			
			String _source_id = bd.getString("source_id");
			if(_source_id != null && !_source_id.isEmpty()){
				source_id = _source_id;
			}
			
			String _source_url = bd.getString("source_url");
			if(_source_url != null && !_source_url.isEmpty()){
				source_url = _source_url;
			}
		}
		
		bottombar_1_layout = (LinearLayout)findViewById(R.id.bottombar_1_layout);
		// One bar stays visible when footer is "1", "2" or "3". Any other value, such as the
		// default "0", hides all three.
		if(!footer.equalsIgnoreCase("1")) bottombar_1_layout.setVisibility(View.GONE);
		
		bottombar_2_layout = (LinearLayout)findViewById(R.id.bottombar_2_layout);
		if(!footer.equalsIgnoreCase("2")) bottombar_2_layout.setVisibility(View.GONE);
		
		bottombar_3_layout = (LinearLayout)findViewById(R.id.bottombar_3_layout);
		if(!footer.equalsIgnoreCase("3")) bottombar_3_layout.setVisibility(View.GONE);
		
		question_bt = (Button)findViewById(R.id.question_bt);
		question_bt.setOnClickListener(this);
		
		question_left_bt = (Button)findViewById(R.id.question_left_bt);
		question_left_bt.setOnClickListener(this);
		
		collect_bt = (Button)findViewById(R.id.collect_bt);
		collect_bt.setOnClickListener(this);
		
		
		collect_right_bt = (Button)findViewById(R.id.collect_right_bt);
		collect_right_bt.setOnClickListener(this);
		
		
		exp_bt = (Button)findViewById(R.id.exp_bt);
		exp_bt.setOnClickListener(this);
		
		check_lesson_bt = (Button)findViewById(R.id.check_lesson_bt);
		check_lesson_bt.setOnClickListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadUrl(){
		startPage = "index.html";
		Bundle bd = getIntent().getExtras();
		if(bd != null){
			startPage = bd.getString("startPage");
			if(startPage != null){
				
				webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webview.clearCache(true);
				
				webview.getSettings().setJavaScriptEnabled(true); 
				webview.getSettings().setUseWideViewPort(true);
				webview.getSettings().setLoadWithOverviewMode(true);
				webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				
				webview.loadUrl(startPage);
				// The client shows the loading dialog on each page start and dismisses it on
				// finish or error. Both dismiss calls rely on onPageStarted having already created
				// the dialog through showLoading.
				CordovaWebViewClient cordovaWebViewClient = new CordovaWebViewClient(this, webview) {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						showLoading();
						super.onPageStarted(view, url, favicon);
					}
					
					@Override  
					public void onPageFinished(WebView view, String url) {
						loading.dismiss();
						super.onPageFinished(view, url);
					}
					
				    @Override  
				    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				        loading.dismiss();
				        super.onReceivedError(view, errorCode, description, failingUrl);  
					}
				    
				    //拦截 js/css 请求，改用 assets 中的本地文件
				    @SuppressLint("DefaultLocale")
					@Override  
				    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
						// Returning null lets the WebView fetch the URL normally. This happens for
						// unmatched URLs, for assets that do not exist (open throws and the
						// exception is caught) and for file types other than js and css.
						WebResourceResponse response = null;
						
						if(url.contains("source/")){
							String[] fields = url.split("/");
							if(fields != null && fields.length >= 2){
								String nm = String.format("%s/%s",fields[fields.length-2],fields[fields.length-1]);
								try{
									InputStream localCopy = getAssets().open(nm);
								    if(fields[fields.length-2].compareTo("js") == 0){
									    response = new WebResourceResponse("application/x-javascript", "UTF-8",localCopy);
								    }else if(fields[fields.length-2].compareTo("css") == 0){
									    response = new WebResourceResponse("text/css", "UTF-8",localCopy);
								    }else{
									    localCopy.close();
								    }
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}else if(url.contains("cordova_plugin")){
							String[] fields = url.split("cordova_plugin/");
							// For example, .../cordova_plugin/foo/bar.js leaves foo/bar.js, and
							// the text after its last dot, "js", picks the MIME type.
							String nm = fields[fields.length-1];//split后只剩下 cordova_plugin/ 之后的资源路径
							String[] params = nm.split("\\.");
							if(params != null && params.length != 0){
								try{
									InputStream localCopy = getAssets().open(nm);
								    if(params[params.length-1].compareTo("js") == 0){
									    response = new WebResourceResponse("application/x-javascript", "UTF-8",localCopy);
								    }else if(params[params.length-1].compareTo("css") == 0){
									    response = new WebResourceResponse("text/css", "UTF-8",localCopy);
								    }else{
									    localCopy.close();
								    }
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
				        return response;  
				    }
				};
				webview.setWebViewClient(cordovaWebViewClient);
			}
		}
	}

	/**
	 * Creates the dialog on first use and reuses it afterwards. Touching outside does not close
	 * it, the back key still cancels it, and the cancel listener adds no extra behaviour.
	 */
	public void showLoading(){
		if(loading == null){
			loading = new Dialog_Loading(this);
			loading.setCanceledOnTouchOutside(false);  
			loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				//点击返回键时取消loading
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
		}
		loading.show();
	}
	
	@Override
	public void onClick(View view) {
		// Back steps through the web view history first and closes the activity only when there is
		// no page to return to.
		if (view.getId() == R.id.back_bt) {
			if(webview.canGoBack()){
				webview.goBack();
			}else{
				finish();
			}
			
		}else if(view.getId() == R.id.question_bt || view.getId() == R.id.question_left_bt){
			
			// Each gated action runs only when showLoginDialog returns true.
			if(showLoginDialog()){
				Intent intent = new Intent();
				intent.putExtra("title", "有问必答");
				if(source_id != null) intent.putExtra("course_id", source_id);
				intent.setClass(this, Activity_Question.class);
				startActivity(intent);
			}
		}else if(view.getId() == R.id.collect_bt || view.getId() == R.id.collect_right_bt){
			if(showLoginDialog()){
				networkAction_add_collects();
			}
			
		}else if(view.getId() == R.id.exp_bt){
			
			if(showLoginDialog()){
				Intent intent = new Intent();
				intent.putExtra("id", source_id);
				intent.setClass(this,Activity_Share_Exp.class);
				// Uses request code 1000. The result comes back through onActivityResult, where
				// result code 1001 reloads the page.
				startActivityForResult(intent, 1000);
			}
			
		}else if(view.getId() == R.id.check_lesson_bt){
			// Pulls course_id and source_type out of source_url. For example,
			// ...?course_id=12&source_type=3 gives "12" and "3". When a key is absent, split keeps
			// the whole URL, so the value becomes everything before the first "&". An empty
			// source_url gives empty strings.
			String course_id = "";
			String[] array = source_url.split("course_id=");
			if(array != null && array.length > 0){
				String[] array2 = array[array.length-1].split("&");
				if(array2 != null && array2.length > 0){
					course_id = array2[0];
				}
			}
			
			String source_type_temp = "";
			array = source_url.split("source_type=");
			if(array != null && array.length > 0){
				String[] array2 = array[array.length-1].split("&");
				if(array2 != null && array2.length > 0){
					source_type_temp = array2[0];
				}
			}
			
			Intent intent = new Intent();
			intent.setClass(this, Scene_WebView_Root.class);
			intent.putExtra("title", "课程详情");
			StringBuffer sb = new StringBuffer(source_url);
			// For a logged-in user, usr_id is appended with "&" when the URL already has a query
			// and with "?" otherwise.
			if(GlobalInfo.isLogin){
				if(source_url.contains("?")){
					sb.append("&usr_id=" + GlobalInfo.userId);
				}else{
					sb.append("?usr_id=" + GlobalInfo.userId);
				}
			}
			intent.putExtra("startPage", sb.toString());
			// Opens another instance of this screen with bottom bar 3 and passes on the parsed ids
			// for its actions.
			intent.putExtra("footer", "3");
			intent.putExtra("source_id",course_id);
			intent.putExtra("source_type",source_type_temp);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(startPage == null){//只在首次显示时加载，返回本页时保留已登录的页面
			loadUrl();
		}
	}
	
	public Dialog_Login_Regist dialog;
	/**
	 * When the user is logged out, shows the login/register dialog with this activity as its
	 * delegate. Otherwise it reloads startPage with the current usr_id, so startPage must be
	 * non-null here.
	 */
	public void checkLogin(){
		if(!GlobalInfo.isLogin){
			dialog = new Dialog_Login_Regist(this);
			dialog.delegate = this;
			dialog.show();
		}else{
			if(startPage.contains("?")){
				webview.loadUrl(startPage + "&usr_id=" + GlobalInfo.userId);
			}else{
				webview.loadUrl(startPage + "?usr_id=" + GlobalInfo.userId);
			}
		}
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return this.mThreadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.mActivityResultCallback = plugin;
	}

	@Override
	public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        this.mActivityResultCallback = plugin;
        startActivityForResult(intent, requestCode);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A result code of 1001 reloads the page, whatever request it answers. Any other result
		// goes to the registered plugin if there is one, and otherwise to the normal handling.
		if(resultCode == 1001){
			super.onActivityResult(requestCode, resultCode, intent);
			   webview.reload();
		}else {
			if (mActivityResultCallback != null) {
				mActivityResultCallback.onActivityResult(requestCode, resultCode, intent);
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}

	@Override
	public void setCallBackContext(CallbackContext callbackContext){
		this.mActivityCallbackContext = callbackContext;
	}

	// --------------Dialog_Login_Regist.Delegate-------------------
	@Override
	public void callback_dialog_cancel_click() {
		
	}

	@Override
	public void callback_dialog_network(LinkedList<NameValuePair> pList) {
		if(pList != null){
			// Posts the pairs supplied by the dialog to the user endpoint. A null list sends
			// nothing.
			networkAction(pList,"http://api.example:8090/user/");
		}
	}
	
	/**
	 * Sends the pairs asynchronously through liteHttp as a URL-encoded form POST. The reply
	 * arrives in the listener below.
	 */
	public void networkAction(LinkedList<NameValuePair> requestList,String url){
		
		StringRequest postRequest = (StringRequest) new StringRequest(url)
		        .setMethod(HttpMethods.Post)// default GET
		        .setHttpListener(new HttpListener<String>(true, false,true) {
					@Override
					public void onStart(AbstractRequest<String> request) {
						super.onStart(request);
					}
					
					@Override
					public void onUploading(AbstractRequest<String> request, long total, long len) {
						
					}
					
					@Override
					public void onSuccess(String body, Response<String> response) {
						// An empty body is ignored. A result other than "0" shows resp_msg as a
						// tip when it is present, and result "0" goes to successParseResponse. A
						// reply without a result field, or JSON that will not parse, changes
						// nothing.
						if(body == null || body.isEmpty()){
							return;
						}
						try {
							JSONObject json = new JSONObject(body);
							if(json.has("result")){
								String result = json.getString("result");
								if(result != null && !result.equalsIgnoreCase("0")){
									if(json.has("resp_msg")){
										String resp_msg = json.getString("resp_msg");
										if(resp_msg != null && !resp_msg.isEmpty()){
											HttpUtil.showTips(Scene_WebView_Root.this,"resp_msg", resp_msg);
										}
									}
									
								}else if(result != null && result.equalsIgnoreCase("0")){
									successParseResponse(json);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailure(HttpException e, Response<String> response) {
						// Network or HTTP failures show the exception text as a tip.
						HttpUtil.showTips(Scene_WebView_Root.this,"Failed", e.toString());
					}
				});
		
		
		postRequest.setHttpBody(new UrlEncodedFormBody(requestList));
		liteHttp.executeAsync(postRequest);
	}

	
	/**
	 * Handles successful "login" and "register" replies according to their cmd. Any other cmd is
	 * ignored.
	 */
	public void successParseResponse(JSONObject json) throws JSONException{
		if(json.has("cmd")){
			String cmd = json.getString("cmd");
			if(cmd.equalsIgnoreCase("login")){
				// Dismisses this class's dialog if one was created, and otherwise the dialog field
				// of the superclass.
				if(dialog != null){
					dialog.dismiss();
				}else if(super.dialog != null){
					super.dialog.dismiss();
				}
				
				GlobalInfo.reflashContent = true;
				GlobalInfo.isLogin = true;
				// Profile fields are read only when usr_id is present. An empty usr_id keeps the
				// previous GlobalInfo.userId, while the other fields are still updated.
				if(json.has("usr_id")){
					String usr_id = json.getString("usr_id");
					if(usr_id != null && !usr_id.isEmpty()){
						GlobalInfo.userId = usr_id;
					}
				    if(json.has("nick_name")){
				    	GlobalInfo.nickName = json.getString("nick_name");
				    	
				    }
				    if(json.has("gender")){
				    	GlobalInfo.sex = json.getString("gender");
				    }
				    if(json.has("age")){
				    	GlobalInfo.age = json.getString("age");
				    	
				    }
				    if(json.has("head_img")){
				    	GlobalInfo.head_img_url = json.getString("head_img");
				    }
				    
			    }
				if(GlobalInfo.phone_temp != null && !GlobalInfo.phone_temp.isEmpty() && GlobalInfo.pwd_temp != null && !GlobalInfo.pwd_temp.isEmpty()){
					//如果账号和密码不为空，就存到缓存里
					SharedPreferences settings = getSharedPreferences("userInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("userName", GlobalInfo.phone_temp);
					editor.putString("pwd", GlobalInfo.pwd_temp);
					// commit writes synchronously. The success toast appears only when credentials
					// were saved.
					editor.commit();
					Toast.makeText(this, "用户登录成功", Toast.LENGTH_SHORT).show();
				}
				
				// Reloads the start page with usr_id so it shows the logged-in view. Like
				// checkLogin, this needs startPage to be set.
				if(startPage.contains("?")){
					webview.loadUrl(startPage + "&usr_id=" + GlobalInfo.userId);
				}else{
					webview.loadUrl(startPage + "?usr_id=" + GlobalInfo.userId);
				}
				/**登录 -- end  --*/
			}else if(cmd.equalsIgnoreCase("register")){
				// After registering, the toast asks the user to log in, and the dialog's
				// top_login_bt is clicked from code.
				Toast.makeText(this, "新用户注册成功，请登录", Toast.LENGTH_SHORT).show();
				(dialog != null ? dialog : (Dialog_Login_Regist) super.dialog).top_login_bt.callOnClick();
			}
		}
	}
	
	/**
	 * Collects the current article for the logged-in user. source_id and source_type come from the
	 * extras and may be empty strings.
	 */
	private void networkAction_add_collects(){
		LinkedList<NameValuePair> pList = new LinkedList<NameValuePair>();
		pList.add( new NameValuePair("cmd","add_collects"));
		pList.add(new NameValuePair("source_id",source_id));
		pList.add(new NameValuePair("source_type",source_type));
		pList.add(new NameValuePair("usr_id",GlobalInfo.userId));
		networkWithPost(pList,"http://api.example:8090/user/");
	}
	
	@Override
	public void parseResponse(JSONObject json) throws JSONException{
		if(json.has("cmd")){
			if(json.getString("cmd").equalsIgnoreCase("add_collects")){
				if(super.dialog != null){
					super.dialog.dismiss();
				}
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
