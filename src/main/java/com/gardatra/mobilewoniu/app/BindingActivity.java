/*
 * First step of binding an account: the user types a login name and password, and the activity
 * asks the server for a token. On success it stores a temporary account in DataCache for the
 * following steps. If the reply carries a protected phone number it goes to BindingCheckActivity
 * with that number, otherwise to BindingPhoneActivity to enter one. The flag read from the
 * launching intent decides whether leaving returns to NavigationActivity. Failed replies show the
 * server message in a dialog and clear the password.
 */
package com.gardatra.mobilewoniu.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.net.HttpSession;
import com.android.net.OnHttpCallbackListener;
import com.android.net.impl.HttpApp;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.account.Account;
import com.gardatra.mobilewoniu.json.JsonApplyToken;
import com.gardatra.mobilewoniu.session.ApplyTokenSession;
import com.gardatra.mobilewoniu.utils.UMengManager;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.MsgDialog;

//绑定行为中转页   账号密码输入行为的Activity
public class BindingActivity extends Activity implements
		OnHttpCallbackListener {

	private EditText inputAccount;
	private EditText inputPassword;

	private ApplyTokenSession applyTokenSession;

	private HttpApp httpApp;

	private String loginName;
	private String loginPwd;

	/**
	 * True when opened with bundle_flag_add_account; cancel and back then start NavigationActivity
	 * before closing.
	 */
	private boolean isBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_activity);

		isBack = getIntent().getBooleanExtra("bundle_flag_add_account", false);

		inputAccount = (EditText) findViewById(R.id.binding_input_account);
		inputPassword = (EditText) findViewById(R.id.binding_input_password);

		// One HttpApp per activity; requestLogin sets the dialog and this callback on it before
		// each request.
		httpApp = new HttpApp(this);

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

	public void onClickCancel(View view) {
		if (isBack) {
			startActivity(new Intent(this, NavigationActivity.class));
		}
		finish();
	}

	/**
	 * Both fields must be non-empty, otherwise only a toast is shown and no request goes out. The
	 * values are kept in fields because onHttpCallback needs loginName to build the account.
	 */
	public void onClickNextStep(View view) {
		loginName = inputAccount.getText().toString();
		loginPwd = inputPassword.getText().toString();
		if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPwd)) {
			requestLogin(loginName, loginPwd);
		} else {
			Toast.makeText(this,
					R.string.info_please_input_login_name_or_password,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// 如果isBack为true  点击回退回到导航界面  否则直接关闭退出
		if (isBack) {
			startActivity(new Intent(this, NavigationActivity.class));
			finish();
		}
		super.onBackPressed();
	}

	private void requestLogin(String name, String pwd) {
		// 设备号，绑定时作为 devNo 发送（与 LicenceManagerActivity 相同）
		DataCache.getInstance().deviceNum = Utils.getUUID(this, name);

		// Kept in a field so onHttpCallback can pick out this reply with equals.
		applyTokenSession = new ApplyTokenSession(name, pwd);

		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.info_loading_login));

		httpApp.setDialog(dialog);
		httpApp.setOnHttpCallbackListener(this);
		httpApp.request(applyTokenSession);
	}

	@Override
	public void onHttpCallback(HttpSession... httpSessions) {
		Intent intent;
		for (HttpSession httpSession : httpSessions) {
			// Only the reply of the latest token request is handled; any other session passed to
			// the callback is ignored.
			if (httpSession.equals(applyTokenSession)) {
				JsonApplyToken json = new JsonApplyToken((String) httpSession
						.getResponseData());
				// 判断是否获取到认证信息
				if (json.getCode() == 1) {

					// The temp account lives in DataCache so the later binding screens can read
					// and update it; the drift comes from the server time in the same reply.
					Account tempAccount = new Account(loginName, //用户名
							json.getAid(),
							json.getTokenId(),
							json.getTokenData(),
							Utils.getDrift(json.getServerTime()));// 服务器动态密码的时间漂移
					DataCache.getInstance().tempAccount = tempAccount;
					// 判断当前帐号是否已保护手机
					String mobileNo = json.getMobileNo();
					if (TextUtils.isEmpty(mobileNo)) {
						intent = new Intent(this, BindingPhoneActivity.class);
						startActivity(intent);
						finish();
					} else {
						intent = new Intent(this,
								BindingCheckActivity.class);
						intent.putExtra(BindingCheckActivity.PHONE_NUM,
								mobileNo);
						startActivity(intent);
						finish();
					}

				} else {
					showMsgDialog(json.getMessage());
				}
			}
		}
	}

	private void showMsgDialog(String showMsg) {
		final MsgDialog msgDialog = new MsgDialog(BindingActivity.this, MsgDialog.DialogBtnCount.ONE);
		msgDialog.setMessage(showMsg);
		msgDialog.addDialogClickListener(new MsgDialog.DialogClickListener() {

			@Override
			public void RightBtnClick() {

			}

			@Override
			public void okBtnClick() {
				msgDialog.dismiss();
				clearAccountContent();
			}

			@Override
			public void leftBtnClick() {

			}
		});
		msgDialog.show();

	}

	/**
	 * Only the password is cleared, so the user can retype it under the same login name.
	 */
	private void clearAccountContent() {
		inputPassword.setText("");
		inputPassword.requestFocus();
	}
}
