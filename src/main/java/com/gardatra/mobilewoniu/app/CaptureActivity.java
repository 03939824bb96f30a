/*
 * Asks for the camera permission, then puts ScanCodeFragment in the content area, or finishes the
 * screen if the permission is refused.
 */
package com.gardatra.mobilewoniu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gardatra.mobilewoniu.fragment.ScanCodeFragment;
import com.gardatra.mobilewoniu.utils.PermissionRequest;

/**
 * 扫码登录(旧界面的入口)，扫码和登录都由ScanCodeFragment完成，登录成功后关闭
 */
public class CaptureActivity extends FragmentActivity {

	private PermissionRequest permissionRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated, the fragment manager restores the fragment, so no second
		// request or fragment is made and permissionRequest stays null.
		if (savedInstanceState != null) {
			return;
		}
		permissionRequest = new PermissionRequest(this);
		permissionRequest.startRequest("android.permission.CAMERA", 100, new PermissionRequest.Callback() {
			@Override
			public void onCallback(boolean granted) {
				if (granted) {
					// commitAllowingStateLoss lets the transaction run even if the callback
					// arrives after the activity's state was saved.
					getSupportFragmentManager().beginTransaction()
							.replace(android.R.id.content, new ScanCodeFragment())
							.commitAllowingStateLoss();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The null check covers the recreated case, where no request was started.
		if (permissionRequest != null) {
			permissionRequest.onResponse(requestCode, permissions, grantResults);
		}
	}
}
