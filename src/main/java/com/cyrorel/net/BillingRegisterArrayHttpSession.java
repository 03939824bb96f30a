/*
 * Uses the same flat parameter layout as the array session but sends no returnType. Its sVerifyStr
 * hash also leaves out the json marker: credentials, then pair values in list order, then seed.
 */
package com.cyrorel.net;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BillingRegisterArrayHttpSession extends BillingHttpSession {


	@Override
	public void buildParamPair() {
		BillingSecurity security = getSecurity();
		addParam("accessId", security.accessId);
		addParam("accessPasswd", security.accessPasswd);
		addParam("accessType", security.accessType);
		for (NameValuePair billingPair : getBillingPairList()) {
			addParam(billingPair.getName(), billingPair.getValue());
		}
		// Computed last from the same list that was just sent, so the hash and the parameters
		// agree.
		addParam("sVerifyStr", buildVerifyStr(security, getBillingPairList()));
	}

	/**
	 * 拼装验证串
	 * 
	 * @param security
	 * @param billingDataList
	 */
	protected String buildVerifyStr(BillingSecurity security,
			List<NameValuePair> billingDataList) {
		// 验证算法：MD5值(accessId+accessPasswd+accesstype
		// +各个参数值拼接+Seed);
		StringBuilder verifyToken = new StringBuilder();
		verifyToken.append(security.accessId);
		verifyToken.append(security.accessPasswd);
		verifyToken.append(security.accessType);
		for (NameValuePair billingPairItem : billingDataList) {
			verifyToken.append(billingPairItem.getValue());
		}
		// For accessId a, passwd p, type 1, pair values 5 and 7, and seed s, the hashed text is
		// ap157s.
		verifyToken.append(security.seed);
		return BillingEncode.MD5(verifyToken.toString());
	}
}
