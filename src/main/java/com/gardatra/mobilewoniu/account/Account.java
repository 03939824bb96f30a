/*
 * Lets the older screens use the shared entity account: every constructor only forwards fields to
 * the parent, so both account managers hold the same data.
 */
package com.gardatra.mobilewoniu.account;

/**
 * The older screens' account: entity.Account holds the fields, so one type serves both
 * (DataCache.tempAccount, utils.AccountManager's store).
 */
public class Account extends com.gardatra.mobilewoniu.entity.Account {

	public Account() {
	}

	public Account(String passport, String aid, String tokenId,
			String tokenData, String drift) {
		// Alias, phone number and password stay null here.
		super(passport, aid, tokenId, tokenData, drift, null, null, null);
	}

	public Account(com.gardatra.mobilewoniu.entity.Account account) {
		super(account.getPassport(), account.getAid(), account.getTokenId(),
				account.getTokenData(), account.getDrift(), account.getAliase(),
				account.getPhoneNum(), account.getPwd());
	}
}
