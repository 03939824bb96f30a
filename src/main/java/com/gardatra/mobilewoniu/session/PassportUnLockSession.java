/*
 * Builds a signed request that unlocks a passport, sending the account and a dynamic password to
 * passport/unlock.do without encoding. The host is picked by DataCache.isSandbox. The fields are
 * the same as for locking; only the path differs, and buildParamPair follows both pairs.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class PassportUnLockSession extends BillingDataInfoHttpSession {
    public PassportUnLockSession(String account,
                                  String dynamicPassword ) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().nuidunSandHost;
            HttpsConfig.run();
        } else
            host = DataCache.getInstance().nuidunOfficialHost;

        setAddress(String.format("%s/passport/unlock.do", host));
        addBillingPair("account", account);
        addBillingPair("dynamicPassword", dynamicPassword);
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
