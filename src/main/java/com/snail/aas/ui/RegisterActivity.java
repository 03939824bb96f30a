/*
 * Registration screen that a LoginActivity opens for a result, optionally prefilled with the
 * account and password typed there. The register button checks that both password fields match and
 * that the password is 6 to 20 characters long. It then returns the account, the password and an
 * is_from_register flag with RESULT_OK, and closes. The back button closes without calling
 * setResult, so the caller receives RESULT_CANCELED and no data.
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

public class RegisterActivity extends Activity {

	private Button backButton;
	private Button registerButton;
	private EditText accountInput;
	private EditText passwordInput;
	private EditText repasswordInput;

	/**
	 * Both overloads start this screen with request code 0, so the login screen must handle the
	 * result under that code in onActivityResult.
	 */
	public static void actionStart(LoginActivity activity) {
		Intent intent = new Intent(activity, RegisterActivity.class);
		activity.startActivityForResult(intent, 0);
	}

	public static void actionStart(LoginActivity activity, String account, String password) {
		Intent intent = new Intent(activity, RegisterActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("password", password);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(SnailUtil.getResId("register_layout", "layout"));
		initViews();
	}

	private void initViews() {
		// The layout and every view are looked up by resource name and type through
		// SnailUtil.getResId.
		backButton = (Button) findViewById(SnailUtil.getResId("back_button", "id"));
		registerButton = (Button) findViewById(SnailUtil.getResId("register_button", "id"));
		accountInput = (EditText) findViewById(SnailUtil.getResId("account_input", "id"));
		passwordInput = (EditText) findViewById(SnailUtil.getResId("password_input", "id"));
		repasswordInput = (EditText) findViewById(SnailUtil.getResId("repassword_input", "id"));

		// 从登录界面传递过来，账号密码
		String account = getIntent().getStringExtra("account");
		String password = getIntent().getStringExtra("password");

		if (!TextUtils.isEmpty(account)) {
			accountInput.setText(account);
			// Moves the cursor to the end of the prefilled account.
			accountInput.setSelection(account.length());
		}

		if (!TextUtils.isEmpty(password)) {
			passwordInput.setText(password);
			// Both fields get the same value, so a prefilled password passes the match check
			// unchanged.
			repasswordInput.setText(password);
		}

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The match check runs before the length check, so mismatched entries report only
				// the mismatch; for example "abc" typed twice passes here and then fails the 6 to
				// 20 rule.
				if (!passwordInput.getText().toString().equals(repasswordInput.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					String account = accountInput.getText().toString();
					String password = passwordInput.getText().toString();
					if (password.length() < 6 || password.length() > 20) {
						Toast.makeText(RegisterActivity.this, "密码长度为6到20个字符", Toast.LENGTH_SHORT).show();
						return;
					}
					// 注册成功的情况，假设注册一律成功，将账号密码返回给登录界面
					Intent intent = new Intent();
					intent.putExtra("account", account);
					intent.putExtra("password", password);
					intent.putExtra("is_from_register", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
