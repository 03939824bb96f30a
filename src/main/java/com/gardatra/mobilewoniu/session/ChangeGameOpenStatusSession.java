/*
 * Builds a signed request that changes a game's open status for a token, sending tokenId,
 * tokenString, gameId, openStatus and validateCode to the host chosen by DataCache.isSandbox.
 * Unlike the account-based sessions, none of these values goes through BillingEncode.enCode, so
 * callers must pass them in their final form.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class ChangeGameOpenStatusSession extends BillingDataInfoHttpSession {

    public ChangeGameOpenStatusSession(String tokenId, String tokenString, String gameId,
                                       String openStatus, String validateCode) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().nuidunSandHost;
            HttpsConfig.run();
        } else
            host = DataCache.getInstance().nuidunOfficialHost;

        setAddress(String.format("%s/mobile/changegameopenstatusnew.do", host));
        addBillingPair("tokenId", tokenId);
        addBillingPair("tokenString", tokenString);
        addBillingPair("gameId", gameId);
        addBillingPair("openStatus", openStatus);
        addBillingPair("validateCode", validateCode);
        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        // Sandbox security goes with the sandbox host, because both follow the same isSandbox
        // flag.
        if (DataCache.getInstance().isSandbox)
            return BillingSecurity.securitySandbox;
        else
            return BillingSecurity.security;
    }

}
