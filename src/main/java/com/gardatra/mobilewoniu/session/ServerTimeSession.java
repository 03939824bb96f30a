/*
 * Builds a request for the server time at /mobile/servertime.do on the sandbox or official billing
 * host, choosing both the host and the security from the DataCache sandbox flag.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class ServerTimeSession extends BillingDataInfoHttpSession {

	@Override
	public BillingSecurity getSecurity() {
		if (DataCache.getInstance().isSandbox) {
			return BillingSecurity.securitySandbox;
		}
		return BillingSecurity.security;
	}

	/**
	 * 创建 ServerTimeSession
	 */
	public ServerTimeSession() {
		String host;
		if (DataCache.getInstance().isSandbox) {
			host = DataCache.getInstance().nuidunSandHost;
			HttpsConfig.run();
		} else {
			host = DataCache.getInstance().nuidunOfficialHost;
		}
		// No billing pairs are added and buildParamPair is not called here.
		setAddress(String.format("%s/mobile/servertime.do", host));

	}

}
