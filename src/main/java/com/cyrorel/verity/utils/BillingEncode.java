package com.cyrorel.verity.utils;

/**
 * The captcha sessions' name for com.cyrorel.net.BillingEncode (MD5).
 */
public class BillingEncode extends com.cyrorel.net.BillingEncode {
}
