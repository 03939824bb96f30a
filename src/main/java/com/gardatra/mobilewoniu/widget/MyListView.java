/*
 * Makes a ListView lay out all its rows at full height, so that an enclosing scroll view, not the
 * list itself, does the scrolling.
 */
package com.gardatra.mobilewoniu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在滚动页面中的ListView：按全部行的高度测量，所有行都显示出来，由外层页面滚动。
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size the spec can hold makes the ListView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height spec is replaced. Width still follows the parent, and any height limit
        // the parent imposes is ignored.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
