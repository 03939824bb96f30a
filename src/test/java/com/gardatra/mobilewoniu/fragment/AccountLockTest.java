/*
 * Drives the main screen's account-lock tab and the older navigation screen with Robolectric
 * against a stub server. Each test binds passports to one device number, both at the stub and in
 * the app's account store, then opens a screen, clicks its views and waits for the stub's state or
 * the shown text to change. The stub's Passport fields (state, devNo, appStatus, games, phone)
 * serve as both the setup and the observed result, so a test sets devNo to another value to make
 * the next request be refused. bindTwo must run before a screen opens, because the screen reads
 * the stored accounts and the cached device number when it starts. An @After step clears a static
 * fragment cache so each test builds its navigation screens afresh.
 */
package com.gardatra.mobilewoniu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.mobilewoniu.AppTestBase;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.MainActivity;
import com.gardatra.mobilewoniu.activity.ProtectedDetail2Activity;
import com.gardatra.mobilewoniu.activity.ProtectedDetailActivity;
import com.gardatra.mobilewoniu.app.InputPhoneCodeActivity;
import com.gardatra.mobilewoniu.app.NavigationActivity;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.entity.AccountLockItem;
import com.gardatra.mobilewoniu.entity.ProtectedItem;
import com.gardatra.mobilewoniu.json.JsonGameStatus;
import com.gardatra.mobilewoniu.session.onekey.QueryProtectedDevAppSession;
import com.gardatra.mobilewoniu.utils.AccountManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Issue 9: the main screen's account-lock tab (account states, lock / unlock, the trusted-device check), its grid of
 * protected apps with ProtectedDetailActivity / ProtectedDetail2Activity, and the older GameSettingFragment.
 */
public class AccountLockTest extends AppTestBase {

    /**
     * The device number that every bound passport and the app's cache share; setting a passport's
     * devNo to any other value makes the stub treat this phone as not bound.
     */
    private static final String DEVICE = "dev-lock";
    /**
     * Static and only ever incremented, so every test in the same run gets new names and aids at
     * the stub; for example, the third call binds locker3 with aid 30903 and keeper3 with aid
     * 30953.
     */
    private static int count;

    private StubServer.Passport first, second;
    private MainActivity main;

    /** Two passports bound to this device at the stub and stored in the app; the first is current. */
    private void bindTwo() {
        count++;
        first = bind("locker" + count, "3090" + count);
        second = bind("keeper" + count, "3095" + count);
        // Only the first passport is made current; the removal test relies on this when it checks
        // that the second one takes over.
        AccountManager.getInstance().saveCurrentAccount(first.aid);
    }

    private static StubServer.Passport bind(String name, String aid) {
        // The phone is 138000 followed by the aid, so each passport has its own number for the SMS
        // codes the stub records.
        StubServer.Passport p = StubServer.addPassport(name, "pw", "138000" + aid, aid);
        // Both sides must carry the same device number because a mismatch between them is how the
        // refusal paths are driven.
        p.devNo = DEVICE;
        DataCache.getInstance().deviceNum = DEVICE;
        // The stored Account copies the stub passport's token fields, so the app's requests act
        // for that passport; the literal "0" is passed through as it stands.
        AccountManager.getInstance().saveAccount(new Account(p.name, p.aid, p.tokenId, p.tokenData, "0", p.name,
                p.phone, p.password));
        return p;
    }

    private ListView openLockTab() {
        // setup() runs create, start and resume, so the tab bar exists before the click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_accountlock).performClick();
        // The list view appears only once the tab's content is shown, so the code waits for it
        // instead of looking it up at once.
        waitFor("the account-lock tab", () -> main.findViewById(R.id.main_layout_list_view) != null);
        return main.findViewById(R.id.main_layout_list_view);
    }

    /** The row of the account with this aid, as the list draws it. */
    private static View row(ListView list, String aid) {
        // Matches rows by aid through the adapter rather than by position. The child index is
        // offset by the first visible position because ListView only holds views for drawn rows.
        // Returns null when the aid is not in the adapter, which the removal test asserts.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (aid.equals(((AccountLockItem) list.getAdapter().getItem(i)).getAid()))
                return list.getChildAt(i - list.getFirstVisiblePosition());
        return null;
    }

