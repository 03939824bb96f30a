/*
 * Passes the content straight to BillingEncode.MD5 and returns its result.
 */
package com.snail.statistic.log;

import com.cyrorel.net.BillingEncode;

/**
 * MD5摘要，32位小写十六进制（即 BillingEncode.MD5）。
 */
public class MD5 {

	public static String encrypt(String content) {
		return BillingEncode.MD5(content);
	}
}
