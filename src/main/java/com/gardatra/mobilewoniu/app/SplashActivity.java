/*
 * Shows the splash layout, records the app start and turns on crash reporting, then asks
 * VersionUtil to check a remote version file. Only when that check reports it has finished does a
 * short background delay run. After the delay, the next screen is chosen from the saved account
 * and configuration. Without an account token, the user goes to binding or to the walkthrough,
 * depending on the flag the walkthrough stores. With a token, the user goes to navigation, or
 * first to the password screen if a startup password is stored. The splash then finishes itself.
 */
package com.gardatra.mobilewoniu.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.os.MyEngine;
import com.android.util.IConfiguration;
import com.snail.statistic.update.CheckUpdateListener;
import com.snail.statistic.update.VersionUtil;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.account.Account;
import com.gardatra.mobilewoniu.account.AccountManager;
import com.gardatra.mobilewoniu.utils.UMengManager;
import com.gardatra.mobilewoniu.utils.Utils;

/**
 * 启动页。实现了版本检查功能，并且如果是第一次运行，则跳转到向导页面
 */
public class SplashActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash_activity);
		Utils.logStartApp(this);
		//友盟错误页面，调用此方法捕获并发送错误报告给开发者
		UMengManager.openCrashLogOpen(this);
		// The task is only built here. It is started from the update listener below, so no screen
		// is chosen until the version check calls back.
		final AsyncTask<Void, Void, Void> loadingTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Pauses 300 ms off the main thread; an interruption just ends the pause
					// early.
					Thread.sleep(300);
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, so the account and configuration are read
				// and the activity started from there.
				Account account = AccountManager.getInstance().getCurrentAccount();
				IConfiguration cfg = MyEngine.getEngine().getConfiguration();
				Class<?> goActivityCls = null;
				if(account == null || TextUtils.isEmpty(account.getTokenData())) {
					// Defaults to false, which sends a new user to the walkthrough.
					// WelcomeFragmentActivity writes true when its last page is tapped.
					if(cfg.getBoolean(App.PREFERENCE_FIRST_RUN, false)){
						goActivityCls = BindingActivity.class;
					}else{
						goActivityCls = WelcomeFragmentActivity.class;
					}
				}else {
					String pwd = cfg.getString(App.PREFERENCE_START_PASSWORD, null);
					if(TextUtils.isEmpty(pwd)) {
						goActivityCls = NavigationActivity.class;
					}else {
						goActivityCls = StartupPasswordActivity.class;
					}
				}
				startActivity(new Intent(SplashActivity.this, goActivityCls));
				// Finishing removes the splash, so pressing back from the next screen does not
				// return to it.
				finish();
			}

		};
		//检查更新
		VersionUtil.checkUpdate(this, "http://updates.example/security/version_android.json",
				new CheckUpdateListener() {
					@Override
					public void onCheckFinished() {
						loadingTask.execute();
					}
				});
	}
	
}
