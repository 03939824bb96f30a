/*
 * Static helpers with no state; the signing utilities reach MD5 through a subclass.
 */
package com.cyrorel.net;

import java.net.URLEncoder;
import java.security.MessageDigest;

import com.gardatra.mobilewoniu.utils.Hex;

/**
 * The digests and encodings of the signed (billing) requests.
 */
public class BillingEncode {

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String MD5(String str) {
		try {
			return Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			// A missing algorithm or charset becomes an unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * URL-encodes str in the given charset (a space becomes "+").
	 */
	public static String enCode(String str, String charset) {
		try {
			return URLEncoder.encode(str, charset);
		} catch (Exception e) {
			// An unknown charset returns str unencoded, so the caller gets no error.
			e.printStackTrace();
			return str;
		}
	}
}
