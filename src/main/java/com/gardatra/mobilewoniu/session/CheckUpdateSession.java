/*
 * A plain HTTP session whose constructor fixes the address of the Android version-check JSON.
 */
package com.gardatra.mobilewoniu.session;

import com.cyrorel.net.http.HttpSession;

public class CheckUpdateSession extends HttpSession {
	public CheckUpdateSession() {
		super();
		this.setAddress("http://mobile.apps.updates.example/security/version_android.json");
	}
}
