/*
 * Lets the user pick device contacts by email address or phone number and recommend the app to
 * them. Each tab reloads mContactList from the contacts provider, clears the selection and
 * reapplies the current search text as the adapter filter. setSelectedFriendsInList keeps
 * mSelectedContactList in step with check changes. On submit, the selected data is split into
 * semicolon-joined email and SMS strings. Emails go to a recommend-us web request, sent from the
 * logged-in user's address or one entered in EmailDialogFragment through sendFrom; if no emails
 * were chosen, the numbers go to an SMS intent instead.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.ihealthkonnect.adapters.ContactAdapter;
import com.ta.ihealthkonnect.beans.ContactBean;
import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.rest.RestClient;
import com.ta.ihealthkonnect.rest.RestParamsHelper;
import com.ta.ihealthkonnect.rest.RestRequest;
import com.ta.ihealthkonnect.utils.Lg;
import com.ta.ihealthkonnect.utils.MaterialDialog;
import com.ta.ihealthkonnect.utils.ValidatorHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactFragment extends Fragment implements View.OnClickListener, EmailDialogFragment.IEmailSender {
    private static final String CONTACT_TYPE_SMS = "sms";
    private static final String CONTACT_TYPE_EMAIL = "email";
    MaterialDialog mMaterialDialog;
    private ActionBarActivity mAct;
    private List<ContactBean> mContactList;
    private List<ContactBean> mSelectedContactList;
    private ListView mContactListView;
    private ContactAdapter mAdapter;
    private TextView mTxtEmailTab, mTxtSmsTab;
    private LinearLayout mLytEmailBtn, mLytSmsBtn;
    /**
     * Starts true to match setSelectedTab(true) in onCreateView; onClick reads it to skip
     * reloading the tab already shown.
     */
    private boolean isEmailTabSelected = true;
    private TextView mSubmitTextView;
    /**
     * Filled by sendMessages and read later by sendFrom and sendSMS, so these only hold meaningful
     * values after a submit.
     */
    private String mEmailString, mSMSString;
    SearchView searchView;
    private User mUser;
    /**
     * Built in sendMessages as the body text resource followed by the user's name, or nothing when
     * there is no user.
     */
    String mEmailBody;
    /**
     * Remembers the last search so openContactBook can reapply it after reloading the list.
     */
    String mSearchedText;
    // Listeners

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {

            // Null or empty text is stored and filtered as an empty string rather than passed
            // through.
            if (TextUtils.isEmpty(newText)) {
                mSearchedText = "";
                mAdapter.getFilter().filter("");
            } else {
                mSearchedText = newText;
                mAdapter.getFilter().filter(newText);
            }
            // Returning false leaves the query for SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            Toast.makeText(getActivity(), "Searching for: " + query + "...",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called and the search item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_layout, container, false);
        if (mAct != null) {
            mAct.getSupportActionBar().setTitle(R.string.title_recommend_us);
            mAct.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_recommend_us_solid));
        }
        // initialize views
        mContactListView = (ListView) rootView.findViewById(R.id.contact_listview);
        // Submit is the only path to sendMessages.
        mSubmitTextView = (TextView) rootView.findViewById(R.id.contact_submit_textview);
        mTxtEmailTab = (TextView) rootView.findViewById(R.id.contact_email_tab_btn);
        mTxtSmsTab = (TextView) rootView.findViewById(R.id.contact_sms_tab_btn);
        // add tab click listener
        mTxtEmailTab.setOnClickListener(this);
        mTxtSmsTab.setOnClickListener(this);
        // initialize views
        mLytEmailBtn = (LinearLayout) rootView.findViewById(R.id.contact_email_lyt);
        mLytSmsBtn = (LinearLayout) rootView.findViewById(R.id.contact_sms_lyt);
        // add click listeners
        mSubmitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessages();
            }
        });

        // initialize contact list amd adapter
        mContactList = new ArrayList<ContactBean>();
        mSelectedContactList = new ArrayList<ContactBean>();
        // The adapter is given the same list that openContactBook clears and fills, plus this
        // fragment.
        mAdapter = new ContactAdapter(getActivity(), mContactList, this);

        // set adapter to list view
        mContactListView.setAdapter(mAdapter);
        // default tab is email tab->open contact from SDK accordingly
        setSelectedTab(true);

        // setSelectedTab(true) above has already run the first email-contact query before the view
        // is returned.
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //It inflate the menu for this fragment
        inflater.inflate(R.menu.contact_search_menu, menu);
        // The menu item's action view must be a support SearchView, or this cast fails.
        searchView = (SearchView) menu.findItem(R.id.search_contact).getActionView();
        searchView.setQueryHint(getString(R.string.hint_search_contact));
        //Attach an query listener to search views
        searchView.setOnQueryTextListener(queryListener);
        // Pass this event to parent
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * set selected tab padding change and opening related contacts
     *
     * @param isEmailTab
     */
    private void setSelectedTab(boolean isEmailTab) {
        // The selected tab's layout gets 5 units of bottom padding and the other gets none.
        if (isEmailTab) {
            mLytEmailBtn.setPadding(0, 0, 0, 5);
            mLytSmsBtn.setPadding(0, 0, 0, 0);
            isEmailTabSelected = true;
            // Switching tabs reloads contacts of the new kind and, through openContactBook, drops
            // all selections.
            openContactBook(CONTACT_TYPE_EMAIL);
        } else {
            mLytEmailBtn.setPadding(0, 0, 0, 0);
            mLytSmsBtn.setPadding(0, 0, 0, 5);
            isEmailTabSelected = false;
            openContactBook(CONTACT_TYPE_SMS);
        }
    }

    /**
     * open related contact in @Arraylist
     *
     * @param contactType
     */
    private void openContactBook(String contactType) {
        Cursor c = null;
        try {
            // Clear contact list and selected contact list
            if (mContactList != null) {
                mContactList.clear();
            }
            if (mSelectedContactList != null) {
                mSelectedContactList.clear();
            }
            ContentResolver cr = getActivity().getContentResolver();
            // Reads contact data rows whose MIME type is the email or phone item type chosen by
            // contactType, ordered by data row _ID.
            c = cr.query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.MIMETYPE + "=?"
                            + " OR " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{contactType.equals(CONTACT_TYPE_EMAIL) ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, ContactsContract.Data._ID);

            while (c.moveToNext()) {
                // CONTACT_ID identifies the person, and DATA1 holds the email address or phone
                // number of this row.
                long id = c.getLong(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String name = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                String data1 = c.getString(c.getColumnIndex(ContactsContract.Data.DATA1));
                System.out.println(id + ", name=" + name + ", data1=" + data1);
                ContactBean beanObj = new ContactBean();
                beanObj.setID(String.valueOf(id));
                beanObj.setName(name);
                beanObj.setData(data1);
                beanObj.setChecked(false);
                // A row is skipped only when its contact ID equals that of the last added entry.
                // So contact IDs 7, 7, 9, 7 yield entries for 7, 9, 7, each keeping the first
                // row's data.
                if (mContactList.size() > 0) {
                    if (!mContactList.get(mContactList.size() - 1).getID().equals(String.valueOf(id))) {
                        mContactList.add(beanObj);
                    }
                } else {
                    mContactList.add(beanObj);
                }
            }
            // notifyd data set adapter
            mAdapter.notifyDataSetChanged();
            // Reapplies the current search so a reloaded list stays filtered.
            mAdapter.getFilter().filter(mSearchedText);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when the query or the loop throws.
            if (c != null)
                c.close();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = (ActionBarActivity) activity;
        // The host must be HomeScreen. A null user means later messages carry no name and the
        // sender address is asked for.
        mUser = ((HomeScreen) mAct).getUser_2();
    }

    /**
     * Send messages
     * fethch checked email and sms from list
     * and make 2 stringbuilder for email and sms
     * then check if @email stringbuilder is grater than 0, it sends email (asking for sourse email if no user)
     * if no emails are selected then it sends sms to sms builder
     */
    private void sendMessages() {
        StringBuilder emailStrBuilder = new StringBuilder();
        StringBuilder smsStrBuilder = new StringBuilder();
        // An empty selection shows a prompt instead of sending.
        if (mSelectedContactList != null && mSelectedContactList.size() > 0) {
            for (int i = 0; i < mSelectedContactList.size(); i++) {
                if (ValidatorHelper.isEmailValid(mSelectedContactList.get(i).getData())) {
                    emailStrBuilder.append(mSelectedContactList.get(i).getData());
                    emailStrBuilder.append(";");
                } else {
                    smsStrBuilder.append(mSelectedContactList.get(i).getData());
                    smsStrBuilder.append(";");
                }
            }
            mEmailString = emailStrBuilder.toString();
            mSMSString = smsStrBuilder.toString();
            mEmailBody=getString(R.string.msg_email_sms_body);
            mEmailBody = mEmailBody + ((mUser != null) ? mUser.getName() : "");
            Lg.i("Selected Contacts", "Emails - " + mEmailString + "\nSMS - " + mSMSString);
            //show sender email dialog for sending email
            if (mEmailString.length() > 0) {
                // if user is logged iln the send from her email id
                if (mUser != null)
                    sendFrom(mUser.getEmail());
                else
                    EmailDialogFragment.newInstance(false, this).show(getFragmentManager(), "dialog");
            } else if (mSMSString.length() > 0) {
                // Reached only when no email address was selected; while any email is selected,
                // the phone numbers are not sent here.
                sendSMS();
            }
        } else {
            ValidatorHelper.showSimpleDialog(mAct, null, getString(R.string.msg_select_contacts));
        }
    }

    /**
     * send sms to selected phone number
     */
    private void sendSMS() {
        // The semicolon-joined numbers go into one smsto URI, and the messaging app opened by
        // ACTION_SENDTO gets the same body text as the email.
        Uri smsToUri = Uri.parse("smsto:" + mSMSString);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        String emailBodyString= getString(R.string.msg_email_sms_body);
        emailBodyString=emailBodyString+((mUser!=null)?mUser.getName():"");
        intent.putExtra("sms_body", emailBodyString);
        startActivity(intent);
    }

    /**
     * Set friend into selected friend list
     *
     * @param contactBean
     * @param checked
     */
    public void setSelectedFriendsInList(ContactBean contactBean, boolean checked) {
        try {
            // Selection is keyed by contact ID, compared without case.
            String socialID = contactBean.getID();
            if (checked) {
                // checkIDExist keeps a contact from being added twice when it is checked again.
                if (!checkIDExist(socialID)) {
                    mSelectedContactList.add(contactBean);
                }
            } else {
                if (mSelectedContactList != null && mSelectedContactList.size() > 0) {
                    if (checkIDExist(socialID)) {
                        // Removes the entries whose ID matches, ignoring case.
                        for (int i = 0; i < mSelectedContactList.size(); i++) {
                            if (mSelectedContactList.get(i).getID().equalsIgnoreCase(socialID)) {
                                mSelectedContactList.remove(i);
                            }
                        }
                    }
                }
            }
            Log.e("friendBeanList.size()....", "" + mSelectedContactList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param id return If id already added,if not then return false
     */
    public boolean checkIDExist(String id) {
        // Linear scan that stops at the first case-insensitive ID match; an empty selection
        // returns false.
        boolean isExist = false;
        for (int i = 0; i < mSelectedContactList.size(); i++) {
            if (mSelectedContactList.get(i).getID().equalsIgnoreCase(id)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }


    /**
     * click listener event listener for click events
     *
     * @param view interface ref obj{@link View}
     */
    @Override
    public void onClick(View view) {
        // Tapping the tab already selected does nothing, so the list is not reloaded and
        // selections survive.
        switch (view.getId()) {
            case R.id.contact_email_tab_btn:
                if (!isEmailTabSelected) {
                    setSelectedTab(true);
                }
                break;
            case R.id.contact_sms_tab_btn:
                if (isEmailTabSelected) {
                    setSelectedTab(false);
                }
                break;
        }
    }

    @Override
    public void sendFrom(String sourceEmail) {
        // Sends mEmailString as the recipients and mEmailBody as the text, so sendMessages must
        // have run first. Other optional fields are empty strings.
        RestRequest recommendUsRequest = new RestRequest(getActivity(),
                "https://services.example/webservices/recommend-us.php",
                RestParamsHelper.getRecommendUsParams((mUser != null) ? mUser.getName() : "", sourceEmail,
                        "", mEmailString, "", mEmailBody, "")) {

            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {
                    Log.e("api response...", response);
                    try {
                        // optBoolean yields false when "result" is missing or not a boolean, so
                        // only an explicit true clears the selection and shows success.
                        boolean isRecommended = new JSONObject(response).optBoolean("result");
                        if (isRecommended) {
                            clearSelection();
                            ValidatorHelper.showSimpleDialog(mAct, null, getString(R.string.msg_recommended_successfully));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onFailureResponse(String failureResponse) {

            }
        };
        recommendUsRequest.shouldShowFailureResponse = true;
        recommendUsRequest.shouldShowProgressWheel = true;
        // The progress wheel shows the please-wait message while the request runs.
        recommendUsRequest.setProgressMessage(getString(R.string.loader_please_wait));
        RestClient.execute(recommendUsRequest);

    }

    /**
     * Clears the selected list and unchecks every loaded contact, so the next submit starts from
     * an empty selection.
     */
    void clearSelection() {
        if (mSelectedContactList != null) {
            mSelectedContactList.clear();
        }
        for (ContactBean bean : mContactList) {
            bean.setChecked(false);
            mAdapter.notifyDataSetChanged();
        }
    }
}
