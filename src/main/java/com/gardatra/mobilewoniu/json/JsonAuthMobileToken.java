/*
 * Reads the reply to a mobile token password check. When getCode() is 1, getMessage() is parsed as
 * a JSON object and tokenId and tokenData are copied if present; otherwise they stay null. A
 * JSONException is printed and swallowed.
 */
package com.gardatra.mobilewoniu.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机令牌密码后的结果
 *
 */
public class JsonAuthMobileToken extends JsonBase {
	private String tokenId;
	private String tokenData;

	public JsonAuthMobileToken(String json) {
		super(json);
		try {
			if (getCode()==1) {
				JSONObject jsonTemp = new JSONObject(getMessage());
				
				if (jsonTemp.has("tokenId")) {
					tokenId = jsonTemp.getString("tokenId");
				}

				if (jsonTemp.has("tokenData")) {
					tokenData = jsonTemp.getString("tokenData");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTokenId() {
		return tokenId;
	}

	public String getTokenData() {
		return tokenData;
	}
}
