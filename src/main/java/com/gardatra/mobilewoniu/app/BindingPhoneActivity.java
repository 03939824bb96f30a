/*
 * Asks for a phone number to protect the account when the server reported none. The number must be
 * typed twice, the two entries must match, and it must pass Utils.isMobileNum before
 * BindingCheckActivity opens with it. On create it logs the device IMEI and the temp account's
 * passport, so DataCache.tempAccount must already be set.
 */
package com.gardatra.mobilewoniu.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.utils.UMengManager;
import com.gardatra.mobilewoniu.utils.Utils;

public class BindingPhoneActivity extends Activity {

	private EditText inputPhoneNum;
	private EditText inputRepeatPhoneNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.binding_phone_activity);

		UMengManager.noBindPhoneAccount(this,
				DataCache.getInstance().deviceIMEI
				+ ","
				+ DataCache.getInstance().tempAccount.getPassport());

		inputPhoneNum = (EditText) findViewById(R.id.et_input_phone_num);
		inputRepeatPhoneNum = (EditText) findViewById(R.id.et_repeat_input_phone_num);
	}

	public void onClickBindPhone(View view) {
		Intent intent;
		String phoneNum = inputPhoneNum.getText().toString();
		String repeatPhoneNum = inputRepeatPhoneNum.getText().toString();

		// 如果是空或者两次输入不同,提示
		if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(repeatPhoneNum)
				|| !phoneNum.equals(repeatPhoneNum)) {
			Toast.makeText(this, R.string.info_bind_phone_num_error,
					Toast.LENGTH_SHORT).show();
		} else {
			//是手机号码
			if (isPhoneNum(phoneNum)) {
				intent = new Intent(this, BindingCheckActivity.class);
				intent.putExtra(BindingCheckActivity.PHONE_NUM, phoneNum);
				startActivity(intent);
				// Finishing here means back from the check screen does not return to this one.
				finish();
			} else {//不是手机号码
				Toast.makeText(this, R.string.info_not_phone_num,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private boolean isPhoneNum(String phoneNum) {
		return Utils.isMobileNum(phoneNum);
	}
}
