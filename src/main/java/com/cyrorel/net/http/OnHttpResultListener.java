/*
 * Set on HttpApp; it is called once for each session of a request.
 */
package com.cyrorel.net.http;

/**
 * Gets one HttpResult per session, on the main thread, on success and on failure alike.
 */
public interface OnHttpResultListener {

    void onHttpResult(HttpResult result);
}
