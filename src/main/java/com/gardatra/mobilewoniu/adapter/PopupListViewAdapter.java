/*
 * Lists the accounts stored in AccountManager for a popup and lets the user delete them. The
 * constructor copies the manager's accounts into a local list once. getView shows each passport,
 * or for some passports the alias instead. Each row's delete button removes the account from the
 * manager and from the local list, then refreshes the view.
 */
package com.gardatra.mobilewoniu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.utils.AccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 已保存账号的弹出列表，可删除账号 */
public class PopupListViewAdapter extends BaseAdapter {
    /**
     * Copy of the manager's accounts taken at construction and never reloaded, so only this
     * adapter's own deletes keep it in step with the manager.
     */
    private List<Account> data;
    private final Context context;
    private final LayoutInflater inflater;

    public PopupListViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        data = new ArrayList<Account>(AccountManager.getInstance().getAllAccount().values());
        if (data == null) {
            data = new ArrayList<Account>();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Account getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The row holds its ViewHolder as a tag, so a recycled convertView skips inflation and
            // findViewById and only has its text and listener rebound.
            convertView = inflater.inflate(R.layout.popup_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Account account = data.get(position);
        String passport = data.get(position).getPassport();
        holder.tvName.setText(passport);
        // Only the first two characters of the passport are tested: the pattern matches W or w
        // followed by N or n, e.g. "wn12" or "WN9"; only then, and only with a non-empty alias
        // other than "无", does the alias replace the passport.
        Pattern p = Pattern.compile("^[Ww][Nn]*$");
        Matcher m = p.matcher(passport.substring(0, 2));
        if (m.matches() && !TextUtils.isEmpty(account.getAliase())) {
            if (!account.getAliase().equals("无")) {
                holder.tvName.setText(data.get(position).getAliase());
            }
        }
        holder.delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes from the manager by aid first, then drops the row at the captured
                // position; notifyDataSetChanged rebinds every row, so each listener is re-created
                // with its new position.
                AccountManager.getInstance().removeAccount(data.get(position).getAid());
                data.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView tvName;
        public ImageButton delButton;

        public ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.popup_name_tv);
            delButton = (ImageButton) view.findViewById(R.id.popup_del_btn);
        }
    }

}
