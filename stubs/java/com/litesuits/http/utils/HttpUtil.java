// Stand-in for the lite-http 2.x library: only the members this app calls. Real HTTP via HttpURLConnection.
package com.litesuits.http.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class HttpUtil {
    private HttpUtil() {
    }

    /** Shows a plain dialog with a title, a message and an OK button. */
    public static Dialog showTips(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
