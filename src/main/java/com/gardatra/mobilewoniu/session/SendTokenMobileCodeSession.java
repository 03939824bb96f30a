/*
 * Builds the request that asks the billing host to send an SMS code for an account and mobile
 * number, and parses the count the server returns. The constructor picks the sandbox or official
 * host from the DataCache flag, adds the three billing pairs, then calls buildParamPair last.
 * getSecurity reads the same flag, so host and security always follow one setting.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BaseResponse;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTokenMobileCodeSession extends BillingDataInfoHttpSession {

	public static class Response extends BaseResponse {
		//发送短信时返回此时剩余次数
		private Long remainderCounts = -1L;

		public Response(String json) {
			super(json);
			try {
				if (getCode() == 1) {
					JSONObject jObj = new JSONObject(json);
					if (jObj.has("data") && jObj.getJSONObject("data").has("remainderCounts")) {
						remainderCounts = jObj.getJSONObject("data").getLong("remainderCounts");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public Long getRemainderCounts() {
			return remainderCounts;
		}
	}

	@Override
	public BillingSecurity getSecurity() {
		if (DataCache.getInstance().isSandbox) {
			return BillingSecurity.securitySandbox;
		}
		return BillingSecurity.security;
	}

	/**
	 * 创建 SendTokenMobileCodeSession
	 */
	public SendTokenMobileCodeSession(String aid, String mobileNo, String smsType) {
		String host;
		if (DataCache.getInstance().isSandbox) {
			host = DataCache.getInstance().nuidunSandHost;
			HttpsConfig.run();
		} else {
			host = DataCache.getInstance().nuidunOfficialHost;
		}
		setAddress(String.format("%s/mobile/sendtokenmobilecode.do", host));


		addBillingPair("aid", aid);
		addBillingPair("mobileNo", mobileNo);
		addBillingPair("smsType", smsType);

		buildParamPair();
	}

}
