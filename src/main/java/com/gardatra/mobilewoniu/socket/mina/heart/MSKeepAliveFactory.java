/*
 * Tells the MINA keep-alive filter what a heartbeat looks like: requests are DTOs with group and
 * command code 0x0F and body {}, and replies are incoming byte arrays whose group and command, as
 * read by OCPParser, are both 0x0F.
 */
package com.gardatra.mobilewoniu.socket.mina.heart;

import com.gardatra.mobilewoniu.socket.core.OCPParser;
import com.gardatra.mobilewoniu.socket.mina.codec.DTO;
import com.gardatra.mobilewoniu.utils.L;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

public class MSKeepAliveFactory implements KeepAliveMessageFactory {

	@Override
	public Object getRequest(IoSession session) {
		L.i("heart-------getRequst");
		DTO dto = new DTO();
		dto.setGroupCode((byte)0x0F);
		dto.setCmdCode((byte)0x0F);
		dto.setBody("{}");
		return dto;
	}

	@Override
	public Object getResponse(IoSession session, Object request) {
		L.i("heart-------getResponse");
		return null;
	}

	@Override
	public boolean isRequest(IoSession session, Object message) {
		L.i("heart-------isRequst--no");
		// No incoming message is treated as a server heartbeat request, so getResponse is never
		// used and the client only sends heartbeats.
		return false;
	}

	@Override
	public boolean isResponse(IoSession session, Object message) {
		// Only byte arrays are checked; a recognised reply resets the filter's timeout, and any
		// other object is treated as ordinary data.
		if (message instanceof byte[]) {
			byte[] protocol = OCPParser.getGroupAndCommand((byte[]) message);
			if (protocol[0] == 0x0F && protocol[1] == 0x0F) {
				L.i("heart-------isResponse--yes");
				return true;
			}else {
				L.i("heart-------isResponse--isbyte[]------no");
				return false;
			}
		}
		L.i("heart-------isResponse--no");
		return false;
	}
	
}
