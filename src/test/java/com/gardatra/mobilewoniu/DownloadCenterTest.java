/*
 * Checks the main screen's download tab and the splash's self-update against the stub store and
 * version feed. The store test clicks through the hot apps, the game list and one app's detail,
 * and reads each hand-off to the browser as an ACTION_VIEW intent that the activity started. The
 * update tests set the stub's version and answer the splash's alert dialogs by their exact
 * message. They then compare the APK written under the app's files directory with the stub's
 * bytes, for a fresh, a resumed, a restarted and an older-Android install. Storage is reported
 * mounted before each test, and the stub's version is lowered afterwards.
 */
package com.gardatra.mobilewoniu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardatra.mobilewoniu.activity.AppDetailActivity;
import com.gardatra.mobilewoniu.activity.AppListActivity;
import com.gardatra.mobilewoniu.activity.MainActivity;
import com.gardatra.mobilewoniu.activity.SplashActivity;
import com.gardatra.mobilewoniu.activity.WelcomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Issue 10: the main screen's download tab over the stub store (hot apps with icons, the game list, an app's detail, the
 * browser links), and the launcher's self-update over the stub's version feed and APK.
 */
public class DownloadCenterTest extends AppTestBase {

    /**
     * Base of the stub's APK links; an app id plus ".apk" completes each link.
     */
    private static final String STORE_APK = "http://api.app1.store.example/store/apk/";

    @Before
    public void mountStorage() {
        // Robolectric reports external storage as removed; the tests run with it mounted, as on most phones.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void noUpdate() {
        // Puts the stub's version at 0.0.0 so that the next test starts from it and not from this
        // test's version.
        StubServer.setVersion("0.0.0", false);
    }

