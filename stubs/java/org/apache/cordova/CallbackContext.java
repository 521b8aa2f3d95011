// Stand-in for Cordova Android 3.x: only the members this app calls, in the 3.x shape.
package org.apache.cordova;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** Hands a plugin's result back to the page's callback, through the web view on the main thread. */
public class CallbackContext {
    private static final int STATUS_OK = 1;
    private static final int STATUS_ERROR = 9;

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(String message) {
        send(true, STATUS_OK, message);
    }

    public void error(String message) {
        send(false, STATUS_ERROR, message);
    }

    /** A callback is answered once; later results are dropped, as Cordova does. */
    private void send(boolean ok, int status, String message) {
        if (finished) {
            return;
        }
        finished = true;
        final String js = "javascript:cordova.callbackFromNative('" + callbackId + "', " + ok + ", " + status
                + ", [" + JSONObject.quote(message) + "], false);";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(js);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> webView.loadUrl(js));
        }
    }
}
