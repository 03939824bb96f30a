/*
 * Wraps single runtime permission requests for one activity. startRequest answers at once when the
 * permission is held. Otherwise it stores the callback under the request code until the activity
 * passes the system's result to onResponse.
 */
package com.gardatra.mobilewoniu.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * 运行时权限申请：已有权限时直接回调，否则向系统申请，结果由 onResponse 交回。
 */
public class PermissionRequest {

    public interface Callback {
        void onCallback(boolean granted);
    }

    private final Activity activity;
    /**
     * Keyed by request code. A second request with the same code replaces the earlier pending
     * callback.
     */
    private final SparseArray<Callback> callbacks = new SparseArray<>();

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public void startRequest(String permission, int requestCode, Callback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            // When the permission is already granted, the callback runs synchronously before
            // startRequest returns, and no system prompt appears.
            callback.onCallback(true);
            return;
        }
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * The activity must forward its permission result here. Unknown codes are ignored.
     */
    public void onResponse(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null)
            return;
        // Removed before the call, so each callback fires at most once.
        callbacks.remove(requestCode);
        // Only the first result is read. An empty result array counts as denied.
        callback.onCallback(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
}
