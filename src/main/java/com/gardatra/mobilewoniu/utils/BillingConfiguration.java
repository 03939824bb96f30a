/*
 * Wraps the app's settings store, bound to the App instance, with typed access to first-run state,
 * version name, device uuid, account names, floating-window position and visibility, the start
 * password and uuid check data. AccountManager shares this store and treats any key beginning with
 * account_ as an encoded account, so new keys here must avoid that prefix; the key account is
 * unaffected because it has no underscore.
 */
package com.gardatra.mobilewoniu.utils;

import com.cyrorel.utils.BaseConfiguration;
import com.gardatra.mobilewoniu.App;

public class BillingConfiguration extends BaseConfiguration {

    public BillingConfiguration() {
        super(App.getInstance());
    }

    public boolean getFirstRun() {
        return getBoolean(App.PREFERENCE_FIRST_RUN, false);
    }

    public void setFirstRun(boolean isFirstRun) {
        putBoolean(App.PREFERENCE_FIRST_RUN, isFirstRun);
    }

    public String getVersionName() {
        // oldVersion comes back when no version name has been stored yet, for example on a first
        // run.
        return getString("versionName", "oldVersion");
    }

    public void setVersionName(String versionName) {
        putString("versionName", versionName);
    }

    public String getUUID() {
        return getString("uuid", "");
    }

    public void setUUID(String uuid) {
        putString("uuid", uuid, true);
    }

    public String getAccount() {
        return getString("account", "");
    }

    public void setAccount(String passport) {
        putString("account", passport, true);
    }

    /**
     * Reads the key currentAccount, which holds a passport and is separate from the
     * cur_account_aid pointer that AccountManager.getCurrentAccount reads.
     */
    public String getCurrentAccount() {
        return getString("currentAccount", "");
    }

    public void setCurrentAccount(String passport) {
        putString("currentAccount", passport, true);
    }

    public int getFloatX() {
        return getInt("float_x", 0);
    }

    public int getFloatY() {
        return getInt("float_y", 0);
    }

    /**
     * x and y are stored under two separate keys, and each reads back as 0 when absent.
     */
    public void setFloatPlace(int x, int y) {
        putInt("float_x", x, true);
        putInt("float_y", y, true);
    }

    public boolean getFloatHide() {
        return getBoolean("float_hide", false);
    }

    public void setFloatHide(boolean hide) {
        putBoolean("float_hide", hide, true);
    }

    public String getSendAd() {
        return getString("aidArray", "");
    }

    public void setSendAd(String aidArray) {
        putString("aidArray", aidArray, true);
    }

    public String getStartPassword() {
        // Unlike the other string getters this returns null, not an empty string, when nothing is
        // stored, so callers test for null to learn that no start password is set.
        return getString(App.PREFERENCE_START_PASSWORD, null);
    }

    public void setStartPassword(String encoded) {
        putString(App.PREFERENCE_START_PASSWORD, encoded);
    }

    public void removeStartPassword() {
        clear(App.PREFERENCE_START_PASSWORD);
    }

    public void putNextCheckUuid(String next_check_uuid) {
        putString("next_check_uuid", next_check_uuid);
    }

    public void putPassedUuid(String passed_uuid) {
        putString("passed_uuid", passed_uuid);
    }

    public void putNextCheckTime(String next_check_time) {
        putString("next_check_time", next_check_time);
    }

    public String getNextCheckUuid() {
        return getString("next_check_uuid", "");
    }

    public String getNextCheckTime() {
        return getString("next_check_time", "");
    }

    public String getPassedUuid() {
        return getString("passed_uuid", "");
    }

}
