package com.gardatra.mobilewoniu.session.base;

/**
 * The sessions' name for com.cyrorel.net.BillingEncode (MD5, enCode).
 */
public class BillingEncode extends com.cyrorel.net.BillingEncode {
}
