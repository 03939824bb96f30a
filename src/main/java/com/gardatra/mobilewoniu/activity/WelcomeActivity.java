/*
 * Shows five welcome pages in a pager, with an enter button on the last page. When opened without
 * the isFunctionMode extra, as the splash screen does, the close icon is hidden. Entering then
 * records the installed version name, so splash skips these pages until the version changes. In
 * function mode the close icon finishes the screen, no version is recorded, and the push service
 * starts on resume. Entering opens the lock screen if a start password is stored, otherwise the
 * main screen.
 */
package com.gardatra.mobilewoniu.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.service.PushService;
import com.gardatra.mobilewoniu.utils.BillingConfiguration;

public class WelcomeActivity extends BaseActivity {

	private ViewPager pager;
	private MyPagerAdapter adapter;
	private boolean isFunctionMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initViews();
	}

	private void initViews() {
		pager = (ViewPager) findViewById(R.id.viewPager);
		adapter = new MyPagerAdapter();
		pager.setAdapter(adapter);
		
		ImageView shutdown = (ImageView) findViewById(R.id.welcome_shutdown);
		// The field is read again inside the enter listener at click time, so it must be set here
		// before any page is built.
		isFunctionMode = getIntent().getBooleanExtra("isFunctionMode", false);
		if (isFunctionMode) {
			shutdown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			shutdown.setVisibility(View.GONE);
		}
	}

	class MyPagerAdapter extends PagerAdapter{
		/**
		 * Page order follows this array and getCount returns its length. Adding a drawable adds a
		 * page and moves the enter button to the new last page.
		 */
		private final int[] res = {R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3, R.drawable.welcome4, R.drawable.welcome5};
		@Override
		public int getCount() {
			return res.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			View view;
			// Only the last index gets the enter button; with five images that is position 4.
			if (position < res.length - 1) {
				view = getView(res[position], false);
			} else {
				view = getView(res[position], true);
			}
			container.addView(view);
			return view;
			
		}
		
	}
	
	private View getView(int id, boolean showBtn) {
		View convertView = getLayoutInflater().inflate(R.layout.item_viewpager, null);
		ImageView img = (ImageView) convertView.findViewById(R.id.img_welcome);
		View enter = convertView.findViewById(R.id.btn_enter);
		if (showBtn) {
			enter.setVisibility(View.VISIBLE);
			enter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!isFunctionMode) {
						// If reading the version fails, the error is only printed and the user
						// still proceeds. The splash screen would then show these pages again on
						// the next launch.
						try {
							String versionName = WelcomeActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
							BillingConfiguration billingConfiguration = new BillingConfiguration();
							billingConfiguration.setVersionName(versionName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String startPassword = new BillingConfiguration().getString(App.PREFERENCE_START_PASSWORD, null);
					Class<?> goActivityCls = TextUtils.isEmpty(startPassword) ? MainActivity.class : LockActivity.class;
					startActivity(new Intent(WelcomeActivity.this, goActivityCls));
					// Finishing removes the welcome pages, so going back from the next screen does
					// not return here.
					finish();
				}
			});
		} else {
			enter.setVisibility(View.GONE);
		}
		Drawable drawable = getResources().getDrawable(id);
		img.setImageDrawable(drawable);
		return convertView;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isFunctionMode){
			startService(new Intent(this, PushService.class));
		}
		
	}
}
