/*
 * For each request it builds a task, hands it the callback listener unchanged, and adds its own
 * progress listener that reacts only to START, FINISH and ERROR, so CONNECT and UPLOAD steps pass
 * without effect. The static errorText maps an HttpError to the toast text and is also called by
 * the newer front end.
 */
package com.android.net.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.net.HttpAndroidTask;
import com.android.net.HttpProgress;
import com.android.net.HttpSession;
import com.android.net.OnHttpCallbackListener;
import com.android.net.OnHttpProgressListener;

/**
 * Front end of the older screens over HttpAndroidTask. Each request() runs a new task with the
 * sessions as given (the callback gets the same array); the given dialog shows while it runs, and
 * a failed request shows a toast instead of the callback.
 */
public class HttpApp {
    private final Context context;
    private ProgressDialog dialog;
    private OnHttpCallbackListener onHttpCallbackListener;

    public HttpApp(Context context) {
        this.context = context;
    }

    /**
     * null runs without a dialog.
     */
    public void setDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    public void setOnHttpCallbackListener(OnHttpCallbackListener onHttpCallbackListener) {
        this.onHttpCallbackListener = onHttpCallbackListener;
    }

    public void request(HttpSession... sessions) {
        // Copied into a final local so this request's listener keeps the dialog it started with,
        // even if setDialog changes the field before the reply.
        final ProgressDialog dialog = this.dialog;
        HttpAndroidTask task = new HttpAndroidTask();
        // Read at this moment, so a listener set after request() does not reach this task.
        task.setOnHttpCallbackListener(onHttpCallbackListener);
        task.setOnHttpProgressListener(new OnHttpProgressListener() {
            @Override
            public void onHttpProgress(HttpProgress progress) {
                if (progress.getStatus() == HttpProgress.HttpStatus.START) {
                    if (dialog != null) {
                        dialog.show();
                    }
                } else if (progress.getStatus() == HttpProgress.HttpStatus.FINISH
                        || progress.getStatus() == HttpProgress.HttpStatus.ERROR) {
                    // isShowing skips dismissing a dialog the user has already closed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (progress.getStatus() == HttpProgress.HttpStatus.ERROR) {
                        Toast.makeText(context, errorText(progress), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        task.request(sessions);
    }

    /**
     * The toast of a failed request, for both front ends.
     */
    public static String errorText(HttpProgress progress) {
        if (progress.getError() == HttpProgress.HttpError.CONNECT_FAILED) {
            return "网络连接失败，请检查网络设置";
        } else if (progress.getError() == HttpProgress.HttpError.CONNECT_TIME_OUT) {
            return "网络连接超时，请稍后重试";
        } else if (progress.getError() == HttpProgress.HttpError.RESPONSE_ERROR) {
            // Example: a reply with status 500 gives the response-error text ending in (500).
            return "服务器响应错误(" + progress.getExtra() + ")";
        }
        // ERROR, OUT_OF_MEMORY and a null error all fall through to the general text.
        return "请求失败，请稍后重试";
    }
}
