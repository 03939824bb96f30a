/*
 * Offers a connectivity check and a fire-and-forget form POST. post runs the request on a new
 * thread, reads the whole body, then delivers exactly one callback through a main-looper Handler.
 * Either onSuccess with the body for status 200, or onFailure for any other status or exception.
 */
package com.gardatra.mobilewoniu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.gardatra.mobilewoniu.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {

    public interface HttpCallbackListener {
        void onSuccess(String response);

        void onFailure(String errorMsg, Throwable error);
    }

    public static boolean isNetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no active network, both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * POST 表单 body 到 url；回调在主线程。
     */
    public static void post(final String url, final String body, final HttpCallbackListener listener) {
        // The Handler is bound to the main looper, so callbacks reach the UI thread whichever
        // thread calls post.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, and nothing cancels it once started.
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // The body is sent unchanged, so the caller must already have form-encoded it.
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    final int code = connection.getResponseCode();
                    // Bodies of error statuses come from the error stream, which may be null. The
                    // loop then leaves the response empty.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while (in != null && (n = in.read(buffer)) != -1)
                        bytes.write(buffer, 0, n);
                    // The body is always decoded as UTF-8, whatever charset the server reports.
                    final String response = bytes.toString("UTF-8");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only exactly 200 succeeds. A 204 or a redirect goes to onFailure as
                            // "HTTP 204" and the like, and the read body is dropped.
                            if (code == HttpURLConnection.HTTP_OK)
                                listener.onSuccess(response);
                            else
                                listener.onFailure("HTTP " + code, new java.io.IOException("HTTP " + code + " " + url));
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Timeouts of 10 s on connect or read end here. The message passed may
                            // be null.
                            listener.onFailure(e.getMessage(), e);
                        }
                    });
                } finally {
                    // Runs after the body has been fully copied, so disconnecting loses nothing.
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }.start();
    }
}
