/*
 * Stand-in for the UMeng SDK's log switch (com.umeng.common.Log.LOG): a plain flag that nothing
 * reads, since the analytics SDK is replaced by a no-op (see com.umeng.analytics.MobclickAgent).
 */
package com.umeng.common;

public class Log {

    public static boolean LOG = false;
}
