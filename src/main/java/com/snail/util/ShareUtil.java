/*
 * Reads and writes strings and booleans in the private preferences file snail_aas of the host
 * application, fetching the preferences anew on each call. Every write uses commit, so it is
 * stored when the call returns and blocks the calling thread until then.
 */
package com.snail.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.snail.SnailApp;

/**
 * 登录组件的本地存储。
 */
public class ShareUtil {

	private static final String NAME = "snail_aas";

	private static SharedPreferences getPreferences() {
		return SnailApp.getContext().getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
	}

	public static void save(String key, String value) {
		// A failed commit is not reported to the caller.
		getPreferences().edit().putString(key, value).commit();
	}

	public static void save(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static String read(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static boolean read(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void clear(String key) {
		getPreferences().edit().remove(key).commit();
	}

	public static void clearAll() {
		getPreferences().edit().clear().commit();
	}
}
