/*
 * Splits the accumulated byte stream into frames. Each frame is a 4-byte length followed by that
 * many bytes, and each is passed on as one byte array that still holds its prefix.
 */
package com.gardatra.mobilewoniu.socket.mina.codec;

import com.gardatra.mobilewoniu.socket.core.OCPParser;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Decoder (cuts the stream into whole OCP frames, each passed on as the byte[] OCPParser reads)
 */
public class Decoder extends CumulativeProtocolDecoder {

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		// Without a whole length field, returning false leaves the bytes in place, and the
		// cumulative decoder waits for more input.
		if (in.remaining() < 4) {
			return false;
		}
		// getInt with an absolute index only peeks, so the position stays at the frame start if
		// the body is incomplete.
		int length = in.getInt(in.position());
		if (length < OCPParser.MIN_LENGTH) {
			throw new ProtocolDecoderException("bad frame length " + length);
		}
		// For example, a length of 20 needs 24 bytes buffered before a frame of 24 bytes is copied
		// out.
		if (in.remaining() < 4 + length) {
			return false;
		}
		byte[] frame = new byte[4 + length];
		in.get(frame);
		out.write(frame);
		// Returning true after consuming a frame lets the cumulative decoder call again for any
		// further frames in the buffer.
		return true;
	}
}
