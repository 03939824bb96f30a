/*
 * Checks the parts the old and new screens share, against the stub server. A restart, done by
 * resetSingletons followed by App.onCreate, must keep the device number and the stored accounts.
 * The start-up bind query must drop only accounts bound to another device, and must report a host
 * it cannot reach. The passcode of the current minute must pass the server's time-sync check, and
 * a dialog must read its title through the app's context. Stub passports become entity Accounts
 * through account(), and every server round trip is awaited by polling with waitFor before the
 * test asserts.
 */
package com.gardatra.mobilewoniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.net.impl.HttpApp;
import com.gardatra.mobilewoniu.app.InputPhoneCodeActivity;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.json.JsonBase;
import com.gardatra.mobilewoniu.session.TokenTimeSyncSession;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.CCppAesHelper;
import com.gardatra.mobilewoniu.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Issue 3, the shared parts: the device number and the account store across a restart, the passcode the
 * server checks, and the context the screens read their strings through.
 */
public class SharedPartsTest extends AppTestBase {

    /**
     * Builds the same full entity from a passport wherever a test compares against a stored
     * account, with "0" as the fifth argument and an empty alias.
     */
    private static Account account(StubServer.Passport p) {
        return new Account(p.name, p.aid, p.tokenId, p.tokenData, "0", "", p.phone, p.password);
    }

    @Test
    public void restartKeepsDeviceNumberAndStoredAccounts() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Called before any passport exists, so this device number can be written into the
        // passports' devNo; it is also the value expected back in DataCache after the restart.
        String deviceNum = Utils.getUUID(app, "keep01"); // the first binding makes it
        StubServer.Passport newer = StubServer.addPassport("keep01", "pw", "13800030401", "30401");
        StubServer.Passport older = StubServer.addPassport("keep02", "pw", "13800030402", "30402");
        StubServer.Passport elsewhere = StubServer.addPassport("keep03", "pw", "13800030403", "30403");
        // Two passports are bound to this device and one to another, so the start-up query has
        // exactly one account to drop.
        newer.devNo = deviceNum;
        older.devNo = deviceNum;
        elsewhere.devNo = "another-phone";
        AccountManager.getInstance().saveAccount(account(newer));
        // The older account goes through the account package's store instead of
        // utils.AccountManager, so the checks after the restart show that each store sees what the
        // other saved.
        com.gardatra.mobilewoniu.account.AccountManager.getInstance().saveAccount(
                new com.gardatra.mobilewoniu.account.Account(older.name, older.aid, older.tokenId, older.tokenData, "0"));
        AccountManager.getInstance().saveAccount(account(elsewhere));
        AccountManager.getInstance().saveCurrentAccount(newer.aid);

        // With the singletons reset, the values checked below can only come from what was written
        // before the restart.
        resetSingletons(); // the process ends and starts again
        app.onCreate();
        assertEquals(deviceNum, DataCache.getInstance().deviceNum);

