/*
 * Builds a signed request that reads game open statuses for a token, sending tokenId and
 * tokenString unencoded. The host is chosen by DataCache.isSandbox, and getSecurity follows the
 * same flag, so host and keys stay paired.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class GameOpenStatusSession extends BillingDataInfoHttpSession {

    public GameOpenStatusSession(String tokenId, String tokenString) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().nuidunSandHost;
            HttpsConfig.run();
        } else
            host = DataCache.getInstance().nuidunOfficialHost;

        setAddress(String.format("%s/mobile/gameopenstatus.do", host));
        addBillingPair("tokenId", tokenId);
        addBillingPair("tokenString", tokenString);
        // Called once, after both pairs are in place.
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
