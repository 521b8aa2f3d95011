/*
 * Base activity that talks to the app server through a shared LiteHttp client, reports resume and
 * pause to TCAgent and shows circular avatars with ImageLoader. Posted forms and file uploads
 * return JSON whose "result" field picks the branch: "0" goes to parseResponse or
 * parseResponseFromUploadFile, and any other value shows the server's resp_msg. parseResponse acts
 * on the "cmd" field: a login reply dismisses the current dialog, fills GlobalInfo and stores
 * credentials, while a register reply switches the dialog to its login tab. The dialog field links
 * showLoginDialog to that reply handling, and the login dialog sends its form back through
 * callback_dialog_network.
 */
package com.app.phoenix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.litesuits.http.HttpConfig;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.FileBody;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.litesuits.http.utils.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class RootActivity extends Activity implements View.OnClickListener, Dialog_Login_Regist.Delegate, Dialog_Reset_Pwd.Delegate{
	/**
	 * Static, so every instance shares one client; each onCreate replaces it with a new one.
	 */
	protected static LiteHttp liteHttp;
	public boolean isfirst = true;
	/**
	 * Set by showLoginDialog. parseResponse dismisses it on login and casts it to
	 * Dialog_Login_Regist on register, so at that point it must hold such a dialog.
	 */
	public Dialog dialog;
	/**
	 * Written by networkWithPost before the request is queued and read later in onStart, so a
	 * second call made before the first request starts decides the first one's dialog too.
	 */
	boolean hideLoading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		liteHttp = LiteHttp.newApacheHttpClient(new HttpConfig(RootActivity.this).setDebugged(true));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with TCAgent.onPause below so the analytics session covers only the time this
		// activity is in the foreground.
		TCAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	
	@Override
	public void onClick(View view) {

	}
	public void networkWithGet(String request_str)
	{
		final StringRequest request = new StringRequest(request_str).setHttpListener(
				new HttpListener<String>() {
					@Override
					public void onSuccess(String data, Response<String> response) {
						HttpUtil.showTips(RootActivity.this, "LiteHttp2.0", data);
						response.printInfo();
					}
					
					@Override
					public void onFailure(HttpException e, Response<String> response) {
						HttpUtil.showTips(RootActivity.this, "LiteHttp2.0", e.toString());
					}
				}
		);
		liteHttp.executeAsync(request);
		liteHttp.performAsync(request).cancel(true);
	}
	
	/**
	 * The list must be non-empty, because get(0) throws on an empty LinkedList. The first pair
	 * acts only as a flag, but it is still sent in the form body with all the other pairs.
	 */
	public void networkWithPost(LinkedList<NameValuePair> request_list, String url){
	
		 final Dialog_Loading postProgress = new Dialog_Loading(RootActivity.this);
		// a leading "hideLoading" pair suppresses the loading dialog
		NameValuePair nvp = request_list.get(0);
		// If the first element is null, hideLoading keeps whatever value the previous call left.
		if(nvp!=null)
		{
			String name = nvp.getName();
			if(name!=null && name.equalsIgnoreCase("hideLoading"))
			{
				hideLoading = true;
			}
			else
			{
				hideLoading = false;
			}
		}
		final StringRequest postRequest = new StringRequest(url)
			.setMethod(HttpMethods.Post)
			.setHttpListener(
				new HttpListener<String>(true, false, true)
				{
					@Override
					public void onStart(AbstractRequest<String> request) {
						super.onStart(request);
						if(!hideLoading)
						{
							postProgress.show();
						}
						
					}
					
					@Override
					public void onSuccess(String data, Response<String> response) {
						// Dismissed before parsing, so the dialog closes even when the body is
						// empty or is not valid JSON.
						postProgress.dismiss();
						if(data!=null && !data.isEmpty())
						{
							try {
								JSONObject responJson = new JSONObject(data);
								// Replies without "result" are ignored. For example, "0" goes to
								// parseResponse, while "3" goes to parseResponseFromFailed.
								if(responJson.has("result"))
								{
									String result = responJson.getString("result");
									if(result==null)
									{
										return;
									}
									else if(result!=null && !result.equalsIgnoreCase("0"))
									{
										parseResponseFromFailed(responJson);

									}
									else if(result!=null && result.equalsIgnoreCase("0"))
									{
										parseResponse(responJson);
									}
								}
							} 
							catch (JSONException e) {
								// Malformed JSON is only logged, and the user sees nothing.
								e.printStackTrace();
							}
						}
						
					}
					
					@Override
					public void onFailure(HttpException e, Response<String> response) {
						postProgress.dismiss();
						HttpUtil.showTips(RootActivity.this, "Upload Failed", e.toString());
					}
					

					@Override
					public void onUploading(AbstractRequest<String> request, long total, long len) {
						
					}
				}
			);
		postRequest.setHttpBody(new UrlEncodedFormBody(request_list));
		liteHttp.executeAsync(postRequest);
	}

	public void uploadFileToServer(String filePath, String url)
	{
		// A determinate horizontal bar, so onUploading can set its maximum and position from the
		// byte counts.
		final ProgressDialog upProgress = new ProgressDialog(RootActivity.this);
		upProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		upProgress.setIndeterminate(false);
		upProgress.show();
		
		final StringRequest uploadRequest = new StringRequest(url)
			.setMethod(HttpMethods.Post)
			.setHttpBody(new FileBody(new File(filePath)))
			.setHttpListener(
				new HttpListener<String>(true, false, true) { 
					@Override
					public void onSuccess(String data, Response<String> response) {
						upProgress.dismiss();
						if(data!=null && !data.isEmpty())
						{
							try {
								JSONObject responJson = new JSONObject(data);
								if(responJson.has("result"))
								{
									String result = responJson.getString("result");
									if(result==null)
									{
										return;
									}
									else if(result!=null && !result.equalsIgnoreCase("0"))
									{
										// Same handling as parseResponseFromFailed: the message is
										// shown only when resp_msg is present and non-empty.
										if(responJson.has("resp_msg"))
										{
											String resp_msg = responJson.getString("resp_msg");
											if(resp_msg!=null && !resp_msg.isEmpty())
											{
												HttpUtil.showTips(RootActivity.this, "resp_msg", resp_msg);
											}
										}
									}
									else if(result!=null && result.equalsIgnoreCase("0"))
									{
										// The method does nothing in this class, so a successful
										// upload has no visible effect here.
										parseResponseFromUploadFile(responJson);
									}
								}
							} 
							catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onFailure(HttpException e, Response<String> response) {
						upProgress.dismiss();
						HttpUtil.showTips(RootActivity.this, "Upload Failed", e.toString());
					}
					

					@Override
					public void onUploading(AbstractRequest<String> request, long total, long len) {
						// Byte counts are cast to int, so sizes above Integer.MAX_VALUE wrap
						// around.
						upProgress.setMax((int)total);
						upProgress.setProgress((int)len);
					}
				}
			);
		liteHttp.executeAsync(uploadRequest);
	}
	
	/**
	 * Shows the image as a circle with a 2-pixel coloured border. head_icon is used while loading,
	 * for an empty URI and on failure, and results are cached in memory and on disk. ImageLoader
	 * must already be initialised with a configuration, as that library requires before
	 * displayImage.
	 */
	public void showHeadIconImage(String filePath, ImageView headIcon)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_icon) // resource or drawable
		.showImageForEmptyUri(R.drawable.head_icon) // resource or drawable
		.showImageOnFail(R.drawable.head_icon) // resource or drawable
		.cacheInMemory(true) //载入到内存
		.cacheOnDisk(true) //载入到SD卡
		.considerExifParams(true) //图象将被以EXIF数据纠正，这个参数一般适用于加载本地图片
		.displayer(new CircleBitmapDisplayer(Color.parseColor("#e3c430"), 2))
		.build(); // 创建
		ImageLoader.getInstance().displayImage(filePath, headIcon, options);
	}
	
	public void parseResponseFromFailed(JSONObject responJson) throws JSONException
	{
		if(responJson.has("resp_msg"))
		{
			String resp_msg = responJson.getString("resp_msg");
			if(resp_msg!=null && !resp_msg.isEmpty())
			{
				HttpUtil.showTips(RootActivity.this, "resp_msg", resp_msg);

			}
		}
	}
	
	/**
	 * Only the "login" and "register" cmd values are handled; any other cmd, or a missing cmd,
	 * does nothing.
	 */
	public void parseResponse(JSONObject responJson) throws JSONException
	{
		if(responJson.has("cmd"))
		{
			String cmd = responJson.getString("cmd");
			if(cmd.equalsIgnoreCase("login"))
			{
				if(dialog!=null)
				{
					dialog.dismiss();
				}
				
				// These flags are set before usr_id is checked, so a login reply without usr_id
				// still counts as logged in.
				GlobalInfo.reflashContent = true;
				GlobalInfo.isLogin = true;
				if(responJson.has("usr_id"))
				{
					String usr_id = responJson.getString("usr_id");
					if(usr_id!=null && !usr_id.isEmpty())
					{
						GlobalInfo.userId = usr_id;
					}
					
					// Profile fields are read only when usr_id is present.
					if(responJson.has("nick_name"))
					{
						GlobalInfo.nickName = responJson.getString("nick_name");
						
					}
					
					if(responJson.has("gender"))
					{
						GlobalInfo.sex = responJson.getString("gender");
						
					}
					
					if(responJson.has("age"))
					{
						GlobalInfo.age = responJson.getString("age");
						
					}
					
					if(responJson.has("head_img"))
					{
						GlobalInfo.head_img_url = responJson.getString("head_img");
						
					}
				}
				// Credentials are written to the "userInfo" preferences only when both temporary
				// values are non-empty, and the success toast appears only in that case.
				if(GlobalInfo.phone_temp!=null && !GlobalInfo.phone_temp.isEmpty() 
					&& GlobalInfo.pwd_temp!=null && !GlobalInfo.pwd_temp.isEmpty())
				{
					SharedPreferences   settings = getSharedPreferences("userInfo", MODE_PRIVATE);
		            SharedPreferences.Editor editor = settings.edit();          
		            editor.putString("userName", GlobalInfo.phone_temp);
		            editor.putString("pwd", GlobalInfo.pwd_temp);
		            // commit writes synchronously on the calling thread.
		            editor.commit();
		            Toast.makeText(RootActivity.this, "用户登录成功", Toast.LENGTH_SHORT).show();
				}
			}
			else if(cmd.equalsIgnoreCase("register"))
			{
				// After a registration it clicks the dialog's top login button, so the user lands
				// on the login form.
				Toast.makeText(RootActivity.this, "新用户注册成功，请登录", Toast.LENGTH_SHORT).show();
				((Dialog_Login_Regist) dialog).top_login_bt.callOnClick();
			}
		}
	}

	public void parseResponseFromUploadFile(JSONObject responJson) throws JSONException
	{
		
	}	
	
	/**
	 * Returns true when the user is already logged in, so the caller can go on. Otherwise it shows
	 * the login dialog, keeps it in the dialog field for the reply handling, and returns false.
	 */
	public boolean showLoginDialog()
	{
		boolean isLogin = false;
		if(!GlobalInfo.isLogin)
		{
			Dialog_Login_Regist loginDialog = new Dialog_Login_Regist(this);
			loginDialog.delegate = this;
			dialog = loginDialog;
			loginDialog.show();
			isLogin = false;
		}
		else
		{
			isLogin = true;
		}
		
		return isLogin;
	}


	@Override
	public void callback_dialog_cancel_click() {
	}

	/**
	 * The login dialog's form pairs are posted to the user endpoint; a null list sends nothing.
	 */
	@Override
	public void callback_dialog_network(LinkedList<NameValuePair> request_list)
	{
		if(request_list!=null)
		{
			final String url = "http://www.app-server.example:8090/user/";
			networkWithPost(request_list, url);
		}
		
	}

	@Override
	public void callback_dialog_forget_click() {
		Intent intent = new Intent();
		intent.setClass(this, Activity_Forget_Pwd_Step1.class);
		this.startActivity(intent);
	}
	
}
