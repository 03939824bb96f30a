/*
 * Runs the real launch path from the manifest's launcher intent: the splash, then the welcome
 * pages, then the main screen, each built from the intent the one before it started. print and
 * collect walk each window's view tree and write its visible text to standard output, so a run
 * shows what every screen displays. The test ends by checking that a first-time user sees the bind
 * prompt.
 */
package com.gardatra.mobilewoniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gardatra.mobilewoniu.activity.MainActivity;
import com.gardatra.mobilewoniu.activity.SplashActivity;
import com.gardatra.mobilewoniu.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher from the manifest, with the real App: the splash checks the stub's update feed, then shows the welcome pages
 * on a first start, whose last page enters the main screen. Also the README's start command, which prints what each screen shows.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherShowsWelcomePagesThenMainScreenOnFirstStart() {
        // Guards that the test application is App itself, so its own onCreate has run.
        assertEquals(App.class, RuntimeEnvironment.getApplication().getClass());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        print(splash);
        // The splash moves on only after the stub's update reply, which comes from a background
        // thread.
        waitFor("the splash to go on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        WelcomeActivity welcome = next(splash, WelcomeActivity.class);
        print(welcome);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
        // Jumps to the last page without animation, then idles so the pager lays that page out.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View enter = null;
        // The pager also keeps neighbouring pages as children, so the search keeps whichever enter
        // button is visible. If none is visible, enter stays null and the click below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_enter);
            enter = button.getVisibility() == View.VISIBLE ? button : enter;
        }
        enter.performClick();
        MainActivity main = next(welcome, MainActivity.class);
        // Lets the main screen show its first-start dialog before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        print(main);
        // a new user is asked to bind a passport
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        StringBuilder text = new StringBuilder();
        collect(prompt.getWindow().getDecorView(), text);
        System.out.println("[dialog] " + text.toString().trim());
        // Compares with the string resource rather than literal text, so a change of wording still
        // matches.
        assertTrue(text.toString().contains(main.getString(R.string.dialog_text_notice_bind)));
    }

    static void print(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + text.toString().trim());
    }

    private static void collect(android.view.View view, StringBuilder text) {
        // An invisible or gone view is skipped along with its whole subtree, so hidden text is
        // never printed.
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text is followed by " | ". The trim in the callers removes only the trailing
            // space, so the output ends in "|".
            text.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