        // The start asks the server where each account is bound: only the one bound to another phone goes.
        final String[] outcome = new String[1];
        // The one-element array lets the anonymous listener record which callback fired; waitFor
        // polls it until it is set.
        AccountManager.getInstance().queryBindDevices(app, new AccountManager.QueryBindDevicesListener() {
            public void queryFinished() { outcome[0] = "finished"; }
            public void queryException() { outcome[0] = "exception"; }
            public void accountIsNull() { outcome[0] = "no account"; }
        });
        waitFor("the bound devices", () -> outcome[0] != null);
        assertEquals("finished", outcome[0]);
        // The account bound elsewhere (30403) is gone from the utils store, and the account
        // package's store holds the same two aids.
        assertEquals(new HashSet<>(Arrays.asList("30401", "30402")), AccountManager.getInstance().getAllAccount().keySet());
        assertEquals(new HashSet<>(Arrays.asList("30401", "30402")),
                com.gardatra.mobilewoniu.account.AccountManager.getInstance().getAllAccount().keySet());
        // The current account, saved through utils.AccountManager, is read through the other
        // manager and must equal the full entity built from the passport.
        assertEquals(account(newer), com.gardatra.mobilewoniu.account.AccountManager.getInstance().getCurrentAccount());
        // The account saved with only five fields still yields its token data when read through
        // utils.AccountManager.
        assertEquals(older.tokenData, AccountManager.getInstance().getAccountByAid("30402").getTokenData());
    }

    @Test
    public void accountsWithEmptyFieldsOrCommasAreReadBackWholeAndCompareWithoutFields() {
        // One account has an empty phone and password; the other has commas in its alias and
        // password, plus an already escaped sequence, and every value must read back exactly.
        AccountManager.getInstance().saveAccount(new Account("keep04", "30405", "t5", "d5", "0", "keep04", "", ""));
        AccountManager.getInstance().saveAccount(new Account("keep05", "30406", "t6", "d6", "0", "a,b", "13800030406", "p,w%2C"));
        Account empty = AccountManager.getInstance().getAccountByAid("30405");
        assertEquals("", empty.getPwd());
        assertEquals("", empty.getPhoneNum());
        Account commas = AccountManager.getInstance().getAccountByAid("30406");
        assertEquals("a,b", commas.getAliase());
        assertEquals("13800030406", commas.getPhoneNum());
        assertEquals("p,w%2C", commas.getPwd());
        // A default Account differs from a filled one in both directions, yet two default Accounts
        // are equal, so equals must handle unset fields on either side.
        assertFalse(new Account().equals(empty));
        assertFalse(empty.equals(new Account()));
        assertTrue(new Account().equals(new Account()));
    }

    @Test
    public void bindQueryThatCannotReachTheServerIsReported() {
        // The passport has no phone; port 1 on the loopback host refuses the connection, so the
        // query must end in queryException instead of hanging.
        AccountManager.getInstance().saveAccount(account(StubServer.addPassport("keep06", "pw", "", "30407")));
        DataCache.getInstance().nuidunOfficialHost = "http://127.0.0.1:1";
        final String[] outcome = new String[1];
        AccountManager.getInstance().queryBindDevices(RuntimeEnvironment.getApplication(), new AccountManager.QueryBindDevicesListener() {
            public void queryFinished() { outcome[0] = "finished"; }
            public void queryException() { outcome[0] = "exception"; }
            public void accountIsNull() { outcome[0] = "no account"; }
        });
        waitFor("the failure", () -> outcome[0] != null);
        assertEquals("exception", outcome[0]);
    }

    @Test
    public void serverAcceptsThePasscodeOfThisMinuteOnly() {
        StubServer.Passport p = StubServer.addPassport("code01", "pw", "", "30404");
        // The manager's getPasspodNum gives the eight characters shown for this minute; the server
        // must answer code 1 for them.
        String shown = AccountManager.getInstance().getPasspodNum(account(p));
        assertEquals(8, shown.length());
        assertEquals(1, tokenTimeSync(p.tokenId, shown));
        // The second argument 5 gives another passcode, which must differ from the shown one and
        // must not get code 1 from the server.
        String fiveMinutesOff = CCppAesHelper.getInstance().getPasspodNum(p.tokenData, 5);
        assertNotEquals(shown, fiveMinutesOff);
        assertNotEquals(1, tokenTimeSync(p.tokenId, fiveMinutesOff));
    }

    @Test
    public void phoneCodeDialogNamesTheGameInItsTitle() { // ContextManager gets the App's context at start
        // The game name travels in the intent under App.BUNDLE_PHONE_CHECK_CODE and must appear
        // inside the title read from tv_title.
        InputPhoneCodeActivity dialog = Robolectric.buildActivity(InputPhoneCodeActivity.class,
                new Intent().putExtra(App.BUNDLE_PHONE_CHECK_CODE, "Game One")).setup().get();
        assertEquals("关闭游戏《Game One》的登录验证，请输入动态密码", ((android.widget.TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Sends the passcode as the account switch of the older screens does; the reply's code. */
    private static int tokenTimeSync(String tokenId, String passcode) {
        final String[] reply = new String[1];
        HttpApp http = new HttpApp(RuntimeEnvironment.getApplication());
        // The listener takes the first session's response data as a String; waitFor polls until it
        // is set, and JsonBase then reads the code from it.
        http.setOnHttpCallbackListener(sessions -> reply[0] = (String) sessions[0].getResponseData());
        http.request(new TokenTimeSyncSession(tokenId, passcode));
        waitFor("the passcode check", () -> reply[0] != null);
        return new JsonBase(reply[0]).getCode();
    }
}
