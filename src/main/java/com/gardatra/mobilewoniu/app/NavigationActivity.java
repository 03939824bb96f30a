/*
 * Hosts NavigationFragment through MyFragmentActivity.startFragment and reports resume and pause
 * to UMengManager.
 */
package com.gardatra.mobilewoniu.app;

import android.os.Bundle;

import com.android.os.MyFragmentActivity;
import com.gardatra.mobilewoniu.fragment.NavigationFragment;
import com.gardatra.mobilewoniu.utils.UMengManager;

public class NavigationActivity extends MyFragmentActivity {

	private NavigationFragment navigationFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new activity instance always starts with this field null, so every onCreate, including
		// after recreation, builds a new fragment.
		if (navigationFragment==null) {
			navigationFragment = new NavigationFragment();
		}
		startFragment(navigationFragment);
	}
	@Override
	protected void onResume() {
		super.onResume();
		UMengManager.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		UMengManager.onPause(this);

	}


}
