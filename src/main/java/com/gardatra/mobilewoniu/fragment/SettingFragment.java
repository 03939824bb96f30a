/*
 * Lists the settings entries from a string array and opens the screen at the same index of SCREENS
 * when a row is tapped. The list position is the only link between the two, so the array resource
 * and SCREENS must keep the same order and length.
 */
package com.gardatra.mobilewoniu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.BelievableDeviceActivity;
import com.gardatra.mobilewoniu.activity.LicenceManagerActivity;
import com.gardatra.mobilewoniu.activity.StartPasswordActivity;
import com.gardatra.mobilewoniu.activity.WelcomeActivity;

/**
 * 设置页 (MainActivity's fourth tab): one row per screen, in the order of R.array.setting_entries.
 */
public class SettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * There are four screens. A fifth string in setting_entries would throw
	 * ArrayIndexOutOfBoundsException when tapped, and a reorder would open the wrong screen.
	 */
	private static final Class<?>[] SCREENS = { LicenceManagerActivity.class, BelievableDeviceActivity.class,
			StartPasswordActivity.class, WelcomeActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_layout_setting, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = (ListView) view.findViewById(R.id.setting_list);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.setting_entries)));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), SCREENS[position]);
		// 功能介绍: WelcomeActivity shows its pages with a close button and records nothing.
		if (SCREENS[position] == WelcomeActivity.class) {
			// The flag is set only for WelcomeActivity; the other screens are started with no
			// extras.
			intent.putExtra("isFunctionMode", true);
		}
		startActivity(intent);
	}
}
