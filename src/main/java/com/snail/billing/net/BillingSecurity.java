/*
 * Plain holder for four public strings that the constructor sets, with no other behavior.
 */
package com.snail.billing.net;

public class BillingSecurity {

	public String accessId;

	public String accessType;

	public String accessPasswd;

	public String seed;

	public BillingSecurity(String aid, String type, String apwd, String sd) {
		accessId = aid;
		accessType = type;
		accessPasswd = apwd;
		seed = sd;
	}
}
