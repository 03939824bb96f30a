/*
 * Adapts a list of BaseItem to single-line rows, each showing the item's title with its drawable
 * resource to the left.
 */
package com.gardatra.mobilewoniu.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardatra.mobilewoniu.widget.domain.BaseItem;

import java.util.List;

/**
 * Rows of AppSettingFragment: the item's icon left of its title.
 */
public class AppSettingListAdapter extends BaseAdapter
{
    private List<BaseItem> content;

    public AppSettingListAdapter(List<BaseItem> _content)
    {
        // The list is kept by reference, so outside changes appear only after
        // notifyDataSetChanged.
        content = _content;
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // The platform simple_list_item_1 layout has a TextView as its root, which is what
            // makes the cast below valid for both new and recycled views.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        BaseItem item = content.get(position);
        TextView title = (TextView) convertView;
        title.setText(item.getmTitle());
        // A 0 resource id means no drawable on the top, right and bottom sides.
        title.setCompoundDrawablesWithIntrinsicBounds(item.getmDrawable(), 0, 0, 0);
        return convertView;
    }

}
