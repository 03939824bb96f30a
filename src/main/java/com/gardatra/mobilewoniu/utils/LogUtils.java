/*
 * Debug logging under L's default tag.
 */
package com.gardatra.mobilewoniu.utils;

/**
 * 调试日志，交给 L。
 */
public class LogUtils {

    public static void debug(String msg) {
        L.d(msg);
    }
}
