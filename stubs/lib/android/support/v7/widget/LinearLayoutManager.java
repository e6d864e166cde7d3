/*
 * Stand-in for the v7 LinearLayoutManager: the vertical layout of the RecyclerView stand-in and
 * the positions the app reads from it.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public LinearLayoutManager(Context context) {
	}

	public int getChildCount() {
		return mRecyclerView.getChildCount();
	}

	public int getItemCount() {
		return mRecyclerView.getAdapter() != null ? mRecyclerView.getAdapter().getCount() : 0;
	}

	public int findFirstVisibleItemPosition() {
		return mRecyclerView.getFirstVisiblePosition();
	}
}
