/*
 * Holds three int values for a drawable, a title and a subtitle, set only by the constructors and
 * read through getters.
 */
package com.gardatra.mobilewoniu.widget.domain;

public class BaseItem {
	
	/**
	 * Both constructors set the drawable and the title, so only the subtitle can keep this -1
	 * default.
	 */
	private int mDrawable = -1;
	
	private int mTitle = -1;
	
	private int mSubtitle = -1;
	
	/**
	 * This form leaves the subtitle at -1.
	 */
	public BaseItem(int drawable, int title) {
		mTitle = title;
		mDrawable = drawable;
		}

	public BaseItem(int drawable, int title, int subtitle) {
		mDrawable = drawable;
		mTitle = title;
		mSubtitle = subtitle;
	}

	public int getmDrawable() {
		return mDrawable;
	}

	public int getmTitle() {
		return mTitle;
	}

	public int getmSubtitle() {
		return mSubtitle;
	}

}
