/*
 * Builds a signed POST for a one-key login check of an app and event, sending the current
 * account's aid as userId and its token as tokenCode; the four-argument form also sends a device
 * name and number. Both constructors pick the host by sandbox mode and call addHeaderArgs after
 * every pair, so the body and signature include them all.
 */
package com.gardatra.mobilewoniu.session.onekey;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.session.base.MSHttpSession;
import com.gardatra.mobilewoniu.utils.AccountManager;

@SuppressWarnings("ALL")
public class OneKeyAppCheckSession extends MSHttpSession {

    public OneKeyAppCheckSession(String appId, String eventId) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().oneKeySandHost;
            HttpsConfig.run(); // 测试模式下虚拟证书的处理
        } else {
            host = DataCache.getInstance().oneKeyOfficialHost;
        }
        String path = "/sdk/mobile/device/" + appId + "/login/" + eventId;

        setAddress(String.format("%s" + path, host));
        setHttpMethod(HttpSession.HttpMethod.POST);
        setContentType(HttpSession.ContentType.JSON);
        // Assumes a current account is set, since getAid is called on it directly.
        addBillingPair("userId", AccountManager.getInstance().getCurrentAccount().getAid());
        Account account = AccountManager.getInstance().getCurrentAccount();
        String otp = AccountManager.getInstance().getPasspodNum(account);
        addBillingPair("tokenCode", otp);
        addHeaderArgs(path, getBillingPairList());// 添加请求头header
    }

    public OneKeyAppCheckSession(String appId, String eventId, String deviceNo, String deviceName) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().oneKeySandHost;
            HttpsConfig.run(); // 测试模式下虚拟证书的处理
        } else {
            host = DataCache.getInstance().oneKeyOfficialHost;
        }
        String path = "/sdk/mobile/device/" + appId + "/login/" + eventId;

        setAddress(String.format("%s" + path, host));
        setHttpMethod(HttpSession.HttpMethod.POST);
        setContentType(HttpSession.ContentType.JSON);
        addBillingPair("userId", AccountManager.getInstance().getCurrentAccount().getAid());
        Account account = AccountManager.getInstance().getCurrentAccount();
        String otp = AccountManager.getInstance().getPasspodNum(account);
        addBillingPair("tokenCode", otp);
        // Here deviceNo comes from the caller rather than from DataCache, and both pairs are added
        // before signing so they land in the body.
        addBillingPair("deviceName", deviceName);
        addBillingPair("deviceNo", deviceNo);
        addHeaderArgs(path, getBillingPairList());// 添加请求头header
    }
}
