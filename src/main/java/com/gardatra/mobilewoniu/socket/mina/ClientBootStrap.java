/*
 * Starts and stops the MS connection. start gets the shared client, starts a NetworkMonitorTimer
 * with the configured delay and period, and then begins an asynchronous connect; stop shuts the
 * timer down before closing the client.
 */
package com.gardatra.mobilewoniu.socket.mina;

import com.gardatra.mobilewoniu.socket.mina.client.MSMinaClient;
import com.gardatra.mobilewoniu.socket.mina.client.SDKConstant;
import com.gardatra.mobilewoniu.socket.timer.NetworkMonitorTimer;
import com.gardatra.mobilewoniu.utils.L;

/**
 * MS连接的启动接口类
 */
public class ClientBootStrap {
	MSMinaClient client = null;
	NetworkMonitorTimer timer = null;

	/**
	 * 启动
	 */
	public void start() {
		try {
			client = MSMinaClient.getClient();
			timer = new NetworkMonitorTimer();
			timer.start(SDKConstant.getDelay(), SDKConstant.getPeriod());
			// Returns at once, because the actual connect runs on the client's pool thread.
			client.connect();
		} catch (Exception e) {
			e.printStackTrace();
			L.i(e.toString());
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		try {
			if (timer != null) {
				timer.shutdown();
			}
			if (client != null) {
				client.closeAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.i(e.toString());
		}

	}
}
