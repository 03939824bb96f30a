/*
 * Wraps CCppAesHelper's encode and decode in static calls that print any exception and return
 * null, so callers check for null instead of catching.
 */
package com.snail.statistic.code;

import com.gardatra.mobilewoniu.utils.CCppAesHelper;

/**
 * AES（ECB/PKCS5Padding）加解密，密文以小写十六进制表示（即 CCppAesHelper 的 encode / decode）。出错时返回null。
 */
public class Codecs {

	public static String aesEncryptHex(String content, String key) {
		try {
			return CCppAesHelper.getInstance().encode(content, key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String aesDecryptHex(String hex, String key) {
		try {
			return CCppAesHelper.getInstance().decode(hex, key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
