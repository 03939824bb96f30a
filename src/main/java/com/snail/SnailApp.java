/*
 * Hands out the host application's single instance as the Context for preferences, resources and
 * system services.
 */
package com.snail;

import android.content.Context;

import com.gardatra.mobilewoniu.App;

/**
 * 登录组件使用的全局Context：宿主应用的Application。
 */
public class SnailApp {

	public static Context getContext() {
		return App.getInstance();
	}
}
