package com.android.util;

import java.util.Map;

/**
 * The older screens' name for the configuration store; com.cyrorel.utils.BaseConfiguration
 * implements it, so both forms of the app read and write the same settings.
 */
public interface IConfiguration {

	Map<String, ?> getAll();

	String getString(String key, String defValue);

	void putString(String key, String value, boolean commit);

	boolean getBoolean(String key, boolean defValue);

	void putBoolean(String key, boolean value, boolean commit);

	void clear(String key);
}
