/*
 * Reads a server reply twice. JsonBase gives the numeric code and the message, and a second parse
 * keeps the raw "code" text and any "message" field, so word codes can be checked too.
 */
package com.gardatra.mobilewoniu.session.base;

import android.text.TextUtils;

import com.gardatra.mobilewoniu.json.JsonBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of either kind: the numeric msgcode/code of the nuidun host (1 = success), or the
 * "code" word of the cloud host ("success", or an error such as "006010"), where "success" also
 * counts as code 1.
 */
public class BaseResponse extends JsonBase {
    private String codeStr = "";
    private String message;

    public BaseResponse(String json) {
        super(json);
        message = super.getMessage();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Without a "code" key, the numeric code from JsonBase is kept as text, so
            // {"msgcode":1} gives codeStr "1".
            codeStr = jsonObject.has("code") ? jsonObject.getString("code") : String.valueOf(super.getCode());
            // A word code stops JsonBase before it reads the message.
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCode() {
        // {"code":"success"} gives 1 here, so isCodeSuccess is true; any other codeStr falls back
        // to JsonBase's code.
        return "success".equals(codeStr) ? 1 : super.getCode();
    }

    public String getCodeStr() {
        return codeStr;
    }

    public boolean isCodeSuccess() {
        return getCode() == 1;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
