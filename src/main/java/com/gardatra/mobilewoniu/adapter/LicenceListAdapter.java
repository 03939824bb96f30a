/*
 * Lists accounts with a masked passport and alias, a check icon on the current account and a bind
 * button. setCurAccountIndex changes the current account. It stores that account as DataCache's
 * temporary account and saves its aid as current in AccountManager. updateList replaces the list
 * and the index but saves nothing. Bind presses pass the row position to the listener.
 */
package com.gardatra.mobilewoniu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.Utils;

import java.util.ArrayList;

public class LicenceListAdapter extends BaseAdapter {
	
	private ArrayList<Account> accounts;
	private int index;// 当前账户下标
	private OnBindAccountListener listener;
	
	/**
	 * A null list becomes an empty one so getCount works. An index outside the list marks no row
	 * as current.
	 */
	public LicenceListAdapter(ArrayList<Account> accounts, int index){
		if(accounts != null){
			this.accounts = accounts;
		}else{
			this.accounts = new ArrayList<Account>();
		}
		this.index = index;
	}
	
	public void setOnBindAccountListener(OnBindAccountListener listener){
		this.listener = listener;
	}
	
	/** 设置当前账户下标 */
	public void setCurAccountIndex(int index){
		// Choosing the account that is already current returns early, so nothing is refreshed or
		// saved again.
		if(this.index == index){
			return;
		}
		this.index = index;
		notifyDataSetChanged();
		// The index must lie within the list, because get throws otherwise.
		DataCache.getInstance().tempAccount = accounts.get(index);
		AccountManager.getInstance().saveCurrentAccount(accounts.get(index).getAid());
	}
	
	/** 更新列表 */
	public void updateList(ArrayList<Account> accounts, int index){
		this.accounts = accounts;
		this.index = index;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Account getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_list_licence, null);
			holder = new ViewHolder();
			holder.btnBind = (Button) convertView.findViewById(R.id.button_bind);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.icon_check);
			holder.tvAliase = (TextView) convertView.findViewById(R.id.tv_aliase_licence);
			holder.tvPassport = (TextView) convertView.findViewById(R.id.tv_passport_licence);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 每次绑定都重设监听，避免复用的视图绑定旧位置的账户
		holder.btnBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time and must be set before any bind button is
				// pressed.
				listener.OnBindAccount(position);
			}
		});
		holder.tvPassport.setText(Utils.hideName(accounts.get(position).getPassport()));
		holder.tvAliase.setText(Utils.hideName(accounts.get(position).getAliase()));
		// The current row hides its bind button unless it is the only account. With one account at
		// index 0 the button shows. With three accounts, only the two other rows show it.
		if (index == position) {// 选中
			holder.ivSelect.setVisibility(View.VISIBLE);
			if(getCount() == 1){
				holder.btnBind.setVisibility(View.VISIBLE);
			}else{
				holder.btnBind.setVisibility(View.GONE);
			}
		} else {
			holder.ivSelect.setVisibility(View.GONE);
			holder.btnBind.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder {
		Button btnBind;
		ImageView ivSelect;
		TextView tvAliase;
		TextView tvPassport;
	}
	
	public interface OnBindAccountListener{
		public void OnBindAccount(int position);
	}

}
