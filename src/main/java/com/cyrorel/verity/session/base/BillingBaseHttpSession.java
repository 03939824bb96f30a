/*
 * Base HTTP session holding the access credentials and game id shared by the billing sessions.
 * Once a subclass stores verifyStr, request parameters gain udd and uddv values derived from
 * gameId, verifyStr and accessKey.
 */
package com.cyrorel.verity.session.base;

import android.text.TextUtils;

import com.cyrorel.net.http.HttpPair;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.HttpsConfig;
import com.cyrorel.verity.utils.UDDUtils;

import java.util.List;

public class BillingBaseHttpSession extends HttpSession {
    private static final String TAG = "@CyroRel.Http";

    /**
     * Flag that keeps udd and uddv from being appended again on repeated getRequestParams calls.
     */
    private boolean isAddUdd = false;

    protected String gameId;

    protected String accessId;

    protected String accessType;

    protected String accessPwd;

    protected String accessKey;

    /**
     * MD5 string set by BillingDataInfoHttpSession.buildSecurityInfo; it stays null until then.
     */
    protected String verifyStr;

    public BillingBaseHttpSession(String accessId, String accessType, String accessPwd, String accessKey, String gameId) {
        this.accessId = accessId;
        this.accessType = accessType;
        this.accessPwd = accessPwd;
        this.accessKey = accessKey;
        this.gameId = gameId;
        // Runs on every construction, before any request can be made.
        HttpsConfig.run();
    }

    @Override
    public List<HttpPair> getRequestParams() {
        // udd and uddv are added once, on the first call after buildSecurityInfo has set
        // verifyStr. Sessions without a verifyStr never get them.
        if (!isAddUdd && !TextUtils.isEmpty(verifyStr)) {
            isAddUdd = true;
            // uddv is derived from uddVal, so udd has to be computed first.
            String uddVal = UDDUtils.getUDD(gameId, verifyStr);
            String uddvVal = UDDUtils.getUDDV(uddVal, verifyStr, accessKey);

            addParam("udd", uddVal);
            addParam("uddv", uddvVal);
        }

        return super.getRequestParams();
    }


}
