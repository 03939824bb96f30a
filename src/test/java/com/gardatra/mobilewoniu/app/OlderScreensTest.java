/*
 * Drives the older app.* screens and the navigation tabs through the splash, walkthrough, binding,
 * settings and start-password flows. The stub server is the backend, and the main app's
 * AccountManager and DataCache are the shared state. Views are found by their visible text through
 * a recursive search of the decor view, and launched activities are awaited by polling the
 * shadow's next started activity. The main looper is idled after each click so that posted work
 * runs before the assertions.
 */
package com.gardatra.mobilewoniu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.mobilewoniu.AppTestBase;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.MainActivity;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.fragment.NavigationFragment;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.widget.MsgDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Issue 13: the older screens (app.*, NavigationActivity's tabs) driven as a user drives them, on the main app's parts
 * and against the stub server.
 */
public class OlderScreensTest extends AppTestBase {

    /**
     * Static and pre-incremented for each passport, so names, aids and phones differ between tests
     * in one run.
     */
    private static int count;

    /** NavigationFragment keeps its tab fragments in a static array that would outlive the test's activities. */
    @After
    public void dropTabCache() throws Exception {
        // The field is static, so null is passed as the target; setAccessible lets the test write
        // it regardless of its access modifier.
        Field tabs = NavigationFragment.class.getDeclaredField("fragments");
        tabs.setAccessible(true);
        tabs.set(null, null);
    }

    @Test
    public void splashChecksForUpdateThenWalksNewUserToBinding() {
        // A higher server version makes the splash offer an update; the finally block puts 0.0.0
        // back even if the wait fails, so other tests never see the offer.
        StubServer.setVersion("99.0", false);
        SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "更新提醒".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        } finally {
            StubServer.setVersion("0.0.0", false);
        }
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 99.0 ，是否更新？", shadowOf(offer).getMessage().toString());
        // Nothing is started until the offer is answered; the negative button lets routing go on
        // to the walkthrough.
        assertNull("routing waits for the check", shadowOf(splash).peekNextStartedActivity());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        WelcomeFragmentActivity welcome = launched(splash, WelcomeFragmentActivity.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        // The pager holds several pages as children; the image that has a click listener ends the
        // walkthrough and leads to binding.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.welcome_walkthrough_image);
            if (image.hasOnClickListeners())
                image.performClick();
        }
        next(welcome, BindingActivity.class);
        // the walkthrough is shown once: the next start goes straight to binding
        launched(Robolectric.buildActivity(SplashActivity.class).setup().get(), BindingActivity.class);
    }

    @Test
    public void bindingThroughPhoneAndSmsStepsOpensNavigationWithTheMainAppsPasscode() {
        // Example: with count 1 the passport is older1 with aid 7101, and the phone is
        // 13900000711.
        StubServer.Passport p = StubServer.addPassport("older" + ++count, "pw" + count, "", "710" + count);
        String phone = "1390000071" + count;
        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class).setup().get();
        type(binding, R.id.binding_input_account, p.name);
        type(binding, R.id.binding_input_password, "wrong");
        click(binding, R.string.next_step);
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MsgDialog);
        Dialog refused = ShadowDialog.getLatestDialog();
        // The refusal arrives as a MsgDialog holding the message; dismissing it must also clear
        // the password field.
        assertNotNull(withText(refused.getWindow().getDecorView(), "通行证或密码错误"));
        refused.findViewById(R.id.msg_dialog2_notice_bind).performClick();
        assertFalse(refused.isShowing());
        assertEquals("", text(binding, R.id.binding_input_password));
        type(binding, R.id.binding_input_password, p.password);
        click(binding, R.string.next_step);

        BindingPhoneActivity phoneStep = launched(binding, BindingPhoneActivity.class);
        type(phoneStep, R.id.et_input_phone_num, phone);
        // The repeat has an extra trailing 0, so binding is refused with the mismatch toast before
        // any SMS is sent.
        type(phoneStep, R.id.et_repeat_input_phone_num, phone + "0");
        click(phoneStep, R.string.bind);
        assertEquals(phoneStep.getString(R.string.info_bind_phone_num_error), lastToast());
        type(phoneStep, R.id.et_repeat_input_phone_num, phone);
        click(phoneStep, R.string.bind);

        BindingCheckActivity check = next(phoneStep, BindingCheckActivity.class);
        waitFor("the SMS code", () -> StubServer.lastSmsCode(phone) != null);
        String code = StubServer.lastSmsCode(phone);
        // A code that surely differs from the one sent, as in the main screens' test.
        type(check, R.id.check_code, code.equals("000000") ? "111111" : "000000");
        click(check, R.string.submit);
        waitFor("the refusal", () -> "短信验证码错误".equals(lastToast()));
        // A wrong code leaves no account stored at all.
        assertEquals(Collections.emptySet(), AccountManager.getInstance().getAllAccount().keySet());
        type(check, R.id.check_code, code);
        click(check, R.string.submit);

        NavigationTipsActivity tips = launched(check, NavigationTipsActivity.class);
        assertEquals(p.aid, AccountManager.getInstance().getCurrentAccount().getAid());
        assertEquals(phone, p.phone);
        assertEquals(DataCache.getInstance().deviceNum, p.devNo);
        click(tips, R.string.close);
        NavigationActivity nav = next(tips, NavigationActivity.class);
        assertEquals(p.name, text(nav, R.id.title_text));
        tab(nav, 0);
        // A MainActivity for the same current account is built, and the test waits until its text
        // digits equal the image digits on the older tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the main app's passcode on the older tab", () -> main.findViewById(R.id.tv_num7) != null
                && passcode(nav).equals(mainPasscode(main)));
    }

    @Test
    public void settingsTabListsSwitchesAndDeletesAccountsAndShowsAbout() {
        StubServer.Passport first = seed(), second = seed();
        NavigationActivity nav = launched(Robolectric.buildActivity(SplashActivity.class).setup().get(), NavigationActivity.class);
        tab(nav, 2);
        ListView settings = (ListView) nav.findViewById(R.id.app_setting_list);
        // Settings item 3 opens About, item 0 opens the account list, and item 1 opens the
        // start-password form.
        settings.performItemClick(null, 3, 3);
        AboutActivity about = next(nav, AboutActivity.class);
        assertEquals("Security 版本 1.0", text(about, R.id.about_text));

        settings.performItemClick(null, 0, 0);
        idle();
        ListView list = (ListView) nav.findViewById(R.id.manage_account_list);
        // The list holds the two seeded accounts.
        assertEquals(2, list.getAdapter().getCount());
        choose(list, first, R.string.change_account);
        waitFor("the switch", () -> first.aid.equals(AccountManager.getInstance().getCurrentAccount().getAid()));
        assertEquals(first.name, text(nav, R.id.title_text));

        // Deleting the second account leaves one row, and only the first aid remains in the store.
        choose(list, second, R.string.delete_account);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Collections.singleton(first.aid), AccountManager.getInstance().getAllAccount().keySet());
    }

    @Test
    public void startPasswordSetInSettingsIsAskedForAtTheNextStart() {
        seed();
        NavigationActivity nav = launched(Robolectric.buildActivity(SplashActivity.class).setup().get(), NavigationActivity.class);
        // Mismatched entries are refused with the error toast; matching ones save the password, so
        // the next splash routes to StartupPasswordActivity.
        tab(nav, 2);
        ((ListView) nav.findViewById(R.id.app_setting_list)).performItemClick(null, 1, 1);
        idle();
        type(nav, R.id.startup_password_input, "2468");
        type(nav, R.id.startup_password_input_repeat, "2460");
        nav.findViewById(R.id.startup_password_button).performClick();
        assertEquals(nav.getString(R.string.info_startup_password_set_error), lastToast());
        type(nav, R.id.startup_password_input_repeat, "2468");
        nav.findViewById(R.id.startup_password_button).performClick();
        assertEquals(nav.getString(R.string.info_startup_password_set_success), lastToast());

        StartupPasswordActivity lock = launched(Robolectric.buildActivity(SplashActivity.class).setup().get(),
                StartupPasswordActivity.class);
        type(lock, R.id.input_password, "1357");
        lock.findViewById(R.id.btn_get_in).performClick();
        assertEquals(lock.getString(R.string.info_input_org_password_wrong), lastToast());
        assertNull(shadowOf(lock).peekNextStartedActivity());
        type(lock, R.id.input_password, "2468");
        lock.findViewById(R.id.btn_get_in).performClick();
        next(lock, NavigationActivity.class);
    }

    /** A passport at the stub, bound to this device and stored as the current account. */
    private static StubServer.Passport seed() {
        count++;
        // Example: count 12 gives phone 13800000722, because count mod 10 keeps it at eleven
        // digits, and aid 72012.
        StubServer.Passport p = StubServer.addPassport("kept" + count, "pw", "1380000072" + count % 10, "720" + count);
        p.devNo = "dev-older";
        DataCache.getInstance().deviceNum = "dev-older";
        AccountManager.getInstance().saveAccount(new Account(p.name, p.aid, p.tokenId, p.tokenData, "0", p.name, p.phone,
                p.password));
        AccountManager.getInstance().saveCurrentAccount(p.aid);
        return p;
    }

    private static <T extends Activity> T launched(Activity from, Class<T> expected) {
        // Polls until the activity starts something, then next checks that it is the expected
        // class.
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    private static void choose(ListView list, StubServer.Passport p, int item) {
        // Clicks the row whose account_name matches the passport, which opens a popup; the popup
        // item with the given string is then clicked by its text.
        for (int i = 0; i < list.getChildCount(); i++)
            if (p.name.equals(text(list.getChildAt(i), R.id.account_name)))
                list.performItemClick(list.getChildAt(i), i, i);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        withText(menu, menu.getContext().getString(item)).performClick();
        idle();
    }

    private static void tab(NavigationActivity nav, int index) {
        ((ViewGroup) nav.findViewById(R.id.navigation_function_bottom)).getChildAt(index).performClick();
        idle();
    }

    /** The eight digits PasspodFragment draws as images. */
    private static String passcode(Activity nav) {
        StringBuilder code = new StringBuilder();
        for (int id : new int[] {R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8}) {
            // Each digit image is identified by its drawable's resource id, and the last character
            // of that resource's entry name is taken as the digit.
            int res = shadowOf(((ImageView) nav.findViewById(id)).getDrawable()).getCreatedFromResId();
            String name = nav.getResources().getResourceEntryName(res);
            code.append(name.charAt(name.length() - 1));
        }
        return code.toString();
    }

    private static String mainPasscode(Activity main) {
        StringBuilder code = new StringBuilder();
        for (int id : new int[] {R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4, R.id.tv_num5,
                R.id.tv_num6, R.id.tv_num7})
            code.append(text(main, id));
        return code.toString();
    }

    private static void click(Activity activity, int textRes) {
        withText(activity.getWindow().getDecorView(), activity.getString(textRes)).performClick();
        idle();
    }

    private static View withText(View view, String text) {
        // A depth-first search that returns the first TextView, in child order, whose text equals
        // the string; it returns null if none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Reads through the decor view so the view-based helper serves activities as well.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
