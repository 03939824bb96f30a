/*
 * Runs the bottom tab bar: each child of the button group selects one of three pages, which
 * `setSelected` swaps into `navigation_function_frame` while sliding an indicator under the chosen
 * button. The three pages live in a static array that every instance shares; it is filled once and
 * other fragments can overwrite a slot through `setFragmentCache`. `onActivityCreated` wires the
 * buttons, picks the first tab from a stored flag, and moves the indicator again after a short
 * delay. `onResume` puts the current account's passport in the title.
 */
package com.gardatra.mobilewoniu.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.android.os.MyEngine;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.account.Account;
import com.gardatra.mobilewoniu.account.AccountManager;

public class NavigationFragment extends Fragment implements
		android.view.View.OnClickListener {

	private TextView 	titleText;
	private View 		titleButtonBack;

	private ViewGroup 	buttonGroup; // 底部导航栏功能按钮组
	private View 		bottomIndicator;
	/**
	 * Button the indicator currently sits under; `moveBottomIndicator` uses it as the start of the
	 * next slide.
	 */
	private View        lastButton; 
	
	/**
	 * Starts at -1 so the first `setSelected` call never hits the early return.
	 */
	private int 		selectPosition   = -1;
	/**
	 * Makes the very first indicator move a jump with no visible slide; every later move lasts 200
	 * ms.
	 */
	private boolean     firstMoveIndicator =true;

	/**
	 * Static, so it outlives this fragment; a page stored here by `setFragmentCache` is what the
	 * tab shows next time.
	 */
	private static Fragment[] fragments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.navigation_activity, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		titleText 		= (TextView) getActivity().findViewById(R.id.title_text);
		titleButtonBack = getActivity().findViewById(R.id.title_button_back);
		titleButtonBack.setVisibility(View.INVISIBLE);

		buttonGroup = (ViewGroup) getActivity().findViewById(R.id.navigation_function_bottom);
		// The indicator is taken to start under the first button.
		lastButton =buttonGroup.getChildAt(0);
		for (int i = 0; i < buttonGroup.getChildCount(); i++) {
			View button = buttonGroup.getChildAt(i);
			button.setOnClickListener(this);

		}
		bottomIndicator = getActivity().findViewById(R.id.navigation_bottom_indicator);

		// Built only once, so later instances reuse the cached pages, including any replaced
		// through `setFragmentCache`.
		if(fragments == null) {
			fragments = new Fragment[3];
			fragments[0] = new PasspodFragment();
			fragments[1] = new GameSettingFragment();
			fragments[2] = new AppSettingFragment();
		}
		
		// 第一次打开时默认选中功能1
		if (MyEngine.getEngine().getConfiguration()
				.getBoolean(App.PREFERENCE_FIRST_SHOW_TIPS, false)) {
			setSelected(0);
		} else {
			MyEngine.getEngine().getConfiguration()
					.putBoolean(App.PREFERENCE_FIRST_SHOW_TIPS, true, true);
			setSelected(1);
		}
		
		// `setSelected` already moved the indicator, possibly before layout had given the views
		// positions and widths. After 300 ms this call runs again on the UI thread. By then
		// `lastButton` equals the selected button, so start and end are the same and the indicator
		// is simply placed at the measured spot.
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				try{
					// 延时后再移动底部指示器
					Thread.sleep(300);
				}catch(Exception e) {}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				moveBottomIndicator();
			}
			
		}.execute();

	}

	@Override
	public void onResume() {
		super.onResume();
		Account account = AccountManager.getInstance().getCurrentAccount();
		titleText.setText(account.getPassport());
	}

	@Override
	public void onClick(View v) {
		// Turns the clicked view into its child index.
		for (int i = 0; i < buttonGroup.getChildCount(); i++) {
			View button = buttonGroup.getChildAt(i);
			if (v.equals(button)) {
				setSelected(i);
			}
		}
	}

	public void setSelected(int position) {
		// A repeated tap on the current tab does not restart the transaction or the animation.
		if (selectPosition == position) {
			return;
		}
		selectPosition = position;

		for (int i = 0; i < buttonGroup.getChildCount(); i++) {
			View button = buttonGroup.getChildAt(i);
			button.setSelected(false);
		}
		// `position` must be a valid child index, or this call fails.
		buttonGroup.getChildAt(position).setSelected(true);

		moveBottomIndicator();
		

		// 显示选中的功能页面

		if (position == 0) {
            startFragment(fragments[0]);
		} else if (position == 1) {
			startFragment(fragments[1]);
		} else if (position == 2) {
			startFragment(fragments[2]);
		}
	}

	private void moveBottomIndicator() {
		View currentButton = buttonGroup.getChildAt(selectPosition);

		int startX = getViewCenterPos(lastButton);
		int endX = getViewCenterPos(currentButton);
		lastButton = currentButton;
		// Both values are window x positions used as horizontal offsets from the indicator's own
		// layout spot, and `setFillAfter` keeps it at `endX` after the slide ends.
		TranslateAnimation animation = new TranslateAnimation(startX, endX, 0, 0);
		animation.setDuration(firstMoveIndicator ? 0 : 200);
		firstMoveIndicator = false;
		
		animation.setFillAfter(true);

		bottomIndicator.bringToFront();
		bottomIndicator.startAnimation(animation);
	}

	private int getViewCenterPos(View view) {
		int[] pos = new int[2];
		view.getLocationInWindow(pos);

		// Left edge that centres the indicator under `view`: a button at x=240, 120 wide, with a
		// 40-wide indicator gives 240 + (120-40)/2 = 280.
		return  pos[0] + (view.getWidth() - bottomIndicator.getWidth()) / 2;
	}
	
	public static void setFragmentCache(int position, Fragment fragment) {
		// Out-of-range positions are ignored.
		if(0 <= position && position < 3) {
			fragments[position] = fragment;
		}
	}
	/**
	 * Replaces the page without adding to the back stack.
	 */
	private void startFragment(Fragment fragment) {
        
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.navigation_function_frame, fragment);
        ft.commit();
	}
}
