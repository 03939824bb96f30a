/*
 * Runs when a heartbeat goes unanswered: it marks the connection as down in SDKConstant and closes
 * the session at once, and MonitorTask later sees that flag and reconnects.
 */
package com.gardatra.mobilewoniu.socket.mina.heart;

import com.gardatra.mobilewoniu.socket.mina.client.SDKConstant;
import com.gardatra.mobilewoniu.utils.L;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;

public class MSKeepAliveRequestTimeoutHandler implements KeepAliveRequestTimeoutHandler {

	@Override
	public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) throws Exception {
		L.i("the keepAlive handler when time out,so close old connection,then restart connection");
		SDKConstant.setConnectOK(new AtomicBoolean(false));
		session.closeNow();
	}
}
