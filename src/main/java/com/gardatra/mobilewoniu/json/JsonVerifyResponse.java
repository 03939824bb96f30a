/*
 * Reads a verification reply. The ct value is taken only when getCode() is 20119, and unlike the
 * other replies the whole original text is parsed rather than getMessage(). ct stays null
 * otherwise.
 */
package com.gardatra.mobilewoniu.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证结果
 * 
 * 
 */
public class JsonVerifyResponse extends JsonBase {
	/** 点点点验证 */
	public static final String TYPE_GRAPHIC_VERIFY = "dotdot";
	private String ct;

	public JsonVerifyResponse(String json) {
		super(json);
		try {
			if (getCode()==20119) {
				JSONObject jsonTemp = new JSONObject(json);
				
				if (jsonTemp.has("ct")) {
					ct = jsonTemp.getString("ct");
				}
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getCt() {
		return ct;
	}
}