    /**
     * A 2000dp-tall screen lets the list lay out all six hot rows as children at once, which
     * rows() depends on.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void downloadTabShowsHotAppsGameListAndDetailAndOpensTheBrowser() {
        // visible() attaches the window so the lists lay out their rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_download).performClick();
        waitFor("the download tab", () -> main.findViewById(R.id.download_hot_list) != null);
        ListView hot = main.findViewById(R.id.download_hot_list);
        // Waits for the rows and also for their icon bitmaps, because the icons arrive after the
        // list.
        waitFor("six hot apps with their icons", () -> hot.getChildCount() == 6 && Arrays.stream(rows(hot))
                .allMatch(row -> ((ImageView) row.findViewById(R.id.iv_download_item_icon)).getDrawable() instanceof BitmapDrawable));
        assertEquals(Arrays.asList("Sky Quest", "Iron Tide", "Card Hall", "Rune Road", "Pass Keeper", "Chat Box"), titles(rows(hot)));
        rows(hot)[1].findViewById(R.id.btn_download_item).performClick();
        // The second hot app's button opens the link for app 20001014 in the browser.
        assertViews(main, STORE_APK + 20001014 + ".apk");
        main.findViewById(R.id.download_banner_iv).performClick();
        assertViews(main, "http://gwact.portal.example/api/channel/594");

        main.findViewById(R.id.download_logo_game_tv).performClick();
        AppListActivity games = next(main, AppListActivity.class);
        ListView list = games.findViewById(R.id.download_app_list);
        // Rows are built straight from the adapter, so every game is read whatever the list has
        // laid out.
        View[] gameRows = new View[list.getAdapter().getCount()];
        for (int i = 0; i < gameRows.length; i++)
            gameRows[i] = list.getAdapter().getView(i, null, list);
        assertEquals(Arrays.asList("Sky Quest", "Iron Tide", "Card Hall", "Rune Road"), titles(gameRows));
        // The fourth game, Rune Road, whose detail the rest of the test checks.
        View row = gameRows[3];
        row.findViewById(R.id.tv_download_item_title).performClick();

        AppDetailActivity detail = next(games, AppDetailActivity.class);
        LinearLayout gallery = detail.findViewById(R.id.ll_gallery);
        // Volley's image loader hands its replies on after 100 ms of the main looper's clock
        waitFor("the detail with its screenshots", () -> {
            // idleFor moves the looper clock forward by 100 ms on each round, so the delayed image
            // replies are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Two gallery children, with a bitmap in the second, mean the screenshots have loaded.
            return gallery.getChildCount() == 2 && ((ImageView) gallery.getChildAt(1)).getDrawable() instanceof BitmapDrawable;
        });
        assertEquals("Rune Road", text(detail.getWindow().getDecorView(), R.id.tv_download_item_title));
        assertEquals("Rune Road for phones", text(detail.getWindow().getDecorView(), R.id.tv_download_detail));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_download_item_num).startsWith("下载数"));
        RatingBar stars = detail.findViewById(R.id.tv_download_item_rating); // Rune Road: 30 comments averaging 3
        assertEquals(View.VISIBLE, stars.getVisibility());
        assertEquals(3f, stars.getRating(), 0f);
        detail.findViewById(R.id.btn_download_detail).performClick();
        // The detail's own download button links to the APK of app 20003040.
        assertViews(detail, STORE_APK + 20003040 + ".apk");
    }

    @Test
    public void closedDetailStopsItsImageQueue() {
        // Taken first, because queues from other tests may still be running.
        long before = volleyThreads();
        ActivityController<AppDetailActivity> detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("appId", 20003040)).setup();
        // Building the detail has to start its own queue, seen as more dispatcher threads.
        assertTrue(volleyThreads() > before);
        detail.pause().stop().destroy();
        // Destroying the detail has to stop its queue. The threads end on their own, so the count
        // is awaited.
        waitFor("the queue's threads to end", () -> volleyThreads() <= before);
    }

    @Test
    public void splashOffersNewerVersionDownloadsItAndOffersItsInstall() throws Exception {
        StubServer.setVersion("2.0", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Accepting the offer starts the download, and the next alert appears only once the file
        // is complete.
        alert("发现新版本 2.0 ，是否更新？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog install = alert("下载完成，请点击安装。");
        // The file on disk must match the stub's APK byte for byte.
        assertArrayEquals(StubServer.apkBytes("2.0"), Files.readAllBytes(apk(splash, "2.0").toPath()));

        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // At the default SDK level the installer gets a content URI from the app's file provider,
        // not a file path, with read permission granted.
        assertEquals("content://com.gardatra.mobilewoniu.fileprovider/download/Security-2.0-2.0.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sameVersionGoesStraightOnAndAnIgnoredOfferGoesOn() {
        StubServer.setVersion("1.0", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the splash to go on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // With the same version, no offer may have appeared among all the dialogs shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith("发现新版本")));
        next(splash, WelcomeActivity.class);

        StubServer.setVersion("1.1", false);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Declining the offer must still let the splash go on.
        alert("发现新版本 1.1 ，是否更新？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the splash to go on", () -> shadowOf(again).peekNextStartedActivity() != null);
        next(again, WelcomeActivity.class);
    }

    @Test
    public void halfApkIsResumedAndAWholeOneGoesStraightToTheInstallOffer() throws Exception {
        StubServer.setVersion("2.1", false);
        byte[] whole = StubServer.apkBytes("2.1");
        // Round 0 writes half the APK before the offer, so the download resumes from it. Round 1
        // finds the whole file left by round 0 and must still end with the same bytes.
        for (int round = 0; round < 2; round++) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Half of the bytes, for example 500 of a 1000-byte APK, stand for an interrupted
            // download.
            if (round == 0)
                Files.write(apk(splash, "2.1").toPath(), Arrays.copyOf(whole, whole.length / 2));
            alert("发现新版本 2.1 ，是否更新？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            alert("下载完成，请点击安装。").dismiss();
            assertArrayEquals(whole, Files.readAllBytes(apk(splash, "2.1").toPath()));
            // Clears the recorded alerts so that round 1 waits for its own dialogs, not round 0's.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void withoutExternalStorageOrARangeTheUpdateIsStillWhole() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // the APK goes to the app's own files
        StubServer.setVersion("2.2", false);
        // The stub ignores Range requests, so the half file has to be replaced, not appended to. A
        // file longer than the APK would fail the compare.
        StubServer.ignoreRanges = true;
        try {
            byte[] whole = StubServer.apkBytes("2.2");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Files.write(apk(splash, "2.2").toPath(), Arrays.copyOf(whole, whole.length / 2));
            alert("发现新版本 2.2 ，是否更新？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            alert("下载完成，请点击安装。");
            assertArrayEquals(whole, Files.readAllBytes(apk(splash, "2.2").toPath()));
        } finally {
            // Reset in finally so that a failure does not leave later tests without range support.
            StubServer.ignoreRanges = false;
        }
    }

    @Test
    public void belowAndroidSevenTheInstallerGetsAReadableFile() throws Exception {
        StubServer.setVersion("2.3", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        alert("发现新版本 2.3 ，是否更新？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog install = alert("下载完成，请点击安装。");
        File apk = apk(splash, "2.3");
        // as on a device: the app's files are its own
        Files.setPosixFilePermissions(apk.toPath(), PosixFilePermissions.fromString("rw-------"));
        // Owner-only modes on the file and its folder, so the asserts below can only pass if the
        // app opened them up itself.
        Files.setPosixFilePermissions(apk.getParentFile().toPath(), PosixFilePermissions.fromString("rwx------"));
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on API 23, below Android 7, only for the install click. The finally
        // block restores the real level for the other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below Android 7 the installer gets a plain file URI, so the file has to be readable by
        // others and its folder searchable by others.
        assertEquals(Uri.fromFile(apk), shadowOf(splash).getNextStartedActivity().getData());
        assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_READ));
        assertTrue(Files.getPosixFilePermissions(apk.getParentFile().toPath()).contains(PosixFilePermission.OTHERS_EXECUTE));
    }

    private static View[] rows(ListView list) {
        // Only the children laid out now, not the adapter's full count.
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = list.getChildAt(i);
        return rows;
    }

    private static List<String> titles(View[] rows) {
        return Arrays.stream(rows).map(row -> text(row, R.id.tv_download_item_title)).collect(Collectors.toList());
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static void assertViews(Activity from, String url) {
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    /** Waits for the alert dialog showing the message (the check and the download run on background threads). */
    private static AlertDialog alert(String message) {
        // Matches the exact message of the latest alert, so an earlier alert that is still showing
        // does not count.
        waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static File apk(Activity activity, String version) {
        // Creates the Download folder so a test can write a partial APK before the app makes the
        // folder.
        File dir = new File(activity.getFilesDir(), "Download");
        dir.mkdirs();
        // The name repeats the version, as in Security-2.0-2.0.apk, which is also the last part of
        // the file provider URI checked above.
        return new File(dir, "Security-" + version + "-" + version + ".apk");
    }
}
