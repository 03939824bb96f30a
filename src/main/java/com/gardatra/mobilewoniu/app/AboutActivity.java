/*
 * Shows the app name and the installed version name in one line built from the about_version
 * string resource.
 */
package com.gardatra.mobilewoniu.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.gardatra.mobilewoniu.R;

//关于页面  显示应用名称和版本号
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		// Stays empty if the package lookup fails, so the line is still shown, just without a
		// version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_text)).setText(getString(R.string.about_version,
				getString(R.string.app_name), version));
	}
}
