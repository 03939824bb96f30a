/*
 * Parses the graphic verification info reply on its own, without JsonBase. It takes the top-level
 * code and message, and from the data object the grid columns, the rows and a token. Each key is
 * read only if present, and a JSONException is printed and swallowed.
 */
package com.gardatra.mobilewoniu.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点点点图形信息结果
 * 
 * 
 */
public class JsonGraphicInfoResponse {
	private String code;
	/**
	 * Defaults to an empty string, so getMessage does not return null when the reply has no
	 * message key.
	 */
	private String message = "";
	/**
	 * columns and rows stay 0 when data lacks them or parsing fails first.
	 */
	private int columns;
	private int rows;
	private String token;

	public JsonGraphicInfoResponse(String json) {
		super();

		// json数据解析
		try {
			JSONObject jsonTemp = new JSONObject(json);

			if (jsonTemp.has("code")) {
				code = jsonTemp.getString("code");
			}
			if (jsonTemp.has("message")) {
				message = jsonTemp.getString("message");
			}
			if (jsonTemp.has("data")) {
				JSONObject data = jsonTemp.getJSONObject("data");
				if (data != null) {
					if (data.has("columns")) {
						columns = data.getInt("columns");
					}
					if (data.has("rows")) {
						rows = data.getInt("rows");
					}
					if (data.has("token")) {
						token = data.getString("token");
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isSuccess() {
		// Success only when code is exactly the string "success"; a missing code is null and gives
		// false.
		if ("success".equals(code)) {
			return true;
		}
		return false;
	}

	public String getMessage() {
		return message;
	}

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}

	public String getToken() {
		return token;
	}

	public String getCode() {
		return code;
	}
}
