/*
 * Turns text into URL-safe Base64 of its UTF-8 bytes without line breaks or padding, e.g. "ab"
 * becomes "YWI".
 */
package com.snail.statistic.register;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 账号上传前的编码：UTF-8字节的URL安全Base64（无换行、无填充），可直接放入表单。
 */
public class EncryptUtils {

	public static String encode(String content) {
		try {
			return Base64.encodeToString(content.getBytes("UTF-8"),
					Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every Java platform, so this only rethrows a checked
			// exception that cannot occur.
			throw new IllegalStateException(e);
		}
	}
}
