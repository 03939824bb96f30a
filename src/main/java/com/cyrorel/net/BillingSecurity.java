/*
 * Holds one set of access credentials and the seed mixed into request hashes, with three shared
 * instances that sessions choose from in getSecurity.
 */
package com.cyrorel.net;

import com.gardatra.mobilewoniu.utils.CCppAesHelper;

public class BillingSecurity {
	public static final BillingSecurity securitySandbox = new BillingSecurity("YOUR_SANDBOX_ACCESS_ID","1","YOUR_SANDBOX_ACCESS_PASSWD","YOUR_SANDBOX_SEED");
	/**
	 * Values come from CCppAesHelper by index; by the constructor order, index 2 fills accessType
	 * and index 1 fills accessPasswd.
	 */
	public static final BillingSecurity security = new BillingSecurity(CCppAesHelper.getInstance().getFieldVar(0), CCppAesHelper.getInstance().getFieldVar(2), CCppAesHelper.getInstance().getFieldVar(1), CCppAesHelper.getInstance().getFieldVar(3));
	public static final BillingSecurity security2 = new BillingSecurity("YOUR_ACCESS_ID_2","6","YOUR_ACCESS_PASSWD_2","YOUR_SEED_2");
	
	public String accessId;
	public String accessType;
	public String accessPasswd;
	public String seed;
	
	public BillingSecurity(String accessId,String accessType,String accessPasswd,String seed){
		this.accessId = accessId;
		this.accessType = accessType;
		this.accessPasswd = accessPasswd;
		this.seed = seed;
	}
}
