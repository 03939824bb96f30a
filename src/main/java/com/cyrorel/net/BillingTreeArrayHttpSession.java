/*
 * Sends accessId, accessType and each billing pair, plus a sign digest computed over the pairs
 * only, sorted by name.
 */
package com.cyrorel.net;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

public abstract class BillingTreeArrayHttpSession extends BillingHttpSession {

	
	@Override
	public void buildParamPair() {
		BillingSecurity security = getSecurity();
		addParam("accessId", security.accessId);
		addParam("accessType", security.accessType);
		for(NameValuePair billingPair:getBillingPairList()){
			addParam(billingPair.getName(), billingPair.getValue());
		}
		addParam("sign", buildSign(security,getBillingPairList()));
	}
	
	
	/**
	 * 签名算法：全部请求参数的参数名和参数值按参数名自然序拼接，再拼接seed后md5
	 * @param security
	 * @param signList
	 */
	protected String buildSign(BillingSecurity security,List<NameValuePair> signList){
		StringBuilder signStr = new StringBuilder();
		// TreeMap orders keys by natural String order; a repeated name keeps only its last value
		// in the sign, although addParam received every copy.
		Map<String,String> treeMap = new TreeMap<String,String>();
		for(NameValuePair signItem:signList){
			treeMap.put(signItem.getName(), signItem.getValue());
		}
		
		for(String keyItem:treeMap.keySet()){
			signStr.append(keyItem);
			signStr.append(treeMap.get(keyItem));
		}
		// For pairs b=2 and a=1 with seed s, the hashed text is a1b2s.
		signStr.append(security.seed);
		return BillingEncode.MD5(signStr.toString());
	}
}
