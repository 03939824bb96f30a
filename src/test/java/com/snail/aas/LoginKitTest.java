/*
 * Drives the login kit's screens against the stub passport server under Robolectric. freshKit
 * clears the LoginDispatcher singleton, gives the device a per-test ANDROID_ID and clears the
 * recorded SMS, so each test starts with a new dispatcher and sees only its own registration SMS.
 * LaunchActivity first sends the one-key SMS. Tests either let it time out and go on to the
 * password screen, or answer it through the stub's uplink. Child screens' results are handed back
 * by hand with receiveResult, and the SnailLog test checks the events that reach the stub's
 * statistics store.
 */
package com.snail.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.gardatra.mobilewoniu.AppTestBase;
import com.gardatra.mobilewoniu.R;
import com.snail.aas.logic.LoginDispatcher;
import com.snail.aas.ui.LaunchActivity;
import com.snail.aas.ui.LoginActivity;
import com.snail.aas.ui.RegisterActivity;
import com.snail.statistic.log.SnailLog;
import com.snail.util.HttpUtil;
import com.tortetro.cjg.activity.UserGuideActivity;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.StubServer;

/** Issue 14: the login kit (guide, one-key and password login, register, logout) and SnailLog, against the stub server. */
public class LoginKitTest extends AppTestBase {

    /**
     * nanoTime modulo 10^8 gives up to eight digits, so names, aids, phones and the uuid differ
     * from run to run on a shared stub.
     */
    private final String n = String.valueOf(System.nanoTime() % 100000000);
    private final String uuid = "dev" + n;
    /**
     * The action LaunchActivity and UserGuideActivity start once a login succeeds.
     */
    private final String afterLogin = RuntimeEnvironment.getApplication().getPackageName() + ".mobile.android.AFTER_LOGIN";

