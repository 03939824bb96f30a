/*
 * Builds a validateTokenPasswordAndLogin request whose host and credentials both follow the
 * DataCache sandbox flag, sending passport, token and data in dataInfo form.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;

import java.net.URLEncoder;

public class ValidateTokenPasswordAndLoginSession extends
		BillingDataInfoHttpSession {

	public ValidateTokenPasswordAndLoginSession(String snailPassport,
			String tokenString, String data) {
		String host = null;
		// 只有在沙盒模式下才调用HttpsConfig.run()
		if (DataCache.getInstance().isSandbox) {
			host = DataCache.getInstance().nuidunSandHost;
			HttpsConfig.run();
		} else {
			host = DataCache.getInstance().nuidunOfficialHost;
		}
		setAddress(String.format("%s/mobile/validateTokenPasswordAndLogin.do",
				host));
		addBillingPair("snailPassport", snailPassport);
		addBillingPair("tokenString", tokenString);
		// data is URL-encoded before it enters the list, so both dataInfo and its hash carry the
		// encoded text.
		addBillingPair("data", URLEncoder.encode(data));
		// Runs last so every pair is already listed; pairs added afterwards are not sent.
		buildParamPair();
	}

	@Override
	public BillingSecurity getSecurity() {
		return DataCache.getInstance().isSandbox ? BillingSecurity.securitySandbox
				: BillingSecurity.security;
	}
}
