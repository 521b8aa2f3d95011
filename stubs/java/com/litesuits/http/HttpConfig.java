// Stand-in for the lite-http 2.x library: only the members this app calls. Real HTTP via HttpURLConnection.
package com.litesuits.http;

import android.content.Context;

public class HttpConfig {
    private boolean debugged;

    public HttpConfig(Context context) {
        // the context is not needed by this stand-in
    }

    public HttpConfig setDebugged(boolean debugged) {
        this.debugged = debugged;
        return this;
    }

    boolean isDebugged() {
        return debugged;
    }
}
