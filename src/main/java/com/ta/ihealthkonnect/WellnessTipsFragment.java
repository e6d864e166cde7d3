/*
 * Shows wellness tips in a RecyclerView and loads them page by page from a REST endpoint as the
 * user scrolls to the bottom. Fetched tips go into one list that the adapter reads directly. Page
 * 1 replaces that list and later pages append to it, and each response then notifies the adapter.
 * The loading and hasMoreData flags gate the scroll listener, so it starts no request while one is
 * in flight and stops after a short page. Tapping a tip opens its HTML content in
 * WellnessTipDetails when the host is HomeScreen.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ta.ihealthkonnect.adapters.WellnessTipsAdapter;
import com.ta.ihealthkonnect.beans.Response;
import com.ta.ihealthkonnect.beans.WellnessTip;
import com.ta.ihealthkonnect.rest.RestClient;
import com.ta.ihealthkonnect.rest.RestParamsHelper;
import com.ta.ihealthkonnect.rest.RestParser;
import com.ta.ihealthkonnect.rest.RestRequest;
import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

import java.util.ArrayList;
import java.util.List;

public class WellnessTipsFragment extends Fragment implements
OnListItemSelectionListener{
	
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	
	private ProgressBar mProgressbar;
	
	/**
	 * Set in onAttach by casting the host, so any host activity must be an ActionBarActivity.
	 */
	private ActionBarActivity mAct;
	private WellnessTipsAdapter mAdapter;
	/**
	 * Starts true, so scrolling cannot request a page before the first load ends; both response
	 * callbacks clear it.
	 */
	private boolean loading = true;
    private boolean hasMoreData = true;
    /**
     * One-based page number sent to the server, increased before each scroll-triggered request.
     */
    private int mPage = 1;
	/**
	 * Scratch values for the scroll check, overwritten on every scroll event.
	 */
	int pastVisiblesItems, visibleItemCount, totalItemCount;
	/**
	 * The adapter receives this list object and renders it as is, so changes to it must be
	 * followed by a notify.
	 */
	private List<WellnessTip> mWellnessList = new ArrayList<WellnessTip>();
	
	public static WellnessTipsFragment newInstance() {
		WellnessTipsFragment fragment = new WellnessTipsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_wellness_tips, null);
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		mAct = (ActionBarActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The views and the adapter are set up before the first request because the callbacks use
		// the progress bar and the adapter.
		initViews(view);
		if (Utility.isNetworkAvailable(mAct)) {
			getWellnessTips();
		} else {
			Utility.showToastMessage(mAct, getString(R.string.V_NO_INTERNET_CONNECTION), Toast.LENGTH_LONG);
		}
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void getWellnessTips() {
		loading = true;
		// The fragment's own progress bar shows for every page, while the request's wheel and
		// failure dialogs are turned off below.
		mProgressbar.setVisibility(View.VISIBLE);
		RestRequest reqTips = new RestRequest(getActivity(), "http://api-backend.example/webservices/wellness/getAllWellnessTips.php", RestParamsHelper.getWellnessTipParams(String.valueOf(mPage))) {

			@Override
			public void onResponse(String response) {
				// Loading is cleared whatever the body holds, so the next scroll to the bottom can
				// request again.
				loading = false;
				mProgressbar.setVisibility(View.GONE);
				if (response != null && !response.equals("")) {
					Response res = new RestParser().parseWellnessTipsResponse(response); 

					if (res.isParsed()) {
						List<WellnessTip> tips =  (List<WellnessTip>)res.getData();
						// a full page of 10 tips means another page may follow
						if (tips != null && tips.size() >= 10)
							hasMoreData = true;
						else 
							hasMoreData = false;
						// Example: pages of 10 and then 4 tips give a list of 14 tips, with
						// hasMoreData true after the first page and false after the second.
						if (mPage == 1) {
							mWellnessList.clear();
						}
						mWellnessList.addAll((List<WellnessTip>) res.getData());
						showWellnessTips();
					}
					} else {
					// The no-tips dialog appears only for a null or empty body.
					ValidatorHelper.showSimpleDialog(getActivity(), null, getString(R.string.msg_no_wellness_tips));
				}

			}

			@Override
			public void onFailureResponse(String failureResponse) {
					loading = false;
					mProgressbar.setVisibility(View.GONE);
			}				
		};
		reqTips.shouldShowFailureResponse = false;	
		reqTips.shouldShowProgressWheel = false;			
		RestClient.execute(reqTips);		
	}
	
	/**
	 * Redraws the whole list rather than only the appended range.
	 */
	private void showWellnessTips() {
		mAdapter.notifyDataSetChanged();
	}
	
	
	

	private void initViews(View view) {
		mRecyclerView = (RecyclerView) view.findViewById(R.id.wellness_tips_recyclerview);
		mLayoutManager = new LinearLayoutManager(mAct);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		
		if (mAct != null) {
			mAct.getSupportActionBar().setTitle(R.string.lbl_menu_wellness_tips);
		}
		
		mProgressbar = (ProgressBar) view.findViewById(R.id.wellness_tips_progressbar);
		
		mAdapter = new WellnessTipsAdapter(mWellnessList, R.layout.row_wellness, mAct);
		mAdapter.setCallback(this);
		mRecyclerView.setAdapter(mAdapter);
		
		//Pagination 
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Example: 6 rows on screen, first visible index 14 and 20 items in total give 6 +
                // 14 = 20, which reaches the total, so the next page is fetched if more data is
                // expected and nothing is loading.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                {
                    if (hasMoreData && !loading) {
                    	mPage++;
                    	getWellnessTips();
                    }
                }
            }
        });
		
		
	}

	@Override
	public void onListItemSelected(int pos) {
		// Details open only when the host is HomeScreen; in any other host the tap does nothing.
		// The tip's HTML is passed as the tip_content extra, taken from the same list and position
		// that the adapter shows.
		if (mAct instanceof HomeScreen) {
			Intent detailsIntent = new Intent(mAct,WellnessTipDetails.class);
			detailsIntent.putExtra("tip_content", mWellnessList.get(pos).get_html_content());
			startActivity(detailsIntent);
		}
	}
	}