    @Before
    public void freshKit() throws Exception {
        // Reset by reflection so getInstance builds a new dispatcher with no session from an
        // earlier test.
        Field dispatcher = LoginDispatcher.class.getDeclaredField("mDispatcher");
        dispatcher.setAccessible(true);
        dispatcher.set(null, null);
        // The device id becomes the uuid that the registration SMS carries.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, uuid);
        // Without this, sentSms could return a message sent by an earlier test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @Test
    public void passwordLoginFromTheGuideStoresCredentialsAndForwards() {
        // The aid is "71" plus n, and the uid checked later is "U" followed by it.
        String name = "kitpw" + n, aid = "71" + n;
        StubServer.addPassport(name, "secret123", "", aid);
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        guide.findViewById(R.id.use_as_user).performClick();
        LaunchActivity launch = next(guide, LaunchActivity.class);
        // The one-key attempt must time out before LaunchActivity opens the password screen that
        // login takes up.
        smsTimesOut();

        login(launch, name, "wrong123");
        // The wrong password gets the refusal toast, and LaunchActivity stays open for the second
        // try.
        waitFor("the refusal", () -> "密码不正确".equals(lastToast()));
        login(launch, name, "secret123");
        waitFor("the forward", launch::isFinishing);
        assertEquals(afterLogin, shadowOf(launch).getNextStartedActivity().getAction());
        LoginDispatcher dispatcher = LoginDispatcher.getInstance();
        assertTrue(dispatcher.isLogin());
        assertEquals(name, dispatcher.getAccount());
        assertEquals("U" + aid, dispatcher.getUid());
        // The session id must not appear in any stored preference value.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("snail_aas", Context.MODE_PRIVATE).getAll()
                .toString().contains(dispatcher.getSessionId()));

        UserGuideActivity again = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        // Once a login is held, a new guide closes itself at once and forwards to the same action.
        assertTrue(again.isFinishing());
        assertEquals(afterLogin, shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void oneKeyFromAGameRegistersTheNumberLogsInAndLogoutEndsTheSession() throws Exception {
        // %08d pads n to eight digits, so "4321" gives the 11-digit "13900004321".
        String phone = "139" + String.format("%08d", Long.parseLong(n));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LoginDispatcher dispatcher = LoginDispatcher.getInstance();
        // forwardToLogin starts LaunchActivity for a result from the game screen; that intent is
        // used to build it.
        assertTrue(dispatcher.forwardToLogin(game));
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
        ShadowSmsManager.TextSmsParams sms = sentSms();
        assertEquals("10690000", sms.getDestinationAddress());
        // The SMS text is the fixed prefix followed by this test's uuid.
        assertEquals("SWA#" + uuid, sms.getText());
        StubServer.smsUplink(uuid, phone); // the carrier hands the SMS to the passport server
        // Firing the sent intent reports the SMS as sent, which lets the kit go on to ask the
        // stub.
        sms.getSentIntent().send();

        waitAdvancing("the authorisation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper after the positive click so that the launch screen's result is set
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(launch).getResultCode());
        String aid = dispatcher.getAID(), token = shadowOf(launch).getResultIntent().getStringExtra("com.tortetro.cjg.TOKEN");
        // The stub has given the uplinked phone number to the passport the kit is now logged in
        // with.
        assertEquals(phone, StubServer.passport(aid).phone);
        assertEquals("U" + aid, shadowOf(launch).getResultIntent().getStringExtra("com.tortetro.cjg.UID"));
        assertEquals(dispatcher.getSessionId(), token);
        // The stub's isLogin answers code 0 while the session is active.
        assertTrue(post("/billing/isLogin.do", "aid=" + aid + "&sessionId=" + token + "&gameId=36").contains("\"code\":0"));

        dispatcher.logout(aid);
        assertFalse(dispatcher.isLogin());
        // Logout clears the local state at once; the stub ends the session later, which is why the
        // check below polls.
        assertEquals("", dispatcher.getSessionId());
        waitFor("the stub to end the session",
                () -> !post("/billing/isLogin.do", "aid=" + aid + "&sessionId=" + token + "&gameId=36").contains("\"code\":0"));
    }

    @Test
    public void registerRefusesUnequalAndShortPasswordsThenRegistersAndLogsIn() {
        String name = "kitreg" + n;
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Here the password screen opens only after the SMS times out, as in the guide test.
        smsTimesOut();
        ShadowActivity.IntentForResult request = shadowOf(launch).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        // The account typed on the login screen is carried over to the register screen.
        type(login, R.id.account_input, name);
        login.findViewById(R.id.register_button).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // Consumed here because receiveResult needs the very intent that started the register
        // screen.
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;

        fillAndRegister(register, "newpass1", "newpass2");
        assertEquals("两次密码不一致", lastToast());
        // Three characters are refused, because a password must have between 6 and 20.
        fillAndRegister(register, "abc", "abc");
        assertEquals("密码长度为6到20个字符", lastToast());
        assertFalse(register.isFinishing());
        fillAndRegister(register, "newpass1", "newpass1");
        // The register result goes to the login screen, which then finishes with a result of its
        // own for LaunchActivity.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(register.isFinishing() && login.isFinishing());
        shadowOf(launch).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // The kit logs in only after its own delay, so the looper clock is advanced while waiting.
        waitAdvancing("the login after registering", launch::isFinishing);
        assertEquals(afterLogin, shadowOf(launch).getNextStartedActivity().getAction());
        assertEquals(name, LoginDispatcher.getInstance().getAccount());
        assertEquals("newpass1", StubServer.passport(LoginDispatcher.getInstance().getAID()).password);
    }

    @Test
    public void registerScreenRecreatedAloneHandsItsAccountBack() {
        // after the process died, the system recreates the register screen from its intent; its login screen comes later
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("account", "kitback" + n);
        // Built with no login screen behind it; it must still finish with RESULT_OK and return the
        // account it was started with.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        fillAndRegister(register, "newpass1", "newpass1");
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("kitback" + n, shadowOf(register).getResultIntent().getStringExtra("account"));
    }

    @Test
    public void eachSnailLogEventReachesTheStatisticsServerSigned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
        // The Wi-Fi address set here is expected as c_ip in every event.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        String account = "stat" + n;
        // The role name "hero" and channel "ch7" given here must reappear in every event.
        SnailLog.dataCollectionInit(36, 2, "10.0.0.9", account, "hero", "ch7");
        SnailLog.collectLogin(context, 120);
        SnailLog.collectCreateRole(context, 5);
        SnailLog.collectOffLine(context, 300);
        SnailLog.collectActivation(context);
        SnailLog.collectLoadResource(context, false);

        // Keyed by act_id, so a repeated event replaces the earlier one and the wait counts
        // distinct kinds.
        Map<String, Map<String, String>> byAct = new HashMap<>();
        waitFor("five signed events", () -> {
            // Events are matched on the field "acount" as the stub records it, so only this test's
            // events count.
            for (Map<String, String> e : StubServer.statistics())
                if (account.equals(e.get("acount")))
                    byAct.put(e.get("act_id"), e);
            return byAct.size() == 5;
        });
        // Each row is act_id, act_result and act_time: collectLogin with 120 gives act 2, result
        // 1, time 120, and collectLoadResource with false gives act 31, result 0 and no time.
        String[][] expected = {{"2", "1", "120"}, {"3", "1", "5"}, {"14", "1", "300"}, {"30", "1", null}, {"31", "0", null}};
        for (String[] x : expected) {
            Map<String, String> e = byAct.get(x[0]);
            assertEquals(x[1], e.get("act_result"));
            assertEquals(x[2], e.get("act_time"));
            assertEquals("192.168.1.20", e.get("c_ip"));
            assertEquals("hero", e.get("role_name"));
            assertTrue(e.get("extend_data").endsWith("|ch7|"));
            // Only events 2 and 30 carry the "|Android " part in extend_data.
            assertEquals(x[0].equals("2") || x[0].equals("30"), e.get("extend_data").contains("|Android "));
        }
    }

    private void smsTimesOut() {
        sentSms(); // the sending thread posts the timeout just after the SMS
        // The timeout toast is posted with a delay, so the looper clock is advanced until it
        // shows.
        waitAdvancing("the SMS timeout", () -> "注册短信发送超时".equals(lastToast()));
    }

    private static ShadowSmsManager.TextSmsParams sentSms() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The SMS is sent from another thread, so the test polls until the shadow has recorded it.
        waitFor("the registration SMS", () -> sms.getLastSentTextMessageParams() != null);
        return sms.getLastSentTextMessageParams();
    }

