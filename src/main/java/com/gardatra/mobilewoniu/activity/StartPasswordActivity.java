/*
 * Hosts the start-password gesture screens in a fragment container, but only after the server
 * confirms that this device is trusted for the current account. Without a network it only shows a
 * toast and leaves the container empty. When the bound-device query lists this device, setFragment
 * fills the container. When it does not, a non-cancelable dialog sends an invalidation broadcast.
 * Hosted fragments report their step through setType and call changeToManagerFragment. The back
 * arrow reads that step to decide between going back to management and closing.
 */
package com.gardatra.mobilewoniu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.fragment.GestureLockFragment;
import com.gardatra.mobilewoniu.fragment.ManagerGestureLockFragment;
import com.gardatra.mobilewoniu.service.PushService;
import com.gardatra.mobilewoniu.session.QueryBindDeviceSession;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.BillingConfiguration;
import com.gardatra.mobilewoniu.utils.HttpUtil;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView arrowBack;
	private FragmentManager manager;
	/**
	 * Step code reported by the hosted fragments. It starts at 0, is compared with TYPE_CANCEL and
	 * TYPE_RESET on back, and is set to -1 after being used once.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_password);
		initViews();
		if (!HttpUtil.isNetAvailable()) {
			Toast.makeText(this, getString(R.string.toast_no_network), Toast.LENGTH_SHORT).show();
		} else {
			// The manager is assigned only on this path, before the query whose callback replaces
			// fragments through it.
			manager = getSupportFragmentManager();
			queryBindDevices();
		}
	}
	
	private void setFragment() {
		Fragment fragment;
		// With no stored start password, the gesture fragment opens with TYPE_CREATE. Otherwise the
		// management fragment opens.
		if (TextUtils.isEmpty(new BillingConfiguration().getStartPassword())) {
			fragment = new GestureLockFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", GestureLockFragment.TYPE_CREATE);
			fragment.setArguments(bundle);
		} else {
			fragment = new ManagerGestureLockFragment();
		}
		manager.beginTransaction().replace(R.id.lock_container, fragment).commit();
	}

	private void initViews() {
		arrowBack = (ImageView) findViewById(R.id.arrow_back);
		arrowBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.arrow_back) {
			// TYPE_CANCEL and TYPE_RESET come from the hosted fragments through setType. Back then
			// returns to the management fragment instead of closing. The reset to -1 makes the next
			// back press close the activity.
			if (type == GestureLockFragment.TYPE_CANCEL || type == GestureLockFragment.TYPE_RESET) {
				this.type = -1;
				manager.beginTransaction().replace(R.id.lock_container, new ManagerGestureLockFragment()).commit();
			} else {
				finish();
			}
		}
	}

	//修改启动密码某一步点返回时回到管理启动密码界面
	public void changeToManagerFragment() {
		// Swaps the container back to management without changing type, so a later back press is
		// still judged by the last reported step.
		manager.beginTransaction().replace(R.id.lock_container, new ManagerGestureLockFragment()).commit();
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/** 查询该用户的可信设备 */
    private void queryBindDevices() {
    	HttpApp httpApp = new HttpApp(this);
    	// Final so the callback can compare each response entry's aid against the same account
    	// that was queried.
    	final Account account = AccountManager.getInstance().getCurrentAccount();
    	QueryBindDeviceSession session = new QueryBindDeviceSession(account.getAid());
    	httpApp.setOnHttpResultListener(new BaseResponseCallBack(){

			@Override
			public void onHttpResponse(HttpResult result) {
				// A failed request, a msgcode other than 1, or any parse exception leaves the
				// container without a fragment; the exception is only printed.
				if (result.isSuccess()) {
					try {
						JSONObject json = new JSONObject((String)result.getHttpSession().getResponseData());
						if(json.getInt("msgcode") == 1){
							// The message field carries the device array as a string, so it is
							// parsed a second time.
							JSONArray jsonArray = new JSONArray(json.getString("message"));
							boolean isContain = false;
							JSONObject jsonObject;
							// The device counts as trusted only if one entry matches both the
							// account aid and this device number. With entries (A, X) and (B, Y)
							// and the current pair (A, Y), no entry matches, so the untrusted tip
							// is shown.
							for(int i=0; i<jsonArray.length(); i++){
								jsonObject = jsonArray.getJSONObject(i);
								if (account.getAid().equals(jsonObject.getString("aid")) && DataCache.getInstance().deviceNum.equals(jsonObject.getString("devNo"))){
									isContain = true;
								}
							}
							if (!isContain) {  //当前设备不在可信设备列表中
								showUnbelievableDeviceTip(account.getPassport());
							}else{
								setFragment();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
    		
    	});
    	httpApp.request(session);
    }
    
    /**
	 * 不信任设备提示对话框
	 * @param passport 
	 * */
    protected void showUnbelievableDeviceTip(String passport) {
		final CustomDialog dialog = new CustomDialog(this, R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_BIND);
		dialog.setButtonText(R.id.msg_dialog2_notice_bind, getString(R.string.dialog_button_confirm));
		dialog.setCancelable(false);
		// The passport is masked by Utils.hideName before it is placed in the format string.
		dialog.setNoticeDialogText(String.format(Utils.getString(R.string.info_tip_unbelieveable2),Utils.hideName(passport)));
		dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening(){
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.msg_dialog2_notice_bind){
					dialog.dismiss();
					// The confirm button only dismisses and broadcasts; this activity does not
					// finish itself here.
					sendBroadcast(new Intent(App.ACTION_INVALID_DYNAMIC_PASSPOD));
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume. Starting a service that is already running delivers another
		// start command rather than creating a second instance.
		startService(new Intent(this, PushService.class));
	}
}
