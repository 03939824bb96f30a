/*
 * A read-only view of the settings: each getter returns defValue when the key is absent.
 */
package com.android.util;

/**
 * The older screens' name for the configuration store; com.cyrorel.utils.BaseConfiguration
 * implements it, so both forms of the app read and write the same settings.
 */
public interface IConfiguration {

	String getString(String key, String defValue);

	boolean getBoolean(String key, boolean defValue);
}
