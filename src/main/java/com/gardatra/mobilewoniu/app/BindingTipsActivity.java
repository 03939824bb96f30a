/*
 * Shows the binding tips layout; onClickClose only finishes the activity and starts no other
 * screen.
 */
package com.gardatra.mobilewoniu.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.gardatra.mobilewoniu.R;

public class BindingTipsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.binding_tips_activity);
	}

	public void onClickClose(View view) {
		finish();
	}

}
