// Stand-in for the TalkingData analytics SDK's TCAgent: only the members this app calls. It only logs.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TCAgent {
    private static final String TAG = "TCAgent";

    public static boolean LOG_ON;

    private TCAgent() {
    }

    /**
     * Like every method here, this only logs, and only while LOG_ON is set; the real SDK collects
     * and reports analytics.
     */
    public static void init(Context context) {
        log("init " + context.getPackageName());
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        log("report uncaught exceptions: " + enabled);
    }

    public static void onResume(Activity activity) {
        log("resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        log("pause " + activity.getClass().getSimpleName());
    }

    private static void log(String message) {
        if (LOG_ON) {
            Log.d(TAG, message);
        }
    }
}
