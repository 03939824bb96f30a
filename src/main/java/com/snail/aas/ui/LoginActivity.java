/*
 * Collects an account and password and returns them to its caller as a RESULT_OK result, leaving
 * the actual login to the caller. Registration goes through RegisterActivity, whose RESULT_OK data
 * is passed back up unchanged, so the caller receives typed credentials or registration data
 * through the same result. When started with type 1 it opens the registration screen at once.
 */
package com.snail.aas.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.snail.util.SnailUtil;

/**
 * 账号密码登录界面：把账号和密码交回LaunchActivity，由它登录；注册由RegisterActivity完成后经此返回。
 */
public class LoginActivity extends Activity {

	private EditText accountInput;
	private EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout and view ids are looked up by name at run time; a missing name gives 0, which
		// fails only when the screen is opened.
		setContentView(SnailUtil.getResId("login_layout", "layout"));
		accountInput = (EditText) findViewById(SnailUtil.getResId("account_input", "id"));
		passwordInput = (EditText) findViewById(SnailUtil.getResId("password_input", "id"));
		Button loginButton = (Button) findViewById(SnailUtil.getResId("login_button", "id"));
		Button registerButton = (Button) findViewById(SnailUtil.getResId("register_button", "id"));

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountInput.getText().toString().trim();
				// The account is trimmed but the password is not, so leading or trailing spaces
				// stay part of the password.
				String password = passwordInput.getText().toString();
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
					Toast.makeText(LoginActivity.this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("account", account);
				intent.putExtra("password", password);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whatever is typed so far is handed to the registration screen, trimmed the same
				// way as for login.
				RegisterActivity.actionStart(LoginActivity.this,
						accountInput.getText().toString().trim(),
						passwordInput.getText().toString());
			}
		});

		// 注册失败时回到注册界面
		if (savedInstanceState == null && getIntent().getIntExtra("type", 0) == 1) {
			RegisterActivity.actionStart(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册界面交回的账号密码，再交回LaunchActivity
		if (resultCode == RESULT_OK) {
			// The request code is not checked, so any RESULT_OK from a screen started here is
			// forwarded with its data; a cancel leaves this screen open.
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
