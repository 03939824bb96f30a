/*
 * Lets a session add request headers and read a successful reply's headers.
 */
package com.android.net;

import java.util.Map;

public interface OnHttpHeaderListener {

	public void onHttpHeaderResponse(Map<String, String> headerMap);

	public Map<String, String> onHttpHeaderRequest();
}
