/*
 * Gives every session the same encoder and decoder instances. Decoder has no fields of its own, so
 * sharing it means each session's partial input must be kept per session by the cumulative base
 * class.
 */
package com.gardatra.mobilewoniu.socket.mina.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * OCP编解码工厂: DTO编码为帧，帧解码为byte[]
 */
public class MSEncoderFactory implements ProtocolCodecFactory {

	private final Encoder encoder = new Encoder();
	private final Decoder decoder = new Decoder();

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
