package com.gardatra.mobilewoniu.session.base;

/**
 * The sessions' access sets: those of com.cyrorel.net.BillingSecurity (security from
 * CCppAesHelper.getFieldVar), plus securitySandboxMS for the cloud host in sandbox mode.
 */
public class BillingSecurity extends com.cyrorel.net.BillingSecurity {
	/**
	 * Each set copies the four fields of the library set with the same name; the private
	 * constructor means no other sets are made outside this class.
	 */
	public static final BillingSecurity security = new BillingSecurity(com.cyrorel.net.BillingSecurity.security);
	public static final BillingSecurity securitySandbox = new BillingSecurity(com.cyrorel.net.BillingSecurity.securitySandbox);
	/**
	 * The same object as securitySandbox, so sandbox requests to either host use one set.
	 */
	public static final BillingSecurity securitySandboxMS = securitySandbox;
	public static final BillingSecurity security2 = new BillingSecurity(com.cyrorel.net.BillingSecurity.security2);

	private BillingSecurity(com.cyrorel.net.BillingSecurity from) {
		super(from.accessId, from.accessType, from.accessPasswd, from.seed);
	}
}
