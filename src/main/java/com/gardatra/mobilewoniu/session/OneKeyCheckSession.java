/*
 * Builds a request to the SSO host's oneKeyLogin endpoint from a pushed login-check response,
 * copying its eventId and deviceNum.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.json.JsonOneKeyLoginResponse;
import com.gardatra.mobilewoniu.utils.AccountManager;

/**
 * 一键登录
 *
 */
public class OneKeyCheckSession extends HttpSession {

    public OneKeyCheckSession(JsonOneKeyLoginResponse oneKeyLoginResponse) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().ssoSandHost;
            HttpsConfig.run();
        } else
            host = DataCache.getInstance().ssoOfficialHost;

        setAddress(String.format("%s/oneKeyLogin", host));
        addParam("eventId", oneKeyLoginResponse.getEventId());
        addParam("deviceNum", oneKeyLoginResponse.getDeviceNum());
        // The dynamic password comes from the local account whose aid matches the response;
        // PushService forwards only responses whose aid exists locally.
        addParam("dynamicPassword", AccountManager.getInstance().getPasspodNum(AccountManager.getInstance().getAccountByAid(oneKeyLoginResponse.getAid())));
    }
}
