/*
 * Binds a list of AccountLockItem rows to recycled row views. getView fills each row's passport,
 * status and button text from the item at that position. A tap on the button is reported to the
 * registered OnLockBtnClickListener with that row's position. The items list is shared by
 * reference with the caller, and update swaps it and asks the list to redraw.
 */
package com.gardatra.mobilewoniu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.entity.AccountLockItem;
import com.gardatra.mobilewoniu.utils.Utils;

import java.util.ArrayList;

/**
 * 账号锁列表：每行显示通行证、账号状态和锁定/解锁按钮。
 */
public class AccountLockListAdapter extends BaseAdapter {

	private ArrayList<AccountLockItem> items;
	private OnLockBtnClickListener listener;

	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of failing on the first
	 * layout pass.
	 */
	public AccountLockListAdapter(ArrayList<AccountLockItem> items) {
		if (items != null) {
			this.items = items;
		} else {
			this.items = new ArrayList<AccountLockItem>();
		}
	}

	public void setOnLockBtnClickListener(OnLockBtnClickListener listener) {
		this.listener = listener;
	}

	/** 更新列表 */
	public void update(ArrayList<AccountLockItem> items) {
		// The new list is stored as given, not copied, so later changes the caller makes to it
		// show up after the next notifyDataSetChanged.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AccountLockItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its three child views are
		// looked up once and kept in the view's tag.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_list_account_lock, null);
			holder = new ViewHolder();
			holder.tvPassport = (TextView) convertView.findViewById(R.id.account_lock_item_passport);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.account_lock_item_status);
			holder.btnLock = (Button) convertView.findViewById(R.id.account_lock_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountLockItem item = items.get(position);
		holder.tvPassport.setText(Utils.hideName(item.getPassport()));
		holder.tvStatus.setText(item.getStatus());
		holder.btnLock.setText(item.getBtnText());
		// 每次绑定都重设监听，避免复用的视图使用旧的位置
		holder.btnLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read when the click happens, so one set after the rows were
				// bound still receives clicks, and with none set a click does nothing.
				if (listener != null) {
					listener.OnLockBtnClick(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvPassport;
		TextView tvStatus;
		Button btnLock;
	}

	/**
	 * 锁定/解锁按钮点击
	 */
	public interface OnLockBtnClickListener {
		void OnLockBtnClick(int position);
	}
}