    /** The password screen LaunchActivity opened: the user signs in, and the screen's result goes back. */
    private static void login(LaunchActivity launch, String account, String password) {
        // Takes the password screen that LaunchActivity started for a result; each call consumes
        // one such request.
        ShadowActivity.IntentForResult request = shadowOf(launch).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        type(login, R.id.account_input, account);
        type(login, R.id.password_input, password);
        login.findViewById(R.id.login_button).performClick();
        // The login screen's result is handed to LaunchActivity by hand, the same as the system
        // would return it.
        shadowOf(launch).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private static void fillAndRegister(RegisterActivity register, String password, String again) {
        type(register, R.id.password_input, password);
        type(register, R.id.repassword_input, again);
        register.findViewById(R.id.register_button).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Like waitFor, letting the kit's own delays (register → login) pass. */
    private static void waitAdvancing(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the main looper clock on by 500 ms, so posted delays run out while
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    private static String post(String path, String body) {
        AtomicReference<String> reply = new AtomicReference<>();
        // The stub's passport host comes from a system property.
        HttpUtil.post(System.getProperty("mobilewoniu.host.passport") + path, body, new HttpUtil.HttpCallbackListener() {
            @Override
            public void onSuccess(String response) {
                reply.set(response);
            }

            @Override
            public void onFailure(String errorMsg, Throwable error) {
                // A failure also fills the reply, so the wait ends and the caller gets text
                // without code 0.
                reply.set("failed: " + errorMsg);
            }
        });
        waitFor(path, () -> reply.get() != null);
        return reply.get();
    }
}
