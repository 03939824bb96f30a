/*
 * Holds the two things a page gets from its host, the activity and the argument bundle.
 * getActivity and getPageArgs return null until setActivity and setPageArgs are called.
 */
package com.cyrorel.os;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * DialogPageActivity 中显示的一页。子类需有公开的无参构造方法，实现 onCreateView，
 * 其余生命周期方法按需覆盖；跳转用 getActivity() 的 forward / backward。
 */
public abstract class DialogPage {
    private DialogPageActivity activity;
    private Bundle pageArgs;

    public void setActivity(DialogPageActivity activity) {
        this.activity = activity;
    }

    public DialogPageActivity getActivity() {
        return activity;
    }

    public void setPageArgs(Bundle args) {
        this.pageArgs = args;
    }

    public Bundle getPageArgs() {
        return pageArgs;
    }

    public abstract View onCreateView();

    public ViewGroup.LayoutParams getLayoutParams() {
        // Fills the parent on both axes by default; a page returns other params to size itself
        // differently.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 默认返回上一页；栈空时关闭。
     */
    public void onBackPressed() {
        // Needs setActivity first, since activity is dereferenced here.
        activity.backward();
    }
}
