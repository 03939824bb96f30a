/*
 * Builds the request that checks a token password and logs in at
 * /mobile/validateTokenPasswordAndLogin.do on the sandbox or official billing host, with security
 * matching the DataCache flag. It sends the passport, the token string and URL-encoded data, then
 * builds the parameters.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

import java.net.URLEncoder;

/**
 * 验证密码并返回登录结果
 */
public class ValidateTokenPwdAndLoginSession extends BillingDataInfoHttpSession {

	@Override
	public BillingSecurity getSecurity() {
		if (DataCache.getInstance().isSandbox) {
			return BillingSecurity.securitySandbox;
		}
		return BillingSecurity.security;
	}

	/**
	 * 创建 ValidateTokenPwdAndLoginSession
	 */
	public ValidateTokenPwdAndLoginSession(String snailPassport, String tokenString, String data) {
		String host;
		if (DataCache.getInstance().isSandbox) {
			host = DataCache.getInstance().nuidunSandHost;
			HttpsConfig.run();
		} else {
			host = DataCache.getInstance().nuidunOfficialHost;
		}
		setAddress(String.format("%s/mobile/validateTokenPasswordAndLogin.do", host));
		addBillingPair("snailPassport", snailPassport);
		addBillingPair("tokenString", tokenString);
		// Only data is URL-encoded before it is added; for example "a b&c" becomes "a+b%26c".
		addBillingPair("data", URLEncoder.encode(data));
		buildParamPair();
	}

}
