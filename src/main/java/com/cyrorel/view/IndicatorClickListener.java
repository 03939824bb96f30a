/*
 * One instance per tab, each fixed to its index; the clickable flag is read at click time, so
 * toggling it later also applies to existing tabs.
 */
package com.cyrorel.view;

import android.view.View;

/**
 * 点击指示器的第 index 个标签时翻到该页（指示器可点击时）。
 */
class IndicatorClickListener implements View.OnClickListener {
    private final HorizontalPageIndicator indicator;
    private final int index;

    IndicatorClickListener(HorizontalPageIndicator indicator, int index) {
        this.indicator = indicator;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (indicator.indicatorClickable)
            indicator.setPage(index);
    }
}
