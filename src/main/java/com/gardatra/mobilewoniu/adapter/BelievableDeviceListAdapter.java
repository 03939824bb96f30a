/*
 * Lists trusted devices with a name, a creation date and a delete button. update takes a new list,
 * or an empty one for null, and refreshes the rows. A delete press only reports the row position
 * to the listener; the adapter does not remove the item itself. The row whose UUID equals the
 * cached device number gets a grey suffix and no delete button.
 */
package com.gardatra.mobilewoniu.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.entity.BelievableDevice;

import java.util.ArrayList;

/** 可信设备列表适配器 */
public class BelievableDeviceListAdapter extends BaseAdapter {

	/**
	 * Never null, because both the constructor and update set a list.
	 */
	private ArrayList<BelievableDevice> lists;
	/**
	 * The %s takes the device name, and Html.fromHtml renders the font tag so only the suffix is
	 * grey.
	 */
	private static final String NAME_FORMAT = "%s<font color='#ffa8a8a8'>（当前设备）</font>";
	private OnItemDeleteListener listener;
	
	public BelievableDeviceListAdapter(){
		this.lists = new ArrayList<BelievableDevice>();
	}
	
	public void update(ArrayList<BelievableDevice> lists){
		if(lists != null){
			this.lists = lists;
		}else{
			this.lists = new ArrayList<BelievableDevice>();
		}
		notifyDataSetChanged();
	}
	
	public void setOnItemDeleteListener(OnItemDeleteListener listener){
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public BelievableDevice getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(parent.getContext(), R.layout.item_list_device_believeable, null);
			holder = new ViewHolder();
			holder.btnDelete = (Button)convertView.findViewById(R.id.button_delete_believeable);
			holder.tvDate = (TextView)convertView.findViewById(R.id.tv_createTime);
			holder.tvName = (TextView)convertView.findViewById(R.id.phone_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// 每次绑定都重设监听，避免复用的视图删除旧位置的条目
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time and must be set before any delete button is
				// pressed.
				listener.OnItemDelete(position);
			}
		});
		// Visibility is set in both branches because a recycled row may still carry the previous
		// row's hidden button.
		if(getItem(position).getUUID().equals(DataCache.getInstance().deviceNum)){
			holder.tvName.setText(Html.fromHtml(String.format(NAME_FORMAT, getItem(position).getDeviceName())));
			holder.btnDelete.setVisibility(View.GONE);
		}else{
			holder.tvName.setText(getItem(position).getDeviceName());
			holder.btnDelete.setVisibility(View.VISIBLE);
		}
		holder.tvDate.setText(getItem(position).getCreateDate());
		return convertView;
	}
	
	public interface OnItemDeleteListener{
		public void OnItemDelete(int position);
	}
	
	class ViewHolder{
		TextView tvName;
		TextView tvDate;
		Button btnDelete;
	}

}
