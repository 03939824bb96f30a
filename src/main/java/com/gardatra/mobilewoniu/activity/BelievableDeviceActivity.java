/*
 * Lists the trusted devices that the server reports for the current account's passport, and lets
 * the user delete them. initViews builds the list and starts queryBelievableDevices only when the
 * network is up. The query response fills the shared lists field and sets isBelievable when a
 * returned UUID equals DataCache deviceNum. If no UUID matches, or the server answers 10007, the
 * list is emptied and a dialog that cannot be dismissed removes the current account. Deleting runs
 * in this order: adapter callback OnItemDelete, then a confirm dialog, then
 * deleteBelievableDevices, which removes the row by position once the server confirms.
 */
package com.gardatra.mobilewoniu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.utils.LogUtil;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.adapter.BelievableDeviceListAdapter;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.entity.BelievableDevice;
import com.gardatra.mobilewoniu.service.PushService;
import com.gardatra.mobilewoniu.session.DeleteBelievableDeviceSession;
import com.gardatra.mobilewoniu.session.QueryBelievableDeviceSession;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.HttpUtil;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelievableDeviceActivity extends BaseActivity implements
		View.OnClickListener, BelievableDeviceListAdapter.OnItemDeleteListener {

	private ImageView arrowBack;
	private ListView listView;
	private BelievableDeviceListAdapter adapter;

	/**
	 * Set when the query starts. The delete request and the account-removal dialog read it, so
	 * both rely on queryBelievableDevices having run first.
	 */
	private Account currentAccount;
	/**
	 * Holds the devices in server order. Adapter row positions index straight into it, and a
	 * delete removes by that same position.
	 */
	private final ArrayList<BelievableDevice> lists = new ArrayList<BelievableDevice>();
	/**
	 * Only ever set to true, at the UUID match in the query callback.
	 */
	private boolean isBelievable; // 当前登录账号是否是可信设备下的账号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_believeable);
		initViews();
	}

	private void initViews() {
		arrowBack = (ImageView) findViewById(R.id.arrow_back);
		arrowBack.setOnClickListener(this);
		// With no network, the list view and adapter are not set up and no query is sent, so only
		// the back arrow works.
		if (!HttpUtil.isNetAvailable()) {
			Toast.makeText(this, getString(R.string.toast_no_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		listView = (ListView) findViewById(R.id.device_believeable_list);
		adapter = new BelievableDeviceListAdapter();
		adapter.setOnItemDeleteListener(this);
		listView.setAdapter(adapter);
		arrowBack.setOnClickListener(this);
		queryBelievableDevices();
	}

	private void queryBelievableDevices() {
		// The current account is read fresh from AccountManager on each query and cached for the
		// later delete and dialog handlers.
		currentAccount = AccountManager.getInstance().getCurrentAccount();
		HttpApp http = new HttpApp(BelievableDeviceActivity.this);
		QueryBelievableDeviceSession session = new QueryBelievableDeviceSession(
				currentAccount.getPassport());
		http.setOnHttpResultListener(new BaseResponseCallBack() {

			@Override
			public void onHttpResponse(HttpResult result) {
				if (result.isSuccess()) {
					try {
						String data = (String) result.getHttpSession()
								.getResponseData();
						JSONObject json = new JSONObject(data);
						// msgcode 1 means success; "data" holds the device array as a JSON string,
						// so it is parsed a second time.
						if (json.getInt("msgcode") == 1) {// 查询可信设备成功
							String messageData = json.getString("data");
							// 解析服务器返回的数据
							JSONArray jsonArray = new JSONArray(messageData);
							for (int i = 0; i < jsonArray.length(); i++) {
								BelievableDevice believable = new BelievableDevice();
								JSONObject object = jsonArray.getJSONObject(i);
								// Each element needs CREATEDATE, MOBILENAME and UUID. If one is
								// missing, getString throws, the loop stops, the adapter is not
								// updated and the failure toast shows.
								String createdate = object
										.getString("CREATEDATE");
								believable.setCreateDate(createdate);
								String deviceName = object
										.getString("MOBILENAME");
								believable.setDeviceName(deviceName);
								String deviceID = object.getString("UUID");
								// 用于当前设备id与登录账号所在的可信设备id是否相同
								if (DataCache.getInstance().deviceNum
										.equals(deviceID)) {
									isBelievable = true;
								}
								believable.setUUID(deviceID);
								lists.add(believable);
							}
							// Example: the server returns three devices and one UUID equals this
							// device's number, so all three are shown; if none match, the list is
							// emptied and the dialog opens. Other msgcode values change nothing on
							// screen.
							if (isBelievable) {
								adapter.update(lists);
							} else {
								adapter.update(null);
								showUnbelievableDeviceDialog();
							}
						} else if (json.getInt("msgcode") == 10007) {// 10007返回信息为
																		// 你当前设备不是可信设备
							adapter.update(null);
							showUnbelievableDeviceDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(BelievableDeviceActivity.this,
								Utils.getString(R.string.info_error_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});
		// 请求服务器
		if (DataCache.getInstance().isSandbox) {
			// The passport is logged only in sandbox mode.
			LogUtil.d("@snailbillling.BelievableDeviceActivity", "passport: "
					+ currentAccount.getPassport());
		}
		// The listener is attached before the request so the response reaches it.
		http.request(session);
	}

	/**
	 * 显示当前设备不是可信设备时的提示对话框
	 */
	public void showUnbelievableDeviceDialog() {
		// The passport is read again from AccountManager and masked with Utils.hideName before it
		// goes into the notice text.
		String passport = AccountManager.getInstance().getCurrentAccount()
				.getPassport();
		final CustomDialog dialog = new CustomDialog(this, R.style.mDialogStyle,
				CustomDialog.TYPE_NOTICE_MSG_BIND);
		dialog.setButtonText(R.id.msg_dialog2_notice_bind,
				getString(R.string.dialog_button_confirm));
		// Not cancelable, so the only way out is the confirm button, which removes the account.
		dialog.setCancelable(false);
		dialog.setNoticeDialogText(String.format(
				Utils.getString(R.string.info_tip_unbelieveable2),
				Utils.hideName(passport)));
		dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.msg_dialog2_notice_bind:
					// 将绑定的账号删除
					AccountManager.getInstance().removeAccount(
							currentAccount.getAid());
					// The accounts left after removing the current one decide what happens next.
					// If none remain, MainActivity opens with isDeleteAllAccount set. Otherwise
					// the first account in the map's value order becomes current.
					ArrayList<Account> accounts = new ArrayList<Account>(
							AccountManager.getInstance().getAllAccount()
									.values());
					if (accounts.size() == 0) {
						dialog.dismiss();
						Intent intent = new Intent(
								BelievableDeviceActivity.this,
								MainActivity.class);
						intent.putExtra("isDeleteAllAccount", true);
						startActivity(intent);

					} else {// 切换账号
						AccountManager.getInstance().saveCurrentAccount(
								accounts.get(0).getAid());
						dialog.dismiss();
					}
					// The activity closes in both branches.
					finish();
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * 删除可信设备
	 */
	private void deleteBelievableDevices(final int position) {
		HttpApp http = new HttpApp(BelievableDeviceActivity.this);
		// The request carries the passport and the UUID of the row at the given position.
		DeleteBelievableDeviceSession session = new DeleteBelievableDeviceSession(
				currentAccount.getPassport(), lists.get(position).getUUID());
		http.setOnHttpResultListener(new BaseResponseCallBack() {

			@Override
			public void onHttpResponse(HttpResult result) {
				if (result.isSuccess()) {
					try {
						String data = (String) result.getHttpSession()
								.getResponseData();
						JSONObject json = new JSONObject(data);
						if (json.getInt("msgcode") == 1) {// 删除可信设备成功
							// Example: with lists [A, B, C] and position 1, B is removed and the
							// adapter shows [A, C].
							lists.remove(position);
							adapter.update(lists);
							Toast.makeText(BelievableDeviceActivity.this,
									Utils.getString(R.string.info_delete_believeabel_sucess),
									Toast.LENGTH_SHORT).show();
						} else {// 删除失败
							// Any msgcode other than 1 shows the failure toast; a JSON error is
							// only printed.
							Toast.makeText(BelievableDeviceActivity.this,
									Utils.getString(R.string.info_error_fail),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// 请求服务器
		http.request(session);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.arrow_back:
			finish();
			break;
		}
	}

	/**
	 * Called by the adapter with the tapped row's position. Agree sends the delete and closes the
	 * dialog; cancel only closes it.
	 */
	@Override
	public void OnItemDelete(final int position) {
		final CustomDialog dialog = new CustomDialog(this,
				R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_LOCK);
		dialog.setNoticeDialogText(Utils
				.getString(R.string.info_tip_delete_believeabel));
		dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.msg_dialog2_notice_agree:
					deleteBelievableDevices(position);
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
	 * PushService is started again each time this screen resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, PushService.class);
		startService(intent);
	}

}
