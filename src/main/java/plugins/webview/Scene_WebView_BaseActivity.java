/*
 * Makes the activity act as the Cordova host. It gives plugins this activity and one shared cached
 * thread pool. It records which plugin asked for an activity result, so onActivityResult can send
 * the reply back to that plugin. Subclasses assign webview and may store a callback context.
 */
package plugins.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.phoenix.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class Scene_WebView_BaseActivity extends BaseActivity  implements CordovaInterface{

	protected CordovaWebView webview;
    protected final ExecutorService mThreadPool = Executors.newCachedThreadPool();
    /**
     * This is the plugin that last registered for results. It is never cleared, so every later
     * result also goes to it until another plugin replaces it.
     */
    protected CordovaPlugin mActivityResultCallback;
    protected CallbackContext mActivityCallbackContext;
    public String floderName;
    public String downloadUrl;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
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
	public Object onMessage(String arg0, Object arg1) {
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
		// Normal activity handling runs only when no plugin has registered.
		if (mActivityResultCallback != null) {
			mActivityResultCallback.onActivityResult(requestCode, resultCode, intent);
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	public void setCallBackContext(CallbackContext callbackContext){
		this.mActivityCallbackContext = callbackContext;
	}
	
}
