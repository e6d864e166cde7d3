/*
 * Shows contacts as rows with checkboxes and narrows them by a case-insensitive name-prefix
 * filter. The adapter keeps the full source list and a filtered list, which starts as the same
 * list object. getCount, getView and the checkbox handler all index the filtered list, so a
 * position always refers to a row that is currently shown. The filter builds its subset from the
 * full list and swaps it in when results are published. A checkbox click is reported to the owning
 * fragment and then stored on the bean, so the tick survives row recycling and re-filtering.
 */
package com.ta.ihealthkonnect.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ta.ihealthkonnect.ContactFragment;
import com.ta.ihealthkonnect.R;
import com.ta.ihealthkonnect.beans.ContactBean;
import com.ta.ihealthkonnect.utils.FontsUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter implements View.OnClickListener,
		Filterable {
	LayoutInflater mInflater;
	Context mCntxt;
	/**
	 * mFilteredList is what the list displays, and mContactList is the source that every filter
	 * pass starts from. Both point at the caller's list until a non-empty constraint publishes a
	 * new ArrayList.
	 */
	List<ContactBean> mContactList, mFilteredList;
	ContactFragment contactFragment;

	/**
	 * Created lazily by getFilter and then reused, so all filtering goes through one instance.
	 */
	private ContactFilter mContactFilter;

	public ContactAdapter(Activity activity, List<ContactBean> data,
			ContactFragment contactObj) {
		mCntxt = activity;
		mContactList = data;
		mFilteredList = mContactList;
		this.contactFragment = contactObj;
		mInflater = (LayoutInflater) mCntxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mFilteredList.size();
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

		ViewHolder holder;
		// A row is inflated once and its child views are cached in a ViewHolder stored as the tag;
		// recycled rows reuse that holder instead of looking the views up again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contact_row_layout, null);

			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.row_name_textview);
			holder.phoneNumberTextView = (TextView) convertView
					.findViewById(R.id.row_number_textview);

			holder.emailTextView = (TextView) convertView
					.findViewById(R.id.row_email_textview);
			holder.selectCheckBox = (CheckBox) convertView
					.findViewById(R.id.row_select_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the checkbox explicitly, because a recycled row would otherwise keep
		// the tick from whichever contact it showed before.
		if (mFilteredList.get(position).getChecked()) {
			holder.selectCheckBox.setChecked(true);
		} else {
			holder.selectCheckBox.setChecked(false);
		}
		holder.nameTextView.setText(mFilteredList.get(position).getName());
		holder.phoneNumberTextView
				.setText(mFilteredList.get(position).getData());
		// The tag is the position in the filtered list, which is the list onClick reads it back
		// against.
		holder.selectCheckBox.setTag(position);
		holder.selectCheckBox.setOnClickListener(this);

		FontsUtils.updateFonts(convertView, null);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.row_select_checkbox:
			int row = (Integer) v.getTag();
			// At click time isChecked already holds the new toggled state, so the fragment and the
			// bean both receive the value the user just set.
			contactFragment.setSelectedFriendsInList(mFilteredList.get(row),
					((CheckBox) v).isChecked());
			mFilteredList.get(row).setChecked(((CheckBox) v).isChecked());
			break;
		default:
			break;
		}
	}

	class ViewHolder {
		TextView nameTextView;
		TextView phoneNumberTextView;
		TextView emailTextView;
		CheckBox selectCheckBox;
	}

	@Override
	public Filter getFilter() {
		if (mContactFilter == null) {
			mContactFilter = new ContactFilter();
		}

		return mContactFilter;
	}

	private class ContactFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// getting default values
			if (constraint == null || constraint.length() == 0) {
				results.values = mContactList;
				results.count = mContactList.size();
			} else {
				// populating filtered list
				List<ContactBean> filteredContactList = new ArrayList<ContactBean>();
				for (ContactBean contact : mContactList) {

					// This is a prefix match on the upper-cased name: "jo" matches "John" and
					// "JOAN" but not "Bjorn".
					if (contact.getName()
							.toUpperCase()
							.startsWith(constraint.toString().toUpperCase())) {
						filteredContactList.add(contact);
					}
				}

				results.values = filteredContactList;
				results.count = filteredContactList.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			mFilteredList = (List<ContactBean>) results.values;
			// With zero matches the data set is invalidated rather than merely changed.
			if (results.count == 0) {
				notifyDataSetInvalidated();
			} else {
				notifyDataSetChanged();
			}
		}
	}
}
