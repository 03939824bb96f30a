/*
 * Runs a three-page image walkthrough in a ViewPager. The image on the last page is the only
 * element that ends it. The isFirstRun extra decides what happens when that image is tapped. The
 * splash passes no extra, so it defaults to true: the first-run flag is saved and binding opens.
 * Settings passes false, so the screen simply closes.
 */
package com.gardatra.mobilewoniu.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.os.MyEngine;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.R;

public class WelcomeFragmentActivity extends FragmentActivity implements View.OnClickListener {
	public static final String isFirstRun = "isFirstRun";
	private ViewPager mPager;
	private boolean firstRun;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra counts as a first run.
		firstRun = getIntent().getBooleanExtra(isFirstRun, true);
		setContentView(R.layout.welcome_fragment_activity);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new WelcomeAdapter());
	}

	@Override
	public void onClick(View v) {
		// On a first run, the flag is stored before binding starts, so later launches of the
		// splash skip the walkthrough.
		if(firstRun){
			MyEngine.getEngine().getConfiguration().putBoolean(App.PREFERENCE_FIRST_RUN, true, true);
			startActivity(new Intent(WelcomeFragmentActivity.this, BindingActivity.class));
		}
		finish();
	}


	public class WelcomeAdapter extends PagerAdapter {
		/**
		 * The page count is the length of this array, so adding a drawable here adds a page.
		 */
		private int[] images = { R.drawable.step_1, R.drawable.step_2, R.drawable.step_3 };

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			LayoutInflater inflater = LayoutInflater.from(getBaseContext());
			View view = inflater.inflate(R.layout.welcome_walkthrough_page, (ViewGroup) pager, false);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// If the page layout has no image view, the page is still added but cannot be tapped.
			if (view.findViewById(R.id.welcome_walkthrough_image) != null) {
				
				ImageView image = (ImageView) view
						.findViewById(R.id.welcome_walkthrough_image);
				image.setImageResource(images[position]);
				// Only the last page's image gets the click handler; with three images, that is
				// position 2.
				if (position == images.length - 1) {
					image.setOnClickListener(WelcomeFragmentActivity.this);
				}
			}
			((ViewPager) pager).addView(view);
			// The page view itself is the key object, which is why isViewFromObject below compares
			// it with the view.
			return view;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view.equals(obj);
		}
	}
}
