/*
 * Signs requests to the one-key service: a subclass sets its address and method, adds billing
 * pairs, then calls addHeaderArgs, which turns those pairs into a JSON body and attaches
 * credential headers plus an MD5 signature. The path, body and header map are fields shared
 * between addHeaderArgs and the signing methods, so getVerifyStr only gives a meaningful value
 * after addHeaderArgs has stored them. Sandbox mode switches the credential set and turns on
 * logging of the signature input.
 */
package com.gardatra.mobilewoniu.session.base;

import android.text.TextUtils;

import com.cyrorel.net.http.HttpPair;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MSHttpSession extends BillingHttpSession2 {
    /**
     * Holds the headers that feed the signature; entries persist across calls, so a second
     * addHeaderArgs overwrites them but never clears the map.
     */
    private final Map<String, String> headerMap = new HashMap<>();
    private String path;
    private String body = "";

    public void addHeaderArgs(String path, List<HttpPair> list) {
        this.path = path;

        JSONObject jsonObject = new JSONObject();
        for (HttpPair httpPair : list) {
            try {
                jsonObject.put(httpPair.getName(), httpPair.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no pairs the body keeps its previous value, the initial one on first use.
        if (jsonObject.length() > 0) {
            body = jsonObject.toString();
        }
        addJsonParam(body);
        headerMap.put("accessId", getSecurity().accessId);
        headerMap.put("accessType", getSecurity().accessType);
        headerMap.put("accessPasswd", getSecurity().accessPasswd);
        headerMap.put("second", ((int) (System.currentTimeMillis() / 1000)) + "");
        headerMap.put("signVersion", "1.0");
        // Must run after the other five headers are in the map, because the signature reads them;
        // accessVerify itself is skipped when signing.
        headerMap.put("accessVerify", getVerifyStr());
        addHeader("Content-Type", "application/json");
        for (String key : headerMap.keySet()) {
            addHeader(key, headerMap.get(key));
        }
    }

    @Override
    public String getVerifyStr() {
        verifyStr = signString(body, path, headerMap);
        // The code and UUID suffix is added after hashing, so the MD5 value does not cover it, and
        // it is added only when both are non-empty.
        if (!TextUtils.isEmpty(verityCode) && !TextUtils.isEmpty(verityUuid)) {
            verifyStr += ("[][" + verityCode + "|" + verityUuid + "][]");
        }
        return verifyStr;
    }

    // MD5 over body + path + header values sorted by key (without callback/accessVerify) + seed
    private String signString(String body, String path, Map<String, String> headerParams) {
        if (body == null) body = "";
        Map<String, String> params = new HashMap<>();
        if (headerParams != null)
            params.putAll(headerParams);
        List<String> keys = new ArrayList<>(params.keySet());
        // Sorting fixes the order; the headers from addHeaderArgs go accessId, accessPasswd,
        // accessType, second, signVersion.
        Collections.sort(keys);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(body);
        stringBuilder.append(path);
        for (String key : keys) {
            String value = params.get(key);
            if (!key.equals("callback") && !key.equals("accessVerify"))
                stringBuilder.append(value);
        }
        stringBuilder.append(getSecurity().seed);
        String result = BillingEncode.MD5(stringBuilder.toString());
        if (DataCache.getInstance().isSandbox) {
            L.d("singature String:" + stringBuilder.toString() + "\naccessVerify:" + result);
        }
        return result;
    }

    @Override
    public BillingSecurity getSecurity() {
        if (DataCache.getInstance().isSandbox) {
            return BillingSecurity.securitySandboxMS;
        }
        return BillingSecurity.security;
    }

}
