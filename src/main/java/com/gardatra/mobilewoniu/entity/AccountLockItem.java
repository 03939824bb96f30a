/*
 * Holds one row of the account lock list: the passport and its user id, an alias, and the status
 * and button texts that AccountLockListAdapter shows as given. Each value is only what was set
 * through its setter; nothing is derived.
 */
package com.gardatra.mobilewoniu.entity;

// 账号锁列表项
public class AccountLockItem {
    private String passport;// 通行证用户名
    private String aid;// 通行证用户id
    private String aliase;// 别名
    private String status;// 账号状态文字
    private String btnText;// 锁定/解锁按钮文字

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

    public void setAliase(String aliase) {
        this.aliase = aliase;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }
}
