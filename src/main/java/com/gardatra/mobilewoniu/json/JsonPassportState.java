/*
 * Reads a passport state reply. When getCode() is 1, getMessage() is parsed as a JSON object, and
 * its aid and state keys are copied if present. state is kept as the raw string so it can be
 * compared with NORMAL, LOCKED, CHANGING_SERVER and FROZEN; it stays null on any other code.
 */
package com.gardatra.mobilewoniu.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通行证状态
 * 
 * 
 */
public class JsonPassportState extends JsonBase {
	/** 正常 */
	public static final String NORMAL = "1";
	/** 锁住 */
	public static final String LOCKED = "2";
	/** 转服中 */
	public static final String CHANGING_SERVER = "3";
	/** 冻结 */
	public static final String FROZEN = "9";
	private String aid;
	private String state;

	public JsonPassportState(String json) {
		super(json);
		try {
			if (getCode()==1) {
				JSONObject jsonTemp = new JSONObject(getMessage());
				
				if (jsonTemp.has("aid")) {
					aid = jsonTemp.getString("aid");
				}

				if (jsonTemp.has("state")) {
					state = jsonTemp.getString("state");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAid() {
		return aid;
	}

	public String getState() {
		return state;
	}
}
