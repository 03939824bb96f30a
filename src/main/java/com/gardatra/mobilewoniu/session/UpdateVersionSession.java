/*
 * Builds a plain GET to a caller-supplied URL, with no billing pairs; HttpsConfig.run() is invoked
 * only in sandbox mode.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;

public class UpdateVersionSession extends HttpSession {

	/**
	 * 创建 UpdateVersionSession
	 */
	public UpdateVersionSession(String url) {
		if (DataCache.getInstance().isSandbox) {
			HttpsConfig.run();
		}
		setAddress(url);
		setHttpMethod(HttpMethod.GET);
	}
}
