/*
 * Single-method listener that both HttpApp front ends implement to drive their dialogs, toasts and
 * results.
 */
package com.android.net;

/**
 * Called on the main thread for each step of a batch, the last one being FINISH or ERROR.
 */
public interface OnHttpProgressListener {

	public void onHttpProgress(HttpProgress progress);
}
