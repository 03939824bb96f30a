/*
 * Adapts account entries into list rows showing each passport name. The current account's row is
 * highlighted with a selection color, a visible selector icon and a distinct account icon.
 */
package com.gardatra.mobilewoniu.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.domain.AccountManagerItem;

import java.util.ArrayList;
import java.util.List;

public class ManagerAccountAdapter extends BaseAdapter
{
    /**
     * The adapter keeps its own list. resetAdapterData copies the caller's items in, so later
     * changes to the caller's list show only after another reset. Passing a null list throws from
     * addAll.
     */
    private List<AccountManagerItem> content = new ArrayList<AccountManagerItem>();

    public ManagerAccountAdapter(List<AccountManagerItem> _content)
    {
        resetAdapterData(_content);
    }

    public void resetAdapterData(List<AccountManagerItem> _content)
    {
        content.clear();
        content.addAll(_content);

    }

    @Override
    public int getCount()
    {
        return content.size();
    }

    @Override
    public Object getItem(int position)
    {
        return content.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports ID 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled, but child views are looked up on each call.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_account_list_item, null, true);
        }
        AccountManagerItem item = content.get(position);

        TextView accountName = (TextView) convertView.findViewById(R.id.account_name);
        TextView accountTitle = (TextView) convertView.findViewById(R.id.account_title);
        ImageView itemSelectorIco = (ImageView) convertView.findViewById(R.id.item_selector_ico);
        ImageView accountIco = (ImageView) convertView.findViewById(R.id.account_ico);

        accountName.setText(item.getAccount().getPassport());
        // Each property is set in both branches, so a recycled row never keeps a previous row's
        // highlight.
        accountTitle.setTextColor(
                item.isCurAccount() ? Utils.getColor(R.color.text_manager_account_select_color) : Utils.getColor(R.color.text_normal_color)
        );

        accountName.setTextColor(item.isCurAccount() ? Utils.getColor(R.color.text_manager_account_select_color) : Utils.getColor(R.color.text_normal_color)
        );

        itemSelectorIco.setVisibility(item.isCurAccount() ? View.VISIBLE : View.INVISIBLE);
        accountIco.setImageResource(item.isCurAccount() ? R.drawable.account_select_ico : R.drawable.account_nor_ico);
        return convertView;
    }

}
