/*
 * Base of every test. It starts the stub server once per class and clears the app's static
 * singletons around each test, so state from one Application does not reach the next. waitFor is
 * the shared way to wait for replies from background threads while running the main looper. next
 * turns an activity's last start request into a built activity, and volleyThreads counts the
 * request-queue threads still alive.
 */
package com.gardatra.mobilewoniu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the stub server (stubs/server), which the build points every host at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startStubServer() throws Exception {
        StubServer.start();
    }

    /**
     * The app's singletons outlive the Application between tests in one sandbox: drop them after each test, so that the
     * next test's App.onCreate (which runs before any @Before) starts as a fresh process.
     */
    @After
    public void resetSingletons() throws Exception {
        // The utils and account packages each have an AccountManager, and both are cleared.
        reset("com.gardatra.mobilewoniu.DataCache", "com.gardatra.mobilewoniu.utils.AccountManager",
                "com.gardatra.mobilewoniu.account.AccountManager", "com.gardatra.mobilewoniu.utils.ContextManager");
    }

    /**
     * An earlier test's passcode ticker can still post to the main looper, which Robolectric runs before this test's
     * App.onCreate: an account store made then reads the earlier App's preferences, so it is dropped again here.
     */
    @Before
    public void dropAccountStoresMadeBeforeStart() throws Exception {
        // Runs after this test's App.onCreate, so a store the late ticker built from the earlier
        // App is dropped before the test body.
        reset("com.gardatra.mobilewoniu.utils.AccountManager", "com.gardatra.mobilewoniu.account.AccountManager");
    }

    /**
     * Nulls only the static fields typed as the class itself or as Context; any other static state
     * stays. A renamed class makes Class.forName throw, which fails every test.
     */
    private static void reset(String... names) throws Exception {
        for (String name : names) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && (field.getType().getName().equals(name)
                        || field.getType() == android.content.Context.class)) {
                    // setAccessible allows writing private fields, but set still throws
                    // IllegalAccessException on a static final field.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (replies come from background threads), at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Real time, because the awaited work runs on real threads and idling does not wait for
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check so work already queued on the main looper runs first. The
            // condition is always tested at least once, even when the time is already up.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The short pause lets background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Live dispatcher threads of Volley request queues. */
    public static long volleyThreads() {
        // Counts Volley dispatcher threads across every queue in the JVM, so callers compare a
        // count taken before with one taken after rather than expecting zero.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    /** The activity the given one started last, built and shown as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity also removes the intent from the shadow's queue, so each started
        // activity can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An intent aimed at another activity fails here, so the wrong class is never built.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // setup runs the create, start, post-create, resume and visible steps, as a launch on a
        // device would.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
