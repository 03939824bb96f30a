/*
 * Single-method callback, set on a task through setOnHttpCallbackListener before request is
 * called.
 */
package com.android.net;

/**
 * Called on the main thread when every session of a batch has its response data.
 */
public interface OnHttpCallbackListener {

	public void onHttpCallback(HttpSession... sessions);
}
