/*
 * Shows medical specialities as an expandable list and lets the user pick one to open a patient
 * form. Groups come from mSpList, and children from mObjList, whose entry at each group index is
 * that group's ArrayList<Category>. The adapter is built once over these two lists. The web
 * response clears and refills them in place, then notifies the adapter. Tapping a child opens a
 * dialog that replaces this fragment with a domestic or international patient fragment, passing
 * the category name under "spec".
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ta.ihealthkonnect.adapters.MainMenuExpandableAdapter;
import com.ta.ihealthkonnect.analytics.GoogleAnalyticsUtils;
import com.ta.ihealthkonnect.beans.Category;
import com.ta.ihealthkonnect.beans.Response;
import com.ta.ihealthkonnect.beans.Speciality;
import com.ta.ihealthkonnect.rest.RestClient;
import com.ta.ihealthkonnect.rest.RestParser;
import com.ta.ihealthkonnect.rest.RestRequest;

import java.util.ArrayList;

public class BrowseSpecialitiesFragment extends Fragment {
	private ExpandableListView mListView;
	private ActionBarActivity mAct;
	private MainMenuExpandableAdapter mAdapter;
	/**
	 * Both selection indices stay -1 until the first child click, and are then overwritten on
	 * every child click.
	 */
	private int mSelectedGroup;
	private int mSelectedChild;
	public ArrayList<Speciality> mSpList;
	public ArrayList<Object> mObjList;
	
	public BrowseSpecialitiesFragment() {
		mSelectedGroup = -1;
		mSelectedChild = -1;
		mSpList = new ArrayList<Speciality>();
		mObjList = new ArrayList<Object>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsUtils.sendScreenNameToGoogleAnalytics(getActivity(), "BrowseSpecialities Screen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_browse_specialities,
				container, false);

		// mAct is set in onAttach, which runs before onCreateView, so the title and action bar
		// background normally apply.
		if (mAct != null) {
			mAct.getSupportActionBar().setTitle(R.string.title_specialities);
			mAct.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_browse));
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initViews must run before callWebAPI, because the response handler reads mListView and
		// mAdapter.
		initViews(view);
		callWebAPI();	
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalyticsUtils.onActivityStart(getActivity());

	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalyticsUtils.onActivityStop(getActivity());

	}

	private void initViews(View view) {
		mListView = (ExpandableListView) view
				.findViewById(R.id.browse_specialities_listview);
		// The adapter holds the same list objects that onResponse clears and refills, so notifying
		// it is enough to show new data.
		mAdapter = new MainMenuExpandableAdapter(mSpList, mObjList);
		// Needs mAct from onAttach, since there is no null check here.
		mAdapter.setInflater(mAct.getLayoutInflater(), mAct);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				mAdapter.setMainItemSelected(groupPosition);
				// Returning false leaves the default expand and collapse to the list.
				return false;
			}
		});
		
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				mSelectedChild = childPosition;
				mSelectedGroup = groupPosition;
				// setItemChecked takes a flat index that counts expanded children. For example,
				// with group 0 expanded to 3 children, child 1 of group 1 has flat position 6.
				int index = parent.getFlatListPosition(ExpandableListView
					.getPackedPositionForChild(groupPosition, childPosition));
				parent.setItemChecked(index, true);
				
				// Casts the group's entry to its category list and takes the tapped child's name.
				String speciality = ((Category) ((ArrayList<Category>) mObjList.get(mSelectedGroup)).get(mSelectedChild)).get_name();
				showPopup(speciality);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Casting throws ClassCastException unless the host is an ActionBarActivity.
		mAct = (ActionBarActivity) activity;
		super.onAttach(activity);
	}
	
	@SuppressWarnings("deprecation")
	private void callWebAPI() {
		RestRequest specialitiesReq = new RestRequest(getActivity(),
				"https://services.example/webservices/specialities_and_category.php",
				new RequestParams()) {

			@Override
			public void onResponse(String response) {
				if (response != null && !response.equals("")) {
					// The view is made again on coming back, so the lists are filled afresh, and each
					// group is marked as the list reopened it.
					mSpList.clear();
					mObjList.clear();
					Response res = RestParser.getParser()
							.parseSpecialitiesResponse(response, mSpList, mObjList);
					for (int i = 0; i < mSpList.size(); i++)
						mSpList.get(i).setSelected(mListView.isGroupExpanded(i));
					// When the parsed status is false, the lists are already refilled but the
					// adapter is not notified.
					if (res.isStatus()) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailureResponse(String failureResponse) {

			}
		};
		// The failure message is shown to the user and a progress wheel runs while the request is
		// pending.
		specialitiesReq.shouldShowFailureResponse = true;
		specialitiesReq.shouldShowProgressWheel = true;
		RestClient.execute(specialitiesReq);
	}
	
	private void showPopup(final String speciality) {
		// The translucent, title-less theme lets the layout draw its own frame over the current
		// screen.
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.medical_advisory_layout);
		TextView mCancelDialog = (TextView) dialog.findViewById(R.id.dialog_medical_advisory_cancel_icon);
		TextView domesticPatientTextView = (TextView) dialog.findViewById(R.id.domestic_patient_textview);
		TextView internationalPatientTextView = (TextView) dialog.findViewById(R.id.international_patient_textview);
		mCancelDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		domesticPatientTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DomesticPatientFragment frag = new DomesticPatientFragment();
				Bundle bundle = new Bundle();
				bundle.putString("spec", speciality);
				frag.setArguments(bundle);
				// This goes on the back stack, so Back returns here; the view is then rebuilt and
				// the list is fetched again.
				getFragmentManager().beginTransaction().addToBackStack(null)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.replace(R.id.container, frag).commit();
			}
		});
		
		internationalPatientTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				InternationalPatientFragment frag = new InternationalPatientFragment();
				Bundle bundle = new Bundle();
				bundle.putString("spec", speciality);
				frag.setArguments(bundle);
				getFragmentManager().beginTransaction().addToBackStack(null)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.replace(R.id.container, frag).commit();
			}
		});
		dialog.show();
	}

}
