/*
 * Sets up process-wide state when the application starts: it hands the application context to the
 * engine and to ContextManager, publishes itself as a static singleton, and fills DataCache with
 * device identifiers. The action strings declared here are the broadcast actions that BaseActivity
 * registers for and reacts to. attachBaseContext installs multidex before onCreate runs, so
 * classes outside the primary dex can be loaded during startup.
 */
package com.gardatra.mobilewoniu;

import android.content.Context;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.cyrorel.os.MyEngine;
import com.gardatra.mobilewoniu.utils.BillingConfiguration;
import com.gardatra.mobilewoniu.utils.ContextManager;
import com.gardatra.mobilewoniu.utils.L;

public class App extends MultiDexApplication {

	public static String ACTION_RECEIVE_ONEKEY_CHECK_RESPONSE = "com.gardatra.mobilewoniu.action.onekeycheckresponse";
	public static String ACTION_INVALID_DYNAMIC_PASSPOD="com.gardatra.mobilewoniu.action.passpod.invalid";
	public static String ACTION_RELOGIN_PASSPORT="com.gardatra.mobilewoniu.action.relogin.passport";
	public static String ACTION_UPDATE_DEVNUM_START_PUSH="com.gardatra.mobilewoniu.action.update.push";
	public static String PREFERENCE_FIRST_RUN="isFirstRun";
	public static String PREFERENCE_FIRST_SHOW_TIPS="isFirstShowTips";
	public static String PREFERENCE_START_PASSWORD="startup_password";
	public static final String BUNDLE_FLAG_ADD_ACCOUNT="bundle_flag_add_account";
	public static final String BUNDLE_DYNAMIC_CODE="bundle_flag_dynamic_code";
	public static final String BUNDLE_PHONE_CHECK_CODE="bundle_flag_phone_check_code";

	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		L.i("App-------onCreate");
		MyEngine.getEngine().setContext(getApplicationContext());
		ContextManager.setContext(this);
		instance = this;
		initDeviceNum();
	}

	public static App getInstance() {
		return instance;
	}

	/**
	 * Builds a 16-character seed from ANDROID_ID. A 10-character id gets six '0' characters
	 * appended, a 20-character id keeps its first 16, and a null or empty id falls back to a fixed
	 * 16-character string. deviceNum comes separately from BillingConfiguration.getUUID.
	 * oldDeviceNum keeps the raw id, which may be null.
	 */
	private void initDeviceNum(){
		String oldDevNum=null;
		String seed=null;
		oldDevNum= Settings.Secure
				.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The seed is always 16 characters: padded with '0' or truncated
		if (!TextUtils.isEmpty(oldDevNum)) {
			if (oldDevNum.length() < 16) {
				seed = oldDevNum;
				while (seed.length() < 16) {
					seed += "0";
				}
			} else if (oldDevNum.length() > 16) {
				seed = oldDevNum.substring(0, 16);
			} else {
				seed = oldDevNum;
			}
		} else {
			seed = "123456789abcdefg";
		}
		BillingConfiguration configuration = new BillingConfiguration();
		DataCache.getInstance().deviceNum = configuration.getUUID();
		DataCache.getInstance().oldDeviceNum = oldDevNum;
		DataCache.getInstance().seed = seed;
		L.d("initDeviceIMEI","oldDevNum="+DataCache.getInstance().oldDeviceNum
		+";seed="+DataCache.getInstance().seed);

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs from attachBaseContext because that is called before onCreate, so the secondary dex
		// files are loaded before onCreate uses any of their classes.
		MultiDex.install(this);
	}
}
