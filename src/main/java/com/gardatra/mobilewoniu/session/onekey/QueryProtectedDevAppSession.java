/*
 * Fetches the device's protected apps with a signed GET and arranges them in two levels. Response
 * splits the data array into top-level items and child items, then groups children under their
 * parent in a map keyed by the parent appId as a string. The constructor adds no pairs, so only
 * path, header values and seed are signed.
 */
package com.gardatra.mobilewoniu.session.onekey;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.entity.ProtectedItem;
import com.gardatra.mobilewoniu.session.base.BaseResponse;
import com.gardatra.mobilewoniu.session.base.MSHttpSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class QueryProtectedDevAppSession extends MSHttpSession {

    public QueryProtectedDevAppSession() {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().oneKeySandHost;
            HttpsConfig.run(); // 测试模式下虚拟证书的处理
        } else {
            host = DataCache.getInstance().oneKeyOfficialHost;
        }
        String path = "/sdk/mobile/device/apps";

        setAddress(String.format("%s" + path, host));
        setHttpMethod(HttpSession.HttpMethod.GET);
        setContentType(HttpSession.ContentType.JSON);
        addHeaderArgs(path, getBillingPairList());// 添加请求头header
    }

    public static class Response extends BaseResponse {

        private List<ProtectedItem> firstList;
        private List<ProtectedItem> secondList;
        private Map<String, List<ProtectedItem>> map;

        public Response(String raw) {
            super(raw);
            try {
                JSONObject jsonObject = new JSONObject(raw);
                if (jsonObject.has("code") && jsonObject.getString("code").equals("success")) {
                    if (jsonObject.has("data")) {
                        // data must be an array; an object or null here throws JSONException
                        // before the lists exist, so both getters return null.
                        JSONArray array = jsonObject.getJSONArray("data");
                        firstList = new ArrayList<>();
                        secondList = new ArrayList<>();
                        map = new HashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            ProtectedItem protectedItem = new ProtectedItem();
                            JSONObject object = array.getJSONObject(i);
                            if (object.has("appId")) {
                                protectedItem.setAppId(object.getInt("appId"));
                            }
                            if (object.has("appName")) {
                                protectedItem.setAppName(object.getString("appName"));
                            }
                            if (object.has("appShortName")) {
                                protectedItem.setAppShortName(object.getString("appShortName"));
                            }
                            if (object.has("appIcon")) {
                                protectedItem.setAppIconUrl(object.getString("appIcon"));
                            }
                            if (object.has("status")) {
                                protectedItem.setStatus(object.getInt("status"));
                            }
                            if (object.has("updateTime")) {
                                protectedItem.setUpdateTime(object.getString("updateTime"));
                            }
                            if (object.has("parentAppId")) {
                                // An item is a child only when parentAppId is non-null and differs
                                // from its own appId; other items become top-level with -100 as
                                // parent id. If parentAppId is set but appId is missing, getInt
                                // throws and parsing stops with the lists partly filled.
                                if (!object.isNull("parentAppId") && object.getInt("parentAppId") != object.getInt("appId")) {
                                    protectedItem.setParentAppId(object.getInt("parentAppId"));
                                    secondList.add(protectedItem);
                                } else {
                                    protectedItem.setParentAppId(-100);
                                    firstList.add(protectedItem);
                                }
                            } else {
                                protectedItem.setParentAppId(-100);
                                firstList.add(protectedItem);
                            }
                        }
                        // With no children the constructor returns early, and map stays the empty
                        // map created above, so getSecondMap gives an empty map, not null.
                        if (secondList.size() < 1) {
                            return;
                        }
                        // Items {appId 1}, {appId 2, parentAppId 1}, {appId 3, parentAppId 3} give
                        // top-level [1, 3], children [2], and map {"1": [2], "3": []}.
                        map = new HashMap<>();
                        for (ProtectedItem protectedItem : firstList) {
                            List<ProtectedItem> children = new ArrayList<>();
                            for (ProtectedItem child : secondList) {
                                if (protectedItem.getAppId() == child.getParentAppId()) {
                                    children.add(child);
                                }
                            }
                            // Every top-level item gets an entry, even with no children; a child
                            // whose parent id matches no top-level item appears in no entry.
                            map.put(protectedItem.getAppId() + "", children);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Null when the reply was not successful or had no data; otherwise the top-level items in
         * reply order.
         */
        public List<ProtectedItem> getProtectedList() {
            return firstList;
        }

        public Map<String, List<ProtectedItem>> getSecondMap() {
            return map;
        }
    }
}
