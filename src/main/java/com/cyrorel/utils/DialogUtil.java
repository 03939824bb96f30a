/*
 * Builds, without showing it, a progress dialog that ignores taps outside it; the caller shows and
 * dismisses it.
 */
package com.cyrorel.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框。
 */
public class DialogUtil {

    public static Dialog createLoadDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("loading...");
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
