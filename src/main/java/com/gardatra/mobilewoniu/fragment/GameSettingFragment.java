/*
 * Shows the current account's passport lock state as a switch or a status text, plus a list of
 * games whose open state each item switch can change. onActivityCreated queries the lock state
 * once, while onResume loads the game list only the first time and otherwise reattaches the
 * existing adapter. The lock switch sends a lock or unlock request; if the request fails, the
 * switch is set back with its listener detached. Toggling a game stores that item in the shared
 * gameStatus field. A game in state "1" must go through an SMS code step (send code, code screen,
 * onActivityResult) before requestChangeGameStatus, while other states are changed directly and a
 * success re-queries the list.
 */
package com.gardatra.mobilewoniu.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.net.HttpSession;
import com.android.net.OnHttpCallbackListener;
import com.android.net.impl.HttpApp;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.account.Account;
import com.gardatra.mobilewoniu.account.AccountManager;
import com.gardatra.mobilewoniu.app.InputPhoneCodeActivity;
import com.gardatra.mobilewoniu.json.JsonBase;
import com.gardatra.mobilewoniu.json.JsonGameStatus;
import com.gardatra.mobilewoniu.json.JsonPassportState;
import com.gardatra.mobilewoniu.session.ChangeGameOpenStatusSession;
import com.gardatra.mobilewoniu.session.GameOpenStatusSession;
import com.gardatra.mobilewoniu.session.PassportLockSession;
import com.gardatra.mobilewoniu.session.PassportStateSession;
import com.gardatra.mobilewoniu.session.PassportUnLockSession;
import com.gardatra.mobilewoniu.session.SendTokenMobileCodeSession;
import com.gardatra.mobilewoniu.utils.UMengManager;
import com.gardatra.mobilewoniu.widget.Switch;
import com.gardatra.mobilewoniu.widget.adapter.CheckPasswordListAdapter;

/**
 * 游戏设置，游戏开启状态，密码锁设置
 * 
 */
public class GameSettingFragment extends Fragment {
	private CheckPasswordListAdapter adapter;
	private ListView listView;
	private TextView passportStatusText;
	private Switch passportStatusSwitch;
	private TextView titleTextSub;// 副标题
	private View titleButtonBack; // 返回按钮
	private Account account;
	/**
	 * Item last toggled in the game list, written by itemCheckedChangeListener and read by
	 * requestChangeGameStatus, possibly only after the code screen returns; a second toggle before
	 * then replaces it.
	 */
	private JsonGameStatus.GameStatus gameStatus;
	/**
	 * Lock switch listener: checked sends a lock request, unchecked an unlock request.
	 * queryPassportState calls setChecked before attaching it, so the initial value does not
	 * itself send a request.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				queryPassportLock();
			} else {
				queryPassportUnLock();
			}
		}
	};
	
	/**
	 * Each item switch's tag holds its list position. Checked changes that arrive while the
	 * adapter's handle flag is false are ignored.
	 */
	private CompoundButton.OnCheckedChangeListener itemCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (adapter.isHandleFlag()) {
				Integer position = (Integer) buttonView.getTag();
				gameStatus = (JsonGameStatus.GameStatus) adapter.getItem(position);
				// Analytics event with IMEI, passport, game id, game name and the state before the
				// change, joined by commas.
				UMengManager.changeGameCheckStatus(getActivity(), DataCache.getInstance().deviceIMEI + "," + account.getPassport()
					+ "," + gameStatus.getGameId() + "," + gameStatus.getGameName() + "," + gameStatus.getState());
				if (gameStatus.getState().equals("1")) {// 当前为开，需要短信
					// The change itself is sent later from onActivityResult, and only if the code
					// screen returns RESULT_OK.
					requestSendTokenMobileCode(gameStatus);
				} else {
					requestChangeGameStatus(""); // 已关，直接修改为开
				}
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_setting_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title views belong to the activity and are shared with other fragments, so each one
		// is reset here. ManagerAccountFragment, for example, makes the back button visible with
		// itself as listener.
		titleButtonBack = getActivity().findViewById(R.id.title_button_back);
		titleButtonBack.setVisibility(View.INVISIBLE);
		titleButtonBack.setOnClickListener(null);
		titleTextSub = (TextView) getActivity().findViewById(R.id.title_text_sub);
		titleTextSub.setVisibility(View.VISIBLE);
		titleTextSub.setText(R.string.game_setting_sub_title);
		initView();
		// The lock state is fetched once per activity creation, while the game list is fetched in
		// onResume.
		queryPassportState();
	}
	
