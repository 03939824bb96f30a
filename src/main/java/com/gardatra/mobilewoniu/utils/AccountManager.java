/*
 * Stores the app's accounts in BillingConfiguration and checks their device binding with the
 * server. Each account lives under the key account_ plus its aid, as one CCppAesHelper-encoded
 * string of eight comma-separated fields. The aid of the selected account is kept under a key of
 * its own. Every read goes through decodeAccount, which deletes any entry it cannot decode.
 * getPasspodNum derives a code from the token fields and caches it for the current minute. The
 * query methods send the stored aids to the server, then keep, delete or re-bind local accounts
 * and report through the listener interfaces.
 */
package com.gardatra.mobilewoniu.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.utils.LogUtil;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.session.QueryBindDeviceSession;
import com.gardatra.mobilewoniu.session.UpdateDevNumSession;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号管理类
 */
public class AccountManager {
    private static AccountManager instance;
    /**
     * One settings store through which every account entry and the current-aid pointer are read
     * and written.
     */
    private final BillingConfiguration configuration = new BillingConfiguration();
    private static final String ACCOUNT = "account_";
    private static final String CURRENT_ACCOUNT_AID = "cur_account_aid";
    private static final String SPLIT = ",";

    private long curMinute;
    private String curPasspod;
    private Account curAccount;

    public static String TOKEN = "token";
    private static final String VIP = "isVip";

    public static AccountManager getInstance() {
        if (instance == null)
            instance = new AccountManager();
        return instance;
    }

    private AccountManager() {
    }

    /**
     * Scans every stored key, so any key starting with account_ is taken as an account. The map is
     * keyed by the aid decoded from the value, and entries that fail to decode are removed from
     * storage during the scan.
     */
    public Map<String, Account> getAllAccount() {
        Map<String, ?> map = configuration.getAll();
        Map<String, Account> accounts = new HashMap<>();
        for (String key : map.keySet())
            if (key.startsWith(ACCOUNT)) {
                Account account = decodeAccount(key, map.get(key).toString());
                if (account != null)
                    accounts.put(account.getAid(), account);
            }
        return accounts;
    }

    public Account getCurrentAccount() {
        // A pointer whose entry was deleted, for example by removeAccount, gives null here,
        // because removing an account does not clear this pointer.
        String aid = configuration.getString(CURRENT_ACCOUNT_AID, null);
        if (TextUtils.isEmpty(aid))
            return null;
        String key = ACCOUNT + aid;
        String encoded = configuration.getString(key, null);
        if (TextUtils.isEmpty(encoded))
            return null;
        return decodeAccount(key, encoded);
    }

    /**
     * Reverses saveAccount: the value is decoded with the seed from DataCache and split into
     * passport, aid, tokenId, tokenData, drift, alias, phone number and password, in that order.
     */
    private Account decodeAccount(String key, String encoded) {
        Account account = null;
        try {
            String decoded = CCppAesHelper.getInstance().decode(encoded, DataCache.getInstance().seed);
            // Limit -1 keeps trailing empty fields; without it an empty password would drop the
            // last part, the index 7 lookup would fail and the entry would be deleted.
            String[] params = decoded.split(SPLIT, -1);
            account = new Account(params[0], params[1], params[2], params[3], params[4], unescape(params[5]),params[6],unescape(params[7]));
        } catch (Exception e) {
            configuration.clear(key);
        }
        return account;
    }

    public boolean isAccountExist(String aid) {
        Map<String, Account> accounts = getAllAccount();
        for(Account account : accounts.values()) {
            if(account.getAid().equals(aid))
                return true;
        }
        return false;
    }

    public void saveCurrentAccount(String aid) {
        configuration.putString(CURRENT_ACCOUNT_AID, aid, true);
    }

    public void saveAccount(Account account) {
        String key = ACCOUNT + account.getAid();
        // Changes the caller's Account object: an empty alias becomes 无 both in the object and in
        // storage.
        if (TextUtils.isEmpty(account.getAliase()))
            account.setAliase("无");
        // Only alias and password are escaped; the other six fields are joined as they are, so a
        // comma in any of them would shift every later field on decode. A null password is written
        // as the text null and reads back as that text.
        String toEncode = account.getPassport() + SPLIT + account.getAid() + SPLIT + account.getTokenId() + SPLIT + account.getTokenData() + SPLIT + account.getDrift() + SPLIT + escape(account.getAliase()) + SPLIT + account.getPhoneNum() + SPLIT + escape(account.getPwd());
        String toSave = CCppAesHelper.getInstance().encode(toEncode, DataCache.getInstance().seed);
        configuration.putString(key, toSave, true);
    }

