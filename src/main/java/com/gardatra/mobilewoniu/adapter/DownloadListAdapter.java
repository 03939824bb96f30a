/*
 * Lists downloadable apps and loads their icons lazily through DownloadGridImgLoader, registering
 * itself as the list's scroll listener. Icons for the visible range load on the first onScroll
 * with visible rows and again whenever scrolling stops. Pending tasks are cancelled while the list
 * moves. Tapping the icon, title or second text opens the app detail screen, and the button opens
 * the download URL. Activities start through the fragment when one is given, otherwise through the
 * activity.
 */
package com.gardatra.mobilewoniu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.AppDetailActivity;
import com.gardatra.mobilewoniu.entity.AppItem;
import com.gardatra.mobilewoniu.utils.DownloadGridImgLoader;

import java.util.List;

public class DownloadListAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	private final LayoutInflater inflater;
	private final Context context;
	private final Activity activity;
	/**
	 * The same list is passed to the image loader on every load, so its current contents are what
	 * gets fetched at each scroll stop.
	 */
	public List<AppItem> datas;
	private final DownloadGridImgLoader mImgLoader;
	private final Fragment fragment;
	/**
	 * Visible range from the latest onScroll, with mEnd exclusive. For example, first item 3 with
	 * 5 visible gives 3 to 8.
	 */
	private int mStart, mEnd;
	private final ListView listview;
	private boolean isScroll;
	/**
	 * Stays true until the first onScroll with visible rows, so the first screen's icons load
	 * without the user scrolling.
	 */
	private boolean mFirstIn;

	public static class ViewHolder {
		public TextView fileTitle;
		public TextView fileContent;
		public TextView fileContent2;
		public ImageView fileIcon;
		public Button fileDownloadBtn;
	}

	public DownloadListAdapter(Context context, Activity activity,
			Fragment fragment, List<AppItem> datas, ListView listview) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.datas = datas;
		this.listview = listview;
		this.activity = activity;

		this.fragment = fragment;
		mImgLoader = new DownloadGridImgLoader(listview);
		// This replaces any scroll listener already set on the list.
		listview.setOnScrollListener(this);
		mFirstIn = true;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final AppItem item = datas.get(position);
		ViewHolder holder;
		View view = convertView;
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.main_layout_download_item, null);
			holder.fileIcon = (ImageView) view
					.findViewById(R.id.iv_download_item_icon);
			holder.fileTitle = (TextView) view
					.findViewById(R.id.tv_download_item_title);
			holder.fileContent = (TextView) view
					.findViewById(R.id.tv_download_item_content);
			holder.fileContent2 = (TextView) view
					.findViewById(R.id.tv_download_item_content2);
			holder.fileDownloadBtn = (Button) view
					.findViewById(R.id.btn_download_item);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// New listeners are made on every bind, so a recycled row acts on its current item.
		holder.fileContent2.setOnClickListener(getMyClickListener(item));
		holder.fileIcon.setOnClickListener(getMyClickListener(item));
		holder.fileTitle.setOnClickListener(getMyClickListener(item));
		holder.fileDownloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.getDownloadUrl() == null) {
					return ;
				}
				Uri uri = Uri.parse(item.getDownloadUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if (fragment != null) {
					fragment.startActivity(intent);
				} else {
					activity.startActivity(intent);
				}
			}
		});

		holder.fileTitle.setText(item.getName());
		// Text longer than 24 characters is cut to its first 22 plus "...", which gives 25
		// characters. Text of 24 characters or fewer is shown whole.
		if (item.getContent().length() > 24) {
			holder.fileContent.setText(item.getContent()
					.substring(0, 22) + "...");
		} else {
			holder.fileContent.setText(item.getContent());
		}
		// The placeholder is set first, so a recycled row does not show the previous item's icon
		// while the new one loads.
		holder.fileIcon
				.setImageResource(R.drawable.default_pic_loading);
		String url = item.getIconUrl();
		// Rebinding a recycled row overwrites this tag with the new item's icon URL joined to its
		// app id.
		holder.fileIcon.setTag(url + item.getAppId());
		mImgLoader.showImage(holder.fileIcon, url);
		return view;
	}

	public View.OnClickListener getMyClickListener(final AppItem item) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An app id of -1 makes the tap do nothing.
				if (item.getAppId() == -1) {
					return ;
				}
				if (fragment != null) {
					Intent intent = new Intent(fragment.getActivity(),
							AppDetailActivity.class);
					// The extra is 0 when launched from a fragment and 1 when launched from an
					// activity.
					intent.putExtra("isActionBarCloseVisible", 0);
					intent.putExtra("appId", item.getAppId());
					intent.putExtra("appDownloadUrl",
							item.getDownloadUrl());
					fragment.startActivity(intent);
				} else {
					Intent intent = new Intent(activity,
							AppDetailActivity.class);
					intent.putExtra("isActionBarCloseVisible", 1);
					intent.putExtra("appId", item.getAppId());
					intent.putExtra("appDownloadUrl", item.getDownloadUrl());
					activity.startActivity(intent);
				}
			}
		};
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mStart = firstVisibleItem;
		mEnd = firstVisibleItem + visibleItemCount;
		if (mFirstIn && visibleItemCount > 0) {
			mImgLoader.loadAppImages(datas, mStart, mEnd);
			mFirstIn = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When the list goes idle, only positions mStart to mEnd from the last onScroll are
		// loaded. Any other state cancels the loader's tasks, so a fling does not queue loads for
		// rows that only pass by.
		if (scrollState == SCROLL_STATE_IDLE) {
			mImgLoader.loadAppImages(datas, mStart, mEnd);
			isScroll = false;
		} else {
			isScroll = true;
			mImgLoader.cancelAllTasks();
		}
	}

}
