/*
 * Builds a signed request to the SSO host's loginer message endpoint that answers a pushed game
 * login check. It sends the dynamic password of the matching local account as tokenStr, together
 * with the response's uuid. Unlike most signed sessions here, it targets the SSO host rather than
 * the nuidun host, while getSecurity still follows isSandbox.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.json.JsonOneKeyLoginResponse;
import com.gardatra.mobilewoniu.session.base.BillingDataInfoHttpSession;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;
import com.gardatra.mobilewoniu.utils.AccountManager;

public class OneKeyGameCheckSession extends BillingDataInfoHttpSession {

    public OneKeyGameCheckSession(JsonOneKeyLoginResponse oneKeyLoginResponse) {

        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().ssoSandHost;
            HttpsConfig.run();
        } else
            host = DataCache.getInstance().ssoOfficialHost;

        setAddress(String.format("%s/login/send/loginer/msg.do", host));
        // The account is looked up by the aid carried in the response, so it must still be stored
        // locally when this session is built.
        addBillingPair("tokenStr", AccountManager.getInstance().getPasspodNum(AccountManager.getInstance().getAccountByAid(oneKeyLoginResponse.getAid())));
        addBillingPair("uuid", oneKeyLoginResponse.getUuid());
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
