/*
 * Lets the user change or delete the startup password kept in the configuration under
 * `PREFERENCE_START_PASSWORD`. Two function buttons act as tabs, switching which input layout is
 * visible and which button is selected. Change needs the stored old password plus two matching,
 * non-empty new entries; delete needs only the stored old password and then stores null. On
 * success, or through the title back button, `startFragment` returns to a new `AppSettingFragment`
 * and also stores it in `NavigationFragment`'s slot 2, so the settings tab reopens there.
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

public class StartupPasswordChangeFragment extends Fragment implements View.OnClickListener{

	private View      titleButtonBack;
	private TextView  titleTextSub;
	
	private View      buttonChangeButton;
	private View      buttonDeleteButton;
	
	private EditText  inputChangeOldPassword;        // 修改密码
	private EditText  inputChangeNewPassword;
	private EditText  inputChangeNewPasswordRepeat;
	private View      buttonChange;
	private EditText  inputDeleteOldPassword; // 输入原始密码删除密码
	private View      buttonDelete;
	
	private View      layoutChange;
	private View      layoutDelete;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.startup_password_change_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		titleButtonBack = getActivity().findViewById(R.id.title_button_back);
        titleTextSub    = (TextView) getActivity().findViewById(R.id.title_text_sub);
        // This page needs the shared back button, so it is shown and pointed at this fragment's
        // `onClick`.
        titleButtonBack.setVisibility(View.VISIBLE);
        titleButtonBack.setOnClickListener(this);
        titleTextSub.setText(R.string.subtitle_start_up_pwd);
        // The subtitle text is set but kept hidden on this screen.
        titleTextSub.setVisibility(View.INVISIBLE);
        
        
        buttonChangeButton = getActivity().findViewById(R.id.startup_password_change_button_function);
        buttonDeleteButton = getActivity().findViewById(R.id.startup_password_delete_button_function);
        buttonChangeButton.setOnClickListener(this);
        buttonDeleteButton.setOnClickListener(this);
        
        layoutChange           = getActivity().findViewById(R.id.startup_password_change_layout);
        inputChangeOldPassword = (EditText) getActivity().findViewById(R.id.startup_password_change_input_old_password);
        inputChangeNewPassword = (EditText) getActivity().findViewById(R.id.startup_password_change_input_new_password);
        inputChangeNewPasswordRepeat = (EditText) getActivity().findViewById(R.id.startup_password_change_input_new_password_repeat);
        buttonChange           = getActivity().findViewById(R.id.startup_password_change_button);
        buttonChange.setOnClickListener(this);
        
        layoutDelete           = getActivity().findViewById(R.id.startup_password_delete_layout);
        inputDeleteOldPassword = (EditText) getActivity().findViewById(R.id.startup_password_delete_input_old_password);
        buttonDelete           = getActivity().findViewById(R.id.startup_password_delete_button);
        buttonDelete.setOnClickListener(this);
        
        // The screen opens on the change tab, with the delete layout hidden.
        buttonChangeButton.setSelected(true);
        layoutChange.setVisibility(View.VISIBLE);
        buttonDeleteButton.setSelected(false);
        layoutDelete.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Back leads to the settings page, not to the previous transaction.
		if(v.equals(titleButtonBack)) {    // 导航栏返回按钮
			 startFragment(new AppSettingFragment());
		} else if(v.equals(buttonChangeButton)) {
			buttonChangeButton.setSelected(true);
	        layoutChange.setVisibility(View.VISIBLE);
	        buttonDeleteButton.setSelected(false);
	        layoutDelete.setVisibility(View.INVISIBLE);
		} else if(v.equals(buttonDeleteButton)) {
			buttonChangeButton.setSelected(false);
	        layoutChange.setVisibility(View.INVISIBLE);
	        buttonDeleteButton.setSelected(true);
	        layoutDelete.setVisibility(View.VISIBLE);
		} else if(v.equals(buttonChange)) {
			String oldPassword       = inputChangeOldPassword.getText().toString();
			String newPassword       = inputChangeNewPassword.getText().toString();
			String newPasswordRepeat = inputChangeNewPasswordRepeat.getText().toString();
			// Null when no password is stored, so `oldPassword.equals(password)` is then always
			// false and any change is refused.
			final String password          = MyEngine.getEngine().getConfiguration().getString(App.PREFERENCE_START_PASSWORD, null);
			
			// Shows the error if the old entry does not match, if either new field is empty, or if
			// the two new fields differ; for example old correct, new "abc", repeat "abd" fails on
			// the last test. The non-short-circuit `&` runs both `isEmpty` checks but gives the
			// same result as `&&`.
			if (!oldPassword.equals(password) || !(!TextUtils.isEmpty(newPassword) & !TextUtils.isEmpty(newPasswordRepeat)) || !newPassword.equals(newPasswordRepeat)) {
				Toast.makeText(getActivity(), R.string.info_startup_password_set_error, Toast.LENGTH_SHORT).show();
			} else {
				// The new password replaces the stored one.
				MyEngine.getEngine().getConfiguration().putString(App.PREFERENCE_START_PASSWORD, newPassword, true);
				Toast.makeText(getActivity(), R.string.info_startup_password_set_success, Toast.LENGTH_SHORT).show();
				startFragment(new AppSettingFragment());
			}
		} else if(v.equals(buttonDelete)) {
			String oldPassword       = inputDeleteOldPassword.getText().toString();
			final String password          = MyEngine.getEngine().getConfiguration().getString(App.PREFERENCE_START_PASSWORD, null);
	
			// With no stored password the stored value is null, so this never matches, not even
			// empty input.
			if(oldPassword.equals(password)) {
				// Storing null is how the password is removed; this screen then refuses any later
				// change, because no old password can match.
				MyEngine.getEngine().getConfiguration().putString(App.PREFERENCE_START_PASSWORD, null, true);
				Toast.makeText(getActivity(), R.string.info_delete_password_success, Toast.LENGTH_SHORT).show();
				startFragment(new AppSettingFragment());
			} else {
				Toast.makeText(getActivity(), R.string.info_input_org_password_wrong, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	private void startFragment(Fragment fragment) {
		
		// Slot 2 is the third tab; storing the new page there makes that tab show it the next time
		// it is selected.
		NavigationFragment.setFragmentCache(2, fragment);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Slide-in for the entering page and slide-out for the leaving one.
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        ft.replace(R.id.navigation_function_frame, fragment);
        ft.commit();
	}
	
}
