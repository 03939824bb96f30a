package com.gardatra.mobilewoniu.account;

public class Account {

	private String passport;
	private String aid;
	private String tokenId;
	private String tokenData;
	private String drift;

	public Account() {
	}

	public Account(String passport, String aid, String tokenId,
			String tokenData, String drift) {

		this.passport = passport;
		this.aid = aid;
		this.tokenId = tokenId;
		this.tokenData = tokenData;
		this.drift = drift;
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = true;
		if (this == o) {
			return ret;
		}
		
		if (o != null && o instanceof Account) {
			Account other = (Account) o;
			if (!passport.equals(other.passport)) {
				ret = false;
			} else if (!aid.equals(other.aid)) {
				ret = false;
			} else if (!tokenId.equals(other.tokenId)) {
				ret = false;
			} else if (!tokenData.equals(other.tokenData)) {
				ret = false;
			} else if (drift != null ? !drift.equals(other.drift)
					: other.drift != null) {
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;

	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getTokenData() {
		return tokenData;
	}

	public void setTokenData(String tokenData) {
		this.tokenData = tokenData;
	}

	public String getDrift() {
		return drift;
	}

	public void setDrift(String drift) {
		this.drift = drift;
	}

}
