/*
 * Builds a signed request that applies for a token with a passport and a password. The host comes
 * from DataCache.isSandbox, and getSecurity reads the same flag. All pairs are added before
 * buildParamPair is called.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingEncode;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class ApplyTokenSession extends BillingDataInfoHttpSession {

    public ApplyTokenSession(String passport, String password) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().nuidunSandHost;
            HttpsConfig.run();
        } else
            host = DataCache.getInstance().nuidunOfficialHost;

        setAddress(String.format("%s/mobile/applytoken.do", host));
        addBillingPair("snailPassport", BillingEncode.enCode(passport, "UTF-8"));
        // The passport is encoded with BillingEncode.enCode as UTF-8, but the password is sent
        // only as its MD5 digest.
        addBillingPair("password", BillingEncode.MD5(password));

        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        // The flag is read again at call time, so host and security match only while isSandbox is
        // unchanged after construction.
        if (DataCache.getInstance().isSandbox)
            return BillingSecurity.securitySandbox;
        else
            return BillingSecurity.security;
    }


}
