/*
 * Checks two HTTP front ends, the newer HttpApp and the older com.android.net.impl.HttpApp,
 * against the in-process stub server: each test creates a passport, sends sessions and waits until
 * a reply reaches the heard list. heard asserts that every callback arrives on the main thread,
 * next waits for one more HttpResult, and setting changes a system property then restarts the app
 * singletons so DataCache picks it up. Properties changed by setting are restored after each test.
 * Failure cases point a host at a port that was just closed, so connections are refused.
 */
package com.cyrorel.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.android.net.HttpProgress.HttpError;
import com.gardatra.mobilewoniu.AppTestBase;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.json.JsonGameStatus;
import com.gardatra.mobilewoniu.json.JsonPassportState;
import com.gardatra.mobilewoniu.session.ChangeGameOpenStatusSession;
import com.gardatra.mobilewoniu.session.GameOpenStatusSession;
import com.gardatra.mobilewoniu.session.GetTGTSession;
import com.gardatra.mobilewoniu.session.PassportStateSession;
import com.gardatra.mobilewoniu.session.SendTokenMobileCodeSession;
import com.gardatra.mobilewoniu.utils.CCppAesHelper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.StubServer.Passport;

/**
 * Issue 4: both front ends carry the app's signed sessions to the stub server, which answers only what it
 * can verify, and hand the reply to the listener on the main thread: on success, on a server error code and
 * on a refused connection.
 */
public class HttpAppTest extends AppTestBase {
    /**
     * Toast text expected whenever a connection is refused; both tests compare against it.
     */
    private static final String REFUSED = "网络连接失败，请检查网络设置";
    /**
     * Everything either front end delivered, in arrival order: HttpResult objects from the newer
     * one, session arrays from the older one.
     */
    private final List<Object> heard = new ArrayList<Object>();
    /**
     * The value each changed property had before the test, null when it was unset.
     */
    private final Map<String, String> saved = new HashMap<String, String>();

    @Test
    public void newerFrontEnd() throws Exception {
        Passport p = StubServer.addPassport("http-new", "pw", "", "30301");
        HttpApp app = new HttpApp(Robolectric.buildActivity(Activity.class).setup().get());

        // A signed request reaches the server with its parameters; the listener, set after request(), gets it.
        SendTokenMobileCodeSession sms = new SendTokenMobileCodeSession(p.aid, "13800030301", DataCache.SMS_TYPE_BIND);
        app.request(sms);
        // Setting the listener after request still catches the reply, which shows delivery is
        // posted later rather than made inside request.
        app.setOnHttpResultListener(this::heard);
        HttpResult result = next();
        assertTrue(result.isSuccess());
        assertSame(sms, result.getHttpSession());
        // The stub records the code it would text to that number; finding six digits shows the
        // phone number reached the server.
        assertEquals(6, StubServer.lastSmsCode("13800030301").length());
        // the remaining count the reply holds under "data" (was read under the literal key "data.remainderCounts")
        assertEquals(Long.valueOf(4), new SendTokenMobileCodeSession.Response((String) sms.getResponseData())
                .getRemainderCounts());

        // An error status: the reply's body stays readable and the user is told.
        GetTGTSession ticket = new GetTGTSession(p.name, "00000000");
        // A wrong password makes the server answer 401; the newer front end reports RESPONSE_ERROR
        // yet still keeps the status and body on the session.
        app.request(ticket);
        result = next();
        assertFalse(result.isSuccess());
        assertEquals(HttpError.RESPONSE_ERROR, result.getError());
        assertEquals(401, ticket.getResponseCode());
        assertTrue(((String) ticket.getResponseData()).contains("FailedLoginException"));
        assertEquals("服务器响应错误(401)", lastToast());

        // A refused connection.
        setting("mobilewoniu.host.nuidun", closedPort());
        // The nuidun host now points at a closed port, so this request fails to connect.
        app.request(new PassportStateSession(p.name));
        result = next();
        assertFalse(result.isSuccess());
        assertEquals(HttpError.CONNECT_FAILED, result.getError());
        assertEquals(REFUSED, lastToast());

        // Signed with other credentials (the sandbox set): the server's error code comes back to the listener.
        setting("mobilewoniu.sandbox", "true");
        // With sandbox credentials the request still succeeds at the HTTP level, and the refusal
        // only shows as code 10002 in the body.
        setting("mobilewoniu.host.nuidunSandbox", "http://shield.sandbox.api.example");
        PassportStateSession state = new PassportStateSession(p.name);
        app.request(state);
        assertTrue(next().isSuccess());
        assertEquals(10002, new JsonPassportState((String) state.getResponseData()).getCode());
    }

