/*
 * Builds the whole request in the constructor: the five access values go to the base class, then
 * the two answer fields are added and packed, and only then is the address set.
 */
package com.cyrorel.verity.session;

import com.cyrorel.net.http.HttpSession;
import com.cyrorel.verity.session.base.BillingDataInfoHttpSession;

/**
 * Sends a GET request to hostVal/ws/checkkaptcha with the captcha uuid and the answer: the typed
 * image code, or the graphic puzzle's "row0,row1,...,token".
 */
public class VerityCheckSession extends BillingDataInfoHttpSession {

    public VerityCheckSession(
            String hostVal,
            String uuid,
            String code,
            String accessId,
            String accessType,
            String accessPasswd,
            String accessKey,
            String gameId) {

        super(accessId, accessType, accessPasswd, accessKey, gameId);

        setHttpMethod(HttpSession.HttpMethod.GET);
        // Example: a host value X gives X/ws/checkkaptcha, so a trailing slash in hostVal would
        // give a double slash.
        String address = String.format("%s/ws/checkkaptcha", hostVal);
        // Added before buildParamPair, which packs the billing pairs into dataInfo and signs them.
        addBillingPair("uuid", uuid);
        addBillingPair("code", code);
        buildParamPair();

        setAddress(address);
    }

}
