/*
 * Stand-in for the v7 appcompat ActionBarActivity, which no registry here serves: a support-v4
 * FragmentActivity whose support action bar is the platform action bar of its theme. Back pops
 * the support fragments, then the platform ones, before it closes the screen, as appcompat's
 * activity does.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	private ActionBar mSupportActionBar;

	public ActionBar getSupportActionBar() {
		if (mSupportActionBar == null && getActionBar() != null)
			mSupportActionBar = new ActionBar(getActionBar());
		return mSupportActionBar;
	}

	@Override
	public void onBackPressed() {
		if (!getSupportFragmentManager().popBackStackImmediate()
				&& !getFragmentManager().popBackStackImmediate())
			finish();
	}
}
