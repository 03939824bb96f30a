/*
 * Two shared BillingSecurity constants: one filled from CCppAesHelper field slots 0, 2, 1 and 3 in
 * constructor order, the other from fixed literals.
 */
package com.snail.billing.net;

import com.gardatra.mobilewoniu.utils.CCppAesHelper;

public class BillingSecurityManager {

	/**
	 * 实际环境计费接口安全码信息
	 */
	public final static BillingSecurity security = new BillingSecurity(CCppAesHelper.getInstance().getFieldVar(0), CCppAesHelper.getInstance().getFieldVar(2), CCppAesHelper.getInstance().getFieldVar(1), CCppAesHelper.getInstance().getFieldVar(3));

	/**
	 * 沙箱环境计费接口安全码信息
	 */
	public final static BillingSecurity sandboxSecurity = new BillingSecurity("SANDBOX_ACCESS_ID", "1", "SANDBOX_ACCESS_PASSWORD", "SANDBOX_SEED");
}
