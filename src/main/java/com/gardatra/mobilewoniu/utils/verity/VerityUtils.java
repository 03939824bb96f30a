/*
 * Builds a verification manager for either the sandbox or the production environment, shows its
 * verification dialog, and passes the dialog's outcome to the caller's listener. Both overloads
 * choose credentials from BillingSecurity and hosts from DataCache by the isSandbox flag. They
 * differ only in how the result is handled: one settles state 0 itself and sends state 1 on to a
 * code check, while the other forwards every state together with the manager instance.
 */
package com.gardatra.mobilewoniu.utils.verity;

import android.content.Context;

import com.cyrorel.verity.VerityManager;
import com.cyrorel.verity.listener.VerityNormalResultListener;
import com.cyrorel.verity.listener.VerityResultListener;
import com.cyrorel.verity.listener.VerityResultListener1;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.session.base.BillingSecurity;

public class VerityUtils { //验证码类
	/**
	 * @param resultListener
	 *            动态口令+密码登录用的验证码输入框
	 */
	public static void verityNormal(final Context context,
			final VerityNormalResultListener resultListener) {
		// Declared final so the anonymous listener can capture it and later call verityThrough or
		// verityCode on it.
		final VerityManager manager;
		// The flag is read on every call, so the credential set and the host pair always come from
		// the same environment.
		if (DataCache.getInstance().isSandbox) {
			// 测试环境
			manager = new VerityManager(
					BillingSecurity.securitySandbox.accessId,
					BillingSecurity.securitySandbox.accessType,
					BillingSecurity.securitySandbox.accessPasswd, 
					BillingSecurity.securitySandbox.seed,
					"148");
			manager.setHost(DataCache.getInstance().nuidunSandHost, DataCache
					.getInstance().oneKeySandHost);
		} else {
			// 正式环境
			manager = new VerityManager(
					BillingSecurity.security.accessId, 
					BillingSecurity.security.accessType,
					BillingSecurity.security.accessPasswd,
					BillingSecurity.security.seed,
					"148");
			manager.setHost(DataCache.getInstance().nuidunOfficialHost,
					DataCache.getInstance().oneKeyOfficialHost);
		}
		
		manager.showVerityDialog(context, new VerityResultListener() {

			@Override
			public void onVerityResult(int state, String prompt, String vuid) {
				switch (state) {
				/** off verity */
				case 0:
					// State 0 means no code is needed. The manager is told to pass, and the caller
					// receives empty strings for all three values.
					manager.verityThrough();
					resultListener.onVerityResult("", "", "");
					break;
				/** on verity */
				case 1:
					// State 1 hands the dialog's prompt and vuid to verityCode, which reports to
					// the caller's listener itself. Any other state produces no callback at all.
					manager.verityCode(context, prompt, vuid,
							resultListener);
					break;
				}
			}
		});
	}

	/**
	 * @param resultListener
	 *            验证消息多个回调
	 */
	public static void verityNormal(final Context context,
			final VerityResultListener1 resultListener) {
		final VerityManager manager;
		if (DataCache.getInstance().isSandbox) {
			// 测试环境
			manager = new VerityManager(
					BillingSecurity.securitySandbox.accessId,
					BillingSecurity.securitySandbox.accessType,
					BillingSecurity.securitySandbox.accessPasswd, 
					BillingSecurity.securitySandbox.seed,
					"148");
			manager.setHost(DataCache.getInstance().nuidunSandHost, DataCache
					.getInstance().oneKeySandHost);
		} else {
			// 正式环境
			manager = new VerityManager(
					BillingSecurity.security.accessId, 
					BillingSecurity.security.accessType,
					BillingSecurity.security.accessPasswd,
					BillingSecurity.security.seed,
					"148");
			manager.setHost(DataCache.getInstance().nuidunOfficialHost,
					DataCache.getInstance().oneKeyOfficialHost);
		}
		manager.showVerityDialog(context, new VerityResultListener1() {
			@Override
			public void onVerityResult(int state, String prompt, String vuid, VerityManager instance) {
				/** off verity */
				if (state == 0) {
					// Uses the instance passed to the callback, and runs verityThrough before the
					// caller is notified.
					instance.verityThrough();
				}
				// A null listener is tolerated: the dialog still runs and state 0 is still passed
				// through.
				if (resultListener != null) {
					resultListener.onVerityResult(state, prompt, vuid, instance);
				}
			}
		});
	}
}
