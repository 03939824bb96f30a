/*
 * The lifecycle contract of a page: createView supplies its content, restoreState receives saved
 * state, and the other methods mirror the activity callbacks of the same names.
 */
package com.cyrorel.os;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

/**
 * PageActivity 中的一页。
 */
public interface PageLifecycle {

    View createView();

    void restoreState(Bundle savedState);

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);
}
