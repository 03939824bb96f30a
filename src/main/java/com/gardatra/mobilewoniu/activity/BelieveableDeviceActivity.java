package com.gardatra.mobilewoniu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrorel.net.HttpTask;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.adapter.DeviceActionListener;
import com.gardatra.mobilewoniu.adapter.DeviceAdapter;
import com.gardatra.mobilewoniu.model.Device;
import com.gardatra.mobilewoniu.request.DeviceDeleteRequest;
import com.gardatra.mobilewoniu.request.DeviceListRequest;
import com.gardatra.mobilewoniu.service.PushService;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.DisplayUtils;
import com.gardatra.mobilewoniu.utils.NetworkUtils;
import com.gardatra.mobilewoniu.widget.ConfirmDialog;

import java.util.ArrayList;

/**
 * Lists the devices of the signed-in account and lets the user remove one.
 */
public class BelieveableDeviceActivity extends BaseActivity implements
		View.OnClickListener, DeviceActionListener {

	private ListView deviceList;
	private String userId;
	
	private ImageView backButton;

	private void loadDevices(String userId) {
		HttpTask ht = new HttpTask(this);
		DeviceListRequest req = new DeviceListRequest(userId);
		ht.setListener(new LoadDevicesCallback(this));
		ht.execute(req);
	}

	// view
	DeviceAdapter adapter;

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
		// Runs on every resume. Calling startService on a running service only delivers another
		// start request.
		startService(new Intent(BelieveableDeviceActivity.this,
				PushService.class));

	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.topbar_button_return);
		backButton.setOnClickListener(this);
		// Without a network it returns before the list and adapter are set up. userId stays null
		// and nothing is loaded.
		if (!NetworkUtils.isNetworkAvailable()) {
			Toast.makeText(this, getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Both deleteDevice and the unbind message use this userId.
		userId = AccountManager.getInstance().getAccount().getUserId();
		deviceList = (ListView) findViewById(R.id.list_view_devices);
		adapter = new DeviceAdapter();
		adapter.setActionListener(this);
		deviceList.setAdapter(adapter);
		backButton.setOnClickListener(this);
		loadDevices(userId);
	}

	boolean pending;

	@Override
	public void showRemoveDialog(final int index) {

		final ConfirmDialog dialog = new ConfirmDialog(this,
				R.style.ConfirmDialogStyle, 1);

		dialog.setMessage(DisplayUtils.getString(R.string.remove_it_message));

		dialog.setListener(new RemoveDialogListener(this, index, dialog));
		dialog.show();
	}

	/**
	 * 弹出取消绑定对话框
	 */
	protected void showUnbindDialog() {
		String des = String.format(
				DisplayUtils.getString(R.string.unbind_cancel_dialog_message),
				DisplayUtils.formatAccount(userId));

		final ConfirmDialog dialog = new ConfirmDialog(this,
				R.style.ConfirmDialogStyle, 2);

		dialog.setText(R.id.title_warn, getString(R.string.unbind));
		// Not cancelable, so the dialog can only be closed through its listener.
		dialog.setCancelable(false);
		dialog.setMessage(des);
		dialog.setListener(new UnbindDialogListener(this, dialog));
		dialog.show();

	}

	/**
	 * index is a position in devices and must be in range when this is called. The callback
	 * receives the same index.
	 */
	final void deleteDevice(int index) {
		HttpTask ht = new HttpTask(this);
		DeviceDeleteRequest req = new DeviceDeleteRequest(userId,
				((Device) devices.get(index)).getDeviceId());
		ht.setListener(new DeleteDeviceCallback(this, index));
		ht.execute(req);
	}

}
