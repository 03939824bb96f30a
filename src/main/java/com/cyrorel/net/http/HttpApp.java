/*
 * A request keeps its sessions array inside the progress listener, together with the last CONNECT
 * index seen; the dialog field is created once and reused by later requests. When FINISH or ERROR
 * arrives, onEnd hides the dialog, may show a toast, and fans the single end step out to one
 * HttpResult per session.
 */
package com.cyrorel.net.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.android.net.HttpClientTask;
import com.android.net.HttpProgress;
import com.android.net.OnHttpProgressListener;
import com.cyrorel.utils.DialogUtil;

/**
 * Front end of the newer screens over the com.android.net engine (HttpClientTask). Each request()
 * runs a new task; the listener, read when the reply comes, gets one HttpResult per session on the
 * main thread. By default a loading dialog shows while the request runs and goes when it ends, and
 * a failed request shows a toast.
 */
public class HttpApp {
    private final Context context;
    private boolean dialogUseful = true;
    private boolean dialogAutoDismiss = true;
    private boolean showErrorToast = true;
    private OnHttpResultListener onHttpResultListener;
    private Dialog dialog;

    public HttpApp(Context context) {
        this.context = context;
    }

    public void setDialogUseful(boolean dialogUseful) {
        this.dialogUseful = dialogUseful;
    }

    /**
     * With false the loading dialog stays after the reply, until the user closes it.
     */
    public void setDialogAutoDismiss(boolean dialogAutoDismiss) {
        this.dialogAutoDismiss = dialogAutoDismiss;
    }

    public void setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
    }

    public void setOnHttpResultListener(OnHttpResultListener onHttpResultListener) {
        this.onHttpResultListener = onHttpResultListener;
    }

    public void request(final HttpSession... sessions) {
        HttpClientTask task = new HttpClientTask();
        task.setOnHttpProgressListener(new OnHttpProgressListener() {
            // Index of the last session reported by CONNECT; it stays 0 if the end step comes
            // before any CONNECT.
            private int index;

            @Override
            public void onHttpProgress(HttpProgress progress) {
                if (progress.getStatus() == HttpProgress.HttpStatus.CONNECT) {
                    index = progress.getExtra();
                } else if (progress.getStatus() == HttpProgress.HttpStatus.FINISH
                        || progress.getStatus() == HttpProgress.HttpStatus.ERROR) {
                    onEnd(sessions, index, progress);
                }
            }
        });
        // A dialog needs a live Activity window, so other contexts and finishing activities run
        // without one.
        if (dialogUseful && context instanceof Activity && !((Activity) context).isFinishing()) {
            // Created once per HttpApp, so overlapping requests share one dialog and the first
            // request to end dismisses it.
            if (dialog == null) {
                dialog = DialogUtil.createLoadDialog(context);
            }
            dialog.show();
        }
        task.request(sessions);
    }

    /**
     * failed matters only for ERROR: it marks where the successful sessions stop.
     */
    private void onEnd(HttpSession[] sessions, int failed, HttpProgress progress) {
        if (dialog != null && dialogAutoDismiss && dialog.isShowing()) {
            dialog.dismiss();
        }
        boolean error = progress.getStatus() == HttpProgress.HttpStatus.ERROR;
        if (error && showErrorToast) {
            Toast.makeText(context, com.android.net.impl.HttpApp.errorText(progress), Toast.LENGTH_SHORT).show();
        }
        // Example: with three sessions and an ERROR after a CONNECT with extra 1, session 0 gets a
        // fresh FINISH step and sessions 1 and 2 both get the ERROR step.
        for (int i = 0; i < sessions.length; i++) {
            // The sessions before the one that failed have their replies.
            HttpProgress end = error && i < failed
                    ? new HttpProgress().setStatus(HttpProgress.HttpStatus.FINISH) : progress;
            // Without a listener the dialog and toast handling still run, and the results are
            // dropped.
            if (onHttpResultListener != null) {
                onHttpResultListener.onHttpResult(new HttpResult(sessions[i], end));
            }
        }
    }
}
