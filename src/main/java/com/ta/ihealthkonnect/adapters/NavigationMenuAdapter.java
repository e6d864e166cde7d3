/*
 * Builds drawer-menu rows, where each BaseMenuItem becomes either a header row or a normal entry
 * row with a text and an icon. A new view is inflated on every call, because the two kinds use
 * different layouts. For entry rows, the item's selected flag chooses the text colour and which of
 * its two icons is shown.
 */
package com.ta.ihealthkonnect.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.beans.BaseMenuItem;
import com.ta.ihealthkonnect.utils.FontsUtils;

import java.util.List;

public class NavigationMenuAdapter extends BaseAdapter {
	private Context mContext;
	private List<BaseMenuItem> mItemList;
	private Resources mRes;
	private LayoutInflater mInflater;

	public NavigationMenuAdapter(Context context, List<BaseMenuItem> itemList) {
		mContext = context;
		mItemList = itemList;
		mRes = context.getResources();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseMenuItem item = mItemList.get(position);
		View view;
		if (item.isHeader()) {
			view = mInflater.inflate(R.layout.row_menu_header, null, false);
			TextView tvTitle = (TextView) view.findViewById(R.id.row_title);
			// A text id of -1 marks a header with no title, and its text view is then removed from
			// the layout.
			if (item.getRes_text_id() != -1)
				tvTitle.setText(mItemList.get(position).getRes_text_id());
			else
				tvTitle.setVisibility(View.GONE);
		} else {
			view = mInflater.inflate(R.layout.row, null, false);
			TextView tvTitle = (TextView) view.findViewById(R.id.row_title);
			tvTitle.setBackgroundColor(mRes
					.getColor(android.R.color.transparent));
			tvTitle.setText(mItemList.get(position).getRes_text_id());
			// A selected entry gets dark blue text and its select icon; any other entry gets black
			// text and its normal icon.
			tvTitle.setTextColor(mRes
					.getColor(mItemList.get(position).isSelected() ? R.color.blue_dark
							: android.R.color.black));
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(mItemList.get(
					position).isSelected() ? mItemList.get(position)
					.getRes_icon_select_id() : mItemList.get(position)
					.getRes_icon_id(), 0, 0, 0);
			// The tag holds the entry's text resource id, which identifies the item independently
			// of its position.
			view.setTag(mItemList.get(position).getRes_text_id());
			// Fonts are updated only for entry rows, not for header rows.
			FontsUtils.updateFonts(view, null);
		}
		return view;
	}
}
