/*
 * Shows a one-button notice dialog. It always uses the bound-notice layout with a confirm label,
 * whatever DialogBtnCount is passed, and routes only the OK button's click to the caller's
 * listener.
 */
package com.gardatra.mobilewoniu.widget;

import android.content.Context;
import android.view.View;

import com.gardatra.mobilewoniu.R;

/**
 * The older screens' message dialog. It is CustomDialog's one-button notice
 * ({@link CustomDialog#TYPE_NOTICE_MSG_BIND}): the message and an OK button.
 */
public class MsgDialog extends CustomDialog {

	public enum DialogBtnCount {
		ONE
	}

	public interface DialogClickListener {
		void RightBtnClick();

		void okBtnClick();

		void leftBtnClick();
	}

	public MsgDialog(Context context, DialogBtnCount count) {
		super(context, R.style.mDialogStyle, TYPE_NOTICE_MSG_BIND);
		setButtonText(R.id.msg_dialog2_notice_bind, context.getString(R.string.dialog_button_confirm));
	}

	public void setMessage(String message) {
		setNoticeDialogText(message);
	}

	public void addDialogClickListener(final DialogClickListener listener) {
		setOnDialogItemClickListening(new OnDialogItemClickListening() {
			@Override
			public void onClick(View v) {
				// Clicks on any other view id are ignored, so only okBtnClick is ever invoked
				// here.
				if (v.getId() == R.id.msg_dialog2_notice_bind) {
					listener.okBtnClick();
				}
			}
		});
	}
}
