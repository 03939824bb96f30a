/*
 * Lists every stored account, marks the current one, and lets the user delete another account or
 * switch to it from a popup menu. onActivityCreated wires the shared title bar and the add button,
 * fills contents from AccountManager and binds a new adapter. Tapping a non-current row stores its
 * position in curClickItemPos, which the menu handler then uses to find the account. Removal takes
 * effect immediately, whereas switching first sends a token time sync request and saves the new
 * current account only on success. Both paths then rebuild contents, the adapter and the title.
 */
package com.gardatra.mobilewoniu.fragment;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.android.net.HttpSession;
import com.android.net.OnHttpCallbackListener;
import com.android.net.impl.HttpApp;
import com.u1aryz.android.lib.newpopupmenu.MenuItem;
import com.u1aryz.android.lib.newpopupmenu.PopupMenu;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.account.Account;
import com.gardatra.mobilewoniu.account.AccountManager;
import com.gardatra.mobilewoniu.app.BindingActivity;
import com.gardatra.mobilewoniu.json.JsonBase;
import com.gardatra.mobilewoniu.session.TokenTimeSyncSession;
import com.gardatra.mobilewoniu.widget.adapter.ManagerAccountAdapter;
import com.gardatra.mobilewoniu.widget.domain.AccountManagerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManagerAccountFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, PopupMenu.OnItemSelectedListener {
	
	/**
	 * The popup item ids are these constants, and onItemSelected dispatches on them.
	 */
	private static final int CHANGE_ACCOUNT = 0;
	
	private static final int REMOVE_ACCOUNT = 1;
	
	/** 底部添加帐号按钮 */
	private View buttonAdd;
	
	private TextView titleText;
	
	private TextView titleTextSub;// 标签
	
	private View titleButtonBack; // 返回按钮
	
	/** 适配器 */
	private ManagerAccountAdapter adapter;
	
	/** listView的内容数据 */
	private List<AccountManagerItem> contents = new ArrayList<AccountManagerItem>();
	
	/** 列表 */
	private ListView listView;
	
	/**
	 * Position of the row whose menu was opened. It stays correct only while contents is not
	 * rebuilt between the tap and the menu choice.
	 */
	private int curClickItemPos;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.manage_account_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleButtonBack = getActivity().findViewById(R.id.title_button_back);
		titleButtonBack.setVisibility(View.VISIBLE);
		titleButtonBack.setOnClickListener(this);
		titleText = (TextView) getActivity().findViewById(R.id.title_text);
		titleTextSub = (TextView) getActivity().findViewById(R.id.title_text_sub);
		titleTextSub.setVisibility(View.VISIBLE);
		titleTextSub.setText(R.string.app_setting_manage_account);
		listView = (ListView) getActivity().findViewById(R.id.manage_account_list);
		listView.setOnItemClickListener(this);
		buttonAdd = getActivity().findViewById(R.id.manage_account_button_add_account);
		buttonAdd.setOnClickListener(this);
		
		getStoredAccounts();
		configListView();
	}
	
	@Override
	public void onClick(View v) {
		// Back replaces this fragment with AppSettingFragment in the navigation frame.
		if (v.equals(titleButtonBack)) {
			startFragment(new AppSettingFragment());
		} else if (v.equals(buttonAdd)) {
			Intent intent = new Intent(getActivity(), BindingActivity.class);
			// The boolean extra is set under the add-account key, and the hosting activity is
			// finished after the binding screen is started.
			intent.putExtra("bundle_flag_add_account", true);
			startActivity(intent);
			getActivity().finish();
		}
	}
	
	/**
	 * 配置ListView
	 */
	private void configListView() {
		// A new adapter is created over the same contents list on each rebuild.
		adapter = new ManagerAccountAdapter(contents);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 配置Title
	 */
	private void configTitle() {
		// The title shows the passport of whichever account AccountManager currently holds as
		// current.
		Account account = AccountManager.getInstance().getCurrentAccount();
		titleText.setText(account.getPassport());
	}
	
	/**
	 * 获取保存的帐号列表
	 */
	private void getStoredAccounts() {
		// The list is cleared first so that repeated calls after a remove or switch do not
		// duplicate rows.
		contents.clear();
		Map<String, Account> accounts = AccountManager.getInstance().getAllAccount();
		Account curAccount = AccountManager.getInstance().getCurrentAccount(); // 当前账号
		Set<String> keySet = accounts.keySet();// 读取所有保存的账号
		for (String key : keySet) {
			Account tempAccount = accounts.get(key);
			// A row counts as current when its passport equals the current account's passport. Row
			// order follows the map's key iteration order.
			contents.add(new AccountManagerItem(tempAccount, tempAccount.getPassport().equals(curAccount.getPassport())));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AccountManagerItem clickAccountItem = contents.get(position);
		// The current account's row opens no menu, so it can be neither removed nor switched to
		// from here.
		if (!clickAccountItem.isCurAccount()) {
			curClickItemPos = position;
			PopupMenu menu = new PopupMenu(getActivity());
			menu.setHeaderTitle(getString(R.string.account_manager));
			menu.setOnItemSelectedListener(this);
			menu.add(REMOVE_ACCOUNT, R.string.delete_account);
			menu.add(CHANGE_ACCOUNT, R.string.change_account);
			menu.show(view);
		}
	}
	
	@Override
	public void onItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CHANGE_ACCOUNT:
			changeAccount();
			break;
		case REMOVE_ACCOUNT:
			removeAccount();
			break;
		default:
			break;
		}
	}
	
	private void removeAccount() {
		AccountManagerItem clickAccountItem = contents.get(curClickItemPos);
		Account account = clickAccountItem.getAccount();
		// The account is removed by its aid, then the list and title are rebuilt from
		// AccountManager.
		AccountManager.getInstance().removeAccount(account.getAid());
		getStoredAccounts();
		configListView();
		configTitle();
	}
	
	/**
	 * 切换页面显示的账号，并保存
	 */
	private void changeAccount() {
		final Account account = contents.get(curClickItemPos).getAccount();
		// The sync request uses the target account's token id and its stored passpod number.
		TokenTimeSyncSession tokenTimeSyncSession = new TokenTimeSyncSession(account.getTokenId(), AccountManager.getInstance().getPasspodNum(account));
		HttpApp app = new HttpApp(getActivity());
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.info_change_account_loading));
		app.setDialog(progressDialog);
		app.setOnHttpCallbackListener(new OnHttpCallbackListener() {
			
			@Override
			public void onHttpCallback(HttpSession... sessions) {
				// Every returned session is treated as the sync response.
				for (HttpSession httpSession : sessions) {
					String reponseString = (String) httpSession.getResponseData();
					JsonBase jsonBase = new JsonBase(reponseString);
					if (jsonBase.getCode() == 1) {
						// The account becomes current only after a successful sync; on failure the
						// previous current account stays.
						AccountManager.getInstance().saveCurrentAccount(account.getAid());
						getStoredAccounts();
						configListView();
						configTitle();
					} else {
						Toast.makeText(getActivity(), R.string.info_change_account_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		app.request(tokenTimeSyncSession);
	}
	
	/**
	 * 切换到指定页面
	 */
	private void startFragment(Fragment fragment) {
		// The new fragment is cached in NavigationFragment under index 2 before it replaces the
		// content frame with a slide animation.
		NavigationFragment.setFragmentCache(2, fragment);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		fragmentTransaction.replace(R.id.navigation_function_frame, fragment);
		fragmentTransaction.commit();
	}
	
}
