/*
 * Sets the startup password from two entry fields and saves it in the configuration under
 * `PREFERENCE_START_PASSWORD` when both are non-empty and equal. Success and the title back button
 * both return to a new `AppSettingFragment`, which is also stored in `NavigationFragment`'s slot
 * 2. After a successful save, `Utils.logOpenNativePass` is called.
 */
package com.gardatra.mobilewoniu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.os.MyEngine;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.utils.Utils;

public class StartupPasswordFragment extends Fragment implements View.OnClickListener{
	
	private View     titleButtonBack;
	private TextView titleTextSub;
	private EditText startupPassword;   //输入密码
	private EditText startupPasswordRepeat;   //再次输入密码
	private View     startupPasswordButton; //设置密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Adds nothing beyond the superclass.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.startup_password_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		titleButtonBack = getActivity().findViewById(R.id.title_button_back);
        titleTextSub    = (TextView) getActivity().findViewById(R.id.title_text_sub);
        titleButtonBack.setVisibility(View.VISIBLE);
        titleButtonBack.setOnClickListener(this);
        // Unlike the change screen, the subtitle is shown here.
        titleTextSub.setVisibility(View.VISIBLE);
        titleTextSub.setText(R.string.subtitle_start_up_pwd);
        startupPassword = (EditText)getActivity().findViewById(R.id.startup_password_input);
        startupPasswordRepeat = (EditText)getActivity().findViewById(R.id.startup_password_input_repeat);
        startupPasswordButton = getActivity().findViewById(R.id.startup_password_button);
        startupPasswordButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(titleButtonBack)) {    // 导航栏返回按钮
			 startFragment(new AppSettingFragment());
		} else if(v.equals(startupPasswordButton)) { // 设置密码	
			String password = startupPassword.getText().toString();
			String passwordRepeat = startupPasswordRepeat.getText().toString();
			
			// Refuses when either field is empty or the two differ; "1234" and "1234" pass, while
			// "1234" and an empty field fail. No existing password is checked, so a stored one is
			// overwritten.
			if(!((!TextUtils.isEmpty(password)) & (!TextUtils.isEmpty(passwordRepeat))) || !password.equals(passwordRepeat)) {
				Toast.makeText(getActivity(), R.string.info_startup_password_set_error, Toast.LENGTH_SHORT).show();
			} else {
				MyEngine.getEngine().getConfiguration().putString(App.PREFERENCE_START_PASSWORD, password, true);
				Toast.makeText(getActivity(), R.string.info_startup_password_set_success, Toast.LENGTH_SHORT).show();
				startFragment(new AppSettingFragment());
				// Called after the transaction to the settings page has been committed.
				Utils.logOpenNativePass(getActivity());
			}
		}
		
	}

	private void startFragment(Fragment fragment) {
		// Same cache-and-replace path as the change screen: the third tab reopens on the page
		// shown here.
		NavigationFragment.setFragmentCache(2, fragment);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        ft.replace(R.id.navigation_function_frame, fragment);
        ft.commit();
	}
	
}
