/*
 * Builds a progress dialog showing the given message that the back key cannot dismiss. The caller
 * must show it and dismiss it.
 */
package com.gardatra.mobilewoniu.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    public static Dialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }
}
