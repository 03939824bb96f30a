/*
 * Turns the collected billing pairs into two request parameters. dataInfo is a flat JSON object of
 * those pairs. securityInfo is a JSON object of the credentials plus an MD5 over them and
 * dataInfo. buildSecurityInfo also stores that MD5 in verifyStr, which the base class later uses
 * for udd and uddv, so buildParamPair must run before the request parameters are read.
 */
package com.cyrorel.verity.session.base;

import com.cyrorel.verity.utils.BillingEncode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingDataInfoHttpSession extends BillingHttpSession {

    public BillingDataInfoHttpSession(String accessId, String accessType, String accessPwd, String accessKey, String gameId) {
        super(accessId, accessType, accessPwd, accessKey, gameId);
    }

    @Override
    public void buildParamPair() {
        Map<String, String> dataParamsMap = getBillingParams();
        String dataInfoVal = buildDataInfo(dataParamsMap);
        addParam("dataInfo", dataInfoVal);

        String securityInfoVal = buildSecurityInfo(dataInfoVal);
        addParam("securityInfo", securityInfoVal);
    }

    /**
     * 构造dataInfo
     */
    protected String buildDataInfo(Map<String, String> map) {
        List<String> list = new ArrayList<>();

        // Pairs follow HashMap iteration order, so keys in dataInfo need not appear in the order
        // they were added.
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            list.add(key);
            list.add(map.get(key));
        }

        return buildJson(list);
    }

    /**
     * 构造securityInfo。
     */
    protected String buildSecurityInfo(String dataInfoVal) {
        // The MD5 input is a plain concatenation in this order. For example, id "a", password "p",
        // type "t", dataInfo "{}" and key "k" give "apt{}jsonk".
        String verifyStr = accessId + accessPwd + accessType + dataInfoVal + JSON + accessKey;

        List<String> list = new ArrayList<>();
        list.add("accessId");
        list.add(accessId);
        list.add("accessPasswd");
        list.add(accessPwd);
        list.add("accessType");
        list.add(accessType);
        list.add("returnType");
        list.add("json");
        list.add("verifyStr");

        // Stored in the field as well as sent, so getRequestParams can later derive udd and uddv
        // from it.
        this.verifyStr = BillingEncode.MD5(verifyStr);
        list.add(this.verifyStr);

        return buildJson(list);
    }

    /**
     * 手动构造json内容
     *
     * @param list 成对的键值
     * @return json
     */
    protected String buildJson(List<String> list) {
        // Returns "" for a null or empty list, so an empty pair map makes dataInfo "" rather than
        // "{}".
        if (list == null || list.size() == 0) return "";

        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Steps by two, reading a key and then its value, so the list must hold an even number of
        // entries or list.get(i + 1) throws.
        for (int i = 0; i < list.size(); i += 2) {
            String key = list.get(i);
            String value = list.get(i + 1);
            if (i != 0) {
                builder.append(",");
            }
            builder.append("\"");
            builder.append(key);
            builder.append("\":\"");
            // Values are written verbatim between quotes. For example, ["uuid","u1"] becomes
            // {"uuid":"u1"}, and a second pair is preceded by a comma.
            builder.append(value);
            builder.append("\"");
        }
        builder.append("}");

        return builder.toString();
    }

}
