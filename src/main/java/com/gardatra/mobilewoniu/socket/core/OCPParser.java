/*
 * Builds and reads frames as flat byte arrays. The read methods take the whole frame, with its
 * length prefix, and work at fixed offsets from the start.
 */
package com.gardatra.mobilewoniu.socket.core;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * OCP协议帧的组装与解析，所有整数为大端序:
 * int 长度(其后的字节数) | byte 组号 | byte 命令号 | int 头长度 | 头json(UTF-8) | int 体长度 | 体json(UTF-8)
 */
public class OCPParser {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 长度字段之后至少要有的字节：组号、命令号、两个长度 */
	public static final int MIN_LENGTH = 10;

	/**
	 * 组装一帧
	 */
	public static byte[] convertRequestToByte(byte group, byte cmd, String header, String body) {
		byte[] h = header == null ? new byte[0] : header.getBytes(UTF8);
		byte[] b = body == null ? new byte[0] : body.getBytes(UTF8);
		// For header "{}" and body "{}", this allocates 18 bytes and writes 14 as the leading
		// length.
		ByteBuffer buffer = ByteBuffer.allocate(4 + MIN_LENGTH + h.length + b.length);
		buffer.putInt(MIN_LENGTH + h.length + b.length);
		buffer.put(group).put(cmd);
		buffer.putInt(h.length).put(h);
		buffer.putInt(b.length).put(b);
		return buffer.array();
	}

	/**
	 * [0]为组号，[1]为命令号
	 */
	public static byte[] getGroupAndCommand(byte[] frame) {
		return new byte[]{frame[4], frame[5]};
	}

	/**
	 * 帧头的json
	 */
	public static String getHeader(byte[] frame) {
		ByteBuffer buffer = ByteBuffer.wrap(frame, 6, frame.length - 6);
		return readString(buffer);
	}

	/**
	 * 帧体的json
	 */
	public static String getResponse(byte[] frame) {
		ByteBuffer buffer = ByteBuffer.wrap(frame, 6, frame.length - 6);
		// getInt(6) reads the header length at absolute offset 6; with a 2-byte header the
		// position moves from 6 to 12, where the body length starts.
		buffer.position(buffer.position() + 4 + buffer.getInt(6));
		return readString(buffer);
	}

	/**
	 * 服务器在帧头里用H_RET返回结果，"0"为正确
	 */
	public static boolean validateResponse(byte[] frame) {
		try {
			// A short frame, bad JSON or a missing H_RET all give false.
			return "0".equals(new JSONObject(getHeader(frame)).optString("H_RET"));
		} catch (Exception e) {
			return false;
		}
	}

	private static String readString(ByteBuffer buffer) {
		int length = buffer.getInt();
		// Positions are absolute offsets into the frame, because wrap keeps the array's own
		// indexing.
		return new String(buffer.array(), buffer.position(), length, UTF8);
	}
}
