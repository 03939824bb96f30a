/*
 * Runs the gesture-lock screen in one of four modes read from the "type" argument. It either
 * checks the saved pattern (at app start, before a reset, or before cancelling it) or has the user
 * draw a new one twice to create it. setUpViews picks the verify or create view, and both build
 * their GestureContentView into the same container and text views. A successful check in reset
 * mode swaps to the create view. Touching the bottom text starts an account query and then a
 * password login dialog. An accepted token request takes the place of the pattern check: it clears
 * the password when cancelling, otherwise it moves on to the create view.
 */
package com.gardatra.mobilewoniu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.MainActivity;
import com.gardatra.mobilewoniu.activity.StartPasswordActivity;
import com.gardatra.mobilewoniu.adapter.PopupListViewAdapter;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.json.JsonApplyToken;
import com.gardatra.mobilewoniu.session.ApplyTokenSession;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.BillingConfiguration;
import com.gardatra.mobilewoniu.utils.DialogUtils;
import com.gardatra.mobilewoniu.utils.L;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.CustomDialog;
import com.gardatra.mobilewoniu.widget.gesturelock.GestureContentView;
import com.gardatra.mobilewoniu.widget.gesturelock.GestureDrawline;

import java.util.regex.Pattern;

/**
 * 用以 处理 重置密码、创建密码、确认密码。
 */
public class GestureLockFragment extends BaseFragment implements View.OnTouchListener {

	/**
	 * 重设密码
	 */
	public static final int TYPE_RESET = 1;
	/**
	 * 创建密码
	 */
	public static final int TYPE_CREATE = 2;

	/**
	 * 启动应用时验证密码
	 */
	public static final int TYPE_START_APP = 3;

	/**
	 * 取消密码
	 */
	public static final int TYPE_CANCEL = 4;

	/**
	 * Mode from the TYPE_ constants; requestLogin can change it from TYPE_RESET to TYPE_CREATE,
	 * and every callback branches on its current value.
	 */
	private int type;

	private GestureContentView mGestureContentView;
	private TextView topText;
	private TextView topText2;

	private TextView bottomText;
	/**
	 * Create-flow state: the first valid drawing is kept in mFirstPassword while mIsFirstInput is
	 * false, until a second drawing confirms it or starts over.
	 */
	private boolean mIsFirstInput;
	private String mFirstPassword;
	private FrameLayout mGestureContainer;

	private PopupWindow pw;

	private PopupListViewAdapter listAdapter;

	private Dialog loadingDialog;

	private CustomDialog dialog2;

