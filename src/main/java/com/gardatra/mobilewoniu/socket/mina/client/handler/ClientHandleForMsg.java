/*
 * Handles MINA events for the client session. Each incoming byte array is checked, split into
 * group code, command code and message text by OCPParser, logged, and handed to the receive
 * callback's doAction. An exception or a session close sets SDKConstant's connect flag to false,
 * and the other events are only logged after the adapter's default behavior. The callback comes
 * either from setAbstractReceiveMessage, which MSMinaClient calls right after constructing with
 * the client, or from the second constructor.
 */
package com.gardatra.mobilewoniu.socket.mina.client.handler;

import com.gardatra.mobilewoniu.socket.core.AbstractReceiveMessage;
import com.gardatra.mobilewoniu.socket.core.OCPParser;
import com.gardatra.mobilewoniu.socket.mina.client.MSMinaClient;
import com.gardatra.mobilewoniu.socket.mina.client.SDKConstant;
import com.gardatra.mobilewoniu.utils.L;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 客户端处理类
 */
public class ClientHandleForMsg extends IoHandlerAdapter {

	public ClientHandleForMsg(MSMinaClient client) {

	}

	public ClientHandleForMsg(AbstractReceiveMessage abstractReceiveMessage) {
		this.abstractReceiveMessage = abstractReceiveMessage;
	}

	private AbstractReceiveMessage abstractReceiveMessage;

	/**
	 * 收到消息
	 */
	public void messageReceived(IoSession session, Object message)
			throws Exception {

		// Only byte arrays from the decoder are handled; any other message type is ignored.
		if (message instanceof byte[]) {
			processData((byte[]) message);
		}
	}

	private void processData(byte[] data) {
		// The check result is only logged, and the data is dispatched either way.
		if (OCPParser.validateResponse(data)) {
			L.i("the ret result from server is right");
		} else {
			L.i("the ret result from server is wrong,maybe your parameter(s) is wrong");
		}
		// Index 0 holds the group code and index 1 the command code.
		byte[] groupAndCommand = OCPParser.getGroupAndCommand(data);
		String message = OCPParser.getResponse(data);
		StringBuilder sb = new StringBuilder();
		sb.append("客户端收到一个信息: ");
		sb.append("groupCode=").append(groupAndCommand[0]).append(",");
		sb.append("cmdCode=").append(groupAndCommand[1]).append("\n");
		sb.append(message);
		L.i(sb.toString());
		// Called inline during event handling, since the chain adds no executor, so a slow
		// callback holds up further events for this session. The callback must be set before
		// messages arrive.
		abstractReceiveMessage.doAction(groupAndCommand[0],
				groupAndCommand[1], message);
	}

	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		// Clearing the flag lets code that reads getConnectOK see the failure; reconnecting is
		// left to reConn.
		SDKConstant.setConnectOK(new AtomicBoolean(false));
		L.i("the session is stopped by exceptionCaught");
		super.exceptionCaught(session, cause);
	}

	public void messageSent(IoSession session, Object message) throws Exception {
		L.i("客户端发了一个信息：" + message.toString());
	}

	public void setAbstractReceiveMessage(
			AbstractReceiveMessage abstractReceiveMessage) {
		this.abstractReceiveMessage = abstractReceiveMessage;
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		// Same flag reset on close, so a closed session reads as not connected.
		SDKConstant.setConnectOK(new AtomicBoolean(false));
		L.i("the session is Closeded");
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		L.i("the session is Created");
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		super.sessionIdle(session, status);
		L.i("the session is serviceIdle");
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
		L.i("the session is Opened");
	}
}
