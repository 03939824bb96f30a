/*
 * Builds a token time-sync request to /mobile/tokentimesync.do carrying tokenId and tokenString,
 * with the host and security picked from the DataCache sandbox flag.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class TimeTokenSession extends BillingDataInfoHttpSession {

	@Override
	public BillingSecurity getSecurity() {
		if (DataCache.getInstance().isSandbox) {
			return BillingSecurity.securitySandbox;
		}
		return BillingSecurity.security;
	}

	/**
	 * 创建 TimeTokenSession
	 */
	public TimeTokenSession(String tokenId, String tokenString) {
		String host;
		if (DataCache.getInstance().isSandbox) {
			host = DataCache.getInstance().nuidunSandHost;
			HttpsConfig.run();
		} else {
			host = DataCache.getInstance().nuidunOfficialHost;
		}
		setAddress(String.format("%s/mobile/tokentimesync.do", host));
		addBillingPair("tokenId", tokenId);
		addBillingPair("tokenString", tokenString);
		// Called only after every addBillingPair, so tokenId and tokenString are both in place
		// when the parameters are built.
		buildParamPair();
	}

}
