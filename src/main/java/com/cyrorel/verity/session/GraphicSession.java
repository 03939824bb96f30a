/*
 * Builds a signed GET request to hostVal plus "/cloud/captcha/v2/get", with token and width in the
 * query string. Each header is added to the request and also copied into a local map. That map,
 * the query parameters and accessKey go to SignatureUtils, which produces the accessVerify header.
 * No billing pairs are added and buildParamPair is never called, so no dataInfo or securityInfo is
 * sent.
 */
package com.cyrorel.verity.session;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.verity.session.base.BillingDataInfoHttpSession;
import com.cyrorel.verity.session.base.HttpResponseHandlerObject;
import com.cyrorel.verity.utils.SignatureUtils;

import java.util.HashMap;
import java.util.Map;

public class GraphicSession extends BillingDataInfoHttpSession {

    public GraphicSession(
            String hostVal,
            String captchaToken,
            String width,
            String accessId,
            String accessType,
            String accessPasswd,
            String accessKey,
            String gameId) {
        super(accessId, accessType, accessPasswd, accessKey, gameId);

        setHttpMethod(HttpSession.HttpMethod.GET);

        // The signed path passed below leaves out the query string; token and width reach the
        // signature separately as params instead.
        String path = String.format("/cloud/captcha/v2/get" + "?token=%s&width=%s", captchaToken, width);
        String address = hostVal + path;

        // Unix time in whole seconds, sent as the second header and included in the signature.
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
        Map<String, String> params = new HashMap<>();
        params.put("token", captchaToken);
        params.put("width", width);
        // accessVerify is added last, so every other header is already in the map being signed.
        addHeader("accessVerify", SignatureUtils.signature("/cloud/captcha/v2/get", "GET", null, headers, params, accessKey));

        setAddress(address);
        setResponseHandler(new HttpResponseHandlerObject());
    }

}
