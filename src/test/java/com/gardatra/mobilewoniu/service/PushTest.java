/*
 * Tests the push path from socket to screen. bindAndConnect saves one passport bound to DEVICE,
 * builds MainActivity, takes its recorded startService request, and creates PushService directly.
 * It then waits until the stub reports DEVICE registered for the aid, and stopService destroys the
 * service after each test. Tests make the stub push login events of type 9, 13 or 14 and follow
 * them into confirmation dialogs or LoginVerifyActivity, whose buttons write a result back onto
 * the stub's event. Other tests reach into MSMinaClient's singleton and connector to check how a
 * failed connect, a dropped session and a connectivity broadcast are handled.
 */
package com.gardatra.mobilewoniu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.AppTestBase;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.LoginVerifyActivity;
import com.gardatra.mobilewoniu.activity.MainActivity;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.fragment.OneKeyCheckFragment;
import com.gardatra.mobilewoniu.socket.mina.client.MSMinaClient;
import com.gardatra.mobilewoniu.utils.AccountManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.apache.mina.transport.socket.SocketConnector;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Issue 7: PushService's socket to the stub push server, and the pushed login confirmations (web 9, game 13, client 14)
 * as MainActivity receives them. Under Robolectric startService only records the intent, so the test creates the service.
 */
public class PushTest extends AppTestBase {

    /**
     * The device number the passport is bound to, and the value the stub must report once the app
     * has registered.
     */
    private static final String DEVICE = "dev-push";
    private static int count;

    private StubServer.Passport passport;
    private MainActivity main;
    private ServiceController<PushService> service;

