/*
 * Hosts one fragment at a time: startFragment replaces the container's content and commits without
 * adding to the back stack, so the replaced fragment is not restored on Back.
 */
package com.android.os;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.gardatra.mobilewoniu.R;

/**
 * A FragmentActivity with a title bar (title_button_back, title_text, title_text_sub) that its
 * fragments look up and set, above one container for the fragment shown by startFragment.
 */
public class MyFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container must exist before startFragment runs, and it comes from this layout.
        setContentView(R.layout.my_fragment_activity);
    }

    public void startFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.my_fragment_container, fragment).commit();
    }
}
