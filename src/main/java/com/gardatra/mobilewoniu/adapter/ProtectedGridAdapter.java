/*
 * Shows each ProtectedItem as a grid cell with its name and icon, reusing cells through a
 * ViewHolder kept in the view's tag. Icons are not loaded here. Each cell's ImageView and icon URL
 * are handed to a DownloadGridImgLoader that was created for the same GridView.
 */
package com.gardatra.mobilewoniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.entity.ProtectedItem;
import com.gardatra.mobilewoniu.utils.DownloadGridImgLoader;

import java.util.ArrayList;

/**
 * 受保护应用的宫格：每格显示应用图标和名称。
 */
public class ProtectedGridAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Held by reference and never replaced, so changes to it show after notifyDataSetChanged; a
	 * null list makes getCount throw.
	 */
	private final ArrayList<ProtectedItem> items;
	private final DownloadGridImgLoader imgLoader;

	public ProtectedGridAdapter(Context context, ArrayList<ProtectedItem> items, GridView gridView) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.imgLoader = new DownloadGridImgLoader(gridView);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ProtectedItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_protected, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.protected_grid_item_iv);
			holder.name = (TextView) convertView.findViewById(R.id.protected_grid_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProtectedItem item = items.get(position);
		holder.name.setText(item.getAppName());
		// 复用的格子可能还显示着别的图标，先换回占位图
		holder.icon.setImageResource(R.drawable.default_pic_loading);
		// The tag joins the icon URL and the app id, so an icon URL "a.png" with appId 7 gives the
		// tag "a.png7", marking which item this recycled cell now shows.
		holder.icon.setTag(item.getAppIconUrl() + item.getAppId());
		imgLoader.showImage(holder.icon, item.getAppIconUrl());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
