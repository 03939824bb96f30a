/*
 * Abstract session that collects custom key/value pairs in a map. Subclasses turn those pairs into
 * request parameters in buildParamPair.
 */
package com.cyrorel.verity.session.base;

import java.util.HashMap;
import java.util.Map;

public abstract class BillingHttpSession extends BillingBaseHttpSession {
    public static final String JSON = "json";

    private Map<String, String> paramsMap = new HashMap<>();

    public BillingHttpSession(String accessId, String accessType, String accessPwd, String accessKey, String gameId) {
        super(accessId, accessType, accessPwd, accessKey, gameId);
    }

    public abstract void buildParamPair();

    /**
     * 添加参数的时候先放入map中
     */
    public void addBillingPair(String key, String value) {
        // A pair with a null key or value is dropped without notice, and a repeated key replaces
        // the earlier value.
        if (key != null && value != null) {
            paramsMap.put(key, value);
        }
    }

    /**
     * 获取添加的自定参数
     */
    public Map<String, String> getBillingParams() {
        // Returns the map itself, so a caller's changes affect any later buildParamPair call.
        return paramsMap;
    }
}
