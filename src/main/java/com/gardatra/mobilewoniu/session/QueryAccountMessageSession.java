/*
 * Builds a signed request to the passport status search endpoint for one account, which is added
 * as given without BillingEncode.enCode. The host and the security both follow
 * DataCache.isSandbox.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class QueryAccountMessageSession extends BillingDataInfoHttpSession {
    public QueryAccountMessageSession(String account) {
        String host;

        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().nuidunSandHost;
            HttpsConfig.run();
        } else
            host = DataCache.getInstance().nuidunOfficialHost;

        setAddress(String.format("%s/passport/status/search.do", host));
        addBillingPair("account", account);

        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        if (DataCache.getInstance().isSandbox)
            return BillingSecurity.securitySandbox;
        else
            return BillingSecurity.security;
    }

}
