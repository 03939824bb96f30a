/*
 * Shows the stored accounts, lets the user pick the current one, add an account by logging in and
 * binding a phone, or unbind an account after SMS verification. A successful login builds an
 * Account and parks it in DataCache.tempAccount. The Account then moves through a phone-bind or
 * phone-check dialog, an SMS request with a countdown, and the bind-auth request, which saves it
 * through AccountManager. Unbinding starts from the adapter's bind callback and passes through a
 * device query, the check dialog in unbind mode and requestUnbindShieldToken. The volatile flag
 * isGettingCheckingCode is shared by the countdown thread, the dialog cancel handlers and the
 * response handlers.
 */
package com.gardatra.mobilewoniu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.adapter.LicenceListAdapter;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.json.JsonApplyToken;
import com.gardatra.mobilewoniu.service.PushService;
import com.gardatra.mobilewoniu.session.ApplyTokenSession;
import com.gardatra.mobilewoniu.session.QueryAccountMessageSession;
import com.gardatra.mobilewoniu.session.SendTokenMobileCodeSession;
import com.gardatra.mobilewoniu.session.TokenBindAuthSession;
import com.gardatra.mobilewoniu.session.UnbindShieldTokenSession;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.HttpUtil;
import com.gardatra.mobilewoniu.utils.L;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐户管理页面，用于管理已经登录过的多个账户
 */
