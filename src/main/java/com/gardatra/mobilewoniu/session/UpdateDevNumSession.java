/*
 * Builds a JSON POST to the one-key host that updates the device number tied to a secure token.
 * The token id goes into the URL path, and the body pairs add the local IP, the new device number,
 * Build.MODEL and a passcode for the current account from AccountManager.
 */
package com.gardatra.mobilewoniu.session;

import android.os.Build;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.session.base.MSHttpSession;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.Utils;

/**
 * 更新设备号
 */
public class UpdateDevNumSession extends MSHttpSession {


	/**
	 * 创建 UpdateDevNumSession
	 */
	public UpdateDevNumSession(String tokenId, String newDevNo) {
		String host;
		if (DataCache.getInstance().isSandbox) {
			host = DataCache.getInstance().oneKeySandHost;
			HttpsConfig.run();
		} else {
			host = DataCache.getInstance().oneKeyOfficialHost;
		}
		// For tokenId "t1" this gives /sdk/mobile/device/secureToken/t1/deviceNo, and the same
		// path is used for both the address and addHeaderArgs.
		String path = "/sdk/mobile/device/secureToken/" + tokenId + "/deviceNo";
		setAddress(String.format("%s" + path, host));

		setHttpMethod(HttpSession.HttpMethod.POST);
		setContentType(HttpSession.ContentType.JSON);

		addBillingPair("clientIp", Utils.getLocalIp());
		addBillingPair("deviceNo", newDevNo);
		addBillingPair("mobileName", Build.MODEL);
		Account account = AccountManager.getInstance().getCurrentAccount();
		String passCode = AccountManager.getInstance().getPasspodNum(account);
		addBillingPair("mobileToken", passCode);

		addHeaderArgs(path, getBillingPairList());

	}

}
