/*
 * Parses an apply-token response. JsonBase first extracts the code and the message. Only when the
 * code is 1, the message string is itself parsed as a JSON object, and its aid, tokenId,
 * tokenData, serverTime, mobileNo and aliase values are copied into the fields. Keys missing from
 * that object leave their field null, or 0 for serverTime.
 */
package com.cyrorel.verity.response;

import org.json.JSONException;
import org.json.JSONObject;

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
            if (getCode() == 1) {
                // The payload sits as JSON text inside the message. For example,
                // {"code":1,"msg":"{\"aid\":\"a1\"}"} yields aid "a1". A message that is not a
                // JSON object throws and is caught below.
                JSONObject jsonObject = new JSONObject(getMessage());
                if (jsonObject.has("aid")) {
                    this.aid = jsonObject.getString("aid");
                }
                if (jsonObject.has("tokenId")) {
                    this.tokenId = jsonObject.getString("tokenId");
                }
                if (jsonObject.has("tokenData")) {
                    this.tokenData = jsonObject.getString("tokenData");
                }
                if (jsonObject.has("serverTime")) {
                    this.serverTime = jsonObject.getLong("serverTime");
                }
                if (jsonObject.has("mobileNo")) {
                    this.mobileNo = jsonObject.getString("mobileNo");
                }
                if (jsonObject.has("aliase")) {
                    this.aliase = jsonObject.getString("aliase");
                }
            }
        } catch (JSONException ignored) {
            // A parse failure is only logged. Fields read before the failure keep their values,
            // and the rest stay at their defaults.
            ignored.printStackTrace();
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
