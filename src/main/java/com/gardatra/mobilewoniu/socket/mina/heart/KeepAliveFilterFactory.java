/*
 * Builds the MINA keep-alive filter for the client connection, pairing MSKeepAliveFactory for
 * heartbeat messages with MSKeepAliveRequestTimeoutHandler for unanswered ones.
 */
package com.gardatra.mobilewoniu.socket.mina.heart;

import com.gardatra.mobilewoniu.socket.mina.client.SDKConstant;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;

public class KeepAliveFilterFactory {
	
	
	public KeepAliveFilter createMSKeepAliveFilter() {
		KeepAliveMessageFactory heartBeatFactory = new MSKeepAliveFactory();
		KeepAliveRequestTimeoutHandler heartBeatHandler = new MSKeepAliveRequestTimeoutHandler();
		// BOTH_IDLE sends a heartbeat only after the session has neither read nor written for the
		// request interval, and setForwardEvent(true) still passes those idle events to later
		// filters.
		KeepAliveFilter filter = new KeepAliveFilter(heartBeatFactory, IdleStatus.BOTH_IDLE, heartBeatHandler);
		filter.setForwardEvent(true);
		// MINA takes both values in seconds, so a heartbeat with no reply counts as timed out
		// after 55 seconds.
		filter.setRequestTimeout(55);					//设置发送出去后的过期时间
		filter.setRequestInterval(SDKConstant.getHeartbeatInterval());			//设置心跳包闲置后过多久会被发送
		return filter;
	}
	
	
	
}
