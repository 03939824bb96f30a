package com.snail.statistic.log;

import java.security.MessageDigest;

/**
 * MD5摘要，32位小写十六进制。
 */
public class MD5 {

	public static String encrypt(String content) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] data = digest.digest(content.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : data) {
				builder.append(String.format("%02x", b & 0xFF));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
