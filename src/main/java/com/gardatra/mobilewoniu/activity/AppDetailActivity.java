/*
 * Shows one downloadable app. onCreate creates a Volley queue and an image loader backed by
 * BitmapCache. requestData then reads the app id from the intent, builds the detail URL and sends
 * an HttpApp request. The callback parses the reply into an AppItem and posts it in a Message to
 * handler, and handler calls initViews on the main thread to fill the header, text fields, rating,
 * icon and screenshot gallery.
 */
package com.gardatra.mobilewoniu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.ShieldConstants;
import com.gardatra.mobilewoniu.entity.AppItem;
import com.gardatra.mobilewoniu.json.JsonAppDetailResponse;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AppDetailActivity extends BaseActivity {

	private ImageView iconImg;
	private TextView titleTv;
	private TextView downloadAmountTv;
	private TextView sizetv;
	private TextView infoTv;
	private RatingBar ratingBar;
	private ImageView backBtn;
	private Button downloadBtn;
	private ImageView shutBtn;

	private final List<View> picViews = new ArrayList<>();
	private TextView bannerTv;

	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	private ImageLoader.ImageListener imageListener;

	private HorizontalScrollView container;
	private LinearLayout gallery;

	private LayoutInflater mInflater;
	private ImageView[] imageViews;
	private String[] picUrls;
	/**
	 * Taken from an intent extra: 1 shows the close icon in the header, while the default of -1 or
	 * any other value hides it.
	 */
	private int isCloseImgShow = 0;

	private static final String INTRO_FORMAT = "<font color='#000000'>简介：</font>%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_download_detail);

		 mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());

		requestData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue is created in onCreate, so it exists here; stopping it ends its dispatcher
		// threads together with the activity.
		mQueue.stop();
	}

	private void requestData() {
		isCloseImgShow = getIntent().getIntExtra(ShieldConstants.CONST_BAR_CLOSE_IS_VISIBLE, -1);
		int appId = getIntent().getIntExtra("appId", -1);
		final String url = getIntent().getStringExtra("appDownloadUrl");
		// Without an id no request is sent, so initViews never runs and the header buttons get no
		// listeners.
		if (appId == -1) {
			return;
		}
		// The URL path segments come from integer division: appId 123456789 gives parentcode 123
		// and code 123456, and abs turns negative quotients positive.
		int parentcode = Math.abs(appId / 1000000);
		int code = Math.abs(appId / 1000);

		// Obtained before the request and captured by the callback, which sets what and obj before
		// sending it.
		final Message message = Message.obtain();
		HttpSession session = new HttpSession();
		session.setAddress(String.format(ShieldConstants.APP_DOWNLOAD_DETAIL_URL, 
				parentcode, code, appId));
		HttpApp app = new HttpApp(this);
		app.request(session);
		app.setDialogUseful(true);
		app.setOnHttpResultListener(new BaseResponseCallBack() {

			@Override
			public void onHttpResponse(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					final String responseData = (String) httpResult.getHttpSession().getResponseData();
					// 成功
					AppItem item = new JsonAppDetailResponse(responseData).getAppDetailItem();
					// A null parse result still goes out with what=1, and initViews then wires
					// only the header and its buttons.
					if (item != null)
						item.setDownloadUrl(url);

					message.what = 1;
					message.obj = item;
				} else {
					message.what = 0;
				}

				handler.sendMessage(message);

			}
		});
	}

	/**
	 * A Handler built with no arguments binds to the looper of the constructing thread, which is
	 * the main thread for an activity, so initViews touches views on the UI thread. A message with
	 * what 0 is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				final AppItem item = (AppItem) msg.obj;
				initViews(item);
			}

		}

	};

	/**
	 * The banner, close button and back button are set up for every item. All other views are
	 * filled only when item is non-null.
	 */
	private void initViews(final AppItem item) {
		bannerTv = (TextView) findViewById(R.id.banner_name);
		if (item != null)
			bannerTv.setText(item.getName());
		backBtn = (ImageView) findViewById(R.id.arrow_back);
		shutBtn = (ImageView) findViewById(R.id.showdown);
		
		if(isCloseImgShow == 1){
			shutBtn.setVisibility(View.VISIBLE);
		}else{
			shutBtn.setVisibility(View.GONE);
		}
		shutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The close button also finishes the list screen if it is still alive, so both
				// screens close together.
				if (AppListActivity.instance != null)
					AppListActivity.instance.finish();
				finish();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppDetailActivity.this.finish();
			}
		});

		if (item == null) {
			return;
		}

		container = (HorizontalScrollView) findViewById(R.id.hsv_container);
		gallery = (LinearLayout) findViewById(R.id.ll_gallery);

		iconImg = (ImageView) findViewById(R.id.iv_download_item_icon);

		titleTv = (TextView) findViewById(R.id.tv_download_item_title);

		downloadAmountTv = (TextView) findViewById(R.id.tv_download_item_num);
		sizetv = (TextView) findViewById(R.id.tv_download_item_size);

		infoTv = (TextView) findViewById(R.id.tv_download_detail);
		downloadBtn = (Button) findViewById(R.id.btn_download_detail);

		ratingBar = (RatingBar) findViewById(R.id.tv_download_item_rating);
		ratingBar.setVisibility(View.GONE);

		mInflater = LayoutInflater.from(this);

		// The rating is an integer average: a score of "42" over 10 comments gives 4. A count of
		// -1 or 0 skips the division, and results above 5 leave the bar hidden.
		if (item.getCommentTimes() != -1 && item.getCommentTimes() != 0 && item.getAccumulatedScore() != null) {
			int rating = Integer.valueOf(item.getAccumulatedScore())
					/ item.getCommentTimes();
			if (rating <= 5) {
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating(rating);
			}
		}

		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a download URL the tap does nothing. Otherwise ACTION_VIEW passes the
				// URL to whichever app handles it.
				if (item.getDownloadUrl() == null) {
					return;
				}
				Uri content_url = Uri.parse(item.getDownloadUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
				startActivity(intent);
			}

		});

		if (item.getName() != null) {
			titleTv.setText(item.getName());
		}
		// A value of -1 marks a missing figure, and the layout's default text is left in place.
		if (item.getDownloadTimes() != -1) {
			downloadAmountTv.setText("下载数  "+item.getDownloadTimes());
		}
		if (item.getSize() != -1) {
			// Converts bytes to megabytes and rounds: 5,767,168 bytes is 5.5 MB, which shows as
			// 6MB.
			sizetv.setText(Math.round(item.getSize() / 1024f / 1024) + "MB");
		}

		if (item.getContent() != null) {
			infoTv.setText(item.getContent().trim());
		}

		if (item.getIconUrl() != null) {
			getImg(iconImg, item.getIconUrl());
		}

		// Each screenshot gets its own 170x270 dp ImageView, added to the gallery in array order
		// and also kept in picViews and imageViews.
		if (item.getPicPath() != null && item.getPicPath().length > 0) {
			picUrls = item.getPicPath();
			imageViews = new ImageView[picUrls.length];
			for (int i = 0; i < picUrls.length; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setPadding(15, 0, 15, 0);
				getImg(imageView, picUrls[i]);

				picViews.add(imageView);
				imageViews[i] = imageView;

				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				gallery.addView(imageView, new LinearLayout.LayoutParams(
						Utils.dip2px(this, 170), Utils.dip2px(this, 270)));
			}
		}

	}

	/**
	 * Every call replaces the shared imageListener field, but each request keeps the listener
	 * bound to its own view. That listener shows the loading placeholder while the image loads and
	 * also on error, and the ImageLoader checks BitmapCache before fetching.
	 */
	private void getImg(ImageView imageView, String imgUrl) {
		imageListener = ImageLoader.getImageListener(imageView,
				R.drawable.default_pic_loading,
				R.drawable.default_pic_loading);

		imageLoader.get(imgUrl, imageListener);
	}

}
