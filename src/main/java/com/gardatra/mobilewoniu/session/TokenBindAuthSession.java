/*
 * Builds the POST that binds a device secure token to a mobile number, and reads the login mobile
 * back from the reply. Unlike the billing sessions it uses the one-key sandbox or official host
 * and sends JSON; the pairs add the device number, Build.MODEL and the bind SMS type to the
 * caller's values. addHeaderArgs runs last, with the same path as the address and the full pair
 * list.
 */
package com.gardatra.mobilewoniu.session;

import android.os.Build;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BaseResponse;
import com.gardatra.mobilewoniu.session.base.MSHttpSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密保手机
 */
public class TokenBindAuthSession extends MSHttpSession {

	public static class Response extends BaseResponse {
		/**
		 * Empty string unless getCode() is 1 and data.loginMobile exists; a JSONException keeps
		 * the current value after printing the stack trace.
		 */
		String mLoginMobile = "";


		public Response(String json) {
			super(json);
			try {
				if (getCode() == 1) {
					JSONObject jObj = new JSONObject(json);
					if (jObj.has("data")) {
						JSONObject dataJson = jObj.getJSONObject("data");
						if (dataJson.has("loginMobile")) {
							mLoginMobile = dataJson.getString("loginMobile");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getLoginMobile() {
			return mLoginMobile;
		}
	}

	/**
	 * 创建 TokenBindAuthSession
	 */
	public TokenBindAuthSession(String aid, String validateCode, String tokenId, String tokenString, String mobileNo) {
		String host;
		if (DataCache.getInstance().isSandbox) {
			host = DataCache.getInstance().oneKeySandHost;
			HttpsConfig.run();
		} else {
			host = DataCache.getInstance().oneKeyOfficialHost;
		}
		setAddress(String.format("%s/sdk/mobile/device/secureToken/binding", host));

		setHttpMethod(HttpSession.HttpMethod.POST);
		setContentType(HttpSession.ContentType.JSON);
		addBillingPair("aid", aid);
		addBillingPair("validateCode", validateCode);
		addBillingPair("tokenId", tokenId);
		addBillingPair("tokenString", tokenString);
		addBillingPair("mobileNo", mobileNo);
		addBillingPair("devNo", DataCache.getInstance().deviceNum);
		addBillingPair("mobileName", Build.MODEL);
		addBillingPair("smsType", DataCache.SMS_TYPE_BIND);

		addHeaderArgs("/sdk/mobile/device/secureToken/binding", getBillingPairList());
	}

}
