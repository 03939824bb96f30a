/*
 * Reads the server time. When getCode() is 1, getMessage() is parsed as a JSON object and its
 * serverTime value is taken as a long; otherwise, or if the key is missing, getServerTime returns
 * 0.
 */
package com.gardatra.mobilewoniu.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器时间
 * 
 * 
 */
public class JsonServerTime extends JsonBase {
	private long serverTime;

	public JsonServerTime(String json) {
		super(json);
		try {
			if (getCode()==1) {
				JSONObject jsonTemp = new JSONObject(getMessage());
				if (jsonTemp.has("serverTime")) {
					serverTime = jsonTemp.getLong("serverTime");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public long getServerTime() {
		return serverTime;
	}
}
