/*
 * Builds a billing-signed device-binding query for the given aid value, taking both the host and
 * the security set from the shared DataCache sandbox flag.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class NewQueryBindDeviceSession extends BillingDataInfoHttpSession {
	public NewQueryBindDeviceSession(String aids) {
		String host=null;
		if(DataCache.getInstance().isSandbox){
			host = DataCache.getInstance().nuidunSandHost;
			HttpsConfig.run();
		}else{
			host = DataCache.getInstance().nuidunOfficialHost;
		}
		setAddress(String.format("%s/passport/security/device/query.do",
				host));
		addBillingPair("aid", aids);
		addBillingPair("status", "1");
		// Called after both billing pairs are added, so the built parameters include aid and
		// status.
		buildParamPair();
	}

	@Override
	public BillingSecurity getSecurity() {
		// isSandbox is read again here rather than stored, so the security set follows the flag's
		// value at call time.
		return DataCache.getInstance().isSandbox?BillingSecurity.securitySandbox : BillingSecurity.security2;
	}
}
