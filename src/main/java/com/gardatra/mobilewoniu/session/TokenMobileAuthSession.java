/*
 * Builds the request to /mobile/tokenmobileauth.do that authenticates a token against a mobile
 * number and SMS code. Host and security come from the DataCache sandbox flag. Besides the five
 * caller values it adds the cached device number and the Build.MODEL name, then builds the
 * parameters.
 */
package com.gardatra.mobilewoniu.session;

import android.os.Build;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class TokenMobileAuthSession extends BillingDataInfoHttpSession {

	@Override
	public BillingSecurity getSecurity() {
		if (DataCache.getInstance().isSandbox) {
			return BillingSecurity.securitySandbox;
		}
		return BillingSecurity.security;
	}

	/**
	 * 创建 TokenMobileAuthSession
	 *
	 * @param aid              网游名称
	 * @param validateCode     用户在sdk内输入的验证码
	 * @param tokenId          Token id
	 * @param tokenString      动态密码
	 * @param mobileNo         手机号
	 */
	public TokenMobileAuthSession(String aid, String validateCode, String tokenId, String tokenString, String mobileNo) {
		String host;
		if (DataCache.getInstance().isSandbox) {
			host = DataCache.getInstance().nuidunSandHost;
			HttpsConfig.run();
		} else {
			host = DataCache.getInstance().nuidunOfficialHost;
		}
		setAddress(String.format("%s/mobile/tokenmobileauth.do", host));
		addBillingPair("aid", aid);
		addBillingPair("validateCode", validateCode);
		addBillingPair("tokenId", tokenId);
		addBillingPair("tokenString", tokenString);
		addBillingPair("mobileNo", mobileNo);
		// devNo and mobileName come from the device, not the caller; unlike the binding session,
		// no smsType pair is added.
		addBillingPair("devNo", DataCache.getInstance().deviceNum);
		addBillingPair("mobileName", Build.MODEL);
		buildParamPair();
	}

}