    @Test
    public void olderFrontEnd() throws Exception {
        Passport p = StubServer.addPassport("http-old", "pw", "13800030302", "30302");
        // The passcode is computed from the passport's token data, since the older sessions send
        // it alongside the token id.
        String passcode = CCppAesHelper.getInstance().getPasspodNum(p.tokenData, 0);
        com.android.net.impl.HttpApp app = new com.android.net.impl.HttpApp(
                Robolectric.buildActivity(Activity.class).setup().get());
        // The older front end calls back once per batch with the whole session array.
        app.setOnHttpCallbackListener(sessions -> heard(sessions));

        // One batch: open game 102, read the games (both send their parameters now), ask for an unknown passport.
        com.android.net.HttpSession[] batch = {new ChangeGameOpenStatusSession(p.tokenId, passcode, "102", "1", ""),
                new GameOpenStatusSession(p.tokenId, passcode), new PassportStateSession("http-nobody")};
        app.request(batch);
        // One callback for the batch, holding the very array that was sent.
        waitFor("the callback", () -> !heard.isEmpty());
        assertSame(batch, heard.get(0));
        // The stored state for game 102 is 1, and the status read in the same batch already
        // reports it, so the change ran before the read.
        assertEquals("1", p.games.get(102));
        JsonGameStatus games = new JsonGameStatus((String) batch[1].getResponseData());
        assertEquals(1, games.getCode());
        assertEquals(102, games.getList().get(1).getGameId());
        assertEquals("1", games.getList().get(1).getState());
        // An unknown passport yields code 13104 in the body, not an HTTP error, so it lands in the
        // same successful batch.
        assertEquals(13104, new JsonPassportState((String) batch[2].getResponseData()).getCode());

        // A refused connection: the user is told, the screen's callback is not called.
        setting("mobilewoniu.host.nuidun", closedPort());
        // With a refused connection the older front end only shows a toast, so heard still holds
        // just the first batch.
        app.request(new PassportStateSession(p.name));
        waitFor("the toast", () -> REFUSED.equals(lastToast()));
        assertEquals(1, heard.size());
    }

    private void heard(Object reply) {
        // Fails the test if a front end calls back off the main thread.
        assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
        heard.add(reply);
    }

    private HttpResult next() {
        // The size is taken before waiting, so the result returned is the one that arrived after
        // this call.
        int before = heard.size();
        waitFor("the reply", () -> heard.size() > before);
        return (HttpResult) heard.get(before);
    }

    /** DataCache reads its settings when it is made: set one and restart the app. */
    private void setting(String name, String value) throws Exception {
        // Only the first original value is kept, so setting a property twice still restores what
        // it was before the test.
        if (!saved.containsKey(name)) {
            saved.put(name, System.getProperty(name));
        }
        System.setProperty(name, value);
        // Clearing the singletons first makes onCreate build fresh instances that read the new
        // value.
        resetSingletons();
        RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void restoreSettings() {
        for (Map.Entry<String, String> s : saved.entrySet()) {
            // A property that did not exist before is removed rather than set, since
            // System.setProperty rejects a null value.
            if (s.getValue() == null) {
                System.clearProperty(s.getKey());
            } else {
                System.setProperty(s.getKey(), s.getValue());
            }
        }
    }

    private static String closedPort() throws Exception {
        String address = System.getProperty("stub.address", "127.0.0.1");
        // Port 0 makes the system pick a free port; the socket closes at the end of the try,
        // leaving nothing listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(address))) {
            return "http://" + address + ":" + socket.getLocalPort();
        }
    }
}
