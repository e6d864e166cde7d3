/*
 * Hosts a three-step profile editor in which step fragments are swapped into one container and all
 * fill the same User object, mUser. Each step registers itself through
 * updateCurrentFragmentInstance when attached. The Continue button and Skip text are then
 * forwarded to it with the current step index. A step calls next() to advance. The step index and
 * mUser are saved and restored across recreation. A user database adapter is opened in onStart and
 * closed in onStop. When the server reports a profile update, a successful result is written to
 * the local database in the background before HomeScreen opens.
 */
package com.ta.ihealthkonnect;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ta.ihealthkonnect.beans.User;
import com.ta.ihealthkonnect.db.UserTableAdapter;
import com.ta.ihealthkonnect.rest.RCUtils;
import com.ta.ihealthkonnect.utils.Lg;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;

public class UpdateProfile extends Activity implements View.OnClickListener, RCUtils.OnUserProfileUpdate{
	
	private static final String TAG = "UpdateProfile";
	private static final int CONTAINER = R.id.fragment_container;
	/**
	 * onClick dereferences this, so a step fragment must have attached and registered itself
	 * before Continue or Skip is tapped.
	 */
	private UpdateProfile.OnUserAction mCurrentFragmentInstance = null;
	protected User mUser = new User();
	private Button mBtnContinue;
	private TextView mTxtSkip;
	public Bitmap bitmap;
	/**
	 * Zero-based index of the visible step: 0 for step 1, 1 for step 2, 2 for step 3.
	 */
	private int mStep = 0;
	public boolean isPicCapturedFromCamera = false;
	private UserTableAdapter mUserDBHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_profile);
		overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale); 
		// Step 1 is added only on a fresh start; after recreation the fragment manager restores
		// the current fragment itself, and the step and the user entered so far come back.
		if(savedInstanceState == null){
			UpdateProfileFragmentStep1 step1 = UpdateProfileFragmentStep1.newInstance();
			getFragmentManager().beginTransaction().add(CONTAINER, step1).commit();
		}else{
			mStep = savedInstanceState.getInt("step");
			mUser = (User) savedInstanceState.getSerializable("user");
		}
		
		init();
		
	}
	
	@Override
	protected void onStart() {
		// The adapter is built once and reopened on every start, matching the close in onStop.
		if(mUserDBHelper == null){
			mUserDBHelper = new UserTableAdapter(UpdateProfile.this);
		}
		mUserDBHelper.open();
		super.onStart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("step", mStep);
		outState.putSerializable("user", mUser);
	}

	@Override
	protected void onStop() {
		if(mUserDBHelper != null){
			mUserDBHelper.close();
		}
		super.onStop();
	}
	
	/** Update Interface used to update next button click events etc */
	void updateCurrentFragmentInstance(UpdateProfile.OnUserAction actionInstance){
		mCurrentFragmentInstance = actionInstance;
	}
	
	public interface OnUserAction {
		void onUserContinued(int step);

		void onUserSkipped(int step);
	}
	
	private void init() {
		mBtnContinue = (Button) findViewById(R.id.update_profile_continue_btn);
		mTxtSkip = (TextView) findViewById(R.id.update_profile_skip_tv);
		//On Click Listeners.
		mBtnContinue.setOnClickListener(this);
		mTxtSkip.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_profile_continue_btn:
			mCurrentFragmentInstance.onUserContinued(mStep);
			break;
		case R.id.update_profile_skip_tv:
			mCurrentFragmentInstance.onUserSkipped(mStep);
			break;
		}
	}
	
	/**
	 * Only the results 1 and 2 swap fragments. Calling next() on the last step (mStep 2) leaves
	 * mStep at 3 and changes no screen.
	 */
	public void next(){
		mStep += 1;
		if(mStep<3) nextScreen();
	}
	
	private void nextScreen() {
		Fragment frag = null;
		switch (mStep) {
		case 1:
			frag = UpdateProfileFragmentStep2.newInstance();
			break;
		case 2:
			frag = UpdateProfileFragmentStep3.newInstance();
			break;
			
		}
		// commitAllowingStateLoss lets the swap go through even after onSaveInstanceState, at the
		// cost of the change being lost if the activity is then restored.
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide2, R.anim.slide, R.anim.slide_exit, R.anim.slide_exit2)
				.replace(CONTAINER, frag).commitAllowingStateLoss();
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves the whole flow; replaced steps are not on the back stack, so no earlier step
		// is shown.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Lg.e("UpdateProfile", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class SaveUserDBAsync extends AsyncTask<User, Void, Void>{

		@Override
		protected Void doInBackground(User... user) {
			
			// Only updates a row that already exists for this user, keyed by the stored user_id;
			// nothing is inserted. The task has its own connection, since leaving the screen
			// closes mUserDBHelper.
			UserTableAdapter db = new UserTableAdapter(UpdateProfile.this);
			db.open();
			// The existence check uses the user's own id, but the update is keyed by the user_id
			// stored in shared preferences.
			if(db.isUserExist(user[0].getUser_id())){ //Only update users already in db
				db.updateUser(db.userContentValues(user[0]), 
						UtilitySharedPref.getSharedPrefStringData(UpdateProfile.this, "user_id"));
			}
			db.close();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Opens HomeScreen only after the database write, whether or not a row was updated.
			UpdateProfile.this.finish();
			UpdateProfile.this.startActivity(new Intent(UpdateProfile.this,HomeScreen.class));
			super.onPostExecute(result);
		}
	
	}

	@Override
	public void onUserProfileUpdated(User user, boolean success) {
		// A null user or a failed update skips the local write and goes straight to HomeScreen.
		if(user != null && success){
	    	new SaveUserDBAsync().execute(user);
	    }else{
	    	finish();
	    	startActivity(new Intent(UpdateProfile.this,HomeScreen.class));
	    }
	}
	
}
