/*
 * Gives a pager exactly four pages, each built by WelcomePageFragment.newInstance from its
 * position.
 */
package com.ta.ihealthkonnect;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The four welcome pages: three boards, then the sign-up form.
 */
public class WelcomePageFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * The pager only asks getItem for positions below this count, so newInstance sees 0 to 3.
	 */
	private static final int PAGE_COUNT = 4;

	public WelcomePageFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return WelcomePageFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
