/*
 * Stand-in for PopupMenu of the popup menu library com.u1aryz.android.lib.newpopupmenu
 * (android-newpopupmenu-lib, not served by a registry): a header title and a list of items in a
 * PopupWindow under the anchor view. Only what ManagerAccountFragment calls.
 */
package com.u1aryz.android.lib.newpopupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(MenuItem item);
    }

    private final Context context;
    private final List<MenuItem> items = new ArrayList<MenuItem>();
    private CharSequence headerTitle;
    private OnItemSelectedListener listener;
    private PopupWindow window;

    public PopupMenu(Context context) {
        this.context = context;
    }

    public void setHeaderTitle(CharSequence title) {
        headerTitle = title;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public MenuItem add(int itemId, int titleRes) {
        MenuItem item = new MenuItem(itemId, context.getString(titleRes));
        items.add(item);
        return item;
    }

    /**
     * Shows the menu below the anchor. Choosing an item closes the menu, then tells the listener;
     * a touch outside closes it without a choice.
     */
    public void show(View anchor) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (headerTitle != null) {
            TextView header = row(headerTitle);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            layout.addView(header);
        }
        for (final MenuItem item : items) {
            TextView row = row(item.title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            });
            layout.addView(row);
        }
        window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets the window close on an outside touch.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }

    private TextView row(CharSequence text) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        return view;
    }
}
