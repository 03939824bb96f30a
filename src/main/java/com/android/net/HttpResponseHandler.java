/*
 * Joins both reader styles so one handler serves either task.
 */
package com.android.net;

import org.apache.http.client.ResponseHandler;

public interface HttpResponseHandler<T> extends ResponseHandler<T>, HttpClientResponseHandler<T> {

}
