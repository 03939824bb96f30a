/*
 * Builds a signed GET request to hostVal plus "/cloud/captcha/v2/token". As in GraphicSession, the
 * access headers, the current time in seconds and signVersion go both to the request and into a
 * map. That map is then signed with accessKey into accessVerify. There are no query parameters
 * here, so null is passed in their place, and this constructor sets no response handler.
 */
package com.cyrorel.verity.session;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.verity.session.base.BillingDataInfoHttpSession;
import com.cyrorel.verity.utils.SignatureUtils;

import java.util.HashMap;
import java.util.Map;

public class GraphicVerifySession extends BillingDataInfoHttpSession {

    public GraphicVerifySession(
            String hostVal,
            String accessId,
            String accessType,
            String accessPasswd,
            String accessKey,
            String gameId) {

        super(accessId, accessType, accessPasswd, accessKey, gameId);

        setHttpMethod(HttpSession.HttpMethod.GET);

        String path = "/cloud/captcha/v2/token";
        String address = hostVal + path;

        String second = (System.currentTimeMillis() / 1000) + "";

        Map<String, String> headers = new HashMap<>();
        addHeader("accessId", accessId);
        headers.put("accessId", accessId);
        addHeader("accessType", accessType);
        headers.put("accessType", accessType);
        addHeader("accessPasswd", accessPasswd);
        headers.put("accessPasswd", accessPasswd);
        addHeader("second", second);
        headers.put("second", second);
        addHeader("signVersion", "1.0");
        headers.put("signVersion", "1.0");
        // The signature covers exactly the five headers added above. Changing any of their values
        // after this line would leave accessVerify out of step with them.
        addHeader("accessVerify", SignatureUtils.signature("/cloud/captcha/v2/token", "GET", null, headers, null, accessKey));

        setAddress(address);
    }
}
