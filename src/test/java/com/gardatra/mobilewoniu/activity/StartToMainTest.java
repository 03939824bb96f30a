/*
 * Drives the new screens end to end under Robolectric against the stub server. Helpers enter from
 * the welcome pager, log in on the password dialog, answer the SMS dialog with the code the stub
 * recorded, and read which child fragment the check center shows. Each test instance takes a fresh
 * phone and aid from a static counter, so passports never collide within a run. Dialogs are found
 * through ShadowDialog by a view they hold, and every tap is followed by idling the main looper so
 * that posted work runs before the assertions. The gesture pad gets synthetic MotionEvents at the
 * centres of its nine cells.
 */
package com.gardatra.mobilewoniu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gardatra.mobilewoniu.AppTestBase;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.fragment.DynamicPasspodFragment;
import com.gardatra.mobilewoniu.fragment.OneKeyCheckFragment;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.BillingConfiguration;
import com.gardatra.mobilewoniu.utils.CCppAesHelper;
import com.gardatra.mobilewoniu.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * Issue 6: from the welcome pages (AppStartTest covers the launcher up to them) the check center binds a passport of the stub
 * server with the SMS code it sent; tab 0 shows the passcode the server accepts, tab 1 the one-key page; a start password
 * makes the next start open the gesture lock, whose "forgot" logs in with the passport's password.
 */
public class StartToMainTest extends AppTestBase {

    /**
     * Static, and pre-incremented by every new instance, so each test gets its own phone and aid.
     */
    private static int count;
    /**
     * Example: the third instance gets phone 13706000003 and aid 160003; the six-digit zero
     * padding keeps the phone at eleven characters.
     */
    private final String phone = "13706" + String.format("%06d", ++count), aid = String.valueOf(160000 + count);

    @Test
    public void firstStartBindsAPassportWithTheSmsCodeItSent() {
        StubServer.Passport p = StubServer.addPassport("binder" + count, "pw" + count, phone, aid);
        MainActivity main = enterFromWelcome();
        Dialog sms = logIn(p.name, p.password);
        // The hint masks the middle of the phone: for 13706000001 it keeps the first three
        // characters and everything from index 7, giving 137****0001.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) sms.findViewById(R.id.et_phone_dialog4)).getHint().toString());
        // Right after sending, the countdown shows 100 to 129; a match shows that the timer
        // started and has not yet run long.
        waitFor("the countdown", () -> text(sms, R.id.tv_time_dialog4).matches("1[012]\\d"));

        // The code the stub recorded for the phone is typed in and confirmed with the right
        // button.
        typeAndClick(sms, R.id.et_checkcode_dialog4, StubServer.lastSmsCode(phone), R.id.dialog4_btn_dialog_right);
        waitFor("the passcode tab", () -> tab(main) instanceof DynamicPasspodFragment);
        Account account = AccountManager.getInstance().getCurrentAccount();
        assertEquals(p.name, account.getPassport());
        assertEquals(p.aid, account.getAid());
        assertEquals(p.tokenData, account.getTokenData());
        assertEquals(phone, account.getPhoneNum());
        // Binding writes this device's number into the passport's devNo and adds it to the
        // passport's trusted map.
        assertEquals(DataCache.getInstance().deviceNum, p.devNo);
        assertTrue(p.trusted.containsKey(p.devNo));
        assertTrue(!sms.isShowing());
    }

    @Test
    public void wrongPasswordAndWrongSmsCodeAreRefused() {
        StubServer.Passport p = StubServer.addPassport("refused" + count, "pw" + count, phone, aid);
        MainActivity main = enterFromWelcome();
        Dialog login = showing(R.id.et_password_dialog3);
        // A button id of 0 only types, so the account name is filled in before the wrong password
        // is submitted.
        typeAndClick(login, R.id.et_account_dialog3, p.name, 0);
        typeAndClick(login, R.id.et_password_dialog3, "wrong", R.id.msg_dialog3_bind);
        waitFor("the refusal", () -> "通行证或密码错误".equals(lastToast()));
        assertTrue(login.isShowing());
        // No code was recorded for the phone, so a refused password never reaches the SMS step.
        assertNull(StubServer.lastSmsCode(phone));

        Dialog sms = logIn(p.name, p.password);
        String code = StubServer.lastSmsCode(phone);
        // a second code is not sent while the countdown runs
        sms.findViewById(R.id.dialog4_btn_dialog_left).performClick();
        // Picks a code that surely differs from the one sent: 111111 if the real code happens to
        // be 000000, otherwise 000000.
        typeAndClick(sms, R.id.et_checkcode_dialog4, code.equals("000000") ? "111111" : "000000", R.id.dialog4_btn_dialog_right);
        waitFor("the refusal", () -> "短信验证码错误".equals(lastToast()));
        assertTrue(sms.isShowing());
        // After a wrong code the passport is still unbound and no current account is stored; the
        // same dialog then takes the right code.
        assertNull(p.devNo);
        assertNull(AccountManager.getInstance().getCurrentAccount());

        typeAndClick(sms, R.id.et_checkcode_dialog4, code, R.id.dialog4_btn_dialog_right);
        waitFor("the passcode tab", () -> tab(main) instanceof DynamicPasspodFragment);
        assertEquals(p.aid, AccountManager.getInstance().getCurrentAccount().getAid());
    }

