/*
 * A lazily created singleton with no other state; each hook writes one debug line through LogUtil
 * under a single tag, naming the class or the info text, so the calls may come in any order and
 * any number of times.
 */
package com.cyrorel.verity.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.cyrorel.utils.LogUtil;

/**
 * UI event collection: logs the activities and fragments as they come and go, and the custom info
 * (open dialogs and the like) attached to them. It keeps and sends nothing.
 */
public class EventCollectionManager {
    private static final String TAG = "EventCollection";
    private static EventCollectionManager instance;

    public static synchronized EventCollectionManager getInstance() {
        if (instance == null)
            instance = new EventCollectionManager();
        return instance;
    }

    private EventCollectionManager() {
    }

    public void createActivity(Activity activity) {
        // activity must not be null here, since its class name is read.
        LogUtil.d(TAG, "create " + activity.getClass().getName());
    }

    public void destroyActivity(Activity activity) {
        LogUtil.d(TAG, "destroy " + activity.getClass().getName());
    }

    public void attachFragment(Fragment fragment) {
        LogUtil.d(TAG, "attach " + fragment.getClass().getName());
    }

    public void detachFragment(Fragment fragment) {
        LogUtil.d(TAG, "detach " + fragment.getClass().getName());
    }

    /**
     * activity may be null (a dialog without owner).
     */
    public void addCustomInfoMap(Activity activity, Object key, String info) {
        // Only the text is logged; a null info prints as null.
        LogUtil.d(TAG, "info " + info);
    }

    public void removeCustomInfoMap(Activity activity, Object key) {
    }
}
