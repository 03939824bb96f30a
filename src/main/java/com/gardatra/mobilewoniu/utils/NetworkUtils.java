/*
 * Reports whether an active network is connected, delegating entirely to HttpUtil.
 */
package com.gardatra.mobilewoniu.utils;

/**
 * Same work as HttpUtil.isNetAvailable, under the name BelieveableDeviceActivity uses.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return HttpUtil.isNetAvailable();
    }
}
