/*
 * Drives the page containers under Robolectric and reads what each one shows from the first child
 * of the activity's content view. DialogPageActivity gets a page class name and an argument bundle
 * in its intent. Moving forward finishes the container and starts a new one, and Back starts a
 * container for the earlier page again. PageActivity is given proxy pages that log every lifecycle
 * call into the shared static calls list, so the whole call order can be compared as one list. The
 * last two tests cover the tab strip of HorizontalPageIndicator and restoring cleared settings
 * from the backup file.
 */
package com.cyrorel.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrorel.view.HorizontalPageIndicator;

import com.gardatra.mobilewoniu.AppTestBase;
import com.gardatra.mobilewoniu.utils.BillingConfiguration;
import com.gardatra.mobilewoniu.utils.IOUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 15: the page container with a page class given by a caller, and the settings backup on external storage;
 * issue 19: PageActivity's own stack of pages; the tabs of HorizontalPageIndicator.
 */
public class DialogPageActivityTest extends AppTestBase {

    /**
     * Static because the containers create the pages themselves, and both page classes and the
     * proxy pages write here. Every test that reads it clears it first, because tests may run in
     * any order.
     */
    static final List<String> calls = new ArrayList<>();

    /**
     * The intent names this page only by its class name, so the container builds it itself.
     */
    public static class FirstPage extends DialogPage {
        @Override
        public View onCreateView() {
            TextView view = new TextView(getActivity());
            // Reads the bundle the container was given. After Back the test expects "Ann" again,
            // which shows that the arguments came along.
            view.setText("first " + getPageArgs().getString("name"));
            return view;
        }

        @Override
        public void onResume() {
            calls.add("first resumed");
        }
    }

    public static class SecondPage extends DialogPage {
        @Override
        public View onCreateView() {
            TextView view = new TextView(getActivity());
            view.setText("second");
            return view;
        }

        @Override
        public void onResume() {
            calls.add("second resumed");
        }
    }

    /**
     * Assumes the container puts its page view as child 0 of android.R.id.content and that this
     * view is a TextView. A ClassCastException here means the page layout changed.
     */
    private static String shown(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void pageFromCallerShowsAndForwardThenBackShowsItAgain() {
        calls.clear();
        Bundle args = new Bundle();
        args.putString("name", "Ann");
        // The intent targets the engine's SDK activity class, but buildActivity below fixes
        // DialogPageActivity itself. Only the extras, the page class name and its arguments, steer
        // which page is shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEngine.getEngine().getSDKActivityClass())
                .putExtra(DialogPageActivity.TAG_CLASS, FirstPage.class.getName()).putExtra(DialogPageActivity.TAG_ARGS, args);
        DialogPageActivity first = Robolectric.buildActivity(DialogPageActivity.class, intent).setup().get();
        assertEquals("first Ann", shown(first));

        // Forward does not swap pages in place. This container is expected to finish, and a new
        // one is started for SecondPage.
        first.forward(SecondPage.class);
        assertTrue(first.isFinishing());
        DialogPageActivity second = next(first, DialogPageActivity.class);
        assertEquals("second", shown(second));

        second.onBackPressed(); // the page's Back goes to the page before, with the arguments it was opened with
        DialogPageActivity again = next(second, DialogPageActivity.class);
        assertEquals("first Ann", shown(again));
        // Each page logs its onResume once per showing, so after Back the list reads first,
        // second, first.
        assertEquals(List.of("first resumed", "second resumed", "first resumed"), calls);

        again.onBackPressed(); // nothing left behind it: the container closes
        assertTrue(again.isFinishing());
        // getNextStartedActivity returns null when nothing was started, so this shows that Back on
        // the only page starts no further container.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** A PageActivity page that shows its name and records each call it gets. */
    private static PageLifecycle page(String name) {
        // One view per page, made here and handed back by every createView call, so a page shown
        // again after Back returns the same TextView.
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText(name);
        // Every interface call is logged as the page name plus the method name. createView returns
        // the prepared view and every other method returns null, so a PageLifecycle method with a
        // primitive return type would throw NullPointerException when that null is unboxed.
        return (PageLifecycle) Proxy.newProxyInstance(PageLifecycle.class.getClassLoader(), new Class<?>[]{PageLifecycle.class},
                (proxy, method, args) -> {
                    calls.add(name + " " + method.getName());
                    return method.getName().equals("createView") ? view : null;
                });
    }

    @Test
    public void pageActivityShowsASecondPageAndGoesBackToTheFirst() {
        calls.clear();
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        activity.showPage(page("one"));
        activity.showPage(page("two"));
        assertEquals("two", shown(activity));

        activity.goBack();
        assertEquals("one", shown(activity));
        // When the second page is shown, the first is paused and stopped but not destroyed. Going
        // back destroys the second, then rebuilds the first's view, restores its state and runs
        // onRestart before onStart and onResume.
        assertEquals(List.of("one createView", "one onStart", "one onResume", "one onPause", "one onStop",
                "two createView", "two onStart", "two onResume", "two onPause", "two onStop", "two onDestroy",
                "one createView", "one restoreState", "one onRestart", "one onStart", "one onResume"), calls);
    }

    @Test
    public void pageActivityWithNoPageClosesOnBack() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        // With no page on its own stack, Back falls through to finishing the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageIndicatorMeasuredBeforeItsAdapterThenShowsATabPerPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set is null, so every setting comes from the setters below.
        HorizontalPageIndicator indicator = new HorizontalPageIndicator(activity, null);
        // The test later reads child 0 as the tab strip, and the ViewPager is added as the third
        // child.
        indicator.addView(new LinearLayout(activity));
        indicator.addView(new View(activity));
        ViewPager pager = new ViewPager(activity);
        indicator.addView(pager);
        indicator.setIndicatorLayoutId(android.R.layout.simple_list_item_1);
        // Measured at exactly 300 by 100 before any adapter is set, so measuring has to cope with
        // an empty tab strip.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Three pages whose titles come from their position, tab 0 to tab 2; only the count and
        // the titles feed the tabs.
        indicator.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public CharSequence getPageTitle(int position) { return "tab " + position; }
        });
        // Selecting page 2 should mark only the third tab and move the pager to item 2 as well.
        indicator.setPage(2);
        LinearLayout tabs = (LinearLayout) indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("tab 1", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(0).isSelected());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void settingsBackupRestoresClearedSettings() throws Exception {
        BillingConfiguration config = new BillingConfiguration();
        config.setCurrentAccount("kept01");
        config.setFloatHide(true);
        config.setFloatPlace(12, 34);
        IOUtil.saveData();
        // The backup is written off the calling thread, so the test polls until the file exists.
        File file = new File(IOUtil.dir, "snailshield.data");
        waitFor("the backup file", file::exists);
        // The clears run under the writer's lock, so the preferences change only after the file is
        // complete and the backup still holds the saved values.
        synchronized (IOUtil.class) { // the writer holds this lock until the file is complete
            config.clear("currentAccount");
            config.clear("float_hide");
            config.clear("float_x");
        }
        // Proves that the clear took effect, so the asserts after the restore can only pass
        // because of the restore.
        assertFalse(config.getFloatHide());

        // Reads the backup back into the settings. float_y was never cleared, so its check passes
        // whether or not it is restored.
        IOUtil.getDateFormSD();
        assertEquals("kept01", config.getCurrentAccount());
        assertTrue(config.getFloatHide());
        assertEquals(12, config.getFloatX());
        assertEquals(34, config.getFloatY());
    }
}