	private void initView() {
		passportStatusText = (TextView) getActivity().findViewById(R.id.passport_status_text);
		passportStatusSwitch = (Switch) getActivity().findViewById(R.id.passport_status_switch);
		passportStatusSwitch.setTextOn("锁定");
		passportStatusSwitch.setTextOff("正常");
		listView = (ListView) getActivity().findViewById(R.id.game_setting_list);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The account is re-read on every resume so that later lock and game requests use the
		// current account; queryPassportState reads its own copy instead.
		account = AccountManager.getInstance().getCurrentAccount();
		// Only the first resume fetches the list; later resumes show the last fetched data again
		// without a new request.
		if (adapter == null) {
			requestGameOpenStatus();
		} else {
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * 
	 * @Title: queryPassportState
	 * @Description: 查询密码锁定状态
	 * @return void 返回类型
	 */
	private void queryPassportState() {
		Account account = AccountManager.getInstance().getCurrentAccount();
		final PassportStateSession passportStateSession = new PassportStateSession(account.getPassport());
		HttpApp app = new HttpApp(getActivity());
		// No progress dialog is shown for this background status query.
		app.setDialog(null);
		app.setOnHttpCallbackListener(new OnHttpCallbackListener() {
			
			@Override
			public void onHttpCallback(HttpSession... sessions) {
				// The callback may deliver several sessions, and only the one matching this
				// request is handled.
				for (HttpSession httpSession : sessions) {
					if (httpSession.equals(passportStateSession)) {
						String reponseString = (String) httpSession.getResponseData();
						JsonPassportState jsonPassportState = new JsonPassportState(reponseString);
						int code = jsonPassportState.getCode();
						switch (code) {
						case 1:
							// State "1" shows the switch unchecked and "2" checked; "9" and "3"
							// hide the switch and show a text; any other state leaves the views as
							// they were.
							String state = jsonPassportState.getState();
							if ("1".equals(state)) {// 未锁定，可以转换
								passportStatusText.setVisibility(View.GONE);
								passportStatusSwitch.setVisibility(View.VISIBLE);
								passportStatusSwitch.setChecked(false);
								passportStatusSwitch.setOnCheckedChangeListener(checkedChangeListener);
							} else if ("2".equals(state)) { // 已锁定，可以解锁
								passportStatusText.setVisibility(View.GONE);
								passportStatusSwitch.setVisibility(View.VISIBLE);
								passportStatusSwitch.setChecked(true);
								passportStatusSwitch.setOnCheckedChangeListener(checkedChangeListener);
							} else if ("9".equals(state)) { // 账号已冻结
								passportStatusSwitch.setVisibility(View.GONE); // 不显示锁定,只显示已冻结
								passportStatusText.setVisibility(View.VISIBLE);
								passportStatusText.setText("已冻结");
							} else if ("3".equals(state)) {// 为转服中
								passportStatusSwitch.setVisibility(View.GONE);
								passportStatusText.setVisibility(View.VISIBLE);
								passportStatusText.setText("转服中");
							}
							break;
						case 10001:
							Toast.makeText(getActivity(), "查询账号状态失败，参数错误", Toast.LENGTH_SHORT).show();
							break;
						case 13104:
							Toast.makeText(getActivity(), "查询账号状态失败，账号错误", Toast.LENGTH_SHORT).show();
							break;
						case 13106:
							Toast.makeText(getActivity(), "查询账号状态失败，账号已冻结", Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(getActivity(), "查询账号状态失败，操作异常", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
			}
			
		});
		app.request(passportStateSession);
	}
	
	/**
	 * 
	 * @Title: queryPassportLock
	 * @Description: 锁定密码
	 * @return void 返回类型
	 */
	private void queryPassportLock() {
		// The passpod number stored for the account is sent together with the passport.
		String tokenString = AccountManager.getInstance().getPasspodNum(account);
		final PassportLockSession passportLockSession = new PassportLockSession(account.getPassport(), tokenString);
		HttpApp app = new HttpApp(getActivity());
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("请稍后...");
		app.setDialog(progressDialog);
		app.setOnHttpCallbackListener(new OnHttpCallbackListener() {
			
			@Override
			public void onHttpCallback(HttpSession... sessions) {
				for (HttpSession httpSession : sessions) {
					if (httpSession.equals(passportLockSession)) {
						String reponseString = (String) httpSession.getResponseData();
						JsonBase jsonBase = new JsonBase(reponseString);
						// On failure the switch is reset to unchecked. The listener is detached
						// during the reset so that it does not send an unlock request.
						if (jsonBase.getCode() != 1) { // code = 1为妥
							passportStatusSwitch.setOnCheckedChangeListener(null);
							passportStatusSwitch.setChecked(false);
							passportStatusSwitch.setOnCheckedChangeListener(checkedChangeListener);
						}
						// The server message is shown whether the lock succeeded or failed.
						Toast.makeText(getActivity(), jsonBase.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		app.request(passportLockSession);
	}
	
	/**
	 * 
	 * @Title: queryPassportUnLock
	 * @Description: 解锁密码
	 * @return void 返回类型
	 */
	private void queryPassportUnLock() {
		String tokenString = AccountManager.getInstance().getPasspodNum(account);
		final PassportUnLockSession passportUnLockSession = new PassportUnLockSession(account.getPassport(),
			tokenString);
		HttpApp app = new HttpApp(getActivity());
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("请稍后...");
		app.setDialog(progressDialog);
		app.setOnHttpCallbackListener(new OnHttpCallbackListener() {
			
			@Override
			public void onHttpCallback(HttpSession... sessions) {
				for (HttpSession httpSession : sessions) {
					if (httpSession.equals(passportUnLockSession)) {
						String reponseString = (String) httpSession.getResponseData();
						JsonBase jsonBase = new JsonBase(reponseString);
						// Mirrors the lock case: on failure the switch returns to checked without
						// firing checkedChangeListener.
						if (jsonBase.getCode() != 1) {
							passportStatusSwitch.setOnCheckedChangeListener(null);
							passportStatusSwitch.setChecked(true);
							passportStatusSwitch.setOnCheckedChangeListener(checkedChangeListener);
						}
						Toast.makeText(getActivity(), jsonBase.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		app.request(passportUnLockSession);
	}
	
	/**
	 * 
	 * @Title: requestGameOpenStatus
	 * @Description: 查询游戏状态
	 * @return void 返回类型
	 */
	private void requestGameOpenStatus() {
		String tokenString = AccountManager.getInstance().getPasspodNum(account);
		// Unlike the passport requests, this one identifies the account by its token id.
		final GameOpenStatusSession gameOpenStatusSession = new GameOpenStatusSession(account.getTokenId(), tokenString);
		HttpApp app = new HttpApp(getActivity());
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.info_loading_game_open_status));
		app.setDialog(progressDialog);
		app.setOnHttpCallbackListener(new OnHttpCallbackListener() {
			
			@Override
			public void onHttpCallback(HttpSession... sessions) {
				for (HttpSession httpSession : sessions) {
					if (httpSession.equals(gameOpenStatusSession)) {
						String reponseString = (String) httpSession.getResponseData();
						JsonGameStatus jsonGameStatus = new JsonGameStatus(reponseString);
						if (jsonGameStatus.getCode() == 1) {
							// The first fetch builds the adapter with the item listener; a
							// re-query after a status change reuses the adapter and replaces its
							// data in place.
							if (adapter == null) {
								adapter = new CheckPasswordListAdapter(jsonGameStatus.getList(), itemCheckedChangeListener);
								listView.setAdapter(adapter);
							} else {
								adapter.setData(jsonGameStatus.getList());
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(getActivity(), jsonGameStatus.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			
			
		});
		app.request(gameOpenStatusSession);
	}
	
	/**
	 * 获取短信验证码
	 */
	private void requestSendTokenMobileCode(final JsonGameStatus.GameStatus gameStatus) {
		final SendTokenMobileCodeSession sendTokenMobileCodeSession = new SendTokenMobileCodeSession(account.getAid(), "", DataCache.SMS_TYPE_UNTYING);
		HttpApp app = new HttpApp(getActivity());
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.get_check_code_loading));
		app.setDialog(progressDialog);
		app.setOnHttpCallbackListener(new OnHttpCallbackListener() {
			@Override
			public void onHttpCallback(HttpSession... sessions) {
				for (HttpSession httpSession : sessions) {
					if (httpSession.equals(sendTokenMobileCodeSession)) {
						String reponseString = (String) httpSession.getResponseData();
						JsonBase jsonBase = new JsonBase(reponseString);
						if (jsonBase.getCode() == 1) { // 下发验证码成功
							// The game name is passed to the code screen as an intent extra.
							openInputPhoneCodeUI(gameStatus.getGameName());
						} else {
							adapter.notifyDataSetChanged(); // puts the toggled switch back
							Toast.makeText(getActivity(), jsonBase.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		app.request(sendTokenMobileCodeSession);
	}
	
	private void openInputPhoneCodeUI(String gameName) {
		Intent intent = new Intent(getActivity(), InputPhoneCodeActivity.class);
		intent.putExtra("bundle_flag_phone_check_code", gameName);
		// onActivityResult does not check request code 0, so any result delivered to this fragment
		// is treated as the code screen's result.
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled SMS screen sends nothing and puts the toggled switch back.
		if (resultCode != Activity.RESULT_OK) {
			adapter.notifyDataSetChanged();
			return;
		}
		String dynamicCode = "";
		// If the returned intent lacks the extra, getStringExtra returns null and that null is
		// passed on to the change request.
		if (data != null) {
			dynamicCode = data.getStringExtra("bundle_flag_dynamic_code");
		}
		requestChangeGameStatus(dynamicCode);
	}
	
	/**
	 * 
	 * @Title: requestChangeGameStatus
	 * @Description: 转换游戏显示
	 * @param dynamicCode
	 * @return void 返回类型
	 */
	private void requestChangeGameStatus(String dynamicCode) {
		String passpodNum = AccountManager.getInstance().getPasspodNum(account);
		// The new state is the opposite of the stored item's state: "1" becomes "0", and any other
		// value, such as "0", becomes "1".
		final String newStatus = gameStatus.getState().equals("1") ? "0" : "1";
		ChangeGameOpenStatusSession changeGameOpenStatusSession = new ChangeGameOpenStatusSession(
			account.getTokenId(), passpodNum, String.valueOf(gameStatus.getGameId()), newStatus, dynamicCode);
		HttpApp app = new HttpApp(getActivity());
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.game_setting_change_status));
		app.setDialog(progressDialog);
		app.setOnHttpCallbackListener(new OnHttpCallbackListener() {
			@Override
			public void onHttpCallback(HttpSession... sessions) {
				// Here every returned session is handled without being matched against the
				// request.
				for (HttpSession httpSession : sessions) {
					String reponseString = (String) httpSession.getResponseData();
					JsonBase jsonBase = new JsonBase(reponseString);
					if (jsonBase.getCode() == 1) { // 修改成功,再次发送查询游戏显示
						// Because the adapter already exists at this point, the re-query updates
						// its data and redraws the list.
						requestGameOpenStatus();
					} else {
						adapter.notifyDataSetChanged(); // puts the toggled switch back
						Toast.makeText(getActivity(), jsonBase.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		app.request(changeGameOpenStatusSession);
	}
}
