/*
 * RecyclerView adapter for wellness tips, where each row shows a title, an intro and a "posted by
 * ... on ..." line. At bind time the row's parent layout is tagged with its position. A click on
 * that layout passes the tag to mCallback, which setCallback must have set; otherwise the click is
 * ignored.
 */
package com.ta.ihealthkonnect.adapters;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.ihealthkonnect.OnListItemSelectionListener;
import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.WellnessTipsFragment;
import com.ta.ihealthkonnect.beans.WellnessTip;

import java.util.List;

public class WellnessTipsAdapter extends
		RecyclerView.Adapter<WellnessTipsAdapter.ViewHolder> {

	/**
	 * The list may be null, and getItemCount treats null as empty.
	 */
	private List<WellnessTip> mList;
	public Context mContext;
	/**
	 * Layout resource supplied by the caller, which must contain the four views that ViewHolder
	 * looks up.
	 */
	private int rowLayout;
	public OnListItemSelectionListener mCallback;

	public WellnessTipsAdapter(List<WellnessTip> tipsList, int rowLayout,
			ActionBarActivity mAct) {
		this.mList = tipsList;
		this.rowLayout = rowLayout;
		this.mContext = mAct;
	}

	public void setCallback(WellnessTipsFragment listener) {
		mCallback = listener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		public LinearLayout mLytParent;
		public TextView title;
		public TextView intro;
		public TextView date;

		public ViewHolder(View itemView) {
			super(itemView);
			mLytParent = (LinearLayout) itemView
					.findViewById(R.id.row_wellness_tip_parent_lyt);
			title = (TextView) itemView
					.findViewById(R.id.row_wellness_tip_title_tv);
			intro = (TextView) itemView
					.findViewById(R.id.row_wellness_tip_intro_tv);
			date = (TextView) itemView
					.findViewById(R.id.row_wellness_tip_date_tv);
			// The listener is attached once per holder, and the position is read from the tag that
			// each bind refreshes, so a recycled holder reports its current row.
			mLytParent.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// When no callback is set the click is silently dropped.
			if (mCallback != null)
				mCallback.onListItemSelected((Integer)v.getTag());
		}
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// The row is inflated against the parent for its layout params but not attached, since
		// RecyclerView adds it itself.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				rowLayout, viewGroup, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		final WellnessTip bean = mList.get(position);
		if (bean instanceof WellnessTip) {
			viewHolder.title.setText(bean.getTitle());
			viewHolder.intro.setText(bean.getIntro_text());
			// Produces text such as "posted by <blogger> on <date>", using whatever date string
			// the bean holds.
			viewHolder.date.setText("posted by " + bean.getBlogger_name()
					+ " on " + bean.getDate());
			viewHolder.mLytParent.setTag(position);
		}
	}
}