	/**
	 * Account the login dialog logs in with; it starts as the current account and is replaced when
	 * another is picked from the dropdown.
	 */
	private Account currentAccount;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getArguments() != null) {
			// A missing key gives -1, and no arguments at all leaves 0; neither matches a case in
			// setUpViews, so no gesture view is built.
			type = getArguments().getInt("type", -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_start_password_lock, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpViews();
	}

	private void setUpViews() {
		topText = (TextView) getView().findViewById(R.id.gesture_tip_top);
		topText2 = (TextView) getView().findViewById(R.id.gesture_tip_top_2);
		bottomText = (TextView) getView().findViewById(R.id.gesture_tip_bottom);

		mGestureContainer = (FrameLayout) getView().findViewById(R.id.gesture_container);

		// Reset, start-app and cancel all begin by checking the saved pattern; only TYPE_CREATE
		// draws a new one straight away.
		switch (type) {
		case TYPE_RESET:
			getVerifyGestureView();
			break;
		case TYPE_CREATE:
			getCreateGestureView();
			break;
		case TYPE_START_APP:
		case TYPE_CANCEL:
			getVerifyGestureView();
			break;
		}
		loadingDialog = DialogUtils.createProgressDialog(getActivity(), "loading...");

	}

	private void getCreateGestureView() {
		// This is also re-entered after a check or a login succeeds, so both fields are reset to
		// drop any half-finished attempt.
		mIsFirstInput = true;
		mFirstPassword = null;
		bottomText.setVisibility(View.GONE);
		topText2.setVisibility(View.GONE);

		if (type == TYPE_CREATE)
			topText.setText(Utils.getString(R.string.gesture_first));
		else if (type == TYPE_RESET || type == TYPE_START_APP) {
			topText.setText(Utils.getString(R.string.gesture_reset));
		}
		mGestureContentView = new GestureContentView(getActivity(), false, "", new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
				// A code that is too short is rejected before the first/second input state is
				// touched, so the user stays on the same step.
				if (!isInputPassValidate(inputCode)) {
					Toast.makeText(getActivity(), "最少链接4个点, 请重新绘制", Toast.LENGTH_SHORT).show();
					mGestureContentView.clearDrawlineState(0L);
					return;
				}

				// First drawing: keep it and ask for confirmation. Second drawing: save it only if
				// it equals the first, otherwise go back to the first step.
				if (mIsFirstInput) {
					mIsFirstInput = false;
					mFirstPassword = inputCode;
					mGestureContentView.clearDrawlineState(0L);
					topText.setText(Utils.getString(R.string.gesture_comfirm));
				} else {
					if (inputCode.equals(mFirstPassword)) {
						BillingConfiguration config = new BillingConfiguration();
						config.setStartPassword(inputCode);
						mGestureContentView.clearDrawlineState(0L);
						// The create view runs with TYPE_START_APP only after a login from the
						// start screen, so it opens the main screen instead of returning to the
						// manager.
						if(type == TYPE_START_APP) {
							getActivity().finish();
							startActivity(new Intent(getActivity(), MainActivity.class));
							return;
						}
						Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
						((StartPasswordActivity) getActivity()).changeToManagerFragment();
					} else {
						Toast.makeText(getActivity(), "两次绘制密码不同，请重新绘制", Toast.LENGTH_SHORT).show();
						mGestureContentView.clearDrawlineState(0L);
						mIsFirstInput = true;
						if (type == TYPE_CREATE)
							topText.setText(Utils.getString(R.string.gesture_first));
						else if (type == TYPE_RESET || type == TYPE_START_APP) {
							topText.setText(Utils.getString(R.string.gesture_reset));
						}
					}
				}
			}

			@Override
			public void checkedSuccess() {

			}

			@Override
			public void checkedFail() {

			}
		});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
	}

	private void getVerifyGestureView() {
		bottomText.setVisibility(View.VISIBLE);
		bottomText.setOnTouchListener(this);
		if (type == TYPE_START_APP) {
			topText.setText(Utils.getString(R.string.gesture_name));
			topText2.setVisibility(View.VISIBLE);
		} else if (type == TYPE_RESET) {
			topText.setText(Utils.getString(R.string.gesture_tip_verify));
			topText2.setVisibility(View.GONE);
		} else if (type == TYPE_CANCEL) {
			topText.setText(Utils.getString(R.string.gesture_tip));
			topText2.setVisibility(View.GONE);
		}
		// The saved pattern is read once and passed to the view; in this mode onGestureCodeInput
		// is left empty and the outcome is handled in checkedSuccess and checkedFail.
		BillingConfiguration config = new BillingConfiguration();
		String passcode = config.getStartPassword();
		mGestureContentView = new GestureContentView(getActivity(), true, passcode, new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {
			}

			@Override
			public void checkedSuccess() {
				mGestureContentView.clearDrawlineState(0L);
				// On a match, reset draws a new pattern in the same container, cancel deletes the
				// saved pattern and closes the activity, and start-app opens the main screen.
				switch (type) {
				case TYPE_RESET:
					getCreateGestureView();
					break;
				case TYPE_CANCEL:
					// 清除密码
					Toast.makeText(getActivity(), "软件启动密码已关闭", Toast.LENGTH_SHORT).show();
					BillingConfiguration config = new BillingConfiguration();
					config.removeStartPassword();
					getActivity().finish();
					break;
				case TYPE_CREATE:
					((StartPasswordActivity) getActivity()).changeToManagerFragment();
					break;
				case TYPE_START_APP:
					getActivity().finish();
					startActivity(new Intent(getActivity(), MainActivity.class));
					break;
				}
			}

			@Override
			public void checkedFail() {
				// A wrong pattern only clears the drawing and shows a toast; no attempts are
				// counted here.
				mGestureContentView.clearDrawlineState(0L);
				Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_SHORT).show();
			}
		});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
	}

	private void showLoginDialog() {
		dialog2 = new CustomDialog(getActivity(), R.style.mDialogStyle2, CustomDialog.TYPE_ACCOUNT_PASSWORD_DROPDOWN);
		currentAccount = AccountManager.getInstance().getCurrentAccount();
		String passport = currentAccount.getPassport();
		dialog2.setPassportDisedit(passport);
		// The alias replaces the passport when the first two characters are W then N in either
		// case and the alias is set and not 无. For example, "wn1234" with alias "home" shows
		// "home", while "wx1234" shows the passport.
		boolean hasWnPrefix = Pattern.compile("^[Ww][Nn]*$").matcher(passport.substring(0, 2)).matches();
		if (hasWnPrefix && !TextUtils.isEmpty(currentAccount.getAliase()) && !currentAccount.getAliase().equals("无")) {
			dialog2.setPassportDisedit(currentAccount.getAliase());
		}
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

			@Override
			public void onClick(View v) {
				// Bind needs a non-empty password and logs in with currentAccount, which the
				// dropdown may have changed. Close also dismisses the dropdown and nulls dialog2
				// so a later login reply skips it. The arrow toggles the dropdown.
				if (v.getId() == R.id.msg_dialog3_bind) {
					String pwd = dialog2.getEditText(R.id.et_password_dialog3);
					if (TextUtils.isEmpty(pwd)) {
						Toast.makeText(getActivity(), R.string.info_please_input_login_name_or_password,
								Toast.LENGTH_SHORT).show();
						return;
					}
					requestLogin(currentAccount, pwd);
				} else if (v.getId() == R.id.btn_dialog3_close) {
					if (pw != null && pw.isShowing()) {
						pw.dismiss();
					}
					dialog2.dismiss();
					dialog2 = null;
				} else if (v.getId() == R.id.dialog3_btn_drawdown) {
					if (pw != null && pw.isShowing()) {
						pw.dismiss();
					} else {
						((ImageView) v).setImageResource(R.drawable.arrow_up);
						createPopupWindow(dialog2);
					}
				}
			}
		});
		dialog2.show();
	}

	private void createPopupWindow(final CustomDialog dlg) {
		final ImageView dropdownView = (ImageView) dlg.findViewById(R.id.dialog3_btn_drawdown);
		final EditText nameEt = (EditText) dlg.findViewById(R.id.et_account_dialog3);
		LinearLayout passportRow = (LinearLayout) dlg.findViewById(R.id.ll_passport);

		// Only one dropdown exists at a time; an older one is dismissed before pw is replaced.
		if (pw != null) {
			pw.dismiss();
		}
		ListView popupListView = (ListView) getActivity().getLayoutInflater().inflate(R.layout.popup_layout, null);
		// The width matches the passport row so the list lines up under it, and it is shown 8
		// pixels above that row's bottom edge.
		pw = new PopupWindow(popupListView, passportRow.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow元素获得焦点
		pw.setFocusable(true);
		// 设置窗口可以通过触摸取消焦点
		pw.setOutsideTouchable(true);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the down arrow however the popup closes: by an outside touch, by a pick
				// or by the arrow button.
				dropdownView.setImageResource(R.drawable.arrow_down);
			}
		});
		listAdapter = new PopupListViewAdapter(getActivity());
		popupListView.setAdapter(listAdapter);

		popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking an account changes the account used by the next bind click and fills the
				// name field with the same passport-or-alias rule as showLoginDialog.
				currentAccount = listAdapter.getItem(position);
				String name = currentAccount.getPassport();
				nameEt.setText(currentAccount.getPassport());
				boolean hasWnPrefix = Pattern.compile("^[Ww][Nn]*$").matcher(name.substring(0, 2)).matches();
				if (hasWnPrefix && !TextUtils.isEmpty(currentAccount.getAliase()) && !currentAccount.getAliase().equals("无")) {
					nameEt.setText(currentAccount.getAliase());
				}
				if (pw != null) {
					pw.dismiss();
				}
			}
		});

		pw.showAsDropDown(passportRow, 0, -8);
	}

	/**
	 * Verifies the password by applying for a token. A failed HTTP result is dropped here (HttpApp
	 * shows its error toast), and only codes 1 and 13105 count as accepted.
	 */
	protected void requestLogin(final Account account, String pwd) {
		final String userName = account.getPassport();
		BaseResponseCallBack mCallBack = new BaseResponseCallBack() {
			@Override
			public void onHttpResponse(HttpResult httpResult) {
				if (!httpResult.isSuccess()) {
					return;
				}
				HttpSession session = httpResult.getHttpSession();
				String text = (String) session.getResponseData();
				JsonApplyToken json = new JsonApplyToken(text);
				if (json.getCode() == 1 || json.getCode() == 13105) {
					AccountManager.getInstance().saveCurrentAccount(account.getAid());
					if (dialog2 != null) { // already closed by its close button
						dialog2.dismiss();
						dialog2 = null;
					}
					// Cancel ends here after clearing the pattern. Reset becomes create, so the
					// first-drawing prompt shows and success returns to the manager. Start-app
					// keeps its type, so the new pattern leads to the main screen.
					if(type == TYPE_CANCEL) {
						// 清除密码
						Toast.makeText(getActivity(), "软件启动密码已关闭", Toast.LENGTH_SHORT).show();
						BillingConfiguration config = new BillingConfiguration();
						config.removeStartPassword();
						getActivity().finish();
						return;
					} else if(type == TYPE_RESET) {
						type = TYPE_CREATE;
					}
					getCreateGestureView();
				} else {
					String message = json.getMessage();
					if (!TextUtils.isEmpty(message)) {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}

			}
		};
		// The token request carries the account's passport and the typed password; its result goes
		// to mCallBack.
		HttpApp app = new HttpApp(getActivity());
		ApplyTokenSession session = new ApplyTokenSession(userName, pwd);
		app.setOnHttpResultListener(mCallBack);
		app.request(session);
	}

	private boolean isInputPassValidate(String inputPassword) {
		// Null, empty and codes under 4 characters fail; e.g. "123" is rejected and "1234" passes.
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.gesture_tip_bottom) {
			// Down shows a pressed colour; up restores gray and starts the account query; other
			// actions change nothing.
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				bottomText.setTextColor(Color.rgb(0xf5, 0x8e, 0x21));
				break;
			case MotionEvent.ACTION_UP:
				bottomText.setTextColor(Color.GRAY);
				AccountManager.getInstance().queryBindDevices(getActivity(), new AccountManager.QueryBindDevicesListener() {

					@Override
					public void queryFinished() {
						showLoginDialog();
					}

					@Override
					public void accountIsNull() {
						L.i(GestureLockFragment.class.getSimpleName() + "-queryBindDevices accounts is null");
						// With no accounts left there is nothing to log in with, so the saved
						// pattern is removed and the main screen opens with isDeleteAllAccount
						// set.
						BillingConfiguration config = new BillingConfiguration();
						config.removeStartPassword();
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.putExtra("isDeleteAllAccount", true);
						getActivity().startActivity(intent);
						getActivity().finish();
					}

					@Override
					public void queryException() {
						L.i(GestureLockFragment.class.getSimpleName() + "-queryBindDevices catch Exception");
					}
				});
				break;
			}
		}
		// Returning true for every event on this view is what lets it receive ACTION_UP after
		// ACTION_DOWN.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// loadingDialog is created at the end of setUpViews, so it is null only if the views were
		// never set up.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog.cancel();
		}
	}
}
