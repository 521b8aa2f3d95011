// Stand-in for the lite-http 2.x library: only the members this app calls. Real HTTP via HttpURLConnection.
package com.litesuits.http.listener;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

/** Request callbacks; by default they run on the main thread. */
public abstract class HttpListener<Data> {
    private final boolean runOnUiThread;
    private final boolean uploadingNotify;

    public HttpListener() {
        this(true, false, false);
    }

    /** readingNotify is accepted but unused: this stand-in has no download-progress callback. */
    public HttpListener(boolean runOnUiThread, boolean readingNotify, boolean uploadingNotify) {
        this.runOnUiThread = runOnUiThread;
        this.uploadingNotify = uploadingNotify;
    }

    public boolean isRunOnUiThread() {
        return runOnUiThread;
    }

    public boolean isUploadingNotify() {
        return uploadingNotify;
    }

    public void onStart(AbstractRequest<Data> request) {
    }

    public void onSuccess(Data data, Response<Data> response) {
    }

    public void onFailure(HttpException e, Response<Data> response) {
    }

    public void onUploading(AbstractRequest<Data> request, long total, long len) {
    }
}
