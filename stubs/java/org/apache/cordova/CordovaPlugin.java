// Stand-in for Cordova Android 3.x: only the members this app calls, in the 3.x shape.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/** A native plugin, created by CordovaWebView from res/xml/config.xml. */
public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;

    /** Runs an action for the page; returns false when the action is unknown. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
