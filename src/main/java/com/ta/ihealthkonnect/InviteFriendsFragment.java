/*
 * Lists the signed-in user's LinkedIn connections and sends a LinkedIn message to each one the
 * user ticks. When the stored login type is linkedin, connectLinkedIn either requests the
 * connections with a stored token that has not expired, or starts a login view.
 * LinkedInLoginWithData is given this fragment, and the public showLinkedInList puts a returned
 * array into the list. Ticking a row sends one invitation per social id, and mSelectedFriendsMap
 * records it so the row stays ticked when views are recycled.
 */
package com.ta.ihealthkonnect;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ta.ihealthkonnect.linkedin.LinkedInLoginWithData;
import com.ta.ihealthkonnect.linkedin.LinkedInMessageAsyncTask;
import com.ta.ihealthkonnect.utils.Lg;
import com.ta.ihealthkonnect.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class InviteFriendsFragment extends Fragment {
	private ActionBarActivity mAct;
	
	private ListView mInviteFriendsListView;

	private static final int[] mColors = {0xFF2373B0,0xFFD1632D};
	/**
	 * Any login type other than "linkedin" (case-insensitive) starts nothing, so the list stays
	 * empty.
	 */
	private String mFromString = "";
	
	private String  access_token = "";
	private String  CONNECTION = "/connections"; 
	private String 	SEMI_COLON = ":";
	private String 	CONNECTION_FIELDS_TO_GET = "(maiden-name,last-name,first-name,id,picture-url)";
	private String  PROFILE_URL = "https://api.linkedin.com/v1/people/~";

	private String  OAUTH_ACCESS_TOKEN_PARAM = "oauth2_access_token";
	private String  FORMAT_JSON = "format=json";       
	private String  QUESTION_MARK = "?";    
	private String	AMPERSAND = "&"; 
	private String EQUALS = "=";
	
	/**
	 * Keyed by socialId with the value "checked". Entries are never removed, so each friend can be
	 * invited at most once per fragment instance.
	 */
	private Map<String, String> mSelectedFriendsMap = new HashMap<String, String>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.invite_friends_layout, container,false);
		
		mAct = ((ActionBarActivity) getActivity());
		if (mAct != null) {
			mAct.getSupportActionBar().setTitle(R.string.lbl_menu_invite_friends);		
		}

		mFromString = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("login_type","");

		Utility.showProgressLoader(getActivity(),5000,mColors);

		// This runs inside onCreateView, but showLinkedInList needs mInviteFriendsListView, which
		// is bound only in onViewCreated after this returns.
		initiateSocialMedia();
		return view;
	}

	public void initiateSocialMedia ()
	{
			if (mFromString.equalsIgnoreCase("linkedin")) {
				connectLinkedIn();
			}
	}
	
	private void connectLinkedIn()
	{
		
		LinkedInLoginWithData linkedInLogin = new LinkedInLoginWithData(getActivity(), null,"invite",this);
		
		SharedPreferences shpf = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		
		access_token   = shpf.getString("linkedin_access_token", "");
		
		long expires = shpf.getLong("linkedin_access_token_expires", 0);
		
		// A missing expiry defaults to 0, so a token with no stored expiry counts as expired and
		// forces the login view. The expiry is compared with currentTimeMillis, so it is read as
		// epoch milliseconds.
		if (!access_token.equals("") && expires >System.currentTimeMillis())
		{
			// This gives PROFILE_URL +
			// "/connections:(maiden-name,last-name,first-name,id,picture-url)?oauth2_access_token="
			// + token + "&format=json".
			String urlString = PROFILE_URL+CONNECTION+SEMI_COLON+CONNECTION_FIELDS_TO_GET+QUESTION_MARK+OAUTH_ACCESS_TOKEN_PARAM+EQUALS+
					access_token+AMPERSAND+FORMAT_JSON;
			
			
			
			linkedInLogin.exevuteLinkedInDataAsync(urlString);
		}
		else {
			
			linkedInLogin.initLoginView();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mInviteFriendsListView = (ListView) view.findViewById(R.id.invite_friends_listview);
		
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Uses the stored access token, which a fresh login may have replaced since connectLinkedIn.
	 */
	private void sendLinkedInInvitation(String iDString) {
		access_token = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("linkedin_access_token", "");
		
		// This posts to the "/mailbox" path of the same profile URL, with the same token and
		// JSON-format query parameters.
		String urlString = PROFILE_URL+"/mailbox"+QUESTION_MARK+OAUTH_ACCESS_TOKEN_PARAM+EQUALS+
				access_token+AMPERSAND+FORMAT_JSON;
		
		Log.e("urlString......", PROFILE_URL+"/mailbox");
		
		 new LinkedInMessageAsyncTask(getActivity(),iDString)
		 .execute(urlString);
	}
	
	public void showLinkedInList(JSONArray friend_new_array) {

		Lg.i("Invite", "Friends - " + friend_new_array.toString());
		mInviteFriendsListView.setAdapter(new InviteFriendAdapter(
				friend_new_array));
		
	}


	class InviteFriendAdapter extends BaseAdapter {

		JSONArray friend_newArray;

		LayoutInflater inflater;

		public InviteFriendAdapter(JSONArray friend_new_array) {
			this.friend_newArray = friend_new_array;

			inflater = getActivity().getLayoutInflater();

		}

		@Override
		public int getCount() {

			return friend_newArray.length();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			try {

				final ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.invite_friends_row_layout, null);
					holder.profileImageView = (ImageView) convertView.findViewById(R.id.invite_row_profile_imagwview);
					holder.plusImageView = (ImageView) convertView.findViewById(R.id.invite_row_plus_imagwview);
					holder.nameTextView = (TextView) convertView.findViewById(R.id.invite_row_name_textview);
					// The tag is set only when a new row is inflated, so a recycled row keeps the
					// tag of the item it was first made for.
					holder.nameTextView.setTag(friend_newArray.get(position));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			
				// The row position is stored on the icon itself, so the click handler reads which
				// row was tapped from the view it receives.
				holder.plusImageView.setTag(R.string.position, position);
			
				final String socialID =	friend_newArray.getJSONObject(position).optString("socialId");
			
				// An empty or missing map entry means the friend has not been invited yet, so the
				// unchecked icon is shown.
				if(TextUtils.isEmpty(mSelectedFriendsMap.get(socialID)))
				{
					holder.plusImageView.setImageResource(R.drawable.uncheck_icon);
				}else
				{
					holder.plusImageView.setImageResource(R.drawable.check_icon);
				}
				
				// optString gives "" for a missing key, so a row without "fullname" falls back to
				// "firstname".
				final String displayNameString = friend_newArray.getJSONObject(position).optString("fullname");
				
				if (displayNameString != null
						&& displayNameString.length() > 0) {
					holder.nameTextView.setText(displayNameString);
				} else {
					holder.nameTextView
							.setText(friend_newArray.getJSONObject(position)
									.optString("firstname"));
				}
				
				((AQuery)((HomeScreen)mAct).getImageLoaderInstance().id(holder.profileImageView)).image(friend_newArray.getJSONObject(position).optString("profilePic"));
				
				holder.plusImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						try {
							final int row	= (Integer) v.getTag(R.string.position);
							
							// Only an uninvited friend reacts: tapping an already-ticked icon does
							// nothing, so an invitation cannot be withdrawn from here.
							boolean isChecked = !TextUtils.isEmpty(mSelectedFriendsMap.get(socialID));
							
							if (!isChecked) {
								((ImageView) v).setImageResource(R.drawable.check_icon);
								
								// The icon and map change right away, before the message task
								// finishes, so a failed send still shows as ticked.
								sendLinkedInInvitation(friend_newArray.getJSONObject(row).optString("socialId"));
								
								mSelectedFriendsMap.put(socialID, "checked");
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
				});
				
			}
			
			catch (Exception e) {
				// A JSON error in one row is logged and the row is returned as far as it was
				// filled in.
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			ImageView profileImageView, plusImageView;
			TextView nameTextView;
		}
	}
	
	
	
}
