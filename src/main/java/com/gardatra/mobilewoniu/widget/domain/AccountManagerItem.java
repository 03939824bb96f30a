/*
 * Pairs an Account with a flag saying whether it is the current one; both are fixed by the
 * constructor and only read afterwards.
 */
package com.gardatra.mobilewoniu.widget.domain;

import com.gardatra.mobilewoniu.account.Account;

public class AccountManagerItem {
	
	private boolean isCurAccount=false;
	private Account account=null;
	/**
	 * The account is stored as given, so a null one is kept.
	 */
	public AccountManagerItem(Account account,boolean isCurAccount){
		this.account=account;
		this.isCurAccount=isCurAccount;
	}
	
	public boolean isCurAccount(){
		return isCurAccount;
	}
	public Account getAccount(){
		return account;
	}

}
