/*
 * Implementations may throw; HttpSession wraps non-IO exceptions in an IOException.
 */
package com.cyrorel.net.http;

/**
 * Turns the whole body of a reply into the session's response data.
 */
public interface HttpResponseHandler<T> {

    T handleResponse(byte[] data) throws Exception;
}
