/*
 * Shows only a progress bar while LoginDispatcher runs a one-key login, started from queryState on
 * first creation. The dispatcher reaches back through the static mActivity: end opens
 * LoginActivity for a result, whose account and password go back to the dispatcher as a register
 * or a normal login, and showAuth asks the user before forwardTo hands the account over. A
 * broadcast on the registration-SMS action cancels the dispatcher's timeout and starts polling by
 * device UUID. Backing out of LoginActivity or refusing the dialog finishes with RESULT_CANCELED.
 */
package com.snail.aas.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import com.snail.aas.logic.LoginDispatcher;
import com.snail.util.SnailUtil;

/**
 * 登录组件的入口：先走一键注册/登录，不成功时转到账号密码登录（LoginActivity），
 * 登录后转到AFTER_LOGIN或把UID和TOKEN交回调用的游戏。
 */
public class LaunchActivity extends Activity {

	/**
	 * Set in onCreate and never cleared in this class, so it keeps pointing at the newest instance
	 * even after that one is destroyed.
	 */
	public static LaunchActivity mActivity;

	private static final String EXTRA_BACK_TO_GAME = "com.tortetro.cjg.LOGIN_BACK_TO_GAME";
	private static final int REQUEST_LOGIN = 1;

	// 注册短信发出后开始轮询服务器是否已收到
	private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LoginDispatcher dispatcher = LoginDispatcher.getInstance();
			// The pending timeout is cancelled before polling begins, so it cannot fire while the
			// poll runs.
			dispatcher.removeTimeoutRunnable();
			dispatcher.loopForResponse("uuid=" + SnailUtil.getUUID());
		}
	};

	public static void actionStart(Activity activity, boolean backToGame) {
		Intent intent = new Intent(activity, LaunchActivity.class);
		intent.putExtra(EXTRA_BACK_TO_GAME, backToGame);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(this));
		mActivity = this;
		// Registered before queryState so a broadcast sent during the flow is not missed;
		// onDestroy unregisters it, pairing each create with one destroy.
		registerReceiver(smsSentReceiver, new IntentFilter(
				"com.snail.mobile.SEND_REG_SMS"));
		// Only a fresh start queries state; a recreated activity does not start the one-key flow a
		// second time.
		if (savedInstanceState == null) {
			LoginDispatcher.getInstance().queryState();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(smsSentReceiver);
		super.onDestroy();
	}

	public boolean isBackToGame() {
		return getIntent().getBooleanExtra(EXTRA_BACK_TO_GAME, false);
	}

	/**
	 * 一键登录未成功：转到账号密码登录
	 */
	public void end() {
		end(0);
	}

	/**
	 * @param type 0 回到登录界面，1 回到注册界面
	 */
	public void end(int type) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("type", type);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_LOGIN) {
			return;
		}
		// RESULT_OK with null data is handled like a cancel.
		if (resultCode == RESULT_OK && data != null) {
			String account = data.getStringExtra("account");
			String password = data.getStringExtra("password");
			// is_from_register chooses between registering the returned account and logging in
			// with it; a missing extra means a normal login.
			if (data.getBooleanExtra("is_from_register", false)) {
				LoginDispatcher.getInstance().register(account, password, false);
			} else {
				LoginDispatcher.getInstance().generalLogin(account, password);
			}
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 把账号交给调用的游戏前须经用户同意
	 */
	public boolean isNeedAuth() {
		// Consent is asked exactly when the activity was started with the back-to-game flag.
		return isBackToGame();
	}

	public void showAuth() {
		new AlertDialog.Builder(this)
				.setTitle("授权登录")
				.setMessage("是否允许游戏使用账号 "
						+ LoginDispatcher.getInstance().getAccount() + " 登录？")
				.setCancelable(false)
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginDispatcher.getInstance().forwardTo();
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_CANCELED);
						finish();
					}
				}).show();
	}
}
