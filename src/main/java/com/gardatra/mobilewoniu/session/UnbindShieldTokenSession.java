/*
 * Builds the request that removes a secure token from a passport at
 * /passport/security/securetoken/unbinding.do on the sandbox or official billing host. It sends
 * the passport, the dynamic password, the cached device number, the SMS code and the unbind SMS
 * type, then builds the parameters.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

/**
 * 解除密保
 */
public class UnbindShieldTokenSession extends BillingDataInfoHttpSession {


	@Override
	public BillingSecurity getSecurity() {
		if (DataCache.getInstance().isSandbox) {
			return BillingSecurity.securitySandbox;
		}
		return BillingSecurity.security;
	}

	/**
	 * 创建 UnbindShieldTokenSession
	 *
	 * @param passport        通行证
	 * @param dynamicPassword 用户在sdk内输入的验证码
	 * @param validateCode    验证码
	 */
	public UnbindShieldTokenSession(String passport, String dynamicPassword, String validateCode) {
		String host;
		if (DataCache.getInstance().isSandbox) {
			host = DataCache.getInstance().nuidunSandHost;
			HttpsConfig.run();
		} else {
			host = DataCache.getInstance().nuidunOfficialHost;
		}
		setAddress(String.format("%s/passport/security/securetoken/unbinding.do", host));
		addBillingPair("passport", passport);
		addBillingPair("dynamicPassword", dynamicPassword);
		addBillingPair("devNo", DataCache.getInstance().deviceNum);
		addBillingPair("validateCode", validateCode);
		// smsType is not a parameter: it is always DataCache.SMS_TYPE_UNTYING for this session.
		addBillingPair("smsType", DataCache.SMS_TYPE_UNTYING);
		buildParamPair();

	}

}
