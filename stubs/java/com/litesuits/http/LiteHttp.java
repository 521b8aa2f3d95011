// Stand-in for the lite-http 2.x library: only the members this app calls. Real HTTP via HttpURLConnection.
package com.litesuits.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs requests on background threads. The connection comes from plain url.openConnection(),
 * so the JVM's http.proxyHost/http.proxyPort settings apply. Listener callbacks go to the main
 * thread when the listener asks for it.
 */
public class LiteHttp {
    private static final String TAG = "LiteHttp";
    private static final ExecutorService POOL = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "lite-http");
        thread.setDaemon(true);
        return thread;
    });

    private final HttpConfig config;

    private LiteHttp(HttpConfig config) {
        this.config = config;
    }

    public static LiteHttp newApacheHttpClient(HttpConfig config) {
        return new LiteHttp(config);
    }

    public <T> void executeAsync(final AbstractRequest<T> request) {
        POOL.execute(() -> perform(request));
    }

    public <T> FutureTask<T> performAsync(final AbstractRequest<T> request) {
        FutureTask<T> task = new FutureTask<>(() -> perform(request));
        POOL.execute(task);
        return task;
    }

    /** Does the request on the current thread; returns the data, or null on failure. */
    private <T> T perform(final AbstractRequest<T> request) {
        final HttpListener<T> listener = request.getHttpListener();
        deliver(listener, () -> listener.onStart(request));
        HttpURLConnection conn = null;
        Result<T> result = new Result<>(request);
        try {
            conn = (HttpURLConnection) new URL(request.getUri()).openConnection();
            // The timeouts are fixed here because this HttpConfig carries none, whereas
            // lite-http's HttpConfig sets the connect and socket timeouts.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(request.getMethod().name().toUpperCase(Locale.ROOT));
            HttpBody body = request.getHttpBody();
            if (body != null && request.getMethod() != HttpMethods.Get) {
                writeBody(conn, body, request, listener);
            }
            result.code = conn.getResponseCode();
            result.message = conn.getResponseMessage();
            InputStream in = result.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            result.body = in == null ? "" : readText(in);
            if (config.isDebugged()) {
                Log.d(TAG, request.getMethod() + " " + request.getUri() + " -> " + result.code);
            }
            if (result.code < 200 || result.code >= 300) {
                throw new HttpException("HTTP " + result.code + " " + result.message);
            }
            final T data = request.parse(result.body);
            if (!Thread.currentThread().isInterrupted()) {
                deliver(listener, () -> listener.onSuccess(data, result));
            }
            return data;
        } catch (HttpException e) {
            fail(listener, e, result);
        } catch (IOException | RuntimeException e) {
            fail(listener, new HttpException(e.toString(), e), result);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private <T> void writeBody(HttpURLConnection conn, HttpBody body, final AbstractRequest<T> request,
            final HttpListener<T> listener) throws IOException {
        final long total = body.getLength();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", body.getContentType());
        conn.setFixedLengthStreamingMode(total);
        try (InputStream in = body.openStream(); OutputStream out = conn.getOutputStream()) {
            byte[] buffer = new byte[8192];
            long written = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                if (listener != null && listener.isUploadingNotify()) {
                    final long len = written;
                    deliver(listener, () -> listener.onUploading(request, total, len));
                }
            }
        }
    }

    private <T> void fail(final HttpListener<T> listener, final HttpException e, final Result<T> result) {
        if (config.isDebugged()) {
            Log.d(TAG, "request failed: " + e);
        }
        if (!Thread.currentThread().isInterrupted()) {
            deliver(listener, () -> listener.onFailure(e, result));
        }
    }

    private static void deliver(HttpListener<?> listener, Runnable callback) {
        if (listener == null) {
            return;
        }
        if (listener.isRunOnUiThread()) {
            new Handler(Looper.getMainLooper()).post(callback);
        } else {
            callback.run();
        }
    }

    private static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** What a request produced: status line and body text. */
    private static final class Result<T> implements Response<T> {
        private final AbstractRequest<T> request;
        int code;
        String message;
        String body;

        Result(AbstractRequest<T> request) {
            this.request = request;
        }

        @Override
        public void printInfo() {
            Log.i(TAG, request.getMethod() + " " + request.getUri() + " -> " + code + " " + message
                    + ", " + (body == null ? 0 : body.length()) + " chars");
        }
    }
}
