/*
 * Turns an outgoing DTO into bytes for a MINA session: its codes and body, plus a JSON header
 * holding the SDKConstant app id and password, go to OCPParser, and the resulting bytes are
 * written out as one buffer.
 */
package com.gardatra.mobilewoniu.socket.mina.codec;

import com.gardatra.mobilewoniu.socket.core.OCPParser;
import com.gardatra.mobilewoniu.socket.mina.client.SDKConstant;
import com.gardatra.mobilewoniu.utils.L;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Encoder (encodes an object into bytebuffer)
 */
public class Encoder extends ProtocolEncoderAdapter {

    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput output) throws Exception {

        // Any other message type is dropped without writing anything or raising an error.
        if (!(message instanceof DTO)) {
            return;
        }
        DTO dto = (DTO) message;
        String appid = SDKConstant.getUserName();
        String password = SDKConstant.getPasswd();
        // The app id and password are pasted into the header text unescaped, so a double quote in
        // either would break the header JSON.
        byte[] content = OCPParser.convertRequestToByte(dto.getGroupCode(), dto.getCmdCode(), "{\"H_APPID\":\"" + appid + "\",\"H_PWD\":\"" + password + "\",\"H_CBC\":\"110001\"}", dto.getBody());
        IoBuffer buffer = IoBuffer.allocate(content.length).setAutoExpand(true);
        buffer.put(content);
        // Flip sets the position back to 0 and the limit to the written length; without it the
        // buffer would look empty to the writer.
        buffer.flip();
        output.write(buffer);
        L.i("encode");
    }
}