    /**
     * Null when the row is absent, so waitFor conditions keep polling instead of throwing while
     * the list is still loading.
     */
    private static String shown(ListView list, String aid, int id) {
        View row = row(list, aid);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        // The most recent dialog of any kind; callers read it right after the click that should
        // have opened it.
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the row's lock / unlock button and agrees in the confirm dialog. */
    private static void lockButton(ListView list, String aid) {
        // Throws a NullPointerException if the aid has no row; the confirm dialog must already be
        // dismissed after agreeing, before the request's reply arrives.
        row(list, aid).findViewById(R.id.account_lock_item_btn).performClick();
        Dialog confirm = dialog();
        confirm.findViewById(R.id.msg_dialog2_notice_agree).performClick();
        assertFalse(confirm.isShowing());
    }

    @Test
    public void tabShowsStatesLocksAndUnlocks() {
        bindTwo();
        // State "9" marks a frozen passport at the stub: its row shows the frozen status and the
        // stub refuses its lock request.
        second.state = "9";
        ListView list = openLockTab();
        // Waits for the count and both statuses in one condition, because the adapter fills only
        // after the stub answers.
        waitFor("both states", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && "正常登录".equals(shown(list, first.aid, R.id.account_lock_item_status))
                && "已冻结".equals(shown(list, second.aid, R.id.account_lock_item_status)));
        assertEquals("锁定", shown(list, first.aid, R.id.account_lock_item_btn));

        lockButton(list, second.aid); // refused by the server: its message, the state stays
        waitFor("the refusal", () -> "通行证已冻结".equals(lastToast()));
        assertEquals("已冻结", shown(list, second.aid, R.id.account_lock_item_status));

        lockButton(list, first.aid);
        waitFor("the lock", () -> "锁定中".equals(shown(list, first.aid, R.id.account_lock_item_status)));
        // The stub stores "2" for a locked passport and "1" for a normal one, as the asserts on
        // first.state show throughout.
        assertEquals("2", first.state);
        assertEquals("锁定成功", lastToast());
        assertEquals("解锁", shown(list, first.aid, R.id.account_lock_item_btn));

        lockButton(list, first.aid);
        waitFor("the unlock", () -> "正常登录".equals(shown(list, first.aid, R.id.account_lock_item_status)));
        assertEquals("1", first.state);
        assertEquals("解锁成功", lastToast());
        // The refused lock left the frozen passport's state untouched.
        assertEquals("9", second.state);
    }

    @Test
    public void accountBoundElsewhereIsRemovedAfterItsDialog() {
        bindTwo();
        ListView list = openLockTab();
        waitFor("the list", () -> list.getAdapter() != null && "正常登录".equals(shown(list, first.aid,
                R.id.account_lock_item_status)));
        // Changed after the list has loaded, so only the lock request sees the mismatch.
        first.devNo = "another-phone";

        lockButton(list, first.aid);
        // Calls dialog() on every poll, since the wrong-device notice is a newer dialog than the
        // confirm one; its visible bind button is what tells it apart.
        waitFor("the wrong-device dialog", () -> dialog().isShowing() && dialog().findViewById(R.id.msg_dialog2_notice_bind)
                != null && dialog().findViewById(R.id.msg_dialog2_notice_bind).getVisibility() == View.VISIBLE);
        Dialog tip = dialog();
        // The row stays until the notice's button is clicked.
        assertEquals(2, list.getAdapter().getCount());
        tip.findViewById(R.id.msg_dialog2_notice_bind).performClick();
        waitFor("the removal", () -> list.getAdapter().getCount() == 1);
        assertNull(row(list, first.aid));
        // The lock was refused, so the stub's state is still "1".
        assertEquals("1", first.state);
        assertNull(AccountManager.getInstance().getAllAccount().get(first.aid));
        // the removed account was the current one: the remaining account takes its place
        assertEquals(second.aid, AccountManager.getInstance().getCurrentAccount().getAid());
    }

    @Test
    public void gridOpensAppsAndTheSwitchTogglesProtection() {
        bindTwo();
        // App 1001 starts open at the stub, so its detail switch must come up checked.
        first.appStatus.put(1001, "open");
        openLockTab();
        GridView grid = main.findViewById(R.id.main_layout_grid_view);
        waitFor("the apps", () -> grid.getAdapter() != null);
        // The stub serves two top-level apps; the second, at position 1, has sub-apps.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Game One", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.protected_grid_item_tv)).getText().toString());

        // an app with sub-apps opens the second-level screen with their grid
        grid.performItemClick(null, 1, 1);
        ProtectedDetail2Activity apps = next(main, ProtectedDetail2Activity.class);
        GridView sub = apps.findViewById(R.id.protected_detail2_grid_view);
        assertEquals(1, sub.getAdapter().getCount());
        assertEquals("Game Two North", ((ProtectedItem) sub.getAdapter().getItem(0)).getAppName());
        // a sub-app tapped there opens its own switch (issue 19)
        first.appStatus.put(1003, "open");
        sub.performItemClick(null, 0, 0);
        ProtectedDetailActivity subApp = next(apps, ProtectedDetailActivity.class);
        assertEquals("Game Two North", ((TextView) subApp.findViewById(R.id.banner_name)).getText().toString());
        CompoundButton subToggle = subApp.findViewById(R.id.protected_detail_switch);
        waitFor("the sub-app's open state", subToggle::isChecked);
        subToggle.performClick();
        waitFor("the sub-app closed", () -> "close".equals(first.appStatus.get(1003)));
        subToggle.performClick();
        waitFor("the sub-app opened", () -> "open".equals(first.appStatus.get(1003)));

        // this phone is no longer the passport's device: every change is refused from now on
        first.devNo = "another-phone";
        grid.performItemClick(null, 0, 0);
        ProtectedDetailActivity detail = next(main, ProtectedDetailActivity.class);
        assertEquals("Game One", ((TextView) detail.findViewById(R.id.banner_name)).getText().toString());
        CompoundButton toggle = detail.findViewById(R.id.protected_detail_switch);
        waitFor("the open state", toggle::isChecked);
        settle(); // showing the state sends no change (which would be refused and turn the switch off)
        assertTrue(toggle.isChecked());
        assertNull(lastToast());

        toggle.performClick();
        // The refusal must both put the switch back to checked and show the stub's message, so the
        // two are checked in one poll.
        waitFor("the refused close put back", () -> toggle.isChecked() && "设备未绑定".equals(lastToast()));
        assertEquals("open", first.appStatus.get(1001));

        first.devNo = DEVICE;
        toggle.performClick();
        waitFor("the close", () -> "close".equals(first.appStatus.get(1001)));
        // Lets any late reply land before the test checks that the switch stayed off.
        settle();
        assertFalse(toggle.isChecked());

        first.devNo = "another-phone";
        // Cleared so the next wait cannot match the earlier refusal's toast.
        ShadowToast.reset();
        toggle.performClick();
        waitFor("the refused open put back", () -> !toggle.isChecked() && "设备未绑定".equals(lastToast()));
        assertEquals("close", first.appStatus.get(1001));

        first.devNo = DEVICE;
        toggle.performClick();
        waitFor("the open", () -> "open".equals(first.appStatus.get(1001)));
    }

    @Test
    public void closedDetailScreensStopTheirImageQueues() {
        bindTwo();
        openLockTab();
        GridView grid = main.findViewById(R.id.main_layout_grid_view);
        waitFor("the apps", () -> grid.getAdapter() != null);
        // Counts Volley threads before the detail screens open; opening them must raise the count
        // and destroying them must bring it back to this baseline.
        long before = volleyThreads();
        grid.performItemClick(null, 1, 1);
        // Built by hand with ActivityController rather than next(), so the test can later drive
        // pause, stop and destroy itself.
        ActivityController<ProtectedDetail2Activity> apps = Robolectric.buildActivity(ProtectedDetail2Activity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((GridView) apps.get().findViewById(R.id.protected_detail2_grid_view)).performItemClick(null, 0, 0);
        ActivityController<ProtectedDetailActivity> detail = Robolectric.buildActivity(ProtectedDetailActivity.class,
                shadowOf(apps.get()).getNextStartedActivity()).setup();
        assertTrue(volleyThreads() > before);
        // Torn down in reverse order of opening.
        detail.pause().stop().destroy();
        apps.pause().stop().destroy();
        waitFor("the queues' threads to end", () -> volleyThreads() <= before);
    }

    // ------------------------------------------------------------- the older screens: GameSettingFragment

    @After
    public void clearOlderCaches() throws Exception {
        // NavigationFragment keeps its fragments in a static field; nulling it after every test
        // makes the next NavigationActivity build fresh ones instead of using ones left from an
        // earlier test.
        Field fragments = NavigationFragment.class.getDeclaredField("fragments");
        fragments.setAccessible(true);
        fragments.set(null, null);
    }

    private NavigationActivity openGameSetting() {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((android.view.ViewGroup) nav.findViewById(R.id.navigation_function_bottom)).getChildAt(1).performClick();
        ListView games = nav.findViewById(R.id.game_setting_list);
        // Waits for both the game list's adapter and the passport lock switch to be visible, the
        // latter showing once the lock state has loaded.
        waitFor("the games and the lock state", () -> games != null && games.getAdapter() != null
                && nav.findViewById(R.id.passport_status_switch).getVisibility() == View.VISIBLE);
        return nav;
    }

    private static CompoundButton gameSwitch(ListView games, int gameId) {
        // Builds a fresh row view from the adapter, so it reflects the adapter's current data
        // whatever the list has drawn; returns null when the game is absent.
        for (int i = 0; i < games.getAdapter().getCount(); i++)
            if (((JsonGameStatus.GameStatus) games.getAdapter().getItem(i)).getGameId() == gameId)
                return games.getAdapter().getView(i, null, games).findViewById(R.id.gameStatus);
        return null;
    }

    @Test
    public void topLevelAppWithANullParentKeepsTheRestOfTheList() {
        // A reply in which the top-level app's parentAppId is a JSON null: that app must still go
        // into the top-level list, and the sub-app is grouped under its parent's id as the string
        // "1".
        QueryProtectedDevAppSession.Response r = new QueryProtectedDevAppSession.Response("{\"code\":\"success\",\"data\":["
                + "{\"appId\":1,\"appName\":\"Top\",\"parentAppId\":null},{\"appId\":2,\"appName\":\"Sub\",\"parentAppId\":1}]}");
        assertEquals(1, r.getProtectedList().size());
        assertEquals("Top", r.getProtectedList().get(0).getAppName());
        assertEquals("Sub", r.getSecondMap().get("1").get(0).getAppName());
    }

    @Test
    public void olderGameSettingLocksThePassportAndPutsARefusalBack() {
        bindTwo();
        NavigationActivity nav = openGameSetting();
        CompoundButton lock = nav.findViewById(R.id.passport_status_switch);
        // Unchecked means the passport starts unlocked.
        assertFalse(lock.isChecked());

        lock.performClick();
        waitFor("the lock", () -> "2".equals(first.state));
        lock.performClick();
        waitFor("the unlock", () -> "1".equals(first.state));

        first.state = "9"; // frozen meanwhile: the server refuses
        lock.performClick();
        waitFor("the refusal", () -> "通行证已冻结".equals(lastToast()));
        // The refusal puts the switch back to unchecked.
        assertFalse(lock.isChecked());
        // Lets any late reply land before the test checks that the stub kept the frozen state.
        settle();
        assertEquals("9", first.state);
    }

    @Test
    public void olderGameCheckOpensDirectlyAndClosesWithTheSmsCode() {
        bindTwo();
        NavigationActivity nav = openGameSetting();
        ListView games = nav.findViewById(R.id.game_setting_list);

        gameSwitch(games, 102).performClick(); // closed: opened at once
        waitFor("game 102 opened", () -> "1".equals(first.games.get(102)));
        // The list reloads from the stub after the change, so a freshly built row must show the
        // new state.
        waitFor("the list reloaded", () -> gameSwitch(games, 102).isChecked());

        closeWithCode(nav, games, false); // open: closing asks for the SMS code, a wrong one is refused
        waitFor("the refusal", () -> "短信验证码错误".equals(lastToast()));
        // Game 101 starts open at the stub (value "1") and stays open after the wrong code.
        assertEquals("1", first.games.get(101));
        assertTrue(shownSwitch(games, 101).isChecked());

        closeWithCode(nav, games, true);
        waitFor("game 101 closed", () -> "0".equals(first.games.get(101)));
    }

    @Test
    public void olderGameCheckPutsTheSwitchBackWhenTheChangeIsNotMade() {
        bindTwo();
        NavigationActivity nav = openGameSetting();
        ListView games = nav.findViewById(R.id.game_setting_list);

        shownSwitch(games, 101).performClick(); // backing out of the SMS screen sends nothing
        waitFor("the SMS screen", () -> shadowOf(nav).peekNextStartedActivity() != null);
        // Hands the SMS screen's cancel result straight back to the navigation activity without
        // ever building that screen.
        shadowOf(nav).receiveResult(shadowOf(nav).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("1", first.games.get(101));
        assertTrue(shownSwitch(games, 101).isChecked());

        first.phone = "none"; // the SMS can't be sent
        shownSwitch(games, 101).performClick();
        waitFor("the refusal", () -> "参数错误".equals(lastToast()));
        assertTrue(shownSwitch(games, 101).isChecked());
    }

    /** The switch of the game's row as the list shows it. */
    private static CompoundButton shownSwitch(ListView games, int gameId) {
        // Runs pending main-looper work first, so the drawn children reflect the latest adapter
        // data. Unlike gameSwitch, this searches only the drawn children, so it returns the switch
        // actually on screen and throws if the game's row is not shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < games.getChildCount(); i++)
            if (((JsonGameStatus.GameStatus) games.getItemAtPosition(games.getFirstVisiblePosition() + i)).getGameId() == gameId)
                return games.getChildAt(i).findViewById(R.id.gameStatus);
        throw new AssertionError("game " + gameId + " not shown");
    }

    /** Toggles game 101, types the SMS code the stub sent (or a wrong one) into the SMS screen and confirms. */
    private void closeWithCode(NavigationActivity nav, ListView games, boolean right) {
        // The code recorded before the click, so the check below proves that this toggle sent a
        // new SMS.
        String before = StubServer.lastSmsCode(first.phone);
        shownSwitch(games, 101).performClick();
        waitFor("the SMS screen", () -> shadowOf(nav).peekNextStartedActivity() != null);
        assertTrue(StubServer.lastSmsCode(first.phone) != null && !StubServer.lastSmsCode(first.phone).equals(before));
        // Kept so the SMS screen's result can be delivered back against the request that started
        // it.
        Intent asked = shadowOf(nav).peekNextStartedActivity();
        InputPhoneCodeActivity input = next(nav, InputPhoneCodeActivity.class);
        // The SMS screen's title names the game being closed.
        assertTrue(((TextView) input.findViewById(R.id.tv_title)).getText().toString().contains("Game One"));
        String code = StubServer.lastSmsCode(first.phone);
        EditText field = input.findViewById(R.id.et_dynamic_code);
        field.setText(right ? code : wrong(code));
        android.view.ViewGroup box = (android.view.ViewGroup) field.getParent();
        // The confirm button is taken to be the last child of the code field's parent.
        box.getChildAt(box.getChildCount() - 1).performClick();
        // Confirming must finish the SMS screen; its result code and intent are then handed to the
        // navigation activity as the result of the request.
        assertTrue(input.isFinishing());
        shadowOf(nav).receiveResult(asked, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    private static String wrong(String code) {
        // Keeps the first five characters and replaces the last with a different digit; for
        // example, 123450 becomes 123451 and 123457 becomes 123450, so a six-character code always
        // differs in its last place.
        return code.endsWith("0") ? code.substring(0, 5) + "1" : code.substring(0, 5) + "0";
    }

    /** Lets stray replies arrive (for checks that nothing changed). */
    private static void settle() {
        // Uses waitFor's polling to let 300 ms of wall-clock time pass, so replies already in
        // flight can arrive before the caller checks that nothing changed.
        long end = System.currentTimeMillis() + 300;
        waitFor("a moment", () -> System.currentTimeMillis() > end);
    }
}