public class LicenceManagerActivity extends BaseActivity implements
		View.OnClickListener, LicenceListAdapter.OnBindAccountListener {
	

	/**
	 * Upper bound on stored accounts: with 30 or more, getStoredAccounts hides the add button, so
	 * no further account can be added from this screen.
	 */
	private static final int MAX_ACCOUNT_COUNT = 30;

	private ImageView arrowBack;
	private ListView listView;
	private Button btnAddAccount;

	/**
	 * Snapshot of AccountManager's stored accounts, in the map's iteration order;
	 * getStoredAccounts replaces it on each refresh, and list positions index into it.
	 */
	private ArrayList<Account> accounts;

	/**
	 * Position of the current account as last returned by getStoredAccounts; it is handed to the
	 * adapter so the adapter can mark that row.
	 */
	private int index;
	/**
	 * Row of the current account; -1 until getStoredAccounts runs, so the first click on any row
	 * switches to that account.
	 */
	private int curPosition = -1;

	private LicenceListAdapter adapter;

	/**
	 * Login dialog; it is cleared to null on cancel so the login callback can tell whether it is
	 * still open.
	 */
	private CustomDialog dialog2;
	/**
	 * Phone-bind dialog for a login whose account has no mobile number; the handler updates it
	 * first when it is set.
	 */
	private CustomDialog dialog3;
	/**
	 * Code re-send dialog, used both for binding an account that already has a mobile number and
	 * for unbinding (isCheckMode).
	 */
	private CustomDialog dialog4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licence_manager);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 左上箭头返回
		arrowBack = (ImageView) findViewById(R.id.arrow_back);
		arrowBack.setOnClickListener(this);

		// Without a network only the back arrow gets wired; the list, adapter and add button are
		// left unset and the list stays empty.
		if (!HttpUtil.isNetAvailable()) {
			Toast.makeText(this,
					getString(R.string.toast_no_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The add button must be found before getStoredAccounts runs, because that method sets the
		// button's visibility.
		btnAddAccount = (Button) findViewById(R.id.button_add_account);
		listView = (ListView) findViewById(R.id.licence_list);
		index = getStoredAccounts();
		adapter = new LicenceListAdapter(accounts,index);
		adapter.setOnBindAccountListener(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 将选择的账户设置成为当前账户，除非点击的是当前账户，否则不执行
				if (curPosition != position) {
					// The choice is persisted before the adapter is told, so AccountManager and
					// the highlighted row agree.
					AccountManager.getInstance().saveCurrentAccount(
							accounts.get(position).getAid());
					changeCurAccount(position);
				}
			}
		});

		// The back arrow listener was already set above; setting it again only replaces it with
		// the same listener.
		arrowBack.setOnClickListener(this);
		btnAddAccount.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Starts PushService on every resume; startService on an already running service only
        // delivers another start request.
        startService(new Intent(this, PushService.class));
	}

	/**
	 * Updates both the local position and the adapter's highlighted row without reloading the
	 * account list.
	 */
	private void changeCurAccount(int curPosition) {
		this.curPosition = curPosition;
		adapter.setCurAccountIndex(curPosition);
	}

	/**
	 * Returns the current account's position and also sets curPosition. With accounts [A, B, C]
	 * and current B, it returns 1. If the current account is missing or null, it makes accounts[0]
	 * current and returns 0. With no accounts at all, it opens MainActivity with
	 * isDeleteAllAccount set to true and finishes this activity.
	 */
	private int getStoredAccounts() {
		Account curAccount = AccountManager.getInstance().getCurrentAccount();
		accounts = new ArrayList<Account>(AccountManager.getInstance()
				.getAllAccount().values());

		// 如果没有保存任何帐户信息，返回主页面
		if (accounts.size() == 0) {
			// The caller still receives 0 here and may go on to use the adapter, but the activity
			// is already finishing.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("isDeleteAllAccount", true);
			startActivity(intent);
			finish();
			return 0;
		} else if (accounts.size() >= MAX_ACCOUNT_COUNT) {
			btnAddAccount.setVisibility(View.GONE);
		} else {
			btnAddAccount.setVisibility(View.VISIBLE);
		}

		String aid = "";
		for (int i = 0; i < accounts.size(); i++) {
			// Matching is by aid, so an Account object that is equal in other fields but carries a
			// different aid is not counted as current.
			if (curAccount != null && accounts.get(i).getAid().equals(curAccount.getAid())) {
				this.curPosition = i;
				return i;
			}
		}

		// 如果当前账户为空，则自动切换到第一个进行
		Account account = accounts.get(0);
		aid = account.getAid();
		AccountManager.getInstance().saveCurrentAccount(aid);
		this.curPosition = 0;
		return 0;
	}

	/**
	 * 显示绑定设备（登录）弹出框
	 */
	private void showLoginDialog(final int position) {
		// A position of -1 means a new account is being added; any other value is the row of an
		// account being re-bound.
		dialog2 = new CustomDialog(this, R.style.mDialogStyle2, CustomDialog.TYPE_ACCOUNT_PASSWORD);
		dialog2.setCanceledOnTouchOutside(false);

		if (position != -1) {
			// 如过是换绑，则移除当前账户，填入用户名
			accounts.remove(position);
			adapter.notifyDataSetChanged();
			// The passport is read after the row has been removed, so it comes from whichever
			// account now sits at that index.
			dialog2.setPassportEditable(accounts.get(position).getPassport());
		}

		dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog2 = null;
			}
		});
		dialog2.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.msg_dialog3_bind) {
					// The input is lowercased before it is checked, so duplicate detection and
					// login both use the lowercase form.
					String account = dialog2.getEditText(R.id.et_account_dialog3)
							.toLowerCase();
					String password = dialog2.getEditText(R.id.et_password_dialog3);
					if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
						Toast.makeText(LicenceManagerActivity.this,
								R.string.info_please_input_login_name_or_password,
								Toast.LENGTH_SHORT).show();
					} else {
						// A re-bind skips the duplicate check, because the account being replaced
						// already appears in the list.
						if (position != -1) {
							// 如果是换绑，就直接换绑，不用判断有无存在过该账户
							requestLogin(account, password,
									position);
						} else {
							// 是增加账户，如果账户存在过，则返回；
							if (isAccountExist(account)) {
								Toast.makeText(
										LicenceManagerActivity.this,
										Utils.getString(R.string.toast_account_exist),
										Toast.LENGTH_SHORT).show();
							} else {
								requestLogin(account, password,
										position);
							}
						}
					}
				} else if (v.getId() == R.id.btn_dialog3_close) {
					if (dialog2 != null) {
						dialog2.cancel();
					}
				}
			}
		});

		dialog2.show();
	}

	/**
	 * 找出当前输入的通行证是否在已存的列表中
	 */
	private boolean isAccountExist(String account) {
		// The match ignores case and accepts the input against either the passport or the alias,
		// so logging in with an account's alias also counts as a duplicate.
		for (Account ac : accounts) {
			if (ac.getPassport().equalsIgnoreCase(account)
					|| ac.getAliase().equalsIgnoreCase(account)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 登陆接口，根据参数，返回绑定或者保存用户信息
	 * 
	 * @param loginDialogAccount
	 *            用户输入的通行证
	 * @param loginDialogPwd
	 *            用户输入的密码
	 * @param position
	 *            需要换绑用户的旧位置
	 */
	protected void requestLogin(final String loginDialogAccount,
			final String loginDialogPwd, final int position) {
		// Derives a device id from the entered account name and stores it in DataCache before the
		// token request is sent.
		String androidId = Utils.getUUID(LicenceManagerActivity.this,loginDialogAccount);
		DataCache.getInstance().deviceNum = androidId;
		BaseResponseCallBack callBack = new BaseResponseCallBack() {

			@Override
			public void onHttpResponse(HttpResult result) {
				if (result.isSuccess()) {
					HttpSession httpSession = result.getHttpSession();
					String responseData = (String) httpSession.getResponseData();
					JsonApplyToken token = new JsonApplyToken(responseData);
					// Code 1 means a token was issued. Any other code is only reported: a re-bind
					// shows a password-changed toast (except for code 13105, which shows nothing),
					// and an add shows the server message if there is one.
					if (token.getCode() == 1) {
						String passport = loginDialogAccount.toLowerCase();
						String aid = token.getAid();
						String tokenId = token.getTokenId();
						String tokenData = token.getTokenData();
						String drift = Utils.getDrift(token.getServerTime());

						String aliase = token.getAliase().toLowerCase();
						String mobileNo = token.getMobileNo();

						final Account account = new Account(passport, aid,
								tokenId, tokenData, drift, aliase, mobileNo,loginDialogPwd);
						// Later steps read this same tempAccount (requestAuthMobileToken,
						// queryAccountMessage) rather than the local variable, so it must be set
						// before any dialog opens.
						DataCache.getInstance().tempAccount = account;

						if (dialog2 != null) {
							dialog2.cancel();
						}
						// A re-bind saves straight away, with no SMS step. An add with no mobile
						// number asks the user for one; an add that has a mobile number goes to
						// code verification.
						if (position != -1) {
							AccountManager.getInstance().saveAccount(account);
						} else {
							if (TextUtils.isEmpty(mobileNo)) {
								showBindPhoneDialog(account);
							} else {
								showPhoneCheckDialog(account, false);
							}
						}
					} else if (position != -1) {
						if (token.getCode() == 13105) {
							
						} else {
							Toast.makeText(
									LicenceManagerActivity.this,
									getString(R.string.toast_error_pwd_change),
									Toast.LENGTH_SHORT).show();
						}

					} else {
						String message = token.getMessage();
						
						if (!TextUtils.isEmpty(message)) {
							Toast.makeText(LicenceManagerActivity.this, message, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		};

		HttpApp httpApp = new HttpApp(this);

		ApplyTokenSession session = new ApplyTokenSession(loginDialogAccount,
				loginDialogPwd);
		// Server errors are not toasted by HttpApp here, because the callback shows its own
		// messages.
		httpApp.setShowErrorToast(false);
		httpApp.setOnHttpResultListener(callBack);
		httpApp.request(session);
	}

	/**
	 * True while a countdown runs. While it is set, both the get-code button and the re-send
	 * button are ignored. Cancel, destroy, bind or unbind success, and the end of the newest
	 * countdown all clear it.
	 */
	private volatile boolean isGettingCheckingCode;
	/**
	 * The current countdown thread; an older thread stops once it sees that it is no longer this
	 * one.
	 */
	private volatile Thread countdown;
	/**
	 * Runs on the thread that creates the activity. Each message's what field carries the seconds
	 * left, so 0 shows the plain re-get label and 57 shows the label followed by (57).
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog3 != null) {
				// 绑定操作所弹出dialog
				String timeText = msg.what == 0 ? Utils
						.getString(R.string.dialog_button_re_get)
						: Utils.getString(R.string.dialog_button_re_get) + "("
								+ msg.what + ")";
				dialog3.setTime(timeText);
			} else if (dialog4 != null) {
				// 换绑和解绑操作所弹出的dialog
				dialog4.setTime(msg.what + "");

			}
		};
	};

	private void showBindPhoneDialog(final Account account) {

		// In this dialog the user types the phone number before any code can be requested.
		dialog3 = new CustomDialog(this, R.style.mDialogStyle2, CustomDialog.TYPE_PHONE_CHECK_FIRST);
		dialog3.setCanceledOnTouchOutside(false);

		dialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling stops the countdown and reopens an empty login dialog, so the user
				// can start the add over.
				isGettingCheckingCode = false;
				showLoginDialog(-1);
				dialog3 = null;
			}
		});
		dialog3.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {
			String phoneNum = "";
			String checkCode = "";

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog4_arrow_back:
				case R.id.dialog4_close:
					dialog3.cancel();
					break;
				case R.id.dialog4_btn_get_check:
					// Code requests are ignored while a countdown is still running.
					if (!isGettingCheckingCode) {
						phoneNum = dialog3.getEditText(R.id.et_phone_dialog4);
						if (TextUtils.isEmpty(phoneNum)
								|| !Utils.isMobileNum(phoneNum)) {
							Toast.makeText(
									LicenceManagerActivity.this,
									getString(R.string.info_error_phone_num),
									Toast.LENGTH_SHORT).show();
						} else {
							// The number is stored on the Account before sending, because
							// requestAuthMobileToken later sends account.getPhoneNum().
							account.setPhoneNum(phoneNum);
							requestSendMobileToken(account.getAid(),
									phoneNum, DataCache.SMS_TYPE_BIND);
							showLeftTime();
						}
					}
					break;
				case R.id.dialog4_btn_one:
					checkCode = dialog3
							.getEditText(R.id.et_checkcode_dialog4);
					if (TextUtils.isEmpty(checkCode)) {
						Toast.makeText(
								LicenceManagerActivity.this,
								getString(R.string.info_please_input_check_code),
								Toast.LENGTH_SHORT).show();
					} else {
						requestAuthMobileToken(account, checkCode, false);
					}

					break;
				}
			}
		});
		dialog3.show();

	}

	private void showPhoneCheckDialog(final Account account,
			final boolean isCheckMode) {

		dialog4 = new CustomDialog(LicenceManagerActivity.this,
				R.style.mDialogStyle2, CustomDialog.TYPE_PHONE_CHECK_REGET);
		// The SMS is sent as soon as the dialog is built, to the number already on the account;
		// SMS_TYPE_UNTYING is used for unbinding and SMS_TYPE_BIND for binding.
		dialog4.setPhoneNum(account.getPhoneNum());
		requestSendMobileToken(account.getAid(),
				account.getPhoneNum(),
				isCheckMode ? DataCache.SMS_TYPE_UNTYING
						: DataCache.SMS_TYPE_BIND);

		dialog4.setCanceledOnTouchOutside(false);
		// Unbind mode only closes the dialog on cancel, while bind mode falls back to the login
		// dialog, as showBindPhoneDialog does.
		if (isCheckMode) {
			// 如果是换绑和解绑
			dialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					isGettingCheckingCode = false;
					dialog4 = null;
				}
			});
		} else {
			// 如果是登录，那么就直接返回第一个登录界面
			dialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					isGettingCheckingCode = false;
					showLoginDialog(-1);
					dialog4 = null;
				}
			});
		}

		dialog4.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

			private String checkCode;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog4_arrow_back:
				case R.id.dialog4_close:
					dialog4.cancel();
					break;
				case R.id.dialog4_btn_dialog_left:
					if (!isGettingCheckingCode) {
						requestSendMobileToken(account.getAid(),
								account.getPhoneNum(), isCheckMode ? DataCache.SMS_TYPE_UNTYING
										: DataCache.SMS_TYPE_BIND);
						showLeftTime();
					}
					break;
				case R.id.dialog4_btn_dialog_right:
					checkCode = dialog4
							.getEditText(R.id.et_checkcode_dialog4);
					if (TextUtils.isEmpty(checkCode)) {
						Toast.makeText(
								LicenceManagerActivity.this,
								getString(R.string.info_please_input_check_code),
								Toast.LENGTH_SHORT).show();
					} else if (isCheckMode) {
						requestUnbindShieldToken(account, checkCode);
					} else if (!isCheckMode) {
						requestAuthMobileToken(account, checkCode, isCheckMode);
					}
					break;

				}
			}
		});

		dialog4.show();
		// Starts the countdown for the SMS that was sent when the dialog was built.
		showLeftTime();

	}

	/**
	 * Counts down from 120 to 0, posting 121 messages one second apart, so it lasts about two
	 * minutes. It stops early once isGettingCheckingCode is cleared (on cancel, success or
	 * destroy) or a newer countdown starts, and the latest countdown clears the flag on exit.
	 */
	private void showLeftTime() {
		this.isGettingCheckingCode = true;
		countdown = new Thread() {
			public void run() {
				int count = 120;
				// Each loop posts the remaining seconds to the handler and then sleeps, so the UI
				// receives 120, 119 and so on down to 0.
				while (count >= 0 && isGettingCheckingCode && countdown == this) {
					handler.sendEmptyMessage(count);
					count--;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (countdown == this)
					isGettingCheckingCode = false;
			};
		};
		countdown.start();

	}

	private void requestSendMobileToken(String aid, String phoneNum,
			String smsType) {

		HttpApp httpApp = new HttpApp(this);
		// No progress dialog is shown for the SMS request, so the code dialog stays usable.
		httpApp.setDialogUseful(false);
		SendTokenMobileCodeSession session = new SendTokenMobileCodeSession(aid,phoneNum, smsType);
		httpApp.setOnHttpResultListener(new BaseResponseCallBack() {
			@Override
			public void onHttpResponse(HttpResult result) {

				if (result.isSuccess()) {
					HttpSession httpSession = result.getHttpSession();
					String responseData = (String) httpSession.getResponseData();
					SendTokenMobileCodeSession.Response sendtokenMobileResponse = new SendTokenMobileCodeSession.Response(
							responseData);
					if (sendtokenMobileResponse.getCode() == 1) {

						// A remaining count of -1 gives only the plain success toast. Any other
						// value, for example 3, is formatted into the remaining-sends text and
						// appended, and the toast stays up longer.
						if (sendtokenMobileResponse.getRemainderCounts() == -1) {
							Toast.makeText(
									LicenceManagerActivity.this,
									getString(R.string.info_success_phone_send),
									Toast.LENGTH_SHORT).show();
						} else {
							String remainderText = String
									.format(getString(R.string.info_remainder_counts_phone_send),
											sendtokenMobileResponse
													.getRemainderCounts()
													+ "");
							Toast.makeText(
									LicenceManagerActivity.this,
									getString(R.string.info_success_phone_send)
											+ "，" + remainderText, Toast.LENGTH_LONG)
									.show();
						}

					} else {
						String message = sendtokenMobileResponse.getMessage();
						if (!TextUtils.isEmpty(message)) {
							Toast.makeText(LicenceManagerActivity.this, message, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		});
		httpApp.request(session);

	}

	private void requestAuthMobileToken(final Account account,final String checkCode,final boolean isCheckMode) {

		HttpApp httpApp = new HttpApp(this);
		final DataCache dataCache = DataCache.getInstance();
		// The passpod number sent with the bind request comes from AccountManager.getPasspodNum for
		// this account.
		String passpodNum = AccountManager.getInstance().getPasspodNum(account);
		// The request carries the aid, the token id and the phone number of the Account passed in,
		// together with the entered code.
		TokenBindAuthSession session = new TokenBindAuthSession(account.getAid(),
				checkCode, account.getTokenId(), passpodNum, account.getPhoneNum());
		httpApp.setOnHttpResultListener(new BaseResponseCallBack() {

			@Override
			public void onHttpResponse(HttpResult result) {
				if (result.isSuccess()) {
					HttpSession httpSession = result.getHttpSession();
					String responseData = (String) httpSession.getResponseData();
					TokenBindAuthSession.Response tokenBindAuthResponse = new TokenBindAuthSession.Response(
							responseData);
					// Code 13140 is handled exactly like code 1 (success).
					if (tokenBindAuthResponse.getCode() == 1
							|| tokenBindAuthResponse.getCode() == 13140) {

						// Stops the countdown and closes whichever verification dialog is open,
						// then clears both references so the handler stops updating them.
						isGettingCheckingCode = false;
						if (dialog3 != null) {
							dialog3.dismiss();
							dialog3 = null;
						}
						if (dialog4 != null) {
							dialog4.dismiss();
							dialog4 = null;
						}
				
						String loginMobile = tokenBindAuthResponse.getLoginMobile();
						if (!TextUtils.isEmpty(loginMobile)) {
							Toast.makeText(LicenceManagerActivity.this, "绑定成功，可以使用该手机号进行登录",
									Toast.LENGTH_SHORT).show();
							// A returned login mobile becomes the alias of tempAccount, which
							// drives the passport-versus-alias check below.
							dataCache.tempAccount.setAliase(loginMobile);
						}
						if (!isCheckMode) {

							// When passport and alias are equal, the real passport is looked up by
							// phone before saving. Otherwise tempAccount is saved as current at
							// once and the list is rebuilt.
							if (dataCache.tempAccount.getPassport().equalsIgnoreCase(dataCache.tempAccount.getAliase())) {
								// 如果PASSPORT刚好和ALiase一样，作为普通手机账户处理
								queryAccountMessage(dataCache.tempAccount.getPassport());
							} else {
								AccountManager.getInstance().saveAccount(
										dataCache.tempAccount);
								AccountManager.getInstance().saveCurrentAccount(
										dataCache.tempAccount.getAid());
								
								index = getStoredAccounts();
								adapter.updateList(accounts, index);
							}
						}

					} else {
						String message = tokenBindAuthResponse.getMessage();
						if (!TextUtils.isEmpty(message)) {
							Toast.makeText(LicenceManagerActivity.this, message, Toast.LENGTH_SHORT)
									.show();
						}
					}

				}
			}
		});
		httpApp.request(session);
	}

	/**
	 * 解绑遇到过所有情况的提示
	 * 
	 * @param account
	 */
	protected void showUnbelievableDeviceTip(final Account account) {
		// The dialog cannot be cancelled, so only the confirm button closes it, and confirming
		// always deletes the account locally.
		final CustomDialog dialog = new CustomDialog(
				LicenceManagerActivity.this, R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_BIND);
		dialog.setButtonText(R.id.msg_dialog2_notice_bind,
				Utils.getString(R.string.dialog_button_confirm));
		dialog.setCancelable(false);
		dialog.setNoticeDialogText(String.format(
				getString(R.string.info_tip_unbelieveable2),
				Utils.hideName(account.getPassport())));
		dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.msg_dialog2_notice_bind) {
					removeAccount(account.getAid());
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The back arrow finishes the activity; the add button opens the login dialog in add mode
		// (-1).
		switch (v.getId()) {
		case R.id.arrow_back:
			finish();
			break;
		case R.id.button_add_account:
			showLoginDialog(-1);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag makes a running countdown thread leave its loop within about one
		// second.
		this.isGettingCheckingCode = false;
	}

	@Override
	public void OnBindAccount(final int position) {
		final CustomDialog dialog = new CustomDialog(
				LicenceManagerActivity.this, R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_LOCK);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setNoticeDialogText(String.format(
				getString(R.string.info_tip_account_unbind),
				Utils.hideName(accounts.get(position).getPassport())));
		dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.msg_dialog2_notice_agree:

					final AccountManager accountManager = AccountManager
							.getInstance();
					accountManager.querySingleBindDevice(LicenceManagerActivity.this,
							accounts.get(position),new AccountManager.QuerySingleBindDevicesListener() {
								
								@Override
								public void queryFinished(Boolean isBound) {
									if (isBound) {
										showPhoneCheckDialog(accounts.get(position), true);
									} else {
										// Calls the position-based overload, not the Account-based
										// one.
										showUnbelievableDeviceTip(position, accountManager);
									}
								}
								
								@Override
								public void queryException() {
									
								}
							});
					
					// Dismissed right after the query starts, without waiting for its result.
					dialog.dismiss();
					break;
				case R.id.msg_dialog2_notice_cancle:
					dialog.dismiss();
					break;
				}
			}
		});
		dialog.show();

	}

	/**
	 * Removes the account at position after confirmation. Removing the current account may leave
	 * no current one: the first remaining account from the map is then made current and the list
	 * is rebuilt, and if none remain it returns to MainActivity with isDeleteAllAccount set.
	 */
	protected void showUnbelievableDeviceTip(final int position,
			final AccountManager accountManager) {
		final CustomDialog dialog = new CustomDialog(LicenceManagerActivity.this,
				R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_BIND);
		dialog.setButtonText(R.id.msg_dialog2_notice_bind,
				Utils.getString(R.string.dialog_button_confirm));
		dialog.setCancelable(false);
		dialog.setNoticeDialogText(String.format(
				getString(R.string.info_tip_unbelieveable2),
				Utils.hideName(accounts.get(position).getPassport())));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.msg_dialog2_notice_bind) {
					// Compared with equals against AccountManager's current account, so the
					// outcome depends on Account.equals.
					if (accounts.get(position).equals(
							AccountManager.getInstance().getCurrentAccount())) {
						accountManager.removeAccount(accounts.get(position)
								.getAid());
						Map<String, Account> allAccount = accountManager
								.getAllAccount();
						if (allAccount.size() > 0) {
							if (accountManager.getCurrentAccount() == null) {
								accountManager.saveCurrentAccount(allAccount
										.values().iterator().next().getAid());
								index = getStoredAccounts();
								adapter.updateList(accounts, index);
							}
							
						} else {
							L.i(LicenceManagerActivity.class.getSimpleName()+"-account Is Null");
							Intent intent = new Intent(
									LicenceManagerActivity.this, MainActivity.class);
							intent.putExtra("isDeleteAllAccount", true);
							startActivity(intent);
							LicenceManagerActivity.this.finish();
						}

					} else {
						removeAccount(accounts.get(position).getAid());
					}
				}
				// Any click on the dialog closes it, whether or not it was the confirm button.
				dialog.dismiss();

			}
		});
		dialog.show();

	}

	private void requestUnbindShieldToken(final Account account,
			final String checkCode) {
		HttpApp httpApp = new HttpApp(this);
		String passpodNum = AccountManager.getInstance().getPasspodNum(account);

		// Unbinding is keyed by passport, passpod number and the SMS code.
		UnbindShieldTokenSession session = new UnbindShieldTokenSession(
				account.getPassport(), passpodNum, checkCode);
		httpApp.setOnHttpResultListener(new BaseResponseCallBack() {

			@Override
			public void onHttpResponse(HttpResult result) {
				if (result.isSuccess()) {

					try {
						// The countdown stops and the dialogs close before the reply is parsed, so
						// they close whatever the outcome is.
						isGettingCheckingCode = false;
						if (dialog3 != null) {
							dialog3.dismiss();
							dialog3 = null;
						}
						if (dialog4 != null) {
							dialog4.dismiss();
							dialog4 = null;
						}

						HttpSession httpSession = result.getHttpSession();
						String responseData = (String) httpSession
								.getResponseData();
						JSONObject jsonObject = new JSONObject(responseData);
						// msgcode 1 removes the account locally. 61010 and 61012 lead to the tip
						// that removes it after confirmation. Any other code, or a reply that
						// cannot be parsed, shows the unbind-failed toast.
						if (jsonObject.getInt("msgcode") == 1) {
							// 解绑成功，移除该账户
							Toast.makeText(LicenceManagerActivity.this, "解绑成功",
									Toast.LENGTH_SHORT).show();

							removeAccount(account.getAid());

						} else if (jsonObject.getInt("msgcode") == 61010
								|| jsonObject.getInt("msgcode") == 61012) {
							// 设备信息无法确认
							showUnbelievableDeviceTip(account);

						} else {
							Toast.makeText(LicenceManagerActivity.this, "解绑失败",
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(LicenceManagerActivity.this, "解绑失败",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		httpApp.request(session);
	}

	/**
	 * Deletes the account from storage and then rebuilds the list; if it was the last account,
	 * getStoredAccounts opens MainActivity and finishes this activity.
	 */
	private void removeAccount(String aid) {
		AccountManager.getInstance().removeAccount(aid);
		index = getStoredAccounts();
		adapter.updateList(accounts, index);
	}



	/**
	 * 请求所绑定账号的Passport
	 * 
	 * @param phone
	 */
	private void queryAccountMessage(final String phone) {
		// Only the first entry of accountInfo is used, and its lowercased account name becomes the
		// passport. If any parse step throws, including on an empty array, the account is not
		// saved and a failure toast is shown.
		HttpApp httpApp = new HttpApp(this);
		// The phone passed in is tempAccount's passport, which at this point equals its alias.
		QueryAccountMessageSession session = new QueryAccountMessageSession(phone);
		//不需要dialog
		httpApp.setDialogUseful(false);
		httpApp.setOnHttpResultListener(new BaseResponseCallBack() {
			@Override
			public void onHttpResponse(HttpResult result) {
				if (result.isSuccess()) {
					try {
						HttpSession httpSession = result.getHttpSession();
						String responseData = (String) httpSession.getResponseData();
						JSONObject jsonObject = new JSONObject(responseData);
						JSONArray jsonArray = jsonObject.getJSONArray("accountInfo");
						JSONObject jsonObj = (JSONObject) jsonArray.get(0);
						String strPassport = jsonObj.getString("account");
						
						DataCache dataCache = DataCache.getInstance();
						dataCache.tempAccount.setPassport(strPassport.toLowerCase());
						
						// The account is saved under the passport found on the server and becomes
						// the current account before the list is rebuilt.
						AccountManager.getInstance().saveAccount(dataCache.tempAccount);
						AccountManager.getInstance().saveCurrentAccount(dataCache.tempAccount.getAid());
						index = getStoredAccounts();
						adapter.updateList(accounts, index);

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(LicenceManagerActivity.this,
								getString(R.string.info_error_fail), Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
		httpApp.request(session);

	}

}
