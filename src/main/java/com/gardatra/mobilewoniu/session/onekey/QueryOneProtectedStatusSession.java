/*
 * Builds a signed GET for a parent app's protection status under a login and parses whether it is
 * open. No pairs are added, so addHeaderArgs signs only the path, header values and seed with the
 * initial body. Response defaults to false, so every reply other than a successful one with status
 * "open" reads as not open.
 */
package com.gardatra.mobilewoniu.session.onekey;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BaseResponse;
import com.gardatra.mobilewoniu.session.base.MSHttpSession;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class QueryOneProtectedStatusSession extends MSHttpSession {

    public QueryOneProtectedStatusSession(String loginId, String parentAppId) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().oneKeySandHost;
            HttpsConfig.run(); // 测试模式下虚拟证书的处理
        } else {
            host = DataCache.getInstance().oneKeyOfficialHost;
        }
        String path = "/sdk/mobile/device/apps/security/status/" + loginId + "/" + parentAppId;

        setAddress(String.format("%s" + path, host));
        // A GET with no pairs, so the body passed to addJsonParam is the unchanged initial body.
        setHttpMethod(HttpSession.HttpMethod.GET);
        setContentType(HttpSession.ContentType.JSON);
        addHeaderArgs(path, getBillingPairList());// 添加请求头header
    }

    public static class Response extends BaseResponse {

        private Boolean appStatus = false;

        public Response(String raw) {
            super(raw);
            try {
                JSONObject jsonObject = new JSONObject(raw);
                if (jsonObject.has("code") && jsonObject.getString("code").equals("success")) {
                    if (jsonObject.has("data")) {
                        // JSON null data reads as false rather than throwing in getJSONObject.
                        if (jsonObject.optString("data").equals("null")) {
                            appStatus = false;
                        } else {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data.has("status")) {
                                String status = data.getString("status");
                                // Matches "open" case-insensitively; any other status text gives
                                // false.
                                if (status.toLowerCase().equals("open")) {
                                    appStatus = true;
                                } else {
                                    appStatus = false;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Parse errors are logged and leave false unless a status was already set.
                e.printStackTrace();
            }
        }

        public Boolean getAppStatus() {
            return appStatus;
        }
    }
}
