/*
 * Stand-in for the v7 appcompat ActionBar: the calls the app makes, passed to the platform
 * action bar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {

	private final android.app.ActionBar mBar;

	ActionBar(android.app.ActionBar bar) {
		mBar = bar;
	}

	public void setTitle(int resId) {
		mBar.setTitle(resId);
	}

	public void setBackgroundDrawable(Drawable drawable) {
		mBar.setBackgroundDrawable(drawable);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}
}
