/*
 * Builds a GET request to hostVal plus "/ws/apikaptcha". The uuid is carried inside the dataInfo
 * and securityInfo parameters, and the response is decoded as JSON text or as a bitmap.
 */
package com.cyrorel.verity.session;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.verity.session.base.BillingDataInfoHttpSession;
import com.cyrorel.verity.session.base.HttpResponseHandlerObject;

public class ApiKaptchSession extends BillingDataInfoHttpSession {

    public ApiKaptchSession(
            String hostVal,
            String uuid,
            String accessId,
            String accessType,
            String accessPasswd,
            String accessKey,
            String gameId) {

        super(accessId, accessType, accessPasswd, accessKey, gameId);

        setHttpMethod(HttpSession.HttpMethod.GET);
        String address = String.format("%s/ws/apikaptcha", hostVal);
        addBillingPair("uuid", uuid);
        // addBillingPair must come before buildParamPair, because dataInfo is built from the pairs
        // collected at that moment.
        buildParamPair();

        setAddress(address);
        setResponseHandler(new HttpResponseHandlerObject());
    }

}
