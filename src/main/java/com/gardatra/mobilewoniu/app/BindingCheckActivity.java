/*
 * Second step of binding: it sends an SMS check code to the phone number passed in the intent,
 * then checks the code the user types. The check request goes out together with a server time
 * request. Only when both replies have code 1 are the new token and time drift written into
 * DataCache.tempAccount, which is then saved and made current before NavigationTipsActivity opens.
 * DataCache.tempAccount must already be set by BindingActivity. Without a phone number the
 * activity hands over to BindingPhoneActivity instead.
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
import com.gardatra.mobilewoniu.account.AccountManager;
import com.gardatra.mobilewoniu.json.JsonAuthMobileToken;
import com.gardatra.mobilewoniu.json.JsonBase;
import com.gardatra.mobilewoniu.json.JsonServerTime;
import com.gardatra.mobilewoniu.session.SendTokenMobileCodeSession;
import com.gardatra.mobilewoniu.session.ServerTimeSession;
import com.gardatra.mobilewoniu.session.TokenMobileAuthSession;
import com.gardatra.mobilewoniu.utils.UMengManager;
import com.gardatra.mobilewoniu.utils.Utils;

//登陆验证行为Activity
public class BindingCheckActivity extends Activity implements OnHttpCallbackListener {
	public static final String PHONE_NUM = "phone_num";

	private HttpApp httpApp;
	private ProgressDialog progressDialog;

	private SendTokenMobileCodeSession sendTokenMobileCodeSession;
	private TokenMobileAuthSession tokenMobileAuthSession;
	private ServerTimeSession serverTimeSession;

	/**
	 * The array sent for the check step; onHttpCallback tells that reply apart by comparing
	 * against this same array object.
	 */
	private HttpSession[] httpSessions;

	private String phoneNum;
	private String checkCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		phoneNum = getIntent().getStringExtra(PHONE_NUM);
		// With no number, neither the layout nor HttpApp is set up and the activity closes at
		// once.
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, R.string.get_phone_num_error,
					Toast.LENGTH_SHORT).show();
			openBindPhoneActivity();
		} else {
			setContentView(R.layout.binding_check_activity);

			httpApp = new HttpApp(this);
			progressDialog = new ProgressDialog(this);
			httpApp.setDialog(progressDialog);
			// The first code is requested as soon as the screen opens; onRequestCheckCode sends
			// another on demand.
			requestSendMobileToken();
		}
	}

	public void onRequestCheckCode(View view) {
		requestSendMobileToken();
	}

	public void onSendCheckCode(View view) {
		checkCode = ((EditText) findViewById(R.id.check_code)).getText()
				.toString();
		if (TextUtils.isEmpty(checkCode)) {
			Toast.makeText(this, R.string.info_please_input_check_code,
					Toast.LENGTH_SHORT).show();
		} else {
			requestAuthMobileToken();
		}
	}

	private void openBindPhoneActivity() {
		startActivity(new Intent(this, BindingPhoneActivity.class));
		finish();
	}

	// 获取验证码
	private void requestSendMobileToken() {
		DataCache ins = DataCache.getInstance();

		// Logs the device IMEI, the passport and the phone number, joined by commas, to the
		// statistics call.
		UMengManager.getCheckCode(
				this,
				ins.deviceIMEI + ","
						+ ins.tempAccount.getPassport() + ","
						+ phoneNum);

		sendTokenMobileCodeSession = new SendTokenMobileCodeSession(
				ins.tempAccount.getAid(), phoneNum, DataCache.SMS_TYPE_BIND);

		progressDialog.setMessage(getString(R.string.get_check_code_loading));
		httpApp.setOnHttpCallbackListener(this);
		httpApp.request(sendTokenMobileCodeSession);

	}

	//绑定手机
	private void requestAuthMobileToken() {
		DataCache ins = DataCache.getInstance();

		tokenMobileAuthSession = new TokenMobileAuthSession(
				ins.tempAccount.getAid(), checkCode,
				ins.tempAccount.getTokenId(), 
				AccountManager.getInstance().getPasspodNum(ins.tempAccount),
				phoneNum);

		serverTimeSession = new ServerTimeSession();
		// Order matters: index 0 must be the auth session and index 1 the time session, because
		// onHttpCallback reads the replies by position.
		httpSessions = new HttpSession[] { tokenMobileAuthSession,
				serverTimeSession };

		progressDialog
				.setMessage(getString(R.string.info_loading_send_check_code));
		httpApp.setOnHttpCallbackListener(this);
		httpApp.request(httpSessions);
	}

	@Override
	public void onHttpCallback(HttpSession... httpSessions) {
		// equals on an array compares identity, so this branch runs only when the callback
		// receives the very array built in requestAuthMobileToken.
		if (httpSessions.equals(this.httpSessions)) {
			JsonAuthMobileToken json = new JsonAuthMobileToken(
					(String) this.httpSessions[0].getResponseData());

			JsonServerTime jsonTime = new JsonServerTime((String) this.httpSessions[1].getResponseData());

			// The auth result is checked first. A time failure is reported only when auth
			// succeeded, and nothing is saved unless both succeeded.
			if (json.getCode() != 1) {
				Toast.makeText(this, json.getMessage(), Toast.LENGTH_SHORT)
						.show();
			} else if (jsonTime.getCode() != 1) {
				Toast.makeText(this, jsonTime.getMessage(), Toast.LENGTH_SHORT)
						.show();
			} else {
				DataCache ins = DataCache.getInstance();

				Utils.logBindAccount(this, ins.tempAccount.getPassport());

				// The token and drift from these replies replace the values BindingActivity set
				// before the account is stored.
				ins.tempAccount.setTokenId(json.getTokenId());
				ins.tempAccount.setTokenData(json.getTokenData());
				ins.tempAccount.setDrift(Utils.getDrift(jsonTime
						.getServerTime()));

				AccountManager.getInstance().saveAccount(ins.tempAccount);
				AccountManager.getInstance().saveCurrentAccount(
						ins.tempAccount.getAid());

				Intent intent = new Intent(this, NavigationTipsActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			// Any other callback is treated as the SMS code request; only a failure is shown, and
			// success gives no message.
			for (HttpSession httpSession : httpSessions) {
				if (httpSession.equals(sendTokenMobileCodeSession)) {
					JsonBase json = new JsonBase(
							(String) httpSession.getResponseData());
					if (json.getCode() != 1) {
						Toast.makeText(this, json.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

}