    @Test
    public void passportWithoutPhoneEntersOneAndBindsIt() {
        StubServer.Passport p = StubServer.addPassport("nophone" + count, "pw" + count, "", aid);
        MainActivity main = enterFromWelcome();
        Dialog entry = logIn(p.name, p.password);
        // The five-digit number is refused locally with the phone-error toast, and no SMS is
        // recorded for it.
        typeAndClick(entry, R.id.et_phone_dialog4, "12345", R.id.dialog4_btn_get_check);
        assertEquals(main.getString(R.string.info_error_phone_num), lastToast());
        assertNull(StubServer.lastSmsCode("12345"));

        typeAndClick(entry, R.id.et_phone_dialog4, phone, R.id.dialog4_btn_get_check);
        waitFor("the SMS", () -> StubServer.lastSmsCode(phone) != null);
        // While counting down, the get-code button shows its re-get text followed by 100 to 129 in
        // parentheses.
        String countdown = main.getString(R.string.dialog_button_re_get) + "\\(1[012]\\d\\)";
        waitFor("the countdown", () -> text(entry, R.id.dialog4_btn_get_check).matches(countdown));
        // This dialog is in phone-entry mode, where logIn found the right button hidden, so the
        // code is confirmed with dialog4_btn_one.
        typeAndClick(entry, R.id.et_checkcode_dialog4, StubServer.lastSmsCode(phone), R.id.dialog4_btn_one);
        waitFor("the passcode tab", () -> tab(main) instanceof DynamicPasspodFragment);
        // Binding stores the entered number as the stub passport's phone.
        assertEquals(phone, p.phone);
        assertEquals(phone, AccountManager.getInstance().getCurrentAccount().getPhoneNum());
        assertEquals(p.name, AccountManager.getInstance().getCurrentAccount().getPassport());
    }

    @Test
    public void loginByThePhoneAliasStoresThePassportName() {
        StubServer.Passport p = StubServer.addPassport("alias" + count, "pw" + count, phone, aid);
        // The alias is set to the phone so a login with the phone is accepted; the stored account
        // must still carry the passport name, with the phone as its alias.
        p.aliase = phone;
        MainActivity main = enterFromWelcome();
        Dialog sms = logIn(phone, p.password);
        typeAndClick(sms, R.id.et_checkcode_dialog4, StubServer.lastSmsCode(phone), R.id.dialog4_btn_dialog_right);
        waitFor("the passcode tab", () -> tab(main) instanceof DynamicPasspodFragment);
        Account account = AccountManager.getInstance().getCurrentAccount();
        assertEquals(p.name, account.getPassport());
        assertEquals(phone, account.getAliase());
    }

    @Test
    public void tab0ShowsThePasscodeOfTheMinuteAndTab1TheOneKeyPage() throws Exception {
        StubServer.Passport p = bound("passcode");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until tab 0 shows and its eight digits equal the offset-0 passcode computed from
        // the token data.
        waitFor("the passcode of this minute", () -> tab(main) instanceof DynamicPasspodFragment
                && shown(main).equals(CCppAesHelper.getInstance().getPasspodNum(p.tokenData, 0)));
        RoundProgressBar bar = main.findViewById(R.id.progressBar);
        // The ring's progress should be the seconds left in the minute, which is 60 minus the
        // current second, and it may run up to 2 seconds behind the clock read here. Example: a
        // ring drawn at second 43 shows 17; read at second 45, the expected value is 15 and the
        // difference of 2 passes. floorMod handles a minute boundary: progress 1 read at second 0
        // gives 1 - 60 = -59, which becomes 1.
        long behind = Math.floorMod(bar.getProgress() - (60 - System.currentTimeMillis() / 1000 % 60), 60);
        assertTrue("seconds left " + bar.getProgress(), behind <= 2);

        // the next minute brings the next passcode
        String first = shown(main);
        // Idles the looper and sleeps in 200 ms steps until the wall-clock minute changes, so the
        // fragment's timer can tick into the next minute; this can take up to a minute of real
        // time.
        long minute = System.currentTimeMillis() / 60000;
        while (System.currentTimeMillis() / 60000 == minute) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        waitFor("the passcode of the next minute", () -> !shown(main).equals(first)
                && shown(main).equals(CCppAesHelper.getInstance().getPasspodNum(p.tokenData, 0)));

        // The second check button must switch to the one-key tab and be marked as selected.
        main.findViewById(R.id.main_check_button2).performClick();
        waitFor("the one-key tab", () -> tab(main) instanceof OneKeyCheckFragment);
        assertTrue(main.findViewById(R.id.main_check_button2).isSelected());
    }

