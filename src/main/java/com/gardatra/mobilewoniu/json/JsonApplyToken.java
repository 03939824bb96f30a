/*
 * Reads a token application reply. When getCode() is 1, getMessage() is parsed as a JSON object,
 * and each key present among aid, tokenId, tokenData, serverTime, mobileNo and aliase is copied
 * into its field. Missing keys or any other code leave the strings null and serverTime 0. A
 * JSONException is printed and stops the copying of the keys after it.
 */
package com.gardatra.mobilewoniu.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请Token返回的结果
 * 
 * 
 */
public class JsonApplyToken extends JsonBase {
	private String aid;
	private String tokenId;
	private String tokenData;
	private long serverTime;
	private String mobileNo;
	private String aliase;

	public JsonApplyToken(String json) {
		super(json);
		try {
			if (getCode()==1) {
				JSONObject jsonTemp = new JSONObject(getMessage());
				
				if (jsonTemp.has("aid")) {
					aid = jsonTemp.getString("aid");
				}

				if (jsonTemp.has("tokenId")) {
					tokenId = jsonTemp.getString("tokenId");
				}

				if (jsonTemp.has("tokenData")) {
					tokenData = jsonTemp.getString("tokenData");
				}
				
				if (jsonTemp.has("serverTime")) {
					serverTime = jsonTemp.getLong("serverTime");
				}
				
				if (jsonTemp.has("mobileNo")) {
					mobileNo = jsonTemp.getString("mobileNo");
				}

				if (jsonTemp.has("aliase")) {
					aliase = jsonTemp.getString("aliase");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAid() {
		return aid;
	}

	public String getTokenId() {
		return tokenId;
	}

	public String getTokenData() {
		return tokenData;
	}
	
	public long getServerTime() {
		return serverTime;
	}
	
	public String getMobileNo() {
		return mobileNo;
	}
	
	public String getAliase() {
		return aliase;
	}
}
