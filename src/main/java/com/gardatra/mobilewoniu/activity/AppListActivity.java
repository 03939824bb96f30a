/*
 * Lists the AppItem parcelables passed in the intent's "list" extra through DownloadListAdapter.
 * The banner text is chosen from the app-type extra. The static instance lets AppDetailActivity's
 * close button finish this screen as well.
 */
package com.gardatra.mobilewoniu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.ShieldConstants;
import com.gardatra.mobilewoniu.adapter.DownloadListAdapter;
import com.gardatra.mobilewoniu.entity.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * App列表显示
 */
public class AppListActivity extends BaseActivity {

	private TextView bannerTv;
	private ImageView backBtn;
	private ImageView shutBtn;
	private ListView listView;
	private DownloadListAdapter listAdapter;
	private final int type = -1;

	private final List<AppItem> datas = new ArrayList<>();

	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to this object, so
	 * destroying an older instance cannot clear the reference to a newer one.
	 */
	public static AppListActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_list);

		instance = this;

		bannerTv = (TextView) findViewById(R.id.banner_name);
		final int appType = getIntent().getIntExtra(ShieldConstants.CONST_APP_DETAIL_TYPE,-1);
		// A missing or unknown type (-1) leaves the banner text from the layout.
		if(appType == ShieldConstants.CONST_APP_DETAIL_TYPE_HELPER){
			bannerTv.setText(R.string.download_logo_helper);
		}else if(appType == ShieldConstants.CONST_APP_DETAIL_TYPE_GAME){
			bannerTv.setText(R.string.download_logo_game);
		}
		
		backBtn = (ImageView) findViewById(R.id.arrow_back);
		shutBtn = (ImageView) findViewById(R.id.showdown);
		shutBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppListActivity.this.finish();
			}
		});

		// The intent must carry this extra, because size() is called on the result directly. Items
		// are copied into datas, which the adapter displays.
		final List<AppItem> list = getIntent().getParcelableArrayListExtra("list");
		if (list.size() > 0) {
			datas.addAll(list);
		}

		listView = (ListView) findViewById(R.id.download_app_list);
		listAdapter = new DownloadListAdapter(this, this, null, datas, listView);
		listView.setAdapter(listAdapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

}