    @Test
    public void checkCenterClosedBeforeItsDeviceQueryAnswersStaysClosed() {
        bound("closed");
        List<Runnable> held = new ArrayList<>();
        // Queues the async tasks instead of running them, so the activity is destroyed while its
        // device query is still pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertTrue("the device query is held", !held.isEmpty());
        // Running the held tasks and idling delivers the reply to a closed screen; the test passes
        // if nothing throws.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passcodeRingWithAMaxOfZeroStillDraws() {
        RoundProgressBar bar = new RoundProgressBar(RuntimeEnvironment.getApplication());
        // With a max of 0, layout and draw must finish without an exception; nothing else is
        // checked.
        bar.setMax(0);
        bar.layout(0, 0, 200, 200);
        bar.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void nextStartOpensTheGestureLockWhichRefusesAWrongPattern() {
        bound("gesture");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        enter(welcome);
        // The first entry from the welcome pages goes straight to MainActivity; the start password
        // is set only afterwards, so only the next start meets the lock.
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        new BillingConfiguration().setStartPassword("12369");

        LockActivity lock = startAgain();
        View pad = pad(lock);
        // 1-2-3-5 differs from 12369, so it is refused with the error toast and nothing is
        // started; 1-2-3-6-9 matches, and the lock finishes and opens MainActivity.
        draw(pad, 1, 2, 3, 5);
        assertEquals("密码错误", lastToast());
        assertNull(shadowOf(lock).getNextStartedActivity());
        draw(pad, 1, 2, 3, 6, 9);
        assertTrue(lock.isFinishing());
        next(lock, MainActivity.class);
    }

    @Test
    public void forgotLogsInWithThePasswordAndSetsANewPattern() {
        StubServer.Passport p = bound("forgot");
        new BillingConfiguration().setStartPassword("12369");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        Dialog login = forgot(lock);
        // The forgot dialog is prefilled with the current account's passport name.
        assertEquals(p.name, text(login, R.id.et_account_dialog3));
        typeAndClick(login, R.id.et_password_dialog3, "wrong", R.id.msg_dialog3_bind);
        waitFor("the refusal", () -> "通行证或密码错误".equals(lastToast()));
        assertTrue(login.isShowing());

        typeAndClick(login, R.id.et_password_dialog3, p.password, R.id.msg_dialog3_bind);
        waitFor("the new pattern pad", () -> !login.isShowing());
        View pad = pad(lock);
        // A new pattern has to be drawn the same way twice: 7895 followed by 7896 is refused with
        // the mismatch toast, and 7895 twice is stored as the start password.
        draw(pad, 7, 8, 9, 5);
        draw(pad, 7, 8, 9, 6);
        assertEquals("两次绘制密码不同，请重新绘制", lastToast());
        draw(pad, 7, 8, 9, 5);
        draw(pad, 7, 8, 9, 5);
        assertEquals("7895", new BillingConfiguration().getStartPassword());
        next(lock, MainActivity.class);
    }

    @Test
    public void forgotDialogClosedWhileItsLoginIsPendingStillGoesOnToTheNewPattern() {
        StubServer.Passport p = bound("closer");
        new BillingConfiguration().setStartPassword("12369");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        Dialog login = forgot(lock);
        ((EditText) login.findViewById(R.id.et_password_dialog3)).setText(p.password);
        login.findViewById(R.id.msg_dialog3_bind).performClick();
        // Closing right after the click, before the looper is idled, means the login reply is
        // handled after the dialog is gone; the forgot text being hidden is taken as the new
        // pattern pad showing.
        login.findViewById(R.id.btn_dialog3_close).performClick(); // before the reply is handled
        waitFor("the new pattern pad", () -> lock.findViewById(R.id.gesture_tip_bottom).getVisibility() == View.GONE);
    }

    /** Touches the lock screen's "forgot" text; returns the password dialog it opens. */
    private static Dialog forgot(LockActivity lock) {
        View forgot = lock.findViewById(R.id.gesture_tip_bottom);
        // A down and an up at the same time and point inside the view make a tap, sent as raw
        // touch events the way a finger would send them.
        long t = SystemClock.uptimeMillis();
        forgot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        forgot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor("the password dialog", () -> showing(R.id.et_password_dialog3) != null);
        return showing(R.id.et_password_dialog3);
    }

    /** A passport of the stub bound to this device and stored as the current account. */
    private StubServer.Passport bound(String name) {
        StubServer.Passport p = StubServer.addPassport(name + count, "pw" + count, phone, aid);
        // A device number unique to each test is written to both the passport and DataCache, so
        // the two agree that the account is bound here.
        p.devNo = "dev-" + name;
        DataCache.getInstance().deviceNum = p.devNo;
        AccountManager.getInstance().saveAccount(new Account(p.name, p.aid, p.tokenId, p.tokenData, "0", "", p.phone, p.password));
        AccountManager.getInstance().saveCurrentAccount(p.aid);
        return p;
    }

    /** The welcome pages' enter button, then the check center's request to bind, answered with its button. */
    private static MainActivity enterFromWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        enter(welcome);
        MainActivity main = next(welcome, MainActivity.class);
        waitFor("the request to bind", () -> showing(R.id.msg_dialog2_notice_bind) != null);
        showing(R.id.msg_dialog2_notice_bind).findViewById(R.id.msg_dialog2_notice_bind).performClick();
        return main;
    }

