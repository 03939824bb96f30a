/*
 * An immutable entry that pairs a page class with its argument bundle; the bundle is stored as
 * given, not copied.
 */
package com.cyrorel.os;

import android.os.Bundle;

/**
 * 返回栈中的一页：页面类和打开它时的参数。
 */
public class DialogPageData {
    private final Class<?> pageClass;
    private final Bundle args;

    public DialogPageData(Class<?> pageClass, Bundle args) {
        this.pageClass = pageClass;
        this.args = args;
    }

    public Class<?> getPageClass() {
        return pageClass;
    }

    public Bundle getArgs() {
        return args;
    }
}
