/*
 * Drives the main screen's settings list through Robolectric against the stub server. bindOwner
 * gives every test one fresh passport bound to DEVICE and stored as the current account. open
 * picks a settings entry by position: 0 is the account list, 1 the trusted devices, 2 the gesture
 * start password and 3 the welcome pages. It goes through clickEntry and settingsTab, which builds
 * MainActivity once per test and waits for its passcode tab. Tests simulate server-side changes by
 * editing stub passport fields directly, find dialogs by a view id they hold, and check both the
 * stub and AccountManager. The gesture tests lay the pad out at a fixed size so that draw can
 * compute where each point is.
 */
package com.gardatra.mobilewoniu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.mobilewoniu.AppTestBase;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.BelievableDeviceActivity;
import com.gardatra.mobilewoniu.activity.LicenceManagerActivity;
import com.gardatra.mobilewoniu.activity.LockActivity;
import com.gardatra.mobilewoniu.activity.MainActivity;
import com.gardatra.mobilewoniu.activity.SplashActivity;
import com.gardatra.mobilewoniu.activity.StartPasswordActivity;
import com.gardatra.mobilewoniu.activity.WelcomeActivity;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.BillingConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Issue 11: the main screen's settings tab and the screens behind it (bound accounts, trusted devices, gesture start
 * password, welcome replay), against the stub server. This device is DEVICE; each test starts with one account bound here.
 */
public class SettingsTabTest extends AppTestBase {

    /**
     * Used both as the billing UUID and as DataCache's device number, and it is also the key under
     * which the stub's trusted map holds this phone.
     */
    private static final String DEVICE = "dev-settings";
    /**
     * Static so it keeps growing across tests that share one stub, which keeps names, phones and
     * aids distinct; for example the third test gets owner "owner3", phone "13900010003" and aid
     * "11003".
     */
    private static int count;

    /**
     * The stub's own passport object: tests change its devNo and trusted map in place, and the
     * app's later requests see those changes.
     */
    private StubServer.Passport owner;
    /**
     * Stays null until settingsTab builds it; JUnit creates a new test instance per method, so
     * every test starts with no main screen.
     */
    private MainActivity main;

    @Before
    public void bindOwner() {
        // Incremented before any id is built, so the first test already uses 1 and never collides
        // with a later one.
        count++;
        // The app must identify itself with the same number the passport is bound to, or the check
        // center would not treat it as bound here.
        new BillingConfiguration().setUUID(DEVICE);
        DataCache.getInstance().deviceNum = DEVICE;
        owner = bound("owner" + count, "139000" + (10000 + count), String.valueOf(11000 + count));
        // bound already saved the account; this also makes it the one the main screen and the
        // account list mark as current.
        AccountManager.getInstance().saveCurrentAccount(owner.aid);
    }

