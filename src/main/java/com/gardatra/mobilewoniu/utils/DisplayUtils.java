/*
 * Thin forwarders: getString reads an app string resource, and formatAccount masks the middle of
 * an account name, both through Utils.
 */
package com.gardatra.mobilewoniu.utils;

/**
 * Same work as Utils.getString / Utils.hideName, under the names BelieveableDeviceActivity uses.
 */
public class DisplayUtils {

    public static String getString(int resId) {
        return Utils.getString(resId);
    }

    public static String formatAccount(String account) {
        return Utils.hideName(account);
    }
}
