/*
 * Shows a splash layout, waits two seconds in the background and then routes to the next screen
 * and closes itself. Outside sandbox mode with a network, the wait starts only after the update
 * check reports completion. Without a network it starts at once and a toast is shown. If the
 * stored version name differs from the installed one, the welcome pages open. If they match, the
 * lock screen opens when a start password is stored, otherwise the main screen. Analytics session
 * calls are paired in onPause and onResume.
 */
package com.gardatra.mobilewoniu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.utils.BillingConfiguration;
import com.gardatra.mobilewoniu.utils.HttpUtil;
import com.gardatra.mobilewoniu.utils.update.UpdateUtil;

public class SplashActivity extends Activity {
	/**
	 * Kept as a field so the update listener can start it later; an AsyncTask can be executed only
	 * once.
	 */
	private AsyncTask<Void, Void, Void> loadingTask;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		loadingTask = new AsyncTask<Void, Void, Void>(){
			protected Void doInBackground(Void... params) {
				try {
					// The sleep is the splash display time. An interruption only ends the wait
					// early, and routing still proceeds.
					Thread.sleep(2000);
				} catch (Exception e) {
				}
				return null;
			}
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					String versionName = SplashActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					BillingConfiguration billingConfiguration = new BillingConfiguration();
					Class<?> goActivityCls = null;
					// WelcomeActivity stores the installed version when its enter button is
					// pressed outside function mode, so the welcome pages appear on first run and
					// again after each version change.
					if (versionName.equals(billingConfiguration.getVersionName())) {
						String startPassword = billingConfiguration.getString(App.PREFERENCE_START_PASSWORD, null);
						goActivityCls = TextUtils.isEmpty(startPassword) ? MainActivity.class : LockActivity.class;
					} else {
						goActivityCls = WelcomeActivity.class;
					}
					Intent intent = new Intent(SplashActivity.this, goActivityCls);
					startActivity(intent);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Runs even when the package lookup throws; in that case no next screen has been
				// started.
				SplashActivity.this.finish();
			}
		};
		
		if (DataCache.getInstance().isSandbox) {
			loadingTask.execute();
		} else {
			if (!HttpUtil.isNetAvailable()) {
				loadingTask.execute();
				Toast.makeText(this, getString(R.string.toast_no_network), Toast.LENGTH_SHORT).show();
			} else {
				UpdateUtil.checkUpdate(this, System.getProperty("mobilewoniu.host.update", "https://updates.example")
						+ "/security/version_android_2.json", new UpdateUtil.UpdateListening() {
					@Override
					public void onCheckFinished() {
						loadingTask.execute();
					}
				});
			}
		}
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
