/*
 * Dialog-style screen that asks for a dynamic code for the game named in the intent and returns
 * the code to the caller as a result. The title shows the game name in a highlight colour. Back is
 * disabled, so the screen can only end through onClickCheck with RESULT_OK.
 */
package com.gardatra.mobilewoniu.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.utils.ContextManager;
import com.gardatra.mobilewoniu.utils.LogUtils;

public class InputPhoneCodeActivity extends Activity {

	EditText etDynamicCode;
	TextView tvTitle;
	
	String gameName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gameName = getIntent().getStringExtra("bundle_flag_phone_check_code");
		
		setContentView(R.layout.input_phone_code_dialog);
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		etDynamicCode = (EditText)findViewById(R.id.et_dynamic_code);
		
		
		String originalTitle = ContextManager.getString(R.string.title_close_game_check, gameName);
        SpannableStringBuilder titleContent = new SpannableStringBuilder(originalTitle);
        // The span starts at offset 5 and covers gameName.length() characters, so it matches the
        // name only while the formatted title places the name at offset 5. gameName must be
        // non-null here, since its length is read.
        titleContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.close_game_color)), 5,5+gameName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		tvTitle.setText(titleContent);

	}
	
	public void onClickCheck(View view){
		String dynamicCode = etDynamicCode.getText().toString();
		LogUtils.debug("onClickCheck  dynamicCode received");
		  Intent intent= new Intent();
		  intent.putExtra("bundle_flag_dynamic_code", dynamicCode);
        setResult(RESULT_OK,intent);
		  finish();
	}
	
	@Override
	public void onBackPressed()
	{}

}
