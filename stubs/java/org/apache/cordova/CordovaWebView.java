// Stand-in for Cordova Android 3.x: only the members this app calls, in the 3.x shape.
package org.apache.cordova;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that creates the plugins named in res/xml/config.xml and lets the page call them
 * through the "_cordovaNative" JavaScript interface.
 */
public class CordovaWebView extends WebView {
    private static final String TAG = "CordovaWebView";

    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    public CordovaWebView(Context context) {
        super(context);
        init();
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Every plugin named in config.xml is created here when the view is built, whereas Cordova
        // 3.x creates at startup only the plugins marked onload and the rest on first use.
        loadPlugins();
        addJavascriptInterface(new NativeBridge(), "_cordovaNative");
    }

    /** Reads each <feature name="X"><param name="android-package" value="class"/></feature>. */
    private void loadPlugins() {
        int id = getResources().getIdentifier("config", "xml", getContext().getPackageName());
        if (id == 0) {
            Log.w(TAG, "no res/xml/config.xml: no plugins");
            return;
        }
        XmlResourceParser parser = getResources().getXml(id);
        try {
            String feature = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                    feature = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.START_TAG && "param".equals(parser.getName()) && feature != null
                        && "android-package".equals(parser.getAttributeValue(null, "name"))) {
                    addPlugin(feature, parser.getAttributeValue(null, "value"));
                } else if (event == XmlPullParser.END_TAG && "feature".equals(parser.getName())) {
                    feature = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read config.xml", e);
        } finally {
            parser.close();
        }
    }

    private void addPlugin(String service, String className) {
        try {
            CordovaPlugin plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            plugin.cordova = findCordovaInterface(getContext());
            plugin.webView = this;
            plugins.put(service, plugin);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "cannot create plugin " + service + " (" + className + ")", e);
        }
    }

    private static CordovaInterface findCordovaInterface(Context context) {
        while (!(context instanceof CordovaInterface) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof CordovaInterface ? (CordovaInterface) context : null;
    }

    private void runPlugin(String service, String action, String callbackId, String argumentsAsJson) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            // Cordova 3.x answers an unknown service with its class-not-found status; this stub
            // sends the generic error status instead.
            callbackContext.error("no such service: " + service);
            return;
        }
        try {
            JSONArray args = new JSONArray(argumentsAsJson == null ? "[]" : argumentsAsJson);
            if (!plugin.execute(action, args, callbackContext)) {
                // Cordova 3.x reports this case with its own invalid-action status; here it comes
                // back as a plain error.
                callbackContext.error("invalid action");
            }
        } catch (JSONException e) {
            // Cordova 3.x answers bad arguments with its JSON-exception status; this stub sends
            // the generic error status with the exception text.
            callbackContext.error(e.toString());
        }
    }

    /** The object the page reaches as _cordovaNative; plugins run on the main thread. */
    public final class NativeBridge {
        @JavascriptInterface
        public String exec(final String service, final String action, final String callbackId,
                final String argumentsAsJson) {
            // Plugins run on the main thread in this stub, whereas Cordova 3.x calls execute on
            // the JavaScript bridge thread, so plugins there must post UI work themselves.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runPlugin(service, action, callbackId, argumentsAsJson);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> runPlugin(service, action, callbackId, argumentsAsJson));
            }
            return null;
        }
    }
}
