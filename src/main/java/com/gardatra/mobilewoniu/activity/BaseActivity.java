/*
 * Base class for the app's screens. On every create and resume it points the engine at the current
 * activity, and it reports the lifecycle to analytics and event collection. On the first onResume
 * it registers one receiver for the app's broadcast actions, and onDestroy unregisters it. The
 * main activity, recognised by its local class name, also listens for login and connectivity
 * actions and handles them through receiveBroadcast; other screens close themselves when a
 * one-key-check response arrives. It also provides a notice dialog and a size-bounded bitmap cache
 * for Volley.
 */
package com.gardatra.mobilewoniu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.cyrorel.os.MyEngine;
import com.cyrorel.verity.utils.EventCollectionManager;
import com.umeng.analytics.MobclickAgent;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.service.PushService;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.HttpUtil;
import com.gardatra.mobilewoniu.utils.L;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.CustomDialog;

public class BaseActivity extends FragmentActivity {

	private OneKeyCheckReceiver mReceiver;
	/**
	 * Ensures the receiver is registered once per activity instance, on the first onResume. It
	 * then stays registered through pauses until onDestroy.
	 */
	private boolean needRegister=true;
	private boolean isMainActivity=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLocalClassName gives the name relative to the app package, so only MainActivity in
		// the activity subpackage matches.
		isMainActivity=getLocalClassName().equals("activity.MainActivity");
		L.i("LocalClassName:" + getLocalClassName());
		MyEngine.getEngine().setContext(this);
		EventCollectionManager.getInstance().createActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume so the engine holds whichever activity is in front.
		MyEngine.getEngine().setContext(this);
		MobclickAgent.onResume(this);
		if(needRegister){
			IntentFilter filter=new IntentFilter();
			filter.addAction(App.ACTION_RECEIVE_ONEKEY_CHECK_RESPONSE);
			filter.addAction(App.ACTION_UPDATE_DEVNUM_START_PUSH);
			if(isMainActivity){
				filter.addAction(App.ACTION_INVALID_DYNAMIC_PASSPOD);
				filter.addAction(App.ACTION_RELOGIN_PASSPORT);
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			}
			mReceiver=new OneKeyCheckReceiver();
			registerReceiver(mReceiver, filter);
			needRegister=false;
			L.i(getLocalClassName() + "-------Register");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCollectionManager.getInstance().destroyActivity(this);
		// unregisterReceiver throws if the receiver was never registered, for example when the
		// activity is destroyed before its first onResume, so the exception is caught and logged.
		try{
			unregisterReceiver(mReceiver);
			L.i(getLocalClassName() + "------UnRegister");
		}catch(Exception e){
			e.printStackTrace();
		}
		L.i(getLocalClassName() + "------onDestroy");
	}

	/**
	 * A no-op hook that subclasses override. It is called with index 1 and the parcelable
	 * response, with index 0 and null for an invalid dynamic passpod, and with index 0 and 1001
	 * for a relogin request.
	 */
	public void receiveBroadcast(Object data,int index){};

	public class OneKeyCheckReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (App.ACTION_RECEIVE_ONEKEY_CHECK_RESPONSE
					.equals(intent.getAction())) {
				L.i(getLocalClassName() + "收到广播" + intent.getAction());
				Parcelable response=intent.getParcelableExtra("response");
				// The activity acts only when the response parcelable is present: the main
				// activity forwards it, and any other screen closes.
				if(response!=null){
					if(isMainActivity){
						receiveBroadcast(response,1);
					}else{
						finish();
					}

				}
			} else if(App.ACTION_INVALID_DYNAMIC_PASSPOD.equals(intent.getAction())){
				L.i(getLocalClassName() + "收到广播" + intent.getAction());
				receiveBroadcast(null,0);
			} else if(App.ACTION_RELOGIN_PASSPORT.equals(intent.getAction())){
				L.i(getLocalClassName() + "收到广播" + intent.getAction());
				receiveBroadcast(1001,0);
			} else if(App.ACTION_UPDATE_DEVNUM_START_PUSH.equals(intent.getAction())){
				L.i(getLocalClassName() + "收到广播" + intent.getAction());
				// The push service is started with action extra 1 only while an account is logged
				// in.
				if(AccountManager.getInstance().getCurrentAccount()!=null){
					L.i("account is not null");
					Intent push=new Intent(getApplicationContext(),PushService.class);
					push.putExtra("push.service.action",1);
					startService(push);
				}
			}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
				L.i(getLocalClassName() + "收到广播" + intent.getAction());
				// Only the main activity receives this action. When the network comes back, the
				// push service starts if an account exists and deviceNum is non-empty. When the
				// network drops, the service is stopped.
				if(HttpUtil.isNetAvailable()){
					L.i("-------------连上网啦");
					if(AccountManager.getInstance().getCurrentAccount()!=null){
						if(!TextUtils.isEmpty(DataCache.getInstance().deviceNum)){
							Intent init=new Intent(getApplicationContext(),PushService.class);
							startService(init);
						}
					}
				}else{
					L.i("-------------断网啦");
					L.i("BaseActivity  OneKeyCheckReceiverstopService");
					stopService(new Intent(getApplicationContext(),PushService.class));
				}

			}
		}
	}

	public void showUnbelievableDeviceTip(){
		// Requires a current account, because getPassport is called on it directly. The passport
		// is masked with Utils.hideName before it is shown.
		final String passport=AccountManager.getInstance().getCurrentAccount().getPassport();
		final CustomDialog dialog=new CustomDialog(BaseActivity.this, R.style.mDialogStyle,CustomDialog.TYPE_NOTICE_MSG_BIND);
		dialog.setButtonText(R.id.msg_dialog2_notice_bind,getString(R.string.dialog_button_confirm));
		dialog.setCancelable(false);
		dialog.setNoticeDialogText(String.format(Utils.getString(R.string.info_tip_unbelieveable2), Utils.hideName(passport)));
		dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.msg_dialog2_notice_bind){
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	public class BitmapCache implements ImageLoader.ImageCache {
		/**
		 * The cache is bounded at 10 MiB, measured in bitmap bytes: a 100x100 ARGB_8888 bitmap
		 * counts 400 bytes per row times 100 rows, or 40,000. Least recently used entries are
		 * evicted once the total is exceeded, and each BitmapCache has its own cache.
		 */
		private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};

		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
	}
 }
