/*
 * Builds a signed request that queries a passport's state, sending only the passport encoded with
 * BillingEncode.enCode as UTF-8. The host and the BillingSecurity returned by getSecurity both
 * follow DataCache.isSandbox, so a request built in sandbox mode pairs the sandbox host with
 * sandbox security.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingEncode;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class PassportStateSession extends BillingDataInfoHttpSession {
    public PassportStateSession(String  snailPassport) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().nuidunSandHost;
            HttpsConfig.run();
        } else
            host = DataCache.getInstance().nuidunOfficialHost;

        setAddress(String.format("%s/mobile/passport/state.do", host));
        addBillingPair("snailPassport", BillingEncode.enCode(snailPassport, "UTF-8"));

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
