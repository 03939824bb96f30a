/*
 * Entry screen that skips itself when LoginDispatcher reports a login, and otherwise offers guest
 * or user mode. Guest use and an existing login both go through forwardTo, which sends an implicit
 * intent whose action is the app package plus a fixed suffix. User mode opens LaunchActivity
 * instead. Each path finishes this activity.
 */
package com.tortetro.cjg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.snail.aas.logic.LoginDispatcher;
import com.snail.aas.ui.LaunchActivity;
import com.snail.util.SnailUtil;

public class UserGuideActivity extends Activity {
	private Button useAsGuest;
	private Button useAsUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android accepts window features only before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		LoginDispatcher dispatcher = LoginDispatcher.getInstance();
		if(dispatcher.isLogin())
		{
			forwardTo();
			
		}else
		{
			setContentView(SnailUtil.getResId("splash_layout", "layout"));
			initViews();
		}
	}
	
	private void initViews()
	{
		useAsGuest = (Button)findViewById(SnailUtil.getResId("use_as_guest", "id"));
		useAsUser = (Button)findViewById(SnailUtil.getResId("use_as_user", "id"));
		
		useAsGuest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forwardTo();
			}
		});
		
		useAsUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LaunchActivity.actionStart(UserGuideActivity.this,false);
				UserGuideActivity.this.finish();
			}
		});
	}
	
	private void forwardTo()
	{
		Intent intent = new Intent();
		// The action is built at runtime from the package name, so the target activity must
		// declare exactly this action.
		intent.setAction(SnailUtil.getAppPackage()+".mobile.android.AFTER_LOGIN");
		startActivity(intent);
		UserGuideActivity.this.finish();
	}

}
