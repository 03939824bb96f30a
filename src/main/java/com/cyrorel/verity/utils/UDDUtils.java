/*
 * Both values are 32-hex-digit MD5 strings; uddv chains on udd, so udd must be computed first and
 * passed in unchanged.
 */
package com.cyrorel.verity.utils;

/**
 * The udd and uddv parameters of the captcha requests: udd ties the request to the game and its
 * signature, uddv lets the server check udd with the access key.
 * udd = MD5(gameId + verifyStr), uddv = MD5(udd + verifyStr + accessKey).
 */
public class UDDUtils {

    public static String getUDD(String gameId, String verifyStr) {
        // A null argument is concatenated as the text null rather than rejected.
        return BillingEncode.MD5(gameId + verifyStr);
    }

    public static String getUDDV(String udd, String verifyStr, String accessKey) {
        return BillingEncode.MD5(udd + verifyStr + accessKey);
    }
}
