/*
 * A Cordova plugin that lets the web pages run native actions, chosen by a case-insensitive name
 * in execute. Each call stores the CallbackContext, registers the plugin for activity results and
 * hands the context to the hosting activity. The JSON argument then drives the action: it closes
 * the activity, shows a toast, opens a new WebView screen or a native activity of this app, or
 * reports and requests login through GlobalInfo and Dialog_Login_Regist. A module list is read
 * from a bundled asset. execute returns true for every recognised name, so Cordova treats any
 * other name as unknown.
 */
package plugins;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.app.phoenix.Dialog_Login_Regist;
import com.app.phoenix.GlobalInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugins.webview.Scene_WebView_BaseActivity;
import plugins.webview.Scene_WebView_Root;

@SuppressLint("NewApi")
public class CDVMyPlugin extends CordovaPlugin {
	/**
	 * Overwritten on every execute call, so it always refers to the most recent JavaScript call.
	 */
	CallbackContext callbackContext;
	public Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			if(msg.what!=0)
			{
			}
		}
	};
	@Override
	public boolean execute(String action, JSONArray inputs, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		// Results of startActivityForResult come back to this plugin. The cast on the next line
		// requires the host object to be a Scene_WebView_BaseActivity for every action.
		cordova.setActivityResultCallback(this);
		((Scene_WebView_BaseActivity)cordova).setCallBackContext(callbackContext);
		boolean isExecutePlugin = false;
		// Both network names are only acknowledged; no callback is sent from here.
		if(action.equalsIgnoreCase("doNetworkAction") || action.equalsIgnoreCase("doNetworkActionWithoutLoading"))
		{
			isExecutePlugin = true;
		}
		else if(action.equalsIgnoreCase("popToPrevious") 
				|| action.equalsIgnoreCase("dismissToPrevious"))
		{
			// Both names simply finish the hosting activity.
			cordova.getActivity().finish();
			isExecutePlugin = true;
		}
		else if(action.equalsIgnoreCase("showAlert"))
		{
			// This read is outside the try, so a missing first argument throws JSONException out
			// of execute.
			String inputNext = inputs.getString(0);
			JSONObject jsonObj;
			if(inputNext!=null)
			{
				try {
					if(inputNext!=null&&!inputNext.isEmpty())
					{
						jsonObj = new JSONObject(inputNext);
						// A missing alertInfo key throws inside the try, so it is only logged and
						// no toast appears.
						String alertInfo = jsonObj.getString("alertInfo");
						Toast.makeText(cordova.getActivity(), alertInfo, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			isExecutePlugin = true;
		}
		else if(action.equalsIgnoreCase("sceneChangeWithWebView"))
		{
			String inputNext = inputs.getString(0);
			JSONObject jsonObj;
			if(inputNext!=null)
			{
				try {
					if(inputNext!=null&&!inputNext.isEmpty())
					{
						// Absent keys leave these as empty strings, and each title-bar field below
						// follows the same default.
						String floderName = "";
						String pageName = "";
						String finishLastScene = "";
						jsonObj = new JSONObject(inputNext);
						if(jsonObj.has("floderName"))
						{
							floderName = jsonObj.getString("floderName");
						}
						if(jsonObj.has("pageName"))
						{
							pageName = jsonObj.getString("pageName");
						}
						if(jsonObj.has("finishLastScene"))
						{
							finishLastScene = jsonObj.getString("finishLastScene");
						}
						
						String titleName = "";
						String titleNameColor = "";
						String titlebarColor = "";
						String backType = "";
						String backButtonName = "";
						String backButtonNameColor = "";
						String splitLineColor = "";
						String tipsButtonName = "";
						String tipsButtonNameColor = "";
						String tipsUrl = "";
						
						if(jsonObj.has("titleName"))
						{
							titleName = jsonObj.getString("titleName");
							if(titleName==null)
							{
								titleName = "";
							}
						}
						if(jsonObj.has("titleNameColor"))
						{
							titleNameColor = jsonObj.getString("titleNameColor");
							if(titleNameColor==null)
							{
								titleNameColor = "";
							}
						}
						if(jsonObj.has("titlebarColor"))
						{
							titlebarColor = jsonObj.getString("titlebarColor");
							if(titlebarColor==null)
							{
								titlebarColor = "";
							}
						}
						if(jsonObj.has("backType"))
						{
							backType = jsonObj.getString("backType");
							if(backType==null)
							{
								backType = "";
							}
						}
						if(jsonObj.has("backButtonName"))
						{
							backButtonName = jsonObj.getString("backButtonName");
							if(backButtonName==null)
							{
								backButtonName = "";
							}
						}
						if(jsonObj.has("backButtonNameColor"))
						{
							backButtonNameColor = jsonObj.getString("backButtonNameColor");
							if(backButtonNameColor==null)
							{
								backButtonNameColor = "";
							}
						}
						if(jsonObj.has("splitLineColor"))
						{
							splitLineColor = jsonObj.getString("splitLineColor");
							if(splitLineColor==null)
							{
								splitLineColor = "";
							}
						}
						if(jsonObj.has("tipsButtonName"))
						{
							tipsButtonName = jsonObj.getString("tipsButtonName");
							if(tipsButtonName==null)
							{
								tipsButtonName = "";
							}
						}
						if(jsonObj.has("tipsButtonNameColor"))
						{
							tipsButtonNameColor = jsonObj.getString("tipsButtonNameColor");
							if(tipsButtonNameColor==null)
							{
								tipsButtonNameColor = "";
							}
						}
						if(jsonObj.has("tipsUrl"))
						{
							tipsUrl = jsonObj.getString("tipsUrl");
							if(tipsUrl==null)
							{
								tipsUrl = "";
							}
						}
						Intent intent = new Intent();
						intent.setClass(cordova.getActivity(), Scene_WebView_Root.class);
						intent.putExtra("floderName", floderName);
						// Two extra keys differ from the JSON keys: pageName is sent as
						// "startPage" and titleName as "title".
						intent.putExtra("startPage", pageName);
						intent.putExtra("title", titleName);
						intent.putExtra("titleNameColor", titleNameColor);
						intent.putExtra("titlebarColor", titlebarColor);
						intent.putExtra("backType", backType);
						intent.putExtra("backButtonName", backButtonName);
						intent.putExtra("backButtonNameColor", backButtonNameColor);
						intent.putExtra("splitLineColor", splitLineColor);
						intent.putExtra("tipsButtonName", tipsButtonName);
						intent.putExtra("tipsButtonNameColor", tipsButtonNameColor);
						intent.putExtra("tipsUrl", tipsUrl);
						
						// Request code 0. Because of setActivityResultCallback, the result is
						// delivered to this plugin.
						cordova.getActivity().startActivityForResult(intent, 0);
						// Only the value "0" (any letter case) closes the current screen after
						// launching. For example, {"finishLastScene":"1"} or a missing key keeps
						// it on the back stack.
						if(finishLastScene.equalsIgnoreCase("0"))
						{
							cordova.getActivity().finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			isExecutePlugin = true;
		}
		else if(action.equalsIgnoreCase("sceneChangeWithLocal"))
		{
			String inputNext = inputs.getString(0);
			JSONObject jsonObj;
			// All exceptions are caught here, including ClassNotFoundException from Class.forName,
			// so a bad class name only logs.
			try {
				if(inputNext!=null && !inputNext.isEmpty())
				{
					jsonObj = new JSONObject(inputNext);
					String classNameByAndroid = "";
					String packagePathByAndroid ="";
					JSONObject bundleExtra = null;
					if (jsonObj.has("classNameByAndroid")) 
					{
						classNameByAndroid = jsonObj.getString("classNameByAndroid");
					}
					if (jsonObj.has("packagePathByAndroid")) 
					{
						packagePathByAndroid = jsonObj.getString("packagePathByAndroid");
					}
					if (jsonObj.has("bundleExtra")) 
					{
						String bdextra = jsonObj.getString("bundleExtra");
						if(bdextra!=null)
						{
							bundleExtra = new JSONObject(bdextra);
						}
					}
					// The activity is launched only when packagePathByAndroid is exactly the app's
					// package name followed by a dot. For package p, the class loaded is "p." plus
					// classNameByAndroid; any other path does nothing.
					if(classNameByAndroid!=null&&packagePathByAndroid!=null&&packagePathByAndroid.equals(cordova.getActivity().getPackageName()+"."))
					{
						Intent intent = new Intent(cordova.getActivity(),Class.forName(packagePathByAndroid+classNameByAndroid));
						if(bundleExtra!=null)
						{
							Iterator<?> it = bundleExtra.keys();  
							while(it.hasNext()){
								String key = it.next().toString();
								String value = bundleExtra.getString(key);
								// Only non-empty keys with non-empty values become string extras.
								// For example, {"id":"7","x":""} adds only id.
								if(key!=null && !key.isEmpty() && value!=null && !value.isEmpty())
								{
									intent.putExtra(key, value);
								}
							} 
						}
						cordova.getActivity().startActivity(intent);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		
			isExecutePlugin = true;
		}
		else if(action.equalsIgnoreCase("checkLoginStatus"))
		{
			if(GlobalInfo.isLogin)
			{
				// The status is reported through success when logged in and through error when
				// logged out, so the page must read the error callback as "off".
				this.callbackContext.success("{\"application\":\"checkLoginStatus\", \"status\":\"on\"}");
			}
			else
			{
				this.callbackContext.error("{\"application\":\"checkLoginStatus\", \"status\":\"off\"}");
			}
			isExecutePlugin = true;
		}
		else if(action.equalsIgnoreCase("showLoginScene"))
		{
			if(!GlobalInfo.isLogin)
			{
				Dialog_Login_Regist loginDialog = new Dialog_Login_Regist(cordova.getActivity());
				// The host activity must be a Scene_WebView_Root: it becomes the dialog's delegate
				// and holds the dialog in its dialog field.
				loginDialog.delegate = (Scene_WebView_Root)cordova.getActivity();
				((Scene_WebView_Root)cordova.getActivity()).dialog = loginDialog;
				loginDialog.show();
			}
			else
			{
				// Already logged in, so only a toast appears and no callback is sent.
				Toast.makeText(cordova.getActivity(), "isLogin", Toast.LENGTH_SHORT).show();
			}
			isExecutePlugin = true;
		}
		else if(action.equalsIgnoreCase("getLocalModule"))
		{
			String content = "";
			try 
			{ 
				// Lines are joined without separators, so a JSON array spread over several lines
				// still parses as one string.
				InputStream myInput = cordova.getActivity().getResources().getAssets().open("www/Others/version.txt");
				InputStreamReader isr = new InputStreamReader(myInput, "UTF-8"); 
				BufferedReader br = new BufferedReader(isr);
				while (true) 
				{
				        String line = br.readLine();
				        if (line == null) 
				            break;
				        content += line;
				}
				br.close();
				 
			 } 
			catch (Exception e) {
					e.printStackTrace();
			}
			// If the file is missing, unreadable or empty, or does not parse as an array, no
			// callback is sent.
			if(content!=null && !content.isEmpty())
			{
				try 
				{
					// Parsed with net.sf.json rather than org.json, then sent back as a string.
					net.sf.json.JSONArray modules = net.sf.json.JSONArray.fromObject(content);
					callbackContext.success(modules.toString());
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			isExecutePlugin = true;
		}
		// False only when no branch matched the action name.
		return isExecutePlugin;
	}
	
	
	/**
	 * Returns the app's versionName, or an empty string if the package lookup throws.
	 */
	public String getVersion()
	{
		String version = "";
		try {
			 PackageManager manager = cordova.getActivity().getPackageManager();
		    PackageInfo info = manager.getPackageInfo(cordova.getActivity().getPackageName(), 0);
		    version = info.versionName;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return version;
	}
	
}
