/*
 * Schedules MonitorTask on its own non-daemon Timer with a start delay and a fixed-delay period,
 * both in milliseconds; start must run before shutdown, or shutdown meets a null timer.
 */
package com.gardatra.mobilewoniu.socket.timer;

import java.util.Timer;

/**
 * 网络监控服务
 */
public class NetworkMonitorTimer {

	Timer timer = null;
	MonitorTask task = null;
	
	public void start(long delay, long interval) {
		timer = new Timer(false);
		task = new MonitorTask();
		timer.schedule(task, delay, interval);
	}
	
	public void shutdown() {
		timer.cancel();
		timer.purge(); // 从计时器的任务队列中删除所有已取消的任务。
	}
}
