/*
 * Extracts a status code and a message from a JSON response whose key names vary. Several keys are
 * checked in a fixed order, and later ones overwrite earlier ones. Subclasses then read getCode
 * and getMessage after this constructor has run.
 */
package com.cyrorel.verity.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBase {
    private int code;
    private String message;

    public JsonBase(String json) {
        // The message starts as "" rather than null, so empty input or a parse failure leaves
        // message "" and code 0.
        message = "";
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Precedence follows the checking order. With both "result":2 and "code":5 present,
            // code ends as 5, and STATE overrides every other key.
            if (jsonObject.has("result")) {
                code = jsonObject.getInt("result");
            }
            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
            }
            if (jsonObject.has("msgcode")) {
                code = jsonObject.getInt("msgcode");
            }
            if (jsonObject.has("status")) {
                // Only the exact string "success" maps to 1; any other status value gives 0.
                code = jsonObject.getString("status").equals("success") ? 1 : 0;
            }
            if (jsonObject.has("STATE")) {
                code = jsonObject.getInt("STATE");
            }
            if (jsonObject.has("msg")) {
                message = jsonObject.getString("msg");
            }
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
