/*
 * Final screen after a successful binding: it records the bind success with the device IMEI and
 * the current account's passport. Closing it opens NavigationActivity.
 */
package com.gardatra.mobilewoniu.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.account.Account;
import com.gardatra.mobilewoniu.account.AccountManager;
import com.gardatra.mobilewoniu.utils.UMengManager;

public class NavigationTipsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.navigation_tips_activity);
		recordUMeng();
	}

	public void onClickClose(View view) {
		Intent intent = new Intent(this, NavigationActivity.class);
		startActivity(intent);
		finish();
	}


	private void recordUMeng() {
		Account account = AccountManager.getInstance().getCurrentAccount();
		UMengManager.bindAccountSuccess(this, DataCache.getInstance().deviceIMEI
				+ "," + (null == account ? "error_account" : account.getPassport()));
	}
}
