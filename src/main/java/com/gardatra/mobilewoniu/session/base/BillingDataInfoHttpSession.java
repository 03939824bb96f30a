package com.gardatra.mobilewoniu.session.base;

/**
 * com.cyrorel.net.BillingDataInfoHttpSession (dataInfo and securityInfo) signed with a set of
 * this package's BillingSecurity.
 */
public abstract class BillingDataInfoHttpSession extends com.cyrorel.net.BillingDataInfoHttpSession {

	/**
	 * The narrowed return type makes every subclass supply this package's BillingSecurity rather
	 * than the library's.
	 */
	@Override
	public abstract BillingSecurity getSecurity();
}
