/*
 * Builds an unsigned POST to the SSO host's v1/tickets endpoint with a username and a tokenString.
 * It extends HttpSession directly, so no BillingSecurity is involved, and only the choice of host
 * depends on DataCache.isSandbox.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;

public class GetTGTSession extends HttpSession {

    public GetTGTSession(String username, String tokenString) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().ssoSandHost;
            HttpsConfig.run();
        } else
            host = DataCache.getInstance().ssoOfficialHost;

        setAddress(String.format("%s/v1/tickets", host));
        setHttpMethod(HttpMethod.POST);
        addParam("username", username);
        addParam("tokenString", tokenString);
    }
}
