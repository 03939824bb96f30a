/*
 * Verification response that adds the top-level ct value, which is read only when the code parsed
 * by JsonBase is 20119.
 */
package com.cyrorel.verity.response;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonVerifyResponse extends JsonBase {
    public static final String TYPE_GRAPHIC_VERIFY = "dotdot";

    private String ct;

    public JsonVerifyResponse(String json) {
        super(json);
        try {
            // The raw json is parsed again because ct sits beside the code, not inside the
            // message. For any other code, ct stays null.
            if (getCode() == 20119) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("ct")) {
                    this.ct = jsonObject.getString("ct");
                }
            }
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
    }

    public String getCt() {
        return ct;
    }

}
