/*
 * Keeps a row of tabs and a sliding indicator line in step with a ViewPager. setAdapter builds one
 * tab per adapter page from the layout given to setIndicatorLayoutId, so that call must come
 * first, and it registers this view as the pager's page-change listener. Scroll events move the
 * line and selection events mark the matching tab. All three pager events are then passed to the
 * optional outer listener. The line can only move once onMeasure has split the width into tab
 * widths.
 */
package com.cyrorel.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Assumes child 0 is container, which holds one tab per adapter page, child 1 is the indicator line
 * and child 2 is the ViewPager.
 */
public class HorizontalPageIndicator extends LinearLayout implements
		OnPageChangeListener {

	private int pageCount;
	private int page;
	private LinearLayout container;
	private int indicatorLayoutId;
	private int pageWidth;
	private int offset;
	private OnPageChangeListener listener;
	boolean indicatorClickable;

	private void moveIndicator(int position, int positionOffsetPixels) {
		if (pageWidth == 0) {
			// not measured
			return;
		}
		View line = getChildAt(1);
		android.view.ViewGroup.LayoutParams lp = line.getLayoutParams();
		// Pager scroll pixels are scaled down by pageCount to tab pixels: pageWidth 200, pageCount
		// 3, position 1 and positionOffsetPixels 300 give 200 + 300 / 3 = 300.
		int offset = pageWidth * position + positionOffsetPixels / pageCount;
		int inset;
		if (lp.width < 0) {
			inset = 0;
		} else {
			// Centers a narrower line inside its tab: a 200 px tab with a 120 px line gives inset =
			// 40.
			inset = (pageWidth - lp.width) / 2;
		}
		// A zero-length animation with fillAfter jumps the drawn line from the last offset to the
		// new one and holds it there. The line's layout position never changes, so this.offset
		// must keep the start point for the next move.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				this.offset + inset, offset + inset, 0f, 0f);
		translateAnimation.setDuration(0);
		translateAnimation.setFillAfter(true);
		line.startAnimation(translateAnimation);
		this.offset = offset;
	}

	/**
	 * Every TextView anywhere in the tab's view tree receives the same title.
	 */
	private void setTextRecursive(View v, CharSequence txt) {
		if (v instanceof TextView) {
			((TextView) v).setText(txt);
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				setTextRecursive(g.getChildAt(i), txt);
			}
		}
	}

	public int getPage() {
		return page;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The width is split evenly among pages, and the line is clamped to at most one tab width.
		// Before an adapter is set there are no pages, and pageWidth stays 0.
		pageWidth = pageCount == 0 ? 0 : w / pageCount;
		if (pageWidth > 0) {
			View line = getChildAt(1);
			android.view.ViewGroup.LayoutParams lp = line.getLayoutParams();
			if (lp.width < 0 || lp.width > pageWidth) {
				lp.width = pageWidth;
			}
			line.setLayoutParams(lp);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d("@@@@", "onPageScrollStateChanged:" + state);
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		Log.d("@@@@","onPageScrolled:position="+position+";positionOffset="+positionOffset+";positionOffsetPixels="+positionOffsetPixels);
		moveIndicator(position, positionOffsetPixels);
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		Log.d("@@@@","onPageSelected:position="+position);
		setPage(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	public void setAdapter(PagerAdapter adapter) {
		container = (LinearLayout) getChildAt(0);
		container.removeAllViews();
		ViewPager pager = (ViewPager) this.getChildAt(2);
		pager.setAdapter(null);
		// pageWidth is recomputed from this count only on the next measure pass, so until then
		// moveIndicator still uses the old width.
		pageCount = adapter.getCount();
		for (int i = 0; i < pageCount; i++) {
			CharSequence cs = adapter.getPageTitle(i);
			View indicator = inflate(getContext(), indicatorLayoutId, null);
			indicator.setOnClickListener(new IndicatorClickListener(this, i));
			setTextRecursive(indicator, cs);
			// Zero width with weight 1 shares the container equally among the tabs, which matches
			// the even split onMeasure uses for the line.
			indicator
					.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			container.addView(indicator);
		}
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

	}

	public void setIndicatorClickable(boolean enable) {
		indicatorClickable = enable;
	}

	public void setIndicatorLayoutId(int id) {
		indicatorLayoutId = id;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * page must be the index of an existing tab: for any other value getChildAt returns null and
	 * setSelected throws. Before setAdapter, container itself is still null.
	 */
	public void setPage(int page) {
		ViewPager pager = (ViewPager) this.getChildAt(2);
		pager.setCurrentItem(page);
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setSelected(false);
		}
		container.getChildAt(page).setSelected(true);
		this.page = page;
	}

	protected HorizontalPageIndicator() {
		super(null);
	}

	public HorizontalPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
