/*
 * Single-method callback that receives the View passed to onClick.
 */
package com.cyrorel.verity.listener;

import android.view.View;

public interface OnDialogItemClickListening {
    void onClick(View v);
}
