/*
 * Drives a two-level expandable list in which specialities are the groups and each group's
 * children are categories. Childtem holds one ArrayList of Category per group, at the same index
 * as groupItem, and both getChildrenCount and getChildView cast the entry for groupPosition.
 * setInflater must be called before any row is requested, since group and child rows use minflater
 * and mRes. Group rows are drawn highlighted when the speciality's selected flag is set.
 * setMainItemSelected toggles that flag and redraws the list.
 */
package com.ta.ihealthkonnect.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.beans.Category;
import com.ta.ihealthkonnect.beans.Speciality;
import com.ta.ihealthkonnect.utils.FontsUtils;

import java.util.ArrayList;

public class MainMenuExpandableAdapter extends BaseExpandableListAdapter {

	public Activity activity;
	public LayoutInflater minflater;
	public ArrayList<Speciality> groupItem;
	/**
	 * Parallel to groupItem: entry i holds the children of group i, and each entry must be an
	 * ArrayList of Category or the casts below throw ClassCastException.
	 */
	public ArrayList<Object> Childtem = new ArrayList<Object>();
	public ArrayList<Category> tempChild;
	private int selectedItemPos = 0;
	private Resources mRes;
	private int selectedGroupPos = 0;

	public MainMenuExpandableAdapter(ArrayList<Speciality> grList,
			ArrayList<Object> childItem) {
		this.groupItem = grList;
		this.Childtem = childItem;
	}

	/**
	 * Supplies the inflater and resources that getGroupView and getChildView depend on, so it has
	 * to run before the list is shown.
	 */
	public void setInflater(LayoutInflater mInflater, Activity act) {
		this.minflater = mInflater;
		mRes = act.getResources();
		activity = act;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildHolder childHolder;
		// tempChild is overwritten on every call and ends up holding the child list of whichever
		// group was drawn last.
		this.tempChild = (ArrayList<Category>) Childtem.get(groupPosition);
		final Category menu = tempChild.get(childPosition);
		// The view is inflated only when there is nothing to recycle, and its views are cached in
		// a ChildHolder tag.
		if (convertView == null) {
			childHolder = new ChildHolder();

			convertView = minflater.inflate(R.layout.row_speciality, null);

			childHolder.mTextSublist = (TextView) convertView
					.findViewById(R.id.row_speciality_name_tv);
			childHolder.mLytRoot = (LinearLayout) convertView
					.findViewById(R.id.row_speciality_root_lyt);

			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		childHolder.mTextSublist.setText(menu.get_name());
		FontsUtils.updateFonts(convertView, null);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return ((ArrayList<Category>) Childtem.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return null;
	}

	@Override
	public int getGroupCount() {

		return groupItem.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		// Group rows use the same holder pattern, with a GroupHolder stored as the tag.
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = minflater.inflate(R.layout.row_department, null);

			holder.mTextViewMenuName = ((TextView) convertView
					.findViewById(R.id.row_department_name_tv));
			holder.mTextArrow = ((TextView) convertView
					.findViewById(R.id.row_department_arrow_tv));

			holder.mLytRoot = (RelativeLayout) convertView
					.findViewById(R.id.row_department_root_lyt);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		final Speciality header = groupItem.get(groupPosition);
		holder.mTextViewMenuName.setText(header.get_name());
		// An unselected group shows "+" in gray on a transparent background, and a selected one
		// shows "-" in white on the solid search background. Each branch sets every property, so a
		// recycled row never keeps the previous group's look.
		if (!header.isSelected()) {
			holder.mTextArrow.setText("+");
			holder.mLytRoot.setBackgroundResource(android.R.color.transparent);
			holder.mTextViewMenuName.setTextColor(mRes
					.getColor(R.color.gray));
			holder.mTextArrow.setTextColor(mRes
					.getColor(R.color.gray));

		} else {

			holder.mTextViewMenuName.setTextColor(mRes
					.getColor(android.R.color.white));
			holder.mTextArrow.setTextColor(mRes
					.getColor(android.R.color.white));
			holder.mTextArrow.setText("-");
			holder.mLytRoot.setBackgroundResource(R.drawable.btn_search_solid);

		}
		FontsUtils.updateFonts(convertView, null);
		return convertView;
	}

	private class GroupHolder {
		public TextView mTextViewMenuName;
		public TextView mTextArrow;
		public RelativeLayout mLytRoot;

	}

	private class ChildHolder {
		public TextView mTextSublist;
		public LinearLayout mLytRoot;
	}

	/**
	 * Flips only the flag at pos; for example a false flag at pos 2 becomes true. Other groups are
	 * left untouched, so several groups can be highlighted at once.
	 */
	public void setMainItemSelected(int pos) {

		if (groupItem.get(pos).isSelected())
			groupItem.get(pos).setSelected(false);
		else
			groupItem.get(pos).setSelected(true);
		notifyDataSetChanged();
	}

	/**
	 * Every id is returned as 0, so ids are not reported as stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
}