    /** Alias and password may hold the separator: each '%' and ',' in them is stored as %25 and %2C. */
    private static String escape(String field) {
        return field == null ? null : field.replace("%", "%25").replace(SPLIT, "%2C");
    }

    /**
     * Replaces %2C before %25 so escaped percent signs are not read twice: a%2C is stored as
     * a%252C, which the first step leaves as it is and the second turns back into a%2C, while the
     * reverse order would yield a,.
     */
    private static String unescape(String field) {
        return field.replace("%2C", SPLIT).replace("%25", "%");
    }

    public void removeAccount(String aid) {
        String key = ACCOUNT + aid;
        configuration.clear(key);
    }

    public String getPasspodNum(Account account) {

        // Whole minutes since the epoch: 125000 ms gives minute 2, so the cached code is reused
        // until the clock reaches 180000 ms or a different account is passed.
        long minute = System.currentTimeMillis() / 60000;

        if (curMinute == minute && account.equals(curAccount)) {
            return curPasspod;
        }

        String tokenString = account.getTokenData();
        // drift is stored as text and must parse as an int, otherwise NumberFormatException
        // reaches the caller.
        int drift = Integer.parseInt(account.getDrift());
        String passpod = CCppAesHelper.getInstance().getPasspodNum(tokenString, drift);

        LogUtil.i("JNI--", "drift = " + drift);

        curPasspod = passpod;
        curMinute = minute;
        curAccount = account;
        L.i("动态密码--------");
        return passpod;
    }

    public Account getAccountByAid(String aid) {
        if (TextUtils.isEmpty(aid))
            return null;
        String key = ACCOUNT + aid;
        String encoded = configuration.getString(key, null);
        if (TextUtils.isEmpty(encoded))
            return null;
        return decodeAccount(key, encoded);
    }

    /**
     * 查询账号绑定的设备是否是当前登录的用户设备
     */
    public void queryBindDevices(final Context context, final QueryBindDevicesListener listener) {
        L.i("----------queryBindDevices--------");
        HttpApp client = new HttpApp(context);
        final AccountManager accountManager = AccountManager.getInstance();
        Map<String, Account> allAccount = accountManager.getAllAccount();

        StringBuilder aids = new StringBuilder();
        for (Account account : allAccount.values())
            aids.append(account.getAid()).append(",");
        // An empty builder means no account decoded; otherwise the trailing comma is cut, so aids
        // a1 and a2 are sent as a1,a2.
        if (TextUtils.isEmpty(aids.toString())) {
            listener.accountIsNull();
            return;
        }
        aids.setLength(aids.length() - 1);

        QueryBindDeviceSession session = new QueryBindDeviceSession(aids.toString());
        client.setOnHttpResultListener(new BaseResponseCallBack() {
            // Each path ends in one listener call: queryException for a failed request, a msgcode
            // other than 1 or any exception; accountIsNull when no account is left; otherwise
            // queryFinished, or updateDeviceNum, which calls queryFinished itself.
            @Override
            public void onHttpResponse(HttpResult result) {
                if (!result.isSuccess()) {
                    listener.queryException();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(
                            (String) result.getHttpSession().getResponseData());
                    int msgCode = object.getInt("msgcode");
                    if (msgCode == 1) {
                        JSONArray array = new JSONArray(object.getString("message"));
                        Set<String> deleteSet = new HashSet<>();
                        Set<String> updateSet = new HashSet<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String aid = jsonObject.getString("aid");
                            deleteSet.add(aid);
                            // VIP accounts and accounts already bound to this device's number stay
                            // as they are; of the rest, an account bound to the old device number
                            // is marked for re-binding, and any other is deleted locally.
                            if (jsonObject.has(VIP) && jsonObject.getBoolean(VIP))
                                continue;
                            if (DataCache.getInstance().deviceNum.equals(jsonObject.getString("devNo"))) {
                                //判断设备相同那么不需要做更新
                                continue;
                            }

                            if (jsonObject.getString("devNo").equals(DataCache.getInstance().oldDeviceNum))
                                updateSet.add(aid);
                            else
                                accountManager.removeAccount(aid);
                        }

                        // Reloads after the deletions; if the selected account was deleted its
                        // pointer now gives null, and the first account in HashMap order, which is
                        // not defined, becomes current.
                        Map<String, Account> allAccount = accountManager.getAllAccount();
                        if (allAccount.size() <= 0) {
                            listener.accountIsNull();
                            return;
                        }
                        if (accountManager.getCurrentAccount() == null)
                            accountManager.saveCurrentAccount(allAccount.values().iterator().next().getAid());
                        Account account = AccountManager.getInstance().getCurrentAccount();
                        // Only the current account is re-bound in this pass, even when updateSet
                        // holds other aids.
                        if (updateSet.size() > 0 && updateSet.contains(account.getAid()))
                            updateDeviceNum(context, account, listener);
                        else
                            listener.queryFinished();
                    } else {
                        listener.queryException();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.queryException();
                }
            }
        });
        client.request(session);
    }

