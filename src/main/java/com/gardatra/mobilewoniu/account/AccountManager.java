/*
 * Wraps utils.AccountManager for the older screens and passes every call straight through, so both
 * forms of the app read and write one store. Reads turn each entity account into the older Account
 * type with the copy constructor. The returned objects are therefore new objects, and setters
 * called on them change only the copy.
 */
package com.gardatra.mobilewoniu.account;

import java.util.HashMap;
import java.util.Map;

/**
 * The older screens' account store. It is the same store as utils.AccountManager, which does the
 * work, so accounts bound in either form of the app show in both.
 */
public class AccountManager {

	private static AccountManager instance;

	public static String TOKEN = "token";

	private final com.gardatra.mobilewoniu.utils.AccountManager manager =
			com.gardatra.mobilewoniu.utils.AccountManager.getInstance();

	/**
	 * Lazily creates the single instance on the first call and returns it afterwards.
	 */
	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	private AccountManager() {
	}


	// 获取所有缓存在本地的用户
	public Map<String, Account> getAllAccount() {
		// Keyed by aid, so when two stored accounts share an aid only the last one put stays in
		// the map.
		Map<String, Account> accountList = new HashMap<String, Account>();
		for (com.gardatra.mobilewoniu.entity.Account account : manager.getAllAccount().values()) {
			accountList.put(account.getAid(), new Account(account));
		}
		return accountList;
	}

	// 获取当前用户
	public Account getCurrentAccount() {
		com.gardatra.mobilewoniu.entity.Account account = manager.getCurrentAccount();
		// Returns null when no current account is set rather than wrapping it.
		return account == null ? null : new Account(account);
	}

	// 设置当前用户 aid
	public void saveCurrentAccount(String aid) {
		manager.saveCurrentAccount(aid);
	}

	// 处理account ,将其以用户aid为key存放
	public void saveAccount(com.gardatra.mobilewoniu.entity.Account account) {
		manager.saveAccount(account);
	}

	public void removeAccount(String aid) {
		manager.removeAccount(aid);
	}

	public String getPasspodNum(com.gardatra.mobilewoniu.entity.Account account) {
		return manager.getPasspodNum(account);
	}
}
