/*
 * Forwards info, debug and error logs to LogUtil, using the tag "mobilewoniu" whenever the caller
 * gives none.
 */
package com.gardatra.mobilewoniu.utils;

import com.cyrorel.utils.LogUtil;

/**
 * 日志输出，交给 com.cyrorel.utils.LogUtil。
 */
public class L {
    private static final String TAG = "mobilewoniu";

    public static void i(String msg) {
        LogUtil.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void d(String msg) {
        LogUtil.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void e(String msg) {
        LogUtil.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }
}
