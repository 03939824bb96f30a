package com.cyrorel.verity.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.cyrorel.utils.LogUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * UI event collection: keeps the live activities with the custom info (open dialogs and the like)
 * attached to each, and logs every event. It sends nothing anywhere.
 */
public class EventCollectionManager {
    private static final String TAG = "EventCollection";
    private static EventCollectionManager instance;

    private final Map<Activity, Map<Object, String>> activities = new LinkedHashMap<>();

    public static synchronized EventCollectionManager getInstance() {
        if (instance == null)
            instance = new EventCollectionManager();
        return instance;
    }

    private EventCollectionManager() {
    }

    public synchronized void createActivity(Activity activity) {
        activities.put(activity, new HashMap<Object, String>());
        LogUtil.d(TAG, "create " + activity.getClass().getName());
    }

    public synchronized void destroyActivity(Activity activity) {
        activities.remove(activity);
        LogUtil.d(TAG, "destroy " + activity.getClass().getName());
    }

    public void attachFragment(Fragment fragment) {
        LogUtil.d(TAG, "attach " + fragment.getClass().getName());
    }

    public void detachFragment(Fragment fragment) {
        LogUtil.d(TAG, "detach " + fragment.getClass().getName());
    }

    /**
     * activity may be null (a dialog without owner): the info is then only logged.
     */
    public synchronized void addCustomInfoMap(Activity activity, Object key, String info) {
        Map<Object, String> infos = activities.get(activity);
        if (infos != null)
            infos.put(key, info);
        LogUtil.d(TAG, "info " + info);
    }

    public synchronized void removeCustomInfoMap(Activity activity, Object key) {
        Map<Object, String> infos = activities.get(activity);
        if (infos != null)
            infos.remove(key);
    }
}
