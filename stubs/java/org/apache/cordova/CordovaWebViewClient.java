// Stand-in for Cordova Android 3.x: only the members this app calls, in the 3.x shape.
package org.apache.cordova;

import android.webkit.WebViewClient;

/** The web view client Cordova pages run under; its callbacks keep WebViewClient's behaviour. */
public class CordovaWebViewClient extends WebViewClient {
    private final CordovaInterface cordova;
    private final CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }
}
