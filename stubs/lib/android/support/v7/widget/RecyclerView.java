/*
 * Stand-in for the v7 RecyclerView, which no registry here serves: a vertical list (a platform
 * ListView underneath) that shows the rows its adapter creates and binds, and reports scrolling
 * to its scroll listener.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Map;
import java.util.WeakHashMap;

public class RecyclerView extends ListView {

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		private BaseAdapter mRows;

		public abstract int getItemCount();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public final void notifyDataSetChanged() {
			if (mRows != null)
				mRows.notifyDataSetChanged();
		}
	}

	public abstract static class OnScrollListener {
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}

	public abstract static class LayoutManager {
		RecyclerView mRecyclerView;
	}

	public static class ItemAnimator {
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LayoutManager layout) {
		layout.mRecyclerView = this;
	}

	/**
	 * Ignores the animator, unlike the real RecyclerView, which animates item changes with it.
	 */
	public void setItemAnimator(ItemAnimator animator) {
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(final Adapter adapter) {
		adapter.mRows = new BaseAdapter() {
			private final Map<View, ViewHolder> mHolders = new WeakHashMap<View, ViewHolder>();

			@Override
			public int getCount() {
				return adapter.getItemCount();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = convertView != null ? mHolders.get(convertView) : null;
				if (holder == null) {
					// The view type is always 0 here, where the real RecyclerView passes the
					// adapter's getItemViewType result.
					holder = adapter.onCreateViewHolder(parent, 0);
					mHolders.put(holder.itemView, holder);
				}
				adapter.onBindViewHolder(holder, position);
				return holder.itemView;
			}
		};
		super.setAdapter(adapter.mRows);
	}

	public void setOnScrollListener(final OnScrollListener listener) {
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mFirst;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Reports dy as the change in first visible position, counted in rows, not in pixels
			// as the real RecyclerView does.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// also after a layout, with no movement, as the real list does
				listener.onScrolled(RecyclerView.this, 0, firstVisibleItem - mFirst);
				mFirst = firstVisibleItem;
			}
		});
	}
}
