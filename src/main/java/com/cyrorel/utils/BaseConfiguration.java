/*
 * Wraps one private preferences file named by NAME; every put goes through save, which picks
 * commit or apply. Getters return defValue when a key is missing.
 */
package com.cyrorel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.util.IConfiguration;

import java.util.Map;

/**
 * 配置存储（SharedPreferences）。带 commit 参数的 put 为 true 时同步写入，否则异步写入。
 */
public class BaseConfiguration implements IConfiguration {
    private static final String NAME = "configuration";

    private final SharedPreferences preferences;

    public BaseConfiguration(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // The two-argument puts use apply, which returns before the write reaches disk.
        putString(key, value, false);
    }

    public void putString(String key, String value, boolean commit) {
        // Each put opens its own editor, so two puts are two separate writes.
        save(preferences.edit().putString(key, value), commit);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(key, value, false);
    }

    public void putBoolean(String key, boolean value, boolean commit) {
        save(preferences.edit().putBoolean(key, value), commit);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * int has only the three-argument put, so callers choose commit or apply explicitly.
     */
    public void putInt(String key, int value, boolean commit) {
        save(preferences.edit().putInt(key, value), commit);
    }

    public void clear(String key) {
        // Removal always commits, so the key is gone from disk when clear returns.
        save(preferences.edit().remove(key), true);
    }

    private void save(SharedPreferences.Editor editor, boolean commit) {
        if (commit)
            editor.commit();
        else
            editor.apply();
    }
}
