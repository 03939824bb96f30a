/*
 * Finishes the given activity after five minutes without a call to onActivity, using a single
 * delayed task on the main thread. Each onActivity reposts the task, pausing or shutting down
 * cancels it, and resuming starts the full delay again.
 */
package com.snail.oa.zxing.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面一段时间无操作后关闭，以免相机一直开着耗电
 */
public class InactivityTimer {

    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
    }

    /**
     * 有操作时重新计时
     */
    public void onActivity() {
        // Removing first keeps only one pending task, so the delay always counts from the latest
        // call.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void onResume() {
        onActivity();
    }

    public void onPause() {
        handler.removeCallbacks(finishTask);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
