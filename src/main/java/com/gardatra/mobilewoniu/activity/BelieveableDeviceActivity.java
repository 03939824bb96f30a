/*
 * Shows the believable devices registered for the current account, deletes one on request, and
 * offers to unbind the account when this device is not among them. initViews checks the network,
 * takes the account's passport as userId and starts the query, and LoadDevicesCallback fills
 * devices and the adapter. A row delete passes through a confirmation dialog and
 * RemoveDialogListener to deleteDevice, and its DeleteDeviceCallback drops the row once the server
 * agrees. Each request uses a fresh HttpApp, and the nested callbacks and listeners reach back
 * into the activity's non-private members. PushService is started again on each resume.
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
import com.gardatra.mobilewoniu.utils.DisplayUtils;
import com.gardatra.mobilewoniu.utils.NetworkUtils;
import com.gardatra.mobilewoniu.widget.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelieveableDeviceActivity extends BaseActivity implements
		View.OnClickListener, BelievableDeviceListAdapter.OnItemDeleteListener {

	private ListView deviceList;
	private String userId;
	
	private ImageView backButton;

	private void loadDevices(String userId) {
		HttpApp ht = new HttpApp(this);
		QueryBelievableDeviceSession req = new QueryBelievableDeviceSession(userId);
		ht.setOnHttpResultListener(new LoadDevicesCallback(this));
		ht.request(req);
	}

	// view
	BelievableDeviceListAdapter adapter;

	// model
	ArrayList devices = new ArrayList();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.topbar_button_return:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list_layout);
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		startService(new Intent(BelieveableDeviceActivity.this,
				PushService.class));

	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.topbar_button_return);
		backButton.setOnClickListener(this);
		// Without a network, userId, deviceList and adapter stay unset and nothing is queried, so
		// no callback can reach the missing adapter; only the back button works.
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(this, getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
			return;
		}

		userId = AccountManager.getInstance().getCurrentAccount().getPassport();
		deviceList = (ListView) findViewById(R.id.list_view_devices);
		adapter = new BelievableDeviceListAdapter();
		adapter.setOnItemDeleteListener(this);
		deviceList.setAdapter(adapter);
		backButton.setOnClickListener(this);
		loadDevices(userId);
	}

	boolean pending;

	@Override
	public void OnItemDelete(final int index) {

		final CustomDialog dialog = new CustomDialog(this,
				R.style.ConfirmDialogStyle, CustomDialog.TYPE_NOTICE_MSG_LOCK);

		dialog.setNoticeDialogText(DisplayUtils.getString(R.string.remove_it_message));

		dialog.setOnDialogItemClickListening(new RemoveDialogListener(this, index, dialog));
		dialog.show();
	}

	/**
	 * 弹出取消绑定对话框
	 */
	protected void showUnbindDialog() {
		String des = String.format(
				DisplayUtils.getString(R.string.unbind_cancel_dialog_message),
				DisplayUtils.formatAccount(userId));

		final CustomDialog dialog = new CustomDialog(this,
				R.style.ConfirmDialogStyle, CustomDialog.TYPE_NOTICE_MSG_BIND);

		dialog.setButtonText(R.id.msg_dialog2_notice_bind, getString(R.string.unbind));
		// The dialog is not cancelable, so back presses and outside touches cannot close it and
		// the user has to press one of its buttons.
		dialog.setCancelable(false);
		dialog.setNoticeDialogText(des);
		dialog.setOnDialogItemClickListening(new UnbindDialogListener(this, dialog));
		dialog.show();

	}

	/**
	 * The server is sent the UUID at this position in devices, and DeleteDeviceCallback later
	 * removes that same position. The index from OnItemDelete must therefore name that device both
	 * now and when the answer arrives.
	 */
	final void deleteDevice(int index) {
		HttpApp ht = new HttpApp(this);
		DeleteBelievableDeviceSession req = new DeleteBelievableDeviceSession(userId,
				((BelievableDevice) devices.get(index)).getUUID());
		ht.setOnHttpResultListener(new DeleteDeviceCallback(this, index));
		ht.request(req);
	}

	/**
	 * Fills devices from querySecurityDevice.do ("data" is a JSON array in string form). When this
	 * device is not among them (or msgcode 10007), the unbind dialog is shown.
	 */
	static class LoadDevicesCallback extends BaseResponseCallBack {
		private final BelieveableDeviceActivity activity;

		LoadDevicesCallback(BelieveableDeviceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onHttpResponse(HttpResult result) {
			// Failed HTTP results are dropped without any message to the user.
			if (!result.isSuccess()) {
				return;
			}
			try {
				JSONObject json = new JSONObject((String) result.getHttpSession().getResponseData());
				boolean believable = false;
				// Any msgcode other than 1 or 10007 returns without refreshing the adapter or
				// showing a dialog.
				if (json.getInt("msgcode") == 1) {
					JSONArray jsonArray = new JSONArray(json.getString("data"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						BelievableDevice device = new BelievableDevice();
						device.setCreateDate(object.getString("CREATEDATE"));
						device.setDeviceName(object.getString("MOBILENAME"));
						device.setUUID(object.getString("UUID"));
						// The |= keeps believable true once any entry's UUID equals the cached
						// deviceNum, however many entries follow.
						believable |= DataCache.getInstance().deviceNum.equals(device.getUUID());
						// Rows are appended without clearing devices first; the query runs once,
						// from initViews.
						activity.devices.add(device);
					}
				} else if (json.getInt("msgcode") != 10007) {
					return;
				}
				activity.adapter.update(activity.devices);
				if (!believable) {
					activity.showUnbindDialog();
				}
			} catch (JSONException e) {
				// A parse error part way through leaves the devices parsed so far in the list, but
				// adapter.update and the dialog are never reached.
				e.printStackTrace();
			}
		}
	}

	/** Removes the row once delSecurityDevice.do answers msgcode 1. */
	static class DeleteDeviceCallback extends BaseResponseCallBack {
		private final BelieveableDeviceActivity activity;
		private final int index;

		DeleteDeviceCallback(BelieveableDeviceActivity activity, int index) {
			this.activity = activity;
			this.index = index;
		}

		@Override
		public void onHttpResponse(HttpResult result) {
			if (!result.isSuccess()) {
				return;
			}
			try {
				JSONObject json = new JSONObject((String) result.getHttpSession().getResponseData());
				if (json.getInt("msgcode") == 1) {
					// index is an int, so ArrayList.remove(int) removes by position, not by
					// object.
					activity.devices.remove(index);
					activity.adapter.update(activity.devices);
					Toast.makeText(activity, R.string.info_delete_believeabel_sucess, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, R.string.info_error_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** Agree deletes the device at index; cancel only closes the dialog. */
	static class RemoveDialogListener implements CustomDialog.OnDialogItemClickListening {
		private final BelieveableDeviceActivity activity;
		private final int index;
		private final CustomDialog dialog;

		RemoveDialogListener(BelieveableDeviceActivity activity, int index, CustomDialog dialog) {
			this.activity = activity;
			this.index = index;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.msg_dialog2_notice_agree) {
				activity.deleteDevice(index);
			}
			// The dialog is dismissed after either button; only the agree button starts a request.
			dialog.dismiss();
		}
	}

	/**
	 * The account is removed from this device. With none left MainActivity is told through
	 * isDeleteAllAccount, else the first remaining account becomes current.
	 */
	static class UnbindDialogListener implements CustomDialog.OnDialogItemClickListening {
		private final BelieveableDeviceActivity activity;
		private final CustomDialog dialog;

		UnbindDialogListener(BelieveableDeviceActivity activity, CustomDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			AccountManager manager = AccountManager.getInstance();
			// Any click on the dialog unbinds. The current account is removed first, so the copy
			// below holds only the remaining ones.
			manager.removeAccount(manager.getCurrentAccount().getAid());
			ArrayList<Account> accounts = new ArrayList<Account>(manager.getAllAccount().values());
			dialog.dismiss();
			if (accounts.size() == 0) {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("isDeleteAllAccount", true);
				activity.startActivity(intent);
			} else {
				// The first remaining account is whichever one the map's values() yields first.
				manager.saveCurrentAccount(accounts.get(0).getAid());
			}
			// The activity closes in both cases, after starting MainActivity when no account is
			// left.
			activity.finish();
		}
	}

}
