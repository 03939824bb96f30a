/*
 * Runs periodically on a Timer thread: it stops PushService when the app is not in the foreground,
 * and then, whatever that check found, asks MSMinaClient to reconnect whenever SDKConstant reports
 * the connection as down.
 */
package com.gardatra.mobilewoniu.socket.timer;

import android.content.Intent;

import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.service.PushService;
import com.gardatra.mobilewoniu.socket.mina.client.MSMinaClient;
import com.gardatra.mobilewoniu.socket.mina.client.SDKConstant;
import com.gardatra.mobilewoniu.utils.L;
import com.gardatra.mobilewoniu.utils.Utils;

import java.util.TimerTask;

public class MonitorTask extends TimerTask {
	
	@Override
	public void run() {
		if (!Utils.isAppOnForeground()) {
			L.i("MonitorTask  runstopService");
			App.getInstance().stopService(new Intent(App.getInstance(), PushService.class));
		}
		if (!SDKConstant.getConnectOK().get()) {
			MSMinaClient.getClient().reConn();
		} else {
			L.i("do not need to reconnect");
		}
	}
}