    @Test
    public void eachEntryOpensItsScreenAndTheWelcomeReplays() {
        // Positions 0 to 2 are only checked to open the right screen; the welcome replay is
        // checked further below.
        open(0, LicenceManagerActivity.class);
        open(1, BelievableDeviceActivity.class);
        open(2, StartPasswordActivity.class);
        WelcomeActivity welcome = open(3, WelcomeActivity.class);
        // Replayed from settings, the welcome shows all five pages, and the close button is
        // visible at once rather than only on the last page.
        assertEquals(5, ((ViewPager) welcome.findViewById(R.id.viewPager)).getAdapter().getCount());
        View close = welcome.findViewById(R.id.welcome_shutdown);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void addedAccountIsListedMadeCurrentAndUnboundWithTheSmsCode() {
        // Created with an empty phone so the binding flow has to give it one; the 12000 aid range
        // stays apart from the owner's 11000 and the other's 13000.
        StubServer.Passport added = StubServer.addPassport("added" + count, "pw", "", String.valueOf(12000 + count));
        // For example count 2 gives "13700010002", a number no other test uses, so no SMS code
        // left from another test can match it.
        String phone = "137000" + (10000 + count);
        LicenceManagerActivity licences = open(0, LicenceManagerActivity.class);
        ListView list = (ListView) licences.findViewById(R.id.licence_list);
        // Only the owner, saved in bindOwner, is listed before the add flow starts.
        assertEquals(1, list.getAdapter().getCount());

        licences.findViewById(R.id.button_add_account).performClick();
        Dialog login = dialogWith(R.id.et_account_dialog3);
        type(login, R.id.et_account_dialog3, added.name);
        type(login, R.id.et_password_dialog3, "pw");
        login.findViewById(R.id.msg_dialog3_bind).performClick();
        // After the login dialog accepts the credentials, the phone-binding dialog replaces it; it
        // is found by its get-code button.
        Dialog bindPhone = dialogWith(R.id.dialog4_btn_get_check);
        type(bindPhone, R.id.et_phone_dialog4, phone);
        bindPhone.findViewById(R.id.dialog4_btn_get_check).performClick();
        // The stub records the code when the app asks for it, which happens off the main thread,
        // so the test polls for it.
        waitFor("the SMS code", () -> StubServer.lastSmsCode(phone) != null);
        type(bindPhone, R.id.et_checkcode_dialog4, StubServer.lastSmsCode(phone));
        bindPhone.findViewById(R.id.dialog4_btn_one).performClick();
        waitFor("the added account to be listed", () -> list.getAdapter().getCount() == 2);
        // These are assertions on the stub passport itself: binding wrote the phone and this
        // device into it.
        assertEquals(phone, added.phone);
        assertEquals(DEVICE, added.devNo);
        // The account just added becomes current, and the list marks it with the check icon.
        assertEquals(added.aid, AccountManager.getInstance().getCurrentAccount().getAid());
        assertEquals(added.aid, marked(list).getAid());

        int ownerRow = row(list, owner.aid);
        // Clicking the owner's row through the adapter-built view switches the current account
        // back, both in AccountManager and in the row marks.
        list.performItemClick(rowView(list, ownerRow), ownerRow, ownerRow);
        assertEquals(owner.aid, AccountManager.getInstance().getCurrentAccount().getAid());
        assertEquals(owner.aid, marked(list).getAid());

        // a wrong code is refused and keeps the account; the right one unbinds it
        String sent = StubServer.lastSmsCode(phone);
        // The last code was saved just before this so the wait below can tell the new SMS sent by
        // the unbind request from the one left over from binding.
        askToUnbind(list, row(list, added.aid));
        Dialog check = dialogWith(R.id.dialog4_btn_dialog_right);
        waitFor("a new SMS code", () -> !sent.equals(StubServer.lastSmsCode(phone)));
        // A code the stub did not send, so unbinding must be refused.
        type(check, R.id.et_checkcode_dialog4, "0");
        check.findViewById(R.id.dialog4_btn_dialog_right).performClick();
        waitFor("the refusal", () -> "解绑失败".equals(lastToast()));
        // After the refusal the stub still has the passport bound here and the list still holds
        // both rows.
        assertEquals(DEVICE, added.devNo);
        assertEquals(2, list.getAdapter().getCount());

        // Saved the same way, so the second request's fresh code is not mistaken for the refused
        // one.
        String refused = StubServer.lastSmsCode(phone);
        askToUnbind(list, row(list, added.aid));
        check = dialogWith(R.id.dialog4_btn_dialog_right);
        waitFor("another SMS code", () -> !refused.equals(StubServer.lastSmsCode(phone)));
        type(check, R.id.et_checkcode_dialog4, StubServer.lastSmsCode(phone));
        check.findViewById(R.id.dialog4_btn_dialog_right).performClick();
        waitFor("the account to leave the list", () -> list.getAdapter().getCount() == 1);
        // A correct code clears devNo at the stub and drops the account from the app's store.
        assertNull(added.devNo);
        assertNull(AccountManager.getInstance().getAllAccount().get(added.aid));
    }

    @Test
    public void unboundCurrentAccountHandsOverToTheOtherOne() {
        // A second bound account, made before the main screen exists, so the account list shows
        // two rows.
        StubServer.Passport other = bound("other" + count, "136000" + (10000 + count), String.valueOf(13000 + count));
        LicenceManagerActivity licences = open(0, LicenceManagerActivity.class);
        ListView list = (ListView) licences.findViewById(R.id.licence_list);
        // The owner is the current account; unbinding it must hand current over to the remaining
        // account.
        askToUnbind(list, row(list, owner.aid));
        Dialog check = dialogWith(R.id.dialog4_btn_dialog_right);
        // The owner's phone is unique to this test, so any code recorded for it here comes from
        // this unbind request.
        waitFor("the SMS code", () -> StubServer.lastSmsCode(owner.phone) != null);
        type(check, R.id.et_checkcode_dialog4, StubServer.lastSmsCode(owner.phone));
        check.findViewById(R.id.dialog4_btn_dialog_right).performClick();
        waitFor("the account to leave the list", () -> list.getAdapter().getCount() == 1);
        assertEquals(other.aid, AccountManager.getInstance().getCurrentAccount().getAid());
        assertEquals(other.aid, marked(list).getAid());
    }

    @Test
    public void lastAccountWhoseDeviceIsNotTrustedIsRemovedAndMainAsksToBind() {
        LicenceManagerActivity licences = open(0, LicenceManagerActivity.class);
        ListView list = (ListView) licences.findViewById(R.id.licence_list);
        // Only the stub changes, so the app still lists the account but the server no longer sees
        // it bound to DEVICE.
        owner.devNo = "dev-elsewhere"; // bound to another phone meanwhile
        // Row 0 is the only row; the unbind request gets a notice dialog instead of an SMS code
        // dialog.
        askToUnbind(list, 0);
        Dialog tip = dialogWith(R.id.msg_dialog2_notice_bind);
        // Only the start of the notice text is compared.
        assertTrue(text(tip.getWindow().getDecorView(), R.id.msg_dialog2_notice_text).startsWith("本设备已不是通行证"));
        tip.findViewById(R.id.msg_dialog2_notice_bind).performClick();
        // Confirming the notice removes the last account, closes the list and starts the next
        // screen.
        assertTrue(AccountManager.getInstance().getAllAccount().isEmpty());
        assertTrue(licences.isFinishing());

        Intent back = shadowOf(licences).getNextStartedActivity();
        // The started intent carries isDeleteAllAccount, and MainActivity is rebuilt from that
        // very intent below.
        assertTrue(back.getBooleanExtra("isDeleteAllAccount", false));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // The rebuilt main screen must show its binding prompt, whose text is the
        // dialog_text_notice_bind string.
        waitFor("the binding prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && again.getString(R.string.dialog_text_notice_bind).equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.msg_dialog2_notice_text)));
    }

    @Test
    public void trustedDevicesShowThisOneMarkedAndAnotherIsDeleted() {
        // A second trusted device, added at the stub before the screen loads its list.
        owner.trusted.put("dev-tablet", new String[] {"Tablet", "2026-01-02 10:00:00"});
        BelievableDeviceActivity devices = open(1, BelievableDeviceActivity.class);
        ListView list = (ListView) devices.findViewById(R.id.device_believeable_list);
        waitFor("the device list", () -> list.getAdapter().getCount() == 2);
        // Row 0 is this device: its name has the current-device suffix and it has no delete
        // button; row 1 is the tablet.
        View mine = rowView(list, 0), tablet = rowView(list, 1);
        assertEquals("Phone（当前设备）", text(mine, R.id.phone_name));
        assertEquals(View.GONE, mine.findViewById(R.id.button_delete_believeable).getVisibility());
        assertEquals("Tablet", text(tablet, R.id.phone_name));

        tablet.findViewById(R.id.button_delete_believeable).performClick();
        dialogWith(R.id.msg_dialog2_notice_agree).findViewById(R.id.msg_dialog2_notice_agree).performClick();
        waitFor("the device to leave the list", () -> list.getAdapter().getCount() == 1);
        // Deleting the tablet after the agree dialog removes only its key from the stub's map;
        // DEVICE stays trusted.
        assertFalse(owner.trusted.containsKey("dev-tablet"));
        assertTrue(owner.trusted.containsKey(DEVICE));
    }

    @Test
    public void accountOfAnUntrustedDeviceIsRemovedAndGetsNoGesturePad() {
        StubServer.Passport other = bound("other" + count, "136000" + (10000 + count), String.valueOf(13000 + count));
        // The main screen starts up while the owner is still bound here, so its check center
        // accepts the account before the stub changes below.
        settingsTab();
        // bound to another phone meanwhile
        owner.devNo = "dev-elsewhere";
        owner.trusted.clear();
        // DEVICE is dropped from the trusted map, so this phone is neither the bound device nor a
        // trusted one.
        owner.trusted.put("dev-elsewhere", new String[] {"Elsewhere", "2026-01-01 00:00:00"});

        StartPasswordActivity start = open(2, StartPasswordActivity.class);
        // The start-password screen shows the bind notice; after it is confirmed, no lock fragment
        // is placed in the container.
        dialogWith(R.id.msg_dialog2_notice_bind).findViewById(R.id.msg_dialog2_notice_bind).performClick();
        assertNull(start.getSupportFragmentManager().findFragmentById(R.id.lock_container));

        BelievableDeviceActivity devices = open(1, BelievableDeviceActivity.class);
        Dialog tip = dialogWith(R.id.msg_dialog2_notice_bind);
        // The trusted-device screen shows the same notice over an empty list.
        assertEquals(0, ((ListView) devices.findViewById(R.id.device_believeable_list)).getAdapter().getCount());
        tip.findViewById(R.id.msg_dialog2_notice_bind).performClick();
        // Confirming removes only the owner; the other account stays and becomes current, and the
        // screen closes.
        assertNull(AccountManager.getInstance().getAllAccount().get(owner.aid));
        assertEquals(other.aid, AccountManager.getInstance().getCurrentAccount().getAid());
        assertTrue(devices.isFinishing());
    }

    @Test
    public void gesturePasswordSetThereIsAskedAtNextStartUntilTurnedOff() {
        new BillingConfiguration().setVersionName("1.0"); // the welcome pages were seen
        StartPasswordActivity start = open(2, StartPasswordActivity.class);
        // The gesture fragment is added asynchronously, so the test waits before looking up the
        // pad.
        waitFor("the gesture pad", () -> start.getSupportFragmentManager().findFragmentById(R.id.lock_container) instanceof GestureLockFragment);
        View pad = pad(start);
        // Two points are refused, because at least four must be joined.
        draw(pad, 1, 2);
        assertEquals("最少链接4个点, 请重新绘制", lastToast());
        // The second drawing ends on point 5 instead of 6, so the mismatch toast appears and the
        // drawing starts over.
        draw(pad, 1, 2, 3, 6);
        draw(pad, 1, 2, 3, 5);
        assertEquals("两次绘制密码不同，请重新绘制", lastToast());
        // Five points drawn twice the same way set the password.
        draw(pad, 1, 2, 3, 6, 9);
        draw(pad, 1, 2, 3, 6, 9);
        assertEquals("设置成功", lastToast());
        idle();
        // After idling, the container holds the management fragment instead of the drawing pad.
        assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.lock_container) instanceof ManagerGestureLockFragment);
        // reset: the old drawing first, then the new one twice
        start.findViewById(R.id.start_password_item1).performClick();
        // The pad is fetched and laid out again before every drawing rather than reused from one
        // drawing to the next.
        draw(pad(start), 1, 2, 3, 6, 9);
        draw(pad(start), 7, 8, 9, 5);
        draw(pad(start), 7, 8, 9, 5);
        assertEquals("设置成功", lastToast());

        // With a gesture set, the next start goes from the splash to LockActivity.
        LockActivity lock = nextStart(LockActivity.class);
        draw(pad(lock), 1, 2, 3, 6, 9);
        assertEquals("密码错误", lastToast());
        // The old drawing is refused and nothing is started.
        assertNull(shadowOf(lock).getNextStartedActivity());
        draw(pad(lock), 7, 8, 9, 5);
        // The new drawing lets the lock screen go on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());

        StartPasswordActivity manage = open(2, StartPasswordActivity.class);
        waitFor("the management rows", () -> manage.getSupportFragmentManager().findFragmentById(R.id.lock_container) instanceof ManagerGestureLockFragment);
        // Turning the password off first asks for the current drawing; after that the screen
        // closes.
        manage.findViewById(R.id.start_password_item2).performClick();
        draw(pad(manage), 7, 8, 9, 5);
        assertEquals("软件启动密码已关闭", lastToast());
        assertTrue(manage.isFinishing());
        // With the password off, the next start goes straight from the splash to MainActivity.
        nextStart(MainActivity.class);
    }

