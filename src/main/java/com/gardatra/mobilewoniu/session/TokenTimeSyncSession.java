/*
 * Builds a time-sync request for a token to /mobile/tokentimesync.do, sending tokenId and
 * tokenString to the sandbox or official billing host chosen by the DataCache flag, with matching
 * security.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class TokenTimeSyncSession extends BillingDataInfoHttpSession {

	@Override
	public BillingSecurity getSecurity() {
		if (DataCache.getInstance().isSandbox) {
			return BillingSecurity.securitySandbox;
		}
		return BillingSecurity.security;
	}

	/**
	 * 创建 TokenTimeSyncSession
	 */

	public TokenTimeSyncSession(String tokenId, String tokenString) {
		String host;
		if (DataCache.getInstance().isSandbox) {
			host = DataCache.getInstance().nuidunSandHost;
			HttpsConfig.run();
		} else {
			host = DataCache.getInstance().nuidunOfficialHost;
		}
		// Same path as TimeTokenSession, which takes the same two arguments.
		setAddress(String.format("%s/mobile/tokentimesync.do", host));
		addBillingPair("tokenId", tokenId);
		addBillingPair("tokenString", tokenString);
		// Runs last, after both pairs are in place.
		buildParamPair();
	}

}
