/*
 * Subclass of the platform Switch that adds nothing. It only exposes the constructors used from
 * code and from XML layouts.
 */
package com.gardatra.mobilewoniu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's on/off switch (GameSettingFragment, CheckPasswordListAdapter): a CompoundButton with
 * on and off texts, as the platform switch draws it.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