    private static void enter(WelcomeActivity welcome) {
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        // Jumps to the last page without animation and idles so the views are laid out; the pager
        // keeps several pages as children, so the page whose enter button is visible is the one
        // clicked.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_enter);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no enter button");
    }

    /** Logs in on the login dialog; returns the next dialog (SMS code or phone entry), once the SMS is sent if a phone is known. */
    private Dialog logIn(String account, String password) {
        Dialog login = showing(R.id.et_password_dialog3);
        typeAndClick(login, R.id.et_account_dialog3, account, 0);
        typeAndClick(login, R.id.et_password_dialog3, password, R.id.msg_dialog3_bind);
        // Both possible dialogs hold the check-code field; only when the right button shows,
        // meaning a phone is known, does the helper wait for the SMS to reach the stub.
        waitFor("the next dialog", () -> showing(R.id.et_checkcode_dialog4) != null);
        Dialog next = showing(R.id.et_checkcode_dialog4);
        if (next.findViewById(R.id.dialog4_btn_dialog_right).isShown())
            waitFor("the SMS", () -> StubServer.lastSmsCode(phone) != null);
        return next;
    }

    private LockActivity startAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the splash to go on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, LockActivity.class);
    }

    /** The nine-point pad, laid out on the screen. */
    private static View pad(LockActivity lock) {
        ViewGroup container = lock.findViewById(R.id.gesture_container);
        shadowOf(Looper.getMainLooper()).idle();
        // The pad is the first child of the container's last child; idling first lets layout run,
        // so its width is above zero before points are computed from it.
        View pad = ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        assertTrue(pad.getWidth() > 0);
        return pad;
    }

    /** Draws through the points (1-9, row by row) and lifts the finger. */
    private static void draw(View pad, int... points) {
        long t = SystemClock.uptimeMillis();
        // Sends points.length + 1 events: a DOWN at the first point, a MOVE at each following
        // point, and a final UP at the last point; a single point gives a DOWN and an UP at the
        // same spot.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)] - 1;
            // Each point maps to its cell's centre. Example: point 6 gives p = 5, which is column
            // 2 and row 1, so x = width / 6 * 5 and y = height / 6 * 3.
            float x = pad.getWidth() / 6f * (2 * (p % 3) + 1), y = pad.getHeight() / 6f * (2 * (p / 3) + 1);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment tab(MainActivity main) {
        // The check center is the fragment tagged fragment_cc; its child in main_child_layout is
        // the current tab, and the result is null while either one is missing.
        Fragment checkCenter = main.getSupportFragmentManager().findFragmentByTag("fragment_cc");
        return checkCenter == null ? null : checkCenter.getChildFragmentManager().findFragmentById(R.id.main_child_layout);
    }

    private static String shown(MainActivity main) {
        StringBuilder code = new StringBuilder();
        // Digit views that are missing add nothing, so the string stays shorter than eight until
        // the passcode tab is laid out.
        for (int id : new int[] {R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4, R.id.tv_num5, R.id.tv_num6,
                R.id.tv_num7})
            code.append(main.findViewById(id) == null ? "" : ((TextView) main.findViewById(id)).getText());
        return code.toString();
    }

    /** The last dialog shown that holds the view and still shows. */
    private static Dialog showing(int viewId) {
        Dialog found = null;
        // Later dialogs replace earlier matches, so the most recently shown dialog that still
        // shows and holds the view wins; the result is null if none does.
        for (Dialog d : ShadowDialog.getShownDialogs())
            found = d.isShowing() && d.findViewById(viewId) != null ? d : found;
        return found;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void typeAndClick(Dialog dialog, int field, String text, int button) {
        ((EditText) dialog.findViewById(field)).setText(text);
        // A button id of 0 means type only; otherwise the looper is idled after the click.
        if (button != 0) {
            dialog.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