    public void updateDeviceNum(final Context context, Account account, final QueryBindDevicesListener listener) {
        // The new number is built from the current account's passport, which may differ from the
        // account argument, and is put in DataCache before the server confirms it.
        final String deviceNum = Utils.getUUID(context, AccountManager.getInstance().getCurrentAccount().getPassport());
        DataCache.getInstance().deviceNum = deviceNum;
        L.i("----------updateDeviceNum--------" + deviceNum);
        UpdateDevNumSession session = new UpdateDevNumSession(account.getAid(), deviceNum);
        HttpApp client = new HttpApp(context);
        client.setDialogAutoDismiss(true);
        client.setShowErrorToast(false);
        client.setOnHttpResultListener(new BaseResponseCallBack() {
            @Override
            public void onHttpResponse(HttpResult result) {
                // The listener gets queryFinished whether or not the update succeeded; the
                // broadcast is sent only on success.
                listener.queryFinished();
                if (result.isSuccess())
                    context.sendBroadcast(new Intent(App.ACTION_UPDATE_DEVNUM_START_PUSH));
            }
        });
        client.request(session);
    }

    /**
     * 查询某一个账号是不是绑定的当前设备
     */
    public void querySingleBindDevice(Context context, final Account account, final QuerySingleBindDevicesListener listener) {
        HttpApp client = new HttpApp(context);
        if (account == null || TextUtils.isEmpty(account.getAid())) {
            L.d("account is null or aid is null");
            listener.queryException();
            return;
        }
        QueryBindDeviceSession session = new QueryBindDeviceSession(account.getAid());
        client.setOnHttpResultListener(new BaseResponseCallBack() {
            @Override
            public void onHttpResponse(HttpResult result) {
                if (!result.isSuccess()) {
                    listener.queryException();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(
                            (String) result.getHttpSession().getResponseData());
                    int msgCode = object.getInt("msgcode");
                    if (msgCode == 1) {
                        JSONArray array = new JSONArray(object.getString("message"));
                        // The listener is called once for each entry whose aid matches, and not at
                        // all when no entry matches.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String aid = jsonObject.getString("aid");
                            if (aid.equals(account.getAid())) {
                                // The result is true when the account is bound to this device;
                                // otherwise it is the entry's isVip flag, which counts as false
                                // when absent.
                                if (DataCache.getInstance().deviceNum.equals(jsonObject.getString("devNo"))) {
                                    listener.queryFinished(true);
                                } else {
                                    listener.queryFinished(jsonObject.has(VIP) && jsonObject.getBoolean(VIP));
                                }
                            }
                        }
                    } else {
                        listener.queryException();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.queryException();
                }
            }
        });
        client.request(session);
    }

    public interface QueryBindDevicesListener {
        public void queryFinished();

        public void queryException();

        public void accountIsNull();
    }

    public interface QuerySingleBindDevicesListener {
        void queryFinished(Boolean isvip);

        void queryException();
    }
}
