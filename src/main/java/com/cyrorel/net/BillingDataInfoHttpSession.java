/*
 * Sends billing data as two JSON text parameters. dataInfo is built from the billing pairs, and
 * securityInfo carries the credentials plus an MD5 verifyStr computed over the exact dataInfo
 * text. buildJson builds both, reading keys and values from a flat alternating list.
 */
package com.cyrorel.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 基于明文的dataInfo AccessHttpSession 接口
 */
public abstract class BillingDataInfoHttpSession extends BillingHttpSession {
	
	@Override
	public void buildParamPair() {
		//构建dataInfo和securityInfo明文
		BillingSecurity security = getSecurity();
		String dataInfo = buildDataInfo(getBillingPairList());
		addParam("dataInfo", dataInfo);
		// securityInfo must be built from the same dataInfo string that is sent, because its
		// digest covers that text.
		String securityInfo = buildSecurityInfo(security, dataInfo);
		addParam("securityInfo", securityInfo);
	}
	
	protected String buildDataInfo(List<NameValuePair> billingDataList){
		List<String> tempList = new ArrayList<String>();
		for(NameValuePair billingPairItem:billingDataList){
			tempList.add(billingPairItem.getName());
			tempList.add(billingPairItem.getValue());
		}
		return buildJson(tempList);
	}
	
	/**
	 * 构建securityInfo明文
	 * @param security
	 * @param dataInfo
	 */
	protected String buildSecurityInfo(BillingSecurity security,String dataInfo){
		// With no billing pairs, dataInfo is empty, so the hash input is just the credentials,
		// json and the seed.
		String verifyStr = security.accessId + security.accessPasswd + security.accessType + dataInfo + BillingHttpSession.JSON + security.seed;
		verifyStr = BillingEncode.MD5(verifyStr);
		
		List<String> tempList = new ArrayList<String>();
		tempList.add("accessId");tempList.add(security.accessId);
		tempList.add("accessPasswd");tempList.add(security.accessPasswd);
		tempList.add("accessType");tempList.add(security.accessType);
		tempList.add("returnType");tempList.add(BillingHttpSession.JSON);
		tempList.add("verifyStr");tempList.add(verifyStr);
		return buildJson(tempList);
	}
	
	/**
	 * 构建json，列表按键、值交替排列
	 * @param paramsList
	 */
	protected String buildJson(List<String> paramsList){
		if(paramsList==null || paramsList.size()==0){
			return "";
		}
		
		StringBuilder result = new StringBuilder();
		result.append("{");
		// Expects an even-length list, because an odd length makes get(i+1) throw. For the list k,
		// v the result is {"k":"v"}.
		for(int i=0;i<paramsList.size();i+=2){
			String key = paramsList.get(i);
			String value = paramsList.get(i+1);
			if(i!=0){
				result.append(",");
			}
			result.append("\"").append(key).append("\":\"").append(value).append("\"");
		}
		result.append("}");

		return result.toString();
	}
}