    @Before
    public void bindAndConnect() {
        // Pre-increment, so the first test uses "pusher1" with aid "6001", and every test gets its
        // own aid at the stub.
        passport = StubServer.addPassport("pusher" + ++count, "pw", "13800000001", String.valueOf(6000 + count));
        passport.devNo = DEVICE;
        DataCache.getInstance().deviceNum = DEVICE;
        AccountManager.getInstance().saveAccount(new Account(passport.name, passport.aid, passport.tokenId,
                passport.tokenData, "0", passport.name, passport.phone, passport.password));
        AccountManager.getInstance().saveCurrentAccount(passport.aid);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the check center asks for the service (startService); run it as the system would
        waitFor("the service to be started", () -> shadowOf(main).peekNextStartedService() != null);
        // getNextStartedService consumes the recorded intent, unlike the peek used in the wait
        // above it.
        assertEquals(PushService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // Only created: registration then follows from creation alone, with no start command.
        service = Robolectric.buildService(PushService.class).create();
        waitFor("the app to register", () -> DEVICE.equals(StubServer.pushRegistered(passport.aid)));
    }

    @After
    public void stopService() {
        service.destroy();
    }

    @Test
    public void webLoginIsConfirmedAndOtherAidsAreIgnored() {
        // Bound to the same device but with aid "7" plus the passport's, for example "76001", so
        // only the aid tells its push apart.
        StubServer.Passport stranger = StubServer.addPassport("stranger" + count, "pw", "", "7" + passport.aid);
        stranger.devNo = DEVICE;
        // The stranger's event is pushed first, so by the time the real dialog shows, the app has
        // also handled the one it should ignore.
        StubServer.LoginEvent ignored = StubServer.pushLogin(9, stranger.aid, "", "", "Nowhere");
        StubServer.LoginEvent e = StubServer.pushLogin(9, passport.aid, "", "", "Hangzhou");

        Dialog dialog = loginDialog();
        // Waiting for the stranger's ack makes the count below come after both pushes were
        // processed.
        waitFor("the ack of the ignored request", () -> ignored.acknowledged);
        assertEquals(1, loginDialogs().size());
        assertShows(dialog, R.id.tv_account, passport.name);
        assertShows(dialog, R.id.tv_login_type, "网页登录");
        // time formats the stub's timestamp with the same pattern the dialog uses.
        assertShows(dialog, R.id.tv_login_time, time(e));
        assertShows(dialog, R.id.tv_login_address, "Hangzhou");
        Fragment checkCenter = main.getSupportFragmentManager().findFragmentByTag("fragment_cc");
        // The pushed login also switches the check center's child to OneKeyCheckFragment.
        assertTrue(checkCenter.getChildFragmentManager().findFragmentById(R.id.main_child_layout) instanceof OneKeyCheckFragment);

        dialog.findViewById(R.id.btn_dialog_agree).performClick();
        waitFor("the web login result", () -> "验证成功".equals(lastToast()));
        assertEquals("confirmed", e.result);
        // The ignored request is acknowledged but stays "waiting", so the app never confirmed it.
        assertEquals("waiting", ignored.result);
    }

    @Test
    public void gameLoginIsConfirmedThenTheDeviceTrusted() {
        // For type 13 the game name is shown as the login type; no location is sent.
        StubServer.LoginEvent e = StubServer.pushLogin(13, passport.aid, "Sky Quest", "", null);

        Dialog dialog = loginDialog();
        assertShows(dialog, R.id.tv_account, passport.name);
        assertShows(dialog, R.id.tv_login_type, "Sky Quest");
        assertShows(dialog, R.id.tv_login_time, time(e));
        dialog.findViewById(R.id.btn_dialog_agree).performClick();
        waitFor("the game login result", () -> "登录成功".equals(lastToast()));
        assertEquals("confirmed", e.result);

        // After the confirmation, a second dialog offers to trust the device; it is found among
        // all shown dialogs by its agree button.
        waitFor("the trust offer", () -> shown(R.id.msg_dialog2_notice_agree).size() > 0);
        shown(R.id.msg_dialog2_notice_agree).get(0).findViewById(R.id.msg_dialog2_notice_agree).performClick();
        waitFor("the device to be trusted", () -> passport.trusted.containsKey(e.uuid));
        // The stub stores the trusted device under the event's uuid, with the event's device name
        // as the first field.
        assertEquals(e.deviceName, passport.trusted.get(e.uuid)[0]);
    }

    @Test
    public void clientLoginOpensLoginVerifyAndConfirmsOnce() {
        // Type 14 opens LoginVerifyActivity instead of a dialog.
        StubServer.LoginEvent e = StubServer.pushLogin(14, passport.aid, "Sky Quest", "1001", "Beijing");
        waitFor("LoginVerifyActivity", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The intent is peeked before next consumes it, so the same request can be opened a second
        // time below.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        LoginVerifyActivity verify = next(main, LoginVerifyActivity.class);
        assertEquals(main.getString(R.string.verify_prompt_text, passport.name, time(e), "Sky Quest"),
                ((TextView) verify.findViewById(R.id.verify_prompt_tv)).getText().toString());
        assertEquals("登陆地点：Beijing", ((TextView) verify.findViewById(R.id.verify_address_tv)).getText().toString());

        // The "always" button is recorded at the stub as "confirmed-always".
        verify.findViewById(R.id.verify_always_btn).performClick();
        waitFor("the client login result", () -> "验证成功".equals(lastToast()));
        assertEquals("confirmed-always", e.result);
        assertTrue(verify.isFinishing());

        // the same request confirmed again: the server refuses it as too frequent
        LoginVerifyActivity again = Robolectric.buildActivity(LoginVerifyActivity.class, intent).setup().get();
        // Confirming the same request again through the "once" button yields the stub's
        // too-frequent refusal toast.
        again.findViewById(R.id.verify_once_btn).performClick();
        waitFor("the refusal", () -> lastToast() != null && lastToast().startsWith("操作过于频繁"));
    }

    @Test
    public void loginIsBroadcastToThisAppOnlyAndGameMessagesStayJson() {
        // A game message whose text holds quotes and backslashes goes out over the same client
        // before the login push, and the login flow after it must still complete.
        MSMinaClient.getClient().responseGameMessage("G1", DEVICE, "1", passport.name, "7", passport.aid, "say \"hi\" \\o/", "app");
        StubServer.LoginEvent e = StubServer.pushLogin(9, passport.aid, "", "", "Hangzhou");
        loginDialog();
        waitFor("the ack", () -> e.acknowledged);
        // Among all recorded broadcasts, the first one with the one-key response action is taken.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> App.ACTION_RECEIVE_ONEKEY_CHECK_RESPONSE.equals(i.getAction())).findFirst().get();
        // The broadcast is restricted to this app's own package.
        assertEquals(main.getPackageName(), sent.getPackage());
    }

    @Test
    public void restartAfterAFailedConnectDisposesItsConnector() throws Exception {
        // Clearing the static field makes getClient build a new client, as a fresh process would.
        Field single = MSMinaClient.class.getDeclaredField("client");
        single.setAccessible(true);
        single.set(null, null); // a process whose first connect fails
        // Points the client at a port whose connect is expected to fail, as the wait below
        // requires.
        System.setProperty("mobilewoniu.push.port", "1");
        try {
            // Start id 2 with action 1 makes the service start a connect on the new client.
            service.withIntent(new Intent().putExtra("push.service.action", 1)).startCommand(0, 2);
            MSMinaClient client = MSMinaClient.getClient();
            waitFor("the connect to fail", () -> client.future != null && client.future.isDone());
            SocketConnector failed = client.getConnector();
            // A second start command must dispose of the connector whose connect failed.
            service.startCommand(0, 3);
            assertTrue(failed.isDisposing());
        } finally {
            // Cleared in finally so that later tests connect to the stub's real port again.
            System.clearProperty("mobilewoniu.push.port");
        }
    }

    @Test
    public void reconnectsAfterTheServerDropsTheConnection() {
        // Taken before the drop, so the test can check afterwards that the old connector is being
        // disposed.
        SocketConnector before = MSMinaClient.getClient().getConnector();
        StubServer.dropPushConnections();
        // the monitor looks every 5 s, the first time 15 s after the service started
        for (int tries = 0; StubServer.pushRegistered(passport.aid) == null; tries++) {
            try {
                waitFor("the app to register again", () -> DEVICE.equals(StubServer.pushRegistered(passport.aid)));
            } catch (AssertionError timeout) {
                if (tries == 2)
                    throw timeout;
            }
        }
        assertTrue(before.isDisposing()); // the connector of the dropped session is not left behind
        StubServer.LoginEvent e = StubServer.pushLogin(9, passport.aid, "", "", "Hangzhou");
        loginDialog();
        waitFor("the ack", () -> e.acknowledged);
    }

    @Test
    public void networkBackStartsThePushServiceAgain() {
        // Drains every start recorded so far, so that the wait below can only see a start caused
        // by the broadcast.
        while (shadowOf(main).getNextStartedService() != null) {
            // earlier starts
        }
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the service to be started again", () -> shadowOf(main).peekNextStartedService() != null);
        assertEquals(PushService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    private static String time(StubServer.LoginEvent e) {
        // e.time is a millisecond timestamp in text form, formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(e.time)));
    }

    private static Dialog loginDialog() {
        waitFor("the login dialog", () -> loginDialogs().size() > 0);
        // The first login dialog shown in this test.
        return loginDialogs().get(0);
    }

    private static List<Dialog> loginDialogs() {
        // Only the login confirmation dialog holds tv_account.
        return shown(R.id.tv_account);
    }

    /** The dialogs shown so far that hold the given view. */
    private static List<Dialog> shown(int viewId) {
        List<Dialog> found = new ArrayList<>();
        // Every dialog shown so far is counted, dismissed ones too, in the order they were shown.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(viewId) != null)
                found.add(d);
        return found;
    }

    private static void assertShows(Dialog dialog, int id, String text) {
        View view = dialog.findViewById(id);
        assertEquals(text, ((TextView) view).getText().toString());
    }
}
