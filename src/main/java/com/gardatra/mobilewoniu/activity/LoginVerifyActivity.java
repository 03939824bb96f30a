/*
 * Shows a pending one-key login request, built from the "onekeyloginresponse" Parcelable extra,
 * and lets the user approve it once, approve it always, or cancel. Either approval sends an
 * OneKeyAppCheckSession through the single HttpApp built in onCreate. Its HttpListener shows a
 * toast with the result and closes the screen. Without the extra, the activity finishes before any
 * view or request is set up.
 */
package com.gardatra.mobilewoniu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.json.JsonOneKeyLoginResponse;
import com.gardatra.mobilewoniu.session.base.BaseResponse;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.session.onekey.OneKeyAppCheckSession;
import com.gardatra.mobilewoniu.utils.Utils;

public class LoginVerifyActivity extends Activity implements View.OnClickListener {

	private TextView bannerTv;
	private ImageView backBtn;

	private TextView promptTv;
	private TextView addressTv;
	private Button verifyOnceBtn;
	private Button verifyAlwaysBtn;
	private Button cancelBtn;

	private JsonOneKeyLoginResponse loginResponse;

	/**
	 * Holds the last session sent, so the listener can match the response to it by equality.
	 */
	private HttpSession oneKeyAppCheckSession;
	private HttpApp httpApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_verify);
		loginResponse = getIntent()
				.getParcelableExtra("onekeyloginresponse");
		// Returning here matters because initViews dereferences loginResponse.
		if (loginResponse == null) {
			finish();
			return;
		}
		initViews();

		httpApp = new HttpApp(this);
		// The request progress dialog is dismissed automatically when the response arrives.
		httpApp.setDialogAutoDismiss(true);
		httpApp.setOnHttpResultListener(new HttpListener());

	}

	private void initViews() {
		bannerTv = (TextView) findViewById(R.id.banner_name);
		bannerTv.setText(R.string.verify_bar_name);
		backBtn = (ImageView) findViewById(R.id.arrow_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		promptTv = (TextView) findViewById(R.id.verify_prompt_tv);
		promptTv.setText(String.format(
				getString(R.string.verify_prompt_text),
				loginResponse.getPassport(),
				Utils.formatDate(loginResponse.getTime()),
				loginResponse.getGameName()));
		addressTv = (TextView) findViewById(R.id.verify_address_tv);
		// The address line is set only when the response has a non-empty address; otherwise the
		// layout's own text stays.
		if (!TextUtils.isEmpty(loginResponse.getAddress())) {
			addressTv.setText("登陆地点：" + loginResponse.getAddress());
		}
		verifyOnceBtn = (Button) findViewById(R.id.verify_once_btn);
		verifyOnceBtn.setOnClickListener(this);
		verifyAlwaysBtn = (Button) findViewById(R.id.verify_always_btn);
		verifyAlwaysBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.verify_cancel_btn);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_once_btn:
			requestOneKeyAppCheckToken(false);
			break;
		case R.id.verify_always_btn:
			requestOneKeyAppCheckToken(true);
			break;
		case R.id.verify_cancel_btn:
			finish();
			break;
		}
	}

	/**
	 * 一键登录确认授权
	 */
	private void requestOneKeyAppCheckToken(Boolean alwaysVerify) {
		if (!alwaysVerify) {
			oneKeyAppCheckSession = new OneKeyAppCheckSession(
					loginResponse.getAppId(), loginResponse.getEventId());
		} else {
			oneKeyAppCheckSession = new OneKeyAppCheckSession(
					loginResponse.getAppId(), loginResponse.getEventId(),
					loginResponse.getDeviceNum(),
					loginResponse.getDeviceName());
		}
		httpApp.request(oneKeyAppCheckSession);
	}

	class HttpListener extends BaseResponseCallBack {

		@Override
		public void onHttpResponse(HttpResult result) {
			HttpSession session = result.getHttpSession();
			if (result.isSuccess()) {
				String data = (String) session.getResponseData();
				BaseResponse baseResponse = new BaseResponse(data);
				if (session.equals(oneKeyAppCheckSession)) {
					if (baseResponse.isCodeSuccess()) {
						Toast.makeText(LoginVerifyActivity.this, "验证成功",
								Toast.LENGTH_SHORT).show();
					} else {
						// Code "006010" shows a retry delay taken from
						// Utils.getCurrentMinuteLeftSec; if it returns 25, the toast reads
						// "请在25秒后重试".
						if (baseResponse.getCodeStr().equals("006010")) {
							Toast.makeText(
									LoginVerifyActivity.this,
									"操作过于频繁，请在"
											+ Utils.getCurrentMinuteLeftSec()
											+ "秒后重试", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(LoginVerifyActivity.this, "验证失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				// The screen closes after any successful HTTP result. A failed result leaves it
				// open, so the user can press a button again.
				LoginVerifyActivity.this.finish();
			}
		}

	}

}
