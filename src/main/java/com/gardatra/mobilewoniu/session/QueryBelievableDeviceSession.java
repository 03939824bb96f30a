/*
 * Builds a signed request that lists the devices saved for an account, with the account encoded
 * with BillingEncode.enCode as UTF-8. The host and getSecurity both follow DataCache.isSandbox.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingEncode;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class QueryBelievableDeviceSession extends BillingDataInfoHttpSession {

    public QueryBelievableDeviceSession(String account) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().nuidunSandHost;
            HttpsConfig.run();
        } else
            host = DataCache.getInstance().nuidunOfficialHost;

        setAddress(String.format("%s/fbi/passport/querySecurityDevice.do", host));
        addBillingPair("account", BillingEncode.enCode(account, "UTF-8"));
        // status is always sent as the fixed string "1"; the constructor gives no way to ask for
        // any other status.
        addBillingPair("status", "1");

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
