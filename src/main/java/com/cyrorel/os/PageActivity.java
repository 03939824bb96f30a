/*
 * Runs a stack of PageLifecycle pages inside one Activity, replacing the content view as pages are
 * shown or popped. The activity's lifecycle, result, back-press and configuration callbacks go to
 * the current page alone. The current page is kept outside the stack: showPage pushes it before
 * showing a new one, and popPages destroys it before restoring an older one with the Bundle kept
 * from onCreate.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Stack;

public class PageActivity extends Activity {

	private PageLifecycle current;
	private Stack<PageLifecycle> pages = new Stack<>();
	private Bundle savedState;

	/**
	 * Shows page. The page shown so far, if any, is paused, stopped and kept on the stack, where
	 * goBack takes it back.
	 */
	public void showPage(PageLifecycle page) {
		if (current != null) {
			current.onPause();
			current.onStop();
			pages.push(current);
		}
		setContentView(page.createView());
		page.onStart();
		page.onResume();
		current = page;
	}

	public void goBack() {
		popPages(0);
	}

	/**
	 * count is how many stacked pages to discard below the current one: with A then B pushed and C
	 * current, popPages(1) drops B and brings back A. Once the stack is empty, which includes any
	 * count larger than its size, the activity's default back handling runs and current is left as
	 * it was.
	 */
	public void popPages(int count) {
		for (; count > 0; count--) {
			if (!pages.isEmpty()) {
				pages.pop();
			}
		}
		if (!pages.isEmpty()) {
			if (current != null) {
				current.onPause();
				current.onStop();
				current.onDestroy();
			}
			PageLifecycle page = pages.pop();
			setContentView(page.createView());
			// Every restored page gets the same Bundle from onCreate, which is null when the
			// activity was not recreated.
			page.restoreState(savedState);
			page.onRestart();
			page.onStart();
			page.onResume();
			current = page;
		} else {
			// super is called rather than this.onBackPressed, which would hand the press straight
			// back to the current page.
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (current != null) {
			current.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Back presses go to the current page, which decides whether to call goBack. With no page shown
	 * the activity default closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (current != null) {
			current.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (current != null) {
			current.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedState = savedInstanceState;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (current != null) {
			current.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (current != null) {
			current.onPause();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (current != null) {
			current.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (current != null) {
			current.onResume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (current != null) {
			current.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (current != null) {
			current.onStop();
		}
	}

}
