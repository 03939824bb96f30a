/*
 * Blocks entry until the stored startup password is typed. The password is read once in onCreate,
 * and the button compares the typed text against it. A match opens NavigationActivity and closes
 * this screen; a mismatch shows a toast and leaves the user here.
 */
package com.gardatra.mobilewoniu.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.os.MyEngine;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.utils.UMengManager;

public class StartupPasswordActivity extends Activity {
	private EditText editPassword;
	private String startPwd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//启动应用统计
		UMengManager.openStartUpPwd(this, DataCache.getInstance().deviceIMEI);

		setContentView(R.layout.startup_password_activity);
		// Null when no password is stored; in that case equals never matches, so no input gets
		// through.
		startPwd = MyEngine.getEngine().getConfiguration().getString(App.PREFERENCE_START_PASSWORD, null);
		editPassword = (EditText)findViewById(R.id.input_password);
		findViewById(R.id.btn_get_in).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pwd = editPassword.getText().toString();
				// Empty input is ignored silently, with no toast.
				if(!TextUtils.isEmpty(pwd))
					check(pwd);
			}
		});
	}

	private void check(String password) {
		// An exact, case-sensitive comparison of the two strings.
		if(!password.equals(startPwd)) {
			Toast.makeText(this, R.string.info_input_org_password_wrong, Toast.LENGTH_SHORT).show();
			
			return ;
		}
		startActivity(new Intent(this, NavigationActivity.class));
		finish();
	}
}
