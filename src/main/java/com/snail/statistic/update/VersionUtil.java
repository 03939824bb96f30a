/*
 * Forwards an update check unchanged to UpdateUtil.checkUpdate; the listener fits directly because
 * CheckUpdateListener extends UpdateUtil.UpdateListening.
 */
package com.snail.statistic.update;

import android.app.Activity;

import com.gardatra.mobilewoniu.utils.update.UpdateUtil;

/**
 * 版本检查：交给 UpdateUtil 完成（比较版本、提示更新、下载并安装）。
 */
public class VersionUtil {

	public static void checkUpdate(Activity activity, String path, CheckUpdateListener listener) {
		UpdateUtil.checkUpdate(activity, path, listener);
	}
}
