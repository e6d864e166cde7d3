/*
 * Shows the splash layout, adds a support contact if it is missing, then checks for a Google Cloud
 * Messaging registration before routing the user onward. registerForPush first checks the network
 * and then Play Services. It reuses a stored registration id only while the app version code saved
 * with it still matches the installed one. Otherwise it registers in an AsyncTask and continues
 * from onPostExecute. proceed() registers the device on the app server when online and hands off
 * to goToNextScreen, which waits two seconds and opens the home, login or welcome screen based on
 * shared preferences.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cyveria.android.CyveriaAPI;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ta.ihealthkonnect.rest.RCUtils;
import com.ta.ihealthkonnect.utils.FontsUtils;
import com.ta.ihealthkonnect.utils.Lg;
import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class Splash extends Activity{

	/**
	 * Created while the activity is constructed on the main thread, so the runnables it posts run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	private static final String TAG = "Splash";
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	private static final String PUSH_TAG = "push";
	String regid;
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Request code passed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		CyveriaAPI.init (getApplicationContext());
		CyveriaAPI.getInstance(getApplicationContext(), new CyveriaAPI.UserInstance() {
			    @Override
			    public void onInstance(CyveriaAPI cyveriaObj) {
			      cyveriaObj.getUserKey();
			      cyveriaObj.hasReferrer();
			    }
			  });
		
		
		FontsUtils.setFontLucidaRegular(this, 
				findViewById(R.id.splash_right_1), 
				findViewById(R.id.splash_right_2), 
				findViewById(R.id.splash_right_3), 
				findViewById(R.id.splash_right_4));
		
		// The support contact is looked up by number and added only when absent, so repeated
		// launches do not create duplicate contacts.
		boolean isiHealthAddedToContacts = Utility.contactExists(Splash.this, "+910000000000");
		if(!isiHealthAddedToContacts)
		{
			Utility.addContact(Splash.this, "Support Desk", "", "+910000000000", "info@support.example");
		}
		
		// Navigation depends on this call: every path through it ends in proceed(), and so in
		// goToNextScreen(), with or without network and Play Services.
		registerForPush();
	}
	
	
	/**
	 * The server-side device registration is tried only with a network connection; offline, the
	 * user just sees a toast. Navigation happens in both cases.
	 */
	private void proceed() {
		if (Utility.isNetworkAvailable(Splash.this)) {
			RCUtils.registerDeviceOnServer(Splash.this);
		} else {
			Utility.showToast(getString(R.string.V_NO_INTERNET_CONNECTION), Splash.this);
		}
		goToNextScreen();
	}

	private void goToNextScreen() {
		// The screen change runs 2000 ms later on the main thread, which keeps the splash visible
		// at least that long after proceed().
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Finishing before starting the next screen keeps the splash out of the back
				// stack, so Back from the next screen does not return here.
				Splash.this.finish();
				// Routing order: a non-empty auth_token goes to HomeScreen; otherwise the
				// welcome_board_shown flag chooses between LoginScreen (already shown) and the
				// welcome pager (first run).
				if(!UtilitySharedPref.getSharedPrefStringData(Splash.this, "auth_token").equals("")){ //If user is logged in, got to homescreen
					startActivity(new Intent(Splash.this,HomeScreen.class));
					overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
				} else {
					
					if(UtilitySharedPref.getSharedPrefBooleanData(Splash.this, "welcome_board_shown")){ //Check demos screen shown or not
						startActivity(new Intent(Splash.this,LoginScreen.class)); //Show login screen
						overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
					} else { //Demo screens not shown
						startActivity(new Intent(Splash.this,WelcomeScreenPagerActivity.class)); //Show demo screen
						overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
					}
					
				}
				
				}
		},2000);
	}
	
	private void registerForPush(){
	  	if (Utility.isNetworkAvailable(getApplicationContext())) {
	        if (checkPlayServices()) {
	            gcm = GoogleCloudMessaging.getInstance(this);
	            regid = getRegistrationId(this);
	            // An empty id means none is stored or it belongs to an older app version.
	            // Registration then runs in the background, and proceed() is deferred until it
	            // finishes.
	            if (regid.isEmpty()) {
	                registerInBackground();
	            }else {
	            	
	            	proceed();
	            }
	        } else {
	            Lg.i(TAG,"No valid Google Play Services APK found.");
	            proceed();
	        }
	  	}
	  	else
	  	{
	  		Lg.e(TAG,"No Internet Connection Available. Device Token Not updated on server");
	  		proceed();
	  	}
	}
	
	/**
	 * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error shows the Play
	 * Services dialog, and any other error finishes the activity; both return false, and
	 * registerForPush still calls proceed() afterward.
	 */
	private boolean checkPlayServices() {
		 int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		 boolean isAvail = false;
		 if (resultCode != ConnectionResult.SUCCESS) {
			 if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
		            GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
		        } else {
		        	
		            Lg.i(TAG,"This device is not supported.");
		            finish();
		        }
			 isAvail = false;
		 }else {
			 isAvail = true;
		 }
		 return isAvail;
	}
	
	
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
	    // The version code is saved next to the id so that getRegistrationId can invalidate the id
	    // after an app update.
	    final int appVersion = getAppVersion(context);
	    UtilitySharedPref.setGlobalSharedPreStringData(this, "gcm_register_id", regId);
	    UtilitySharedPref.setGlobalSharedPrefIntData(this, "gcm_app_version", appVersion);
	    
	    Lg.i(PUSH_TAG,"Saving regId on app version " + appVersion);
	}
	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // The lookup is for this app's own package name; a NameNotFoundException is rethrown
	        // unchecked, so callers never see a checked exception.
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * Returns "" when no id is stored or the saved version differs. For example, an id stored at
	 * version code 5 and read at version 6 gives "", which triggers a fresh registration.
	 */
	private String getRegistrationId(Context context) {
		String registrationId = UtilitySharedPref.getGlobalSharedPrefStringData(this, "gcm_register_id");
		if (registrationId.isEmpty()) {
		    Log.i(PUSH_TAG, "Registration not found.");
		    return "";
		}
		int registeredVersion = UtilitySharedPref.getGlobalSharedPrefIntData(this, "gcm_app_version");
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
		    Lg.i(PUSH_TAG, "App version changed.");
		    return "";
		}
		return registrationId;
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
	    // gcm.register blocks on the network, so it runs in doInBackground off the main thread;
	    // onPostExecute then runs proceed() back on the UI thread.
	    new AsyncTask<Void, Void, String>() {
	    	
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	            	
	                // gcm is normally set by registerForPush; the null check covers the task
	                // running without it.
	                if (gcm == null) {
	                    gcm = GoogleCloudMessaging.getInstance(Splash.this);
	                }
	                regid = gcm.register("YOUR_GCM_SENDER_ID");
	                msg = "Device registered, registration ID=" + regid;
	                
	                Log.i("VIP", "GCM : Device registered");
	                
	                // Persist the regID - no need to register again.
	                storeRegistrationId(Splash.this, regid);
	                if (!UtilitySharedPref.getSharedPrefStringData(Splash.this, "auth_token").equals("")) {
	                	handler.post(new Runnable() {
	                		
	                		@Override
	                		public void run() {
	                		}
	                	});
	                	
	                }
	            } catch (IOException ex) {
	                // On IOException nothing is stored, so the next launch finds no id and tries
	                // again; proceed() still runs from onPostExecute.
	                msg = "Error :" + ex.getMessage();
	            }
	            return msg;
	        }

	        @Override
	        protected void onPostExecute(String msg) {
	        	proceed();
	        }
	    }.execute(null, null, null);
	}

}
