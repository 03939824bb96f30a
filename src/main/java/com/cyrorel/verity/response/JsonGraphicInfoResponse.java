/*
 * Parses a graphic captcha info response: a string code, a message, and, from the nested data
 * object, the columns, rows and token. Unlike JsonBase, it keeps the code as text and reports
 * success by comparing that text to "success". Empty or unparsable input leaves message "", code
 * and token null, and columns and rows at 0.
 */
package com.cyrorel.verity.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGraphicInfoResponse {
    /**
     * Kept as the raw string, and null when the key is absent.
     */
    private String code;
    private String message;
    private int columns;
    private int rows;
    private String token;

    public JsonGraphicInfoResponse(String json) {
        message = "";
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("data")) {
                // getJSONObject throws if "data" is not an object. That exception ends parsing
                // with columns, rows and token still unset.
                JSONObject param = jsonObject.getJSONObject("data");
                if (param != null) {
                    if (param.has("columns")) {
                        columns = param.getInt("columns");
                    }
                    if (param.has("rows")) {
                        rows = param.getInt("rows");
                    }
                    if (param.has("token")) {
                        token = param.getString("token");
                    }
                }
            }
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * The literal is the receiver, so a null code gives false instead of throwing.
     */
    public boolean isSuccess() {
        return "success".equals(code);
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
