package com.gardatra.mobilewoniu.account;

import android.text.TextUtils;

import com.android.os.MyEngine;
import com.android.util.IConfiguration;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.utils.CCppAesHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AccountManager {

	private static AccountManager instance;

	public static final String ACCOUNT = "account_";
	public static final String CURRENT_ACCOUNT_AID = "cur_account_aid";
	public static String TOKEN = "token";
	public static final String SPLIT = ",";

	private IConfiguration configuration;

	private String curPasspod;
	private Account curAccount;
	private long curMinute;

	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	private AccountManager() {
		configuration = MyEngine.getEngine().getConfiguration();
	}


	// 获取所有缓存在本地的用户
	public Map<String, Account> getAllAccount() {
		Map<String, Account> accountList = new HashMap<String, Account>();
		Account temp;
		Map<String, ?> accounts = configuration.getAll();
		Set<String> sets = accounts.keySet();
		for (String key : sets) {
			if (key.startsWith(ACCOUNT)) {
				temp = decodeAccount(key, accounts.get(key).toString());
				if (temp != null) {
					accountList.put(temp.getAid(), temp);
				}
			}
		}
		return accountList;
	}

	// 获取当前用户
	public Account getCurrentAccount() {

		String aid = configuration.getString(CURRENT_ACCOUNT_AID, null);
		Account account = null;
		if (!TextUtils.isEmpty(aid)) {
			String key = ACCOUNT + aid;
			String value = configuration.getString(key, null);
			if (!TextUtils.isEmpty(value)) {
				account = decodeAccount(key, value);
			}
		}
		return account;
	}

	// 解密
	private Account decodeAccount(String key, String value) {
		Account temp = null;
		try {
			String[] accountInfo = CCppAesHelper.getInstance()
					.decode(value, DataCache.getInstance().seed)
					.split(SPLIT);
			temp = new Account(accountInfo[0], accountInfo[1], accountInfo[2],
					accountInfo[3], accountInfo[4]);
		} catch (Exception e) {
			configuration.clear(AccountManager.CURRENT_ACCOUNT_AID);
			configuration.clear(key);
		}
		return temp;
	}

	// 设置当前用户 aid
	public void saveCurrentAccount(String value) {
		configuration.putString(CURRENT_ACCOUNT_AID, value, true);
	}

	// 处理account ,将其以用户aid为key存放
	public void saveAccount(Account value) {
		String key = AccountManager.ACCOUNT + value.getAid();
		String str = CCppAesHelper.getInstance().encode(
				value.getPassport() + SPLIT + value.getAid() + SPLIT
						+ value.getTokenId() + SPLIT
						+ value.getTokenData() + SPLIT + value.getDrift(),
				DataCache.getInstance().seed);
		configuration.putString(key, str, true);
	}

	public void removeAccount(String aid) {
		String key = AccountManager.ACCOUNT + aid;
		configuration.clear(key);
	}

	public String getPasspodNum(Account account) {
		long curSedMinute = System.currentTimeMillis() / 60000;
		String passpod = null;
		if (curMinute == curSedMinute && account.equals(curAccount)) {
			passpod = curPasspod;
		} else {
			passpod = CCppAesHelper.getInstance().getPasspodNum(
					account.getTokenData(), Integer.parseInt(account.getDrift()));
			curPasspod = passpod;
			curMinute = curSedMinute;
			curAccount = account;
		}
		return passpod;
	}
}
