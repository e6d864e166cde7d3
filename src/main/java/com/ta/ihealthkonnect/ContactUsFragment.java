/*
 * Shows a contact screen whose five rows each open an outside app to reach support: a Skype video
 * call, an email chooser, a WhatsApp chat, an SMS composer and the phone dialer. onAttach keeps
 * the host activity in mAct. onCreateView uses it to style the action bar, and onViewCreated uses
 * it to read the app version. onViewCreated also fills the row labels and registers the fragment
 * as the click listener for every row, so all taps arrive in onClick. Every launch is wrapped so
 * that a missing target app gives a toast instead of a crash, and analytics is started and stopped
 * with the fragment's onStart and onStop.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.ihealthkonnect.analytics.GoogleAnalyticsUtils;
import com.ta.ihealthkonnect.utils.Utility;

public class ContactUsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the host, so the fragment can only be attached to an
     * ActionBarActivity; any other host throws ClassCastException.
     */
    private ActionBarActivity mAct;

    /**
     * These five rows share this fragment as their click listener, and onClick tells them apart by
     * view id.
     */
    private LinearLayout mSkypeLyt;
    private LinearLayout mWhatsappLyt;
    private LinearLayout mSMSLyt;
    private LinearLayout mMailLyt;
    private LinearLayout mCallLyt;
    private boolean isiHealthAddedToContacts = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent from onCreate, so the screen name is reported once per fragment instance, not each
        // time the screen becomes visible again.
        GoogleAnalyticsUtils.sendScreenNameToGoogleAnalytics(
                getActivity(), "ContactUs Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_us_layout, container, false);
        // onAttach runs before onCreateView, so mAct is normally set by now; the check only keeps
        // the action bar styling from running without a host.
        if (mAct != null) {

            mAct.getSupportActionBar().setTitle(R.string.title_contact_us);
            mAct.getSupportActionBar()
                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_bg));
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        mAct = (ActionBarActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        // Each id must exist in contact_us_layout; a missing one gives null here, and the
        // setOnClickListener calls below would then throw.
        mSkypeLyt = (LinearLayout) view.findViewById(R.id.contact_us_skype_lyt);
        mWhatsappLyt = (LinearLayout) view.findViewById(R.id.contact_us_whatsapp_lyt);
        mSMSLyt = (LinearLayout) view.findViewById(R.id.contact_us_sms_lyt);
        mMailLyt = (LinearLayout) view.findViewById(R.id.contact_us_email_lyt);
        mCallLyt = (LinearLayout) view.findViewById(R.id.contact_us_call_lyt);

        mSkypeLyt.setOnClickListener(this);
        mWhatsappLyt.setOnClickListener(this);
        mSMSLyt.setOnClickListener(this);
        mMailLyt.setOnClickListener(this);
        mCallLyt.setOnClickListener(this);

        TextView skypeTv = (TextView) view.findViewById(R.id.contact_us_skype_id_tv);
        TextView emailTv = (TextView) view.findViewById(R.id.contact_us_email_id_tv);
        TextView smsTv = (TextView) view.findViewById(R.id.contact_us_sms_id_tv);
        TextView whatsappTv = (TextView) view.findViewById(R.id.contact_us_whatsapp_id_tv);
        TextView callTv = (TextView) view.findViewById(R.id.contact_us_call_id_tv);

        TextView versionTv = (TextView) view.findViewById(R.id.contact_us_version_tv);
        // The version text is the label resource, a space, and whatever Utility reports for the
        // host activity.
        versionTv.setText(getString(R.string.lbl_version) + " " + Utility.getAppVersion(mAct));

        // These labels are only display text; onClick builds its intents from its own copies of
        // the same contacts, so changing a contact means editing both places.
        skypeTv.setText("Skype ID - helpdesk");
        emailTv.setText("Email - contact@support.example");
        smsTv.setText("SMS - +910000000001");
        whatsappTv.setText("WhatsApp - +910000000001");
        callTv.setText("Call - +910000000002");

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop report to analytics through the hosting activity, so each start is
        // paired with a stop.
        GoogleAnalyticsUtils.onActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalyticsUtils.onActivityStop(getActivity());
    }

    /***
     * This function will take the user to Google Play
     */
    public void goToMarket(Context myContext) {
        // Opens the store page for the Skype package. FLAG_ACTIVITY_NEW_TASK lets this start from
        // a context that is not an activity. With no store app, startActivity throws
        // ActivityNotFoundException, and the Skype case in onClick turns that into a toast.
        Uri marketUri = Uri.parse("market://details?id=com.skype.raider");
        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(myIntent);
    }

    /***
     * This function will initiate the Skype if installed
     */
    public void initiateSkypeUri(Context myContext, String mySkypeUri) {
        // Make sure the Skype for Android client is installed.
        if (!isSkypeClientInstalled(myContext)) {
            // When Skype is absent, the user is sent to the store and no call is attempted.
            goToMarket(myContext);
            return;
        }
        // Create the Intent from our Skype URI.
        Uri skypeUri = Uri.parse(mySkypeUri);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
        // Restrict the Intent to being handled by the Skype for Android client only.
        myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(myIntent);
    }

    /***
     * Checks whether the Skype client is installed
     */
    public boolean isSkypeClientInstalled(Context myContext) {
        PackageManager myPackageMgr = myContext.getPackageManager();
        try {
            // The returned package info is discarded; only whether the lookup throws
            // NameNotFoundException matters.
            myPackageMgr.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return (false);
        }
        return (true);
    }

    @Override
    public void onClick(View v) {
        // Ids that match no case are ignored.
        switch (v.getId()) {
            case R.id.contact_us_skype_lyt:
                Log.e("skype...", "skype");
                try {
                    // mAct is passed as the context for the package check and for starting the
                    // activity.
                    initiateSkypeUri(mAct, "skype:helpdesk?call&video=true");
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getString(R.string.MSG_SKYPE_NOT_INSTALLED), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.contact_us_email_lyt:
                try {
                    // ACTION_SENDTO with a mailto URI narrows the handlers to email apps. Any
                    // exception while building or starting the chooser becomes the no-email-client
                    // toast.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "contact@support.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_default_email_body_header));
                    startActivity(Intent.createChooser(emailIntent, "Send Email"));

                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.MSG_NO_EMAIL_CLIENT_FOUND), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.contact_us_whatsapp_lyt:
                Log.e("whatsapp...", "whatsapp");
                try {
                    Uri uri = Uri.parse("smsto:+910000000001");
                    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                    // setPackage limits the smsto intent to WhatsApp, so other SMS apps are not
                    // offered.
                    i.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(i, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.MSG_WHATSAPP_NOT_INSTALLED), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.contact_us_sms_lyt:

                // A device with no SMS app, such as a tablet, gets a toast.
                Uri uri_sms = Uri.parse("smsto:+910000000001");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri_sms);
                // "sms_body" pre-fills the message text in SMS apps that read this extra.
                it.putExtra("sms_body", "Contact Us through SMS.");
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getString(R.string.MSG_NO_SMS_APP_FOUND), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.contact_us_call_lyt:
                // ACTION_DIAL only opens the dialer with the number filled in, and the user must
                // press call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:+910000000002"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getString(R.string.MSG_NO_PHONE_APP_FOUND), Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }
}
