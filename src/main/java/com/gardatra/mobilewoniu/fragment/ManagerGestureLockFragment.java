/*
 * Shows the start-password manager with a reset row and a cancel row; clicking a row or its arrow
 * swaps in a GestureLockFragment for that mode. The chosen type goes both into the fragment's
 * arguments and to StartPasswordActivity through setType.
 */
package com.gardatra.mobilewoniu.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.StartPasswordActivity;

public class ManagerGestureLockFragment extends BaseFragment  implements View.OnClickListener {

	private ImageView btnReset, btnCancel;
	private FragmentManager manager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_start_password_manager, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btnReset = (ImageView) getView().findViewById(R.id.arrow_enter1);
		btnCancel = (ImageView) getView().findViewById(R.id.arrow_enter2);
		btnReset.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Kept for onClick, which relies on this method having run first.
		manager = getActivity().getSupportFragmentManager();
		
		getView().findViewById(R.id.start_password_item1).setOnClickListener(this);
		getView().findViewById(R.id.start_password_item2).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// A new fragment is built on each click and replaces whatever is in lock_container; row
		// and arrow ids map to the same type, e.g. start_password_item2 and arrow_enter2 both give
		// TYPE_CANCEL.
		GestureLockFragment fragment = new GestureLockFragment();
		Bundle args = new Bundle();
		switch(v.getId()) {
		case R.id.arrow_enter1:
		case R.id.start_password_item1:
			args.putInt("type", GestureLockFragment.TYPE_RESET);
			((StartPasswordActivity) getActivity()).setType(GestureLockFragment.TYPE_RESET);
			break;
		case R.id.arrow_enter2:
		case R.id.start_password_item2:
			args.putInt("type", GestureLockFragment.TYPE_CANCEL);
			((StartPasswordActivity) getActivity()).setType(GestureLockFragment.TYPE_CANCEL);
			break;
		}
		fragment.setArguments(args);
		manager.beginTransaction().replace(R.id.lock_container, fragment).commit();
	}

}
