/*
 * Turns a raw response body stream into a value of type T.
 */
package com.android.net;

import java.io.IOException;
import java.io.InputStream;

public interface HttpClientResponseHandler<T> {
	public T handlerResponse(InputStream inputStream) throws IOException;
}
