/*
 * Base AsyncTask for a batch of HttpSession requests. It forwards start, per-step and final
 * progress to an optional progress listener and, on FINISH, hands the sessions to a callback
 * listener. The subclasses shown implement doInBackground and store the sessions in params.
 */
package com.android.net;

import android.os.AsyncTask;

public abstract class HttpTask extends AsyncTask<HttpSession, HttpProgress, HttpProgress> {

    protected HttpSession[] params;
    
    private OnHttpCallbackListener onHttpCallbackListener;
    private OnHttpProgressListener onHttpProgressListener;

    public OnHttpCallbackListener getOnHttpCallbackListener() {
        return onHttpCallbackListener;
    }

    public void setOnHttpCallbackListener(OnHttpCallbackListener onHttpCallbackListener) {
        this.onHttpCallbackListener = onHttpCallbackListener;
    }

    public OnHttpProgressListener getOnHttpProgressListener() {
        return onHttpProgressListener;
    }

    public void setOnHttpProgressListener(OnHttpProgressListener onHttpProgressListener) {
        this.onHttpProgressListener = onHttpProgressListener;
    }

    /**
     * Starts the batch through AsyncTask.execute, which may be called only once per task instance.
     */
    public void request(HttpSession... params) {
        execute(params);
    }

    @Override
    protected void onPreExecute() {
        if (getOnHttpProgressListener() != null) {
            getOnHttpProgressListener().onHttpProgress(
                    new HttpProgress().setStatus(HttpProgress.HttpStatus.START));
        }
    }

    @Override
    protected void onProgressUpdate(HttpProgress... values) {
        if (getOnHttpProgressListener() != null) {
            // Each publishProgress call passes a single progress, so only the first value is
            // forwarded.
            getOnHttpProgressListener().onHttpProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(HttpProgress result) {
        if (result != null) {
            // The callback gets every session only when the batch ended with FINISH; an ERROR
            // result reaches just the progress listener.
            if (result.getStatus() == HttpProgress.HttpStatus.FINISH && getOnHttpCallbackListener() != null) {
                getOnHttpCallbackListener().onHttpCallback(params);
            }
            if (getOnHttpProgressListener() != null) {
                getOnHttpProgressListener().onHttpProgress(result);
            }
        }
    }
}
