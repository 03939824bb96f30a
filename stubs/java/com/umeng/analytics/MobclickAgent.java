/*
 * Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent), which no registry
 * serves: a plain no-op with the calls the app makes. Nothing is collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onError(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
