/*
 * Builds a signed POST that closes protection for a parent app under a login, and parses the reply
 * into a closed flag. The constructor picks the sandbox or official host, adds client IP, device
 * number and the current account's token as pairs, then signs them. Response reads the JSON reply
 * on its own.
 */
package com.gardatra.mobilewoniu.session.onekey;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.session.base.BaseResponse;
import com.gardatra.mobilewoniu.session.base.MSHttpSession;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CloseOneProtectedStatusSession extends MSHttpSession {

    public CloseOneProtectedStatusSession(String loginId, String parentAppId) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().oneKeySandHost;
            HttpsConfig.run(); // 测试模式下虚拟证书的处理
        } else {
            host = DataCache.getInstance().oneKeyOfficialHost;
        }
        // The same path string goes into both the address and the signature, so the two must stay
        // identical.
        String path = "/sdk/mobile/device/apps/security/status/" + loginId + "/" + parentAppId + "/close";

        setAddress(String.format("%s" + path, host));
        setHttpMethod(HttpSession.HttpMethod.POST);
        setContentType(HttpSession.ContentType.JSON);
        addBillingPair("clientIp", Utils.getLocalIp());
        addBillingPair("deviceNo", DataCache.getInstance().deviceNum);
        Account account = AccountManager.getInstance().getCurrentAccount();
        String otp = AccountManager.getInstance().getPasspodNum(account);
        addBillingPair("mobileToken", otp);
        // Must come last: addHeaderArgs reads the pair list once, so pairs added after it reach
        // neither the JSON body nor the signature.
        addHeaderArgs(path, getBillingPairList());// 添加请求头header
    }

    public static class Response extends BaseResponse {

        /**
         * Defaults to false, so any reply other than a successful one with status "close" reports
         * not closed.
         */
        private Boolean isClose = false;

        public Response(String raw) {
            super(raw);
            try {
                JSONObject jsonObject = new JSONObject(raw);
                if (jsonObject.has("code") && jsonObject.getString("code").equals("success")) {
                    if (jsonObject.has("data")) {
                        // A JSON null data makes optString return "null", which gives false
                        // instead of throwing in getJSONObject.
                        if (jsonObject.optString("data").equals("null")) {
                            isClose = false;
                        } else {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data.has("status")) {
                                String status = data.getString("status");
                                // Case-insensitive, so "CLOSE" and "Close" both count.
                                if (status.toLowerCase().equals("close")) {
                                    isClose = true;
                                } else {
                                    isClose = false;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error is only logged; isClose keeps the value it had, false unless
                // already set.
                e.printStackTrace();
            }
        }

        public Boolean getAppIsClose() {
            return isClose;
        }
    }
}
