/*
 * Base for billing requests: holds an ordered list of billing name/value pairs that subclasses
 * turn into request parameters in buildParamPair, signed with credentials from getSecurity.
 */
package com.cyrorel.net;

import com.cyrorel.net.http.HttpSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BillingHttpSession extends HttpSession {
	public static final String JSON = "json";
	private List<NameValuePair> billingPairList = new ArrayList<NameValuePair>();
	
	public void addBillingPair(String name,String value){
		// Pairs with a null name or value are dropped silently, so they are neither sent nor
		// signed.
		if(name!=null && value!=null){
			addBillingPair(new BasicNameValuePair(name, value));
		}
	}
	
	public void addBillingPair(NameValuePair billingPair){
		billingPairList.add(billingPair);
	}
	
	public List<NameValuePair> getBillingPairList(){
		return billingPairList;
	}
	
	public abstract BillingSecurity getSecurity();
	
	public void buildParamPair() {}
}
