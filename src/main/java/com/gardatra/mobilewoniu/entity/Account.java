/*
 * Holds one locally saved account: passport, aid, token id and data, drift, alias, phone number
 * and password, with plain getters and setters. Identity rests on five fields only: passport, aid,
 * tokenId, tokenData and drift. equals and hashCode both use exactly that set, so two objects that
 * differ only in alias, phone number or password are equal and hash alike. That is what lets a
 * stored account be matched against the one the manager reports as current.
 */
package com.gardatra.mobilewoniu.entity;

import android.text.TextUtils;

import java.util.Arrays;

// 本地保存账号
public class Account {
    private String passport;// 通行证用户名
    private String aid;// 通行证用户id
    private String tokenId;// 口令卡id
    private String tokenData;// 口令卡密钥
    private String drift;// 漂移
    private String aliase;// 别名
    private String phoneNum;// 手机号
    private String pwd;
    /**
     * The no-argument constructor leaves every field null; the comparisons below accept null in
     * each of the five identity fields.
     */
    public Account(){};
    public Account(String passport, String aid, String tokenId, String tokenData, String drift, String aliase,
                   String phoneNum, String pwd) {
        super();
        this.passport = passport;
        this.aid = aid;
        this.tokenId = tokenId;
        this.tokenData = tokenData;
        this.drift = drift;
        this.aliase = aliase;
        this.phoneNum = phoneNum;
        this.pwd = pwd;
    }

    @Override
    public boolean equals(Object obj) {
        // Same reference short-circuits to true; a null or non-Account argument is false before
        // any field is read.
        if (this == obj) {
            return true;
        } else {
            if (obj == null || !(obj instanceof Account)) {
                return false;
            } else {
                Account other = (Account) obj;
                // TextUtils.equals treats two nulls as equal, so null passport, aid, tokenId or
                // tokenData only match null on the other side; any mismatch returns false at once
                // without checking later fields.
                if (!TextUtils.equals(this.passport, other.passport)) {
                    return false;
                } else if (!TextUtils.equals(this.aid, other.aid)) {
                    return false;
                } else if (!TextUtils.equals(this.tokenId, other.tokenId)) {
                    return false;
                } else if (!TextUtils.equals(this.tokenData, other.tokenData)) {
                    return false;
                }
                // drift is compared by hand with the same null rule: null equals only null, and a
                // non-null drift must equal the other's by String.equals.
                if (this.drift != null ? this.drift.equals(other.drift) : other.drift == null) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, in a fixed order, so equal accounts
        // always share a hash; Arrays.hashCode accepts null elements.
        return Arrays.hashCode(new Object[]{passport, aid, tokenId, tokenData, drift});
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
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

    public String getAliase() {
        return aliase;
    }

    public void setAliase(String aliase) {
        this.aliase = aliase;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    @Override
    public String toString() {
        // The text includes tokenData and phoneNum but leaves out pwd.
        return "Account [passport=" + passport + ", aid=" + aid + ", tokenId=" + tokenId + ", tokenData=" + tokenData
                + ", drift=" + drift + ", aliase=" + aliase + ", phoneNum=" + phoneNum + "]";
    }

}