    /** A passport at the stub bound to this device (trusted there) and stored in the app. */
    private static StubServer.Passport bound(String name, String phone, String aid) {
        // The stub password "pw" is the same as the one stored in the app account below.
        StubServer.Passport p = StubServer.addPassport(name, "pw", phone, aid);
        p.devNo = DEVICE;
        p.aliase = phone;
        // The name "Phone" is what the trusted-device list shows for this device.
        p.trusted.put(DEVICE, new String[] {"Phone", "2026-01-01 09:00:00"});
        // The app's store gets the same name, aid, tokens, phone and password as the stub, so its
        // requests match the stub passport.
        AccountManager.getInstance().saveAccount(new Account(p.name, p.aid, p.tokenId, p.tokenData, "0", p.aliase, p.phone, "pw"));
        return p;
    }

    /** The main screen (once per test), after its check center has found the account bound here, on its fourth tab. */
    private void settingsTab() {
        // Built only once per test, so open can be called several times and each call reuses the
        // same main screen.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The check center swaps in DynamicPasspodFragment once it has accepted the account,
            // so the settings tab is opened only after that.
            waitFor("the passcode tab", () -> main.getSupportFragmentManager().findFragmentByTag("fragment_cc")
                    .getChildFragmentManager().findFragmentById(R.id.main_child_layout) instanceof DynamicPasspodFragment);
            main.findViewById(R.id.main_setting).performClick();
            // Lets the tab's fragment create its view before clickEntry looks it up by the
            // "fragment_s" tag.
            idle();
        }
    }

    private void clickEntry(int position) {
        settingsTab();
        ListView entries = (ListView) main.getSupportFragmentManager().findFragmentByTag("fragment_s").getView()
                .findViewById(R.id.setting_list);
        // The row view comes from the adapter rather than from the ListView, so no layout pass is
        // needed before clicking.
        entries.performItemClick(rowView(entries, position), position, position);
    }

    private <T extends Activity> T open(int position, Class<T> screen) {
        clickEntry(position);
        return next(main, screen);
    }

    /** The screen the launcher's splash opens (the stub's feed offers no update). */
    private static <T extends Activity> T nextStart(Class<T> expected) {
        StubServer.setVersion("0.0.0", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent in place, so next can still take it.
        waitFor("the splash to go on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, expected);
    }

    /** Taps a row's unbind button and agrees to the question. */
    private static void askToUnbind(ListView list, int row) {
        // The row's button_bind starts unbinding; the question that follows is confirmed with its
        // agree button.
        rowView(list, row).findViewById(R.id.button_bind).performClick();
        dialogWith(R.id.msg_dialog2_notice_agree).findViewById(R.id.msg_dialog2_notice_agree).performClick();
    }

    private static int row(ListView list, String aid) {
        // Searches the adapter's items by aid; if none matches it throws an AssertionError, so the
        // test fails and the message names the aid.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Account) list.getAdapter().getItem(i)).getAid().equals(aid))
                return i;
        throw new AssertionError(aid + " is not listed");
    }

    /** The account whose row shows the check mark. */
    private static Account marked(ListView list) {
        // Each row is inflated anew and checked for a visible check icon; the first row found is
        // taken as the current account.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (rowView(list, i).findViewById(R.id.icon_check).getVisibility() == View.VISIBLE)
                return (Account) list.getAdapter().getItem(i);
        throw new AssertionError("no row is marked");
    }

    private static View rowView(ListView list, int position) {
        // A null convertView makes the adapter build a new row on every call, so no recycled view
        // is returned.
        return list.getAdapter().getView(position, null, list);
    }

    /** The dialog shown last that holds the view. */
    private static Dialog dialogWith(int viewId) {
        // A dismissed dialog, or a dialog whose view is hidden, does not count, because both
        // isShowing and isShown are required.
        waitFor("a dialog with " + viewId, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null && d.findViewById(viewId).isShown();
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // The condition is already true, so this returns after a single pass through waitFor.
        waitFor("the main looper", () -> true);
    }

    /** The gesture pad of the screen, laid out 480x600 (the nine points on a 3x3 grid). */
    private static View pad(Activity activity) {
        idle();
        // The pad is the first child of the first child of gesture_container.
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0);
        // Fixed by hand at 480x600 so that draw gets exact, non-zero sizes from getWidth and
        // getHeight.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 600);
        return content.getChildAt(0);
    }

    /** Draws through the points (1..9, row by row) with one finger. */
    private static void draw(View pad, int... points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // Points are numbered row by row on a 3x3 grid and each is hit at its cell's centre;
            // for example point 5 is column 1, row 1, so x = 480/6*3 = 240 and y = 600/6*3 = 300,
            // and point 9 is at (400, 500).
            float x = pad.getWidth() / 6f * (2 * ((points[i] - 1) % 3) + 1), y = pad.getHeight() / 6f * (2 * ((points[i] - 1) / 3) + 1);
            // All events share time t; the first is DOWN and the rest are MOVEs through the later
            // points.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // UP is sent at the last point, which ends the drawing.
            if (i == points.length - 1)
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Lets the pad's toast and any fragment change be processed before the caller asserts on
        // them.
        idle();
    }
}
