/*
 * Stand-in for Google+ PersonBuffer: the people of one answer.
 */
package com.google.android.gms.plus.model.people;

import java.util.List;

public final class PersonBuffer {

	private final List<Person> mPeople;
	private boolean mClosed;

	public PersonBuffer(List<Person> people) {
		mPeople = people;
	}

	public int getCount() {
		return mClosed ? 0 : mPeople.size();
	}

	public Person get(int position) {
		return mPeople.get(position);
	}

	public void close() {
		mClosed = true;
	}
}
