/*
 * Hosts a GestureLockFragment in R.id.lock_layout and passes it TYPE_START_APP under the "type"
 * argument. It also reports its own creation and destruction to EventCollectionManager.
 */
package com.gardatra.mobilewoniu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.cyrorel.verity.utils.EventCollectionManager;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.fragment.GestureLockFragment;

public class LockActivity extends FragmentActivity {
	private FragmentManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventCollectionManager.getInstance().createActivity(this);
		setContentView(R.layout.activity_lock);
		manager = getSupportFragmentManager();
		setFragment();
	}

	private void setFragment() {
		GestureLockFragment fragment = new GestureLockFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", GestureLockFragment.TYPE_START_APP);
		fragment.setArguments(bundle);
		// replace puts in the fragment as the only one in the container.
		manager.beginTransaction().replace(R.id.lock_layout, fragment)
				.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCollectionManager.getInstance().destroyActivity(this);
	}
}
