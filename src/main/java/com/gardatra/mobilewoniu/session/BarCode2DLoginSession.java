/*
 * Builds a POST to the SSO host's barCode2DLogin endpoint with a scanned sid, a tgt and a
 * transformed copy of the account's password. The host comes from DataCache.isSandbox, and
 * HttpsConfig.run is called only on the sandbox path.
 */
package com.gardatra.mobilewoniu.session;

import android.util.Base64;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.HttpsConfig;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.utils.AES128Util;
import com.gardatra.mobilewoniu.utils.L;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class BarCode2DLoginSession extends HttpSession {

    public BarCode2DLoginSession(String sid, String tgt, Account account) {
        String host;
        if (DataCache.getInstance().isSandbox) {
            host = DataCache.getInstance().ssoSandHost;
            HttpsConfig.run();
        } else {
            host = DataCache.getInstance().ssoOfficialHost;
        }
        // Any failure in encryption or encoding is printed and swallowed; if it happens before
        // setAddress, the session is left with no address and no parameters.
        try {
            //用aid做密钥,对密码进行aes加密,然后bese64转码
            byte[] pwdByte = AES128Util.encrypt(account.getPwd().getBytes(), account.getAid().getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT wraps lines and ends with a newline; the URLEncoder step below
            // escapes these together with '+', '/' and '='.
            String password = Base64.encodeToString(pwdByte, Base64.DEFAULT);
            L.i("sid=" + sid);
            setAddress(String.format("%s/barCode2DLogin", host));
            setHttpMethod(HttpMethod.POST);

            addParam("sid", sid);
            addParam("tgt", tgt);
            addParam("pwd", URLEncoder.encode(password, "UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
