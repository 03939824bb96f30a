/*
 * Gathers device and app identifiers through the host application's Context. Each getter catches
 * any exception, such as a missing permission, and maps it and a null from the system to an empty
 * string, so callers never get null from them. getUUID builds on getIMEICode, and getResId looks
 * names up in the app's own package.
 */
package com.snail.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.snail.SnailApp;

/**
 * 设备与应用信息。取不到的值返回空串。
 */
public class SnailUtil {

	private static TelephonyManager getTelephony() {
		return (TelephonyManager) SnailApp.getContext().getSystemService(
				Context.TELEPHONY_SERVICE);
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	public static String getAppPackage() {
		return SnailApp.getContext().getPackageName();
	}

	public static String getAppVersion() {
		try {
			Context context = SnailApp.getContext();
			return nonNull(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMEICode() {
		try {
			return nonNull(getTelephony().getDeviceId());
		} catch (Exception e) {
			// 新系统上无权读取
			return "";
		}
	}

	public static String getMacAddress() {
		try {
			// The Wi-Fi service is taken from the application context rather than the shared
			// Context itself.
			WifiManager wifiManager = (WifiManager) SnailApp.getContext()
					.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo == null ? "" : nonNull(wifiInfo.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNumber() {
		try {
			return nonNull(getTelephony().getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getProviderName() {
		try {
			return nonNull(getTelephony().getSimOperatorName());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSimSerial() {
		try {
			return nonNull(getTelephony().getSimSerialNumber());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns 0 when no resource of that name and type exists in the app's package.
	 */
	public static int getResId(String name, String type) {
		Context context = SnailApp.getContext();
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * 设备唯一号：ANDROID_ID，没有时用IMEI；都取不到时为"0"。
	 */
	public static String getUUID() {
		String uuid = Settings.Secure.getString(SnailApp.getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty or null ANDROID_ID falls back to the IMEI.
		if (TextUtils.isEmpty(uuid)) {
			uuid = getIMEICode();
		}
		// With neither available the result is the literal "0", so callers always get a non-empty
		// id.
		return TextUtils.isEmpty(uuid) ? "0" : uuid;
	}
}
