/*
 * Stand-in for MenuItem of the popup menu library com.u1aryz.android.lib.newpopupmenu
 * (android-newpopupmenu-lib, not served by a registry). Only what ManagerAccountFragment calls.
 */
package com.u1aryz.android.lib.newpopupmenu;

/**
 * One row of a {@link PopupMenu}: the id given to add() and the title shown.
 */
public class MenuItem {

    private final int itemId;
    final CharSequence title;

    MenuItem(int itemId, CharSequence title) {
        this.itemId = itemId;
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }
}
