package com.gardatra.mobilewoniu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.os.MyEngine;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.app.AboutActivity;
import com.gardatra.mobilewoniu.app.WelcomeFragmentActivity;
import com.gardatra.mobilewoniu.widget.adapter.AppSettingListAdapter;
import com.gardatra.mobilewoniu.widget.domain.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用设置的列表Fragment
 */
public class AppSettingFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private AppSettingListAdapter adapter;

	private View titleButtonBack;
	private TextView titleTextSub;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_setting_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The title views belong to the host activity's layout, not to this fragment. The back
		// button is hidden and its listener cleared because this list is the top level of
		// settings.
		titleButtonBack = getActivity().findViewById(R.id.title_button_back);
		titleButtonBack.setVisibility(View.INVISIBLE);
		titleButtonBack.setOnClickListener(null);

		titleTextSub = (TextView) getActivity().findViewById(R.id.title_text_sub);
		titleTextSub.setVisibility(View.VISIBLE);
		titleTextSub.setText(R.string.subtitle_app_setting);

		initView();
	}

	private void initView() {
		// The list is found through the activity, which works because onActivityCreated runs after
		// this fragment's view has been attached.
		listView = (ListView) getActivity().findViewById(R.id.app_setting_list);
		listView.setOnItemClickListener(this);

		// The order of these four items must match the positions 0 to 3 handled in onItemClick.
		List<BaseItem> data = new ArrayList<BaseItem>();
		data.add(new BaseItem(R.drawable.manager_account_ico,
				R.string.app_setting_manage_account));
		data.add(new BaseItem(R.drawable.start_up_password_ico,
				R.string.app_setting_start_password));
		data.add(new BaseItem(R.drawable.version_feature_ico,
				R.string.app_setting_version_info));
		data.add(new BaseItem(R.drawable.about_ico, R.string.app_setting_about));

		adapter = new AppSettingListAdapter(data);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		switch (position) {
		case 0:
			startFragment(new ManagerAccountFragment());
			break;
		case 1:
			// Only null counts as unset here. An empty stored string still opens the change
			// screen, while the splash treats it as no password.
			String pwd = MyEngine.getEngine().getConfiguration().getString(App.PREFERENCE_START_PASSWORD, null);
			if(pwd == null)
				startFragment(new StartupPasswordFragment());
			else 
				startFragment(new StartupPasswordChangeFragment());
			break;
		case 2:
			Intent feature = new Intent(getActivity(),
					WelcomeFragmentActivity.class);
			// False tells the walkthrough to just close when its last image is tapped, leaving the
			// first-run flag and binding alone.
			feature.putExtra(WelcomeFragmentActivity.isFirstRun, false);
			startActivity(feature);
			break;
		case 3:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		}
	}

	private void startFragment(Fragment fragment) {
		// The fragment is registered with NavigationFragment under index 2 before it replaces this
		// list.
		NavigationFragment.setFragmentCache(2, fragment);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The animations must be set before replace so that they apply to it.
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		ft.replace(R.id.navigation_function_frame, fragment);
		// No back-stack entry is added, so the fragment stack does not bring this list back on
		// back press.
		ft.commit();
	}

}
