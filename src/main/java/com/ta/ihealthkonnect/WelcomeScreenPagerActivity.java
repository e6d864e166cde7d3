/*
 * Hosts the four-page welcome pager together with a circle indicator and a footer that offers
 * login or going straight to the home screen. Each launch marks the welcome board as shown in
 * shared preferences. The isSignUpFormReq extra jumps straight to the last page, which is the
 * sign-up form. On that page the footer, indicator and swipe hint are hidden, and every page
 * change hides the keyboard.
 */
package com.ta.ihealthkonnect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.ihealthkonnect.utils.CirclePageIndicator;
import com.ta.ihealthkonnect.utils.Utility;
import com.ta.ihealthkonnect.utils.UtilitySharedPref;

public class WelcomeScreenPagerActivity extends FragmentActivity implements View.OnClickListener{
	
	private static final String TAG = "WelcomeScreen";
	private ViewPager mPager;
	private LinearLayout mLytFooter;
	private boolean isSignUpFormRequested = false;
	private TextView mTextViewFooterRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		
		isSignUpFormRequested = getIntent().getBooleanExtra("isSignUpFormReq",false);
		
		// Set on every launch, both from onboarding and when the sign-up form is requested.
		UtilitySharedPref.setSharedPrefBooleanData(this, "welcome_board_shown", true);
		
		WelcomePageFragmentAdapter mAdapter = new WelcomePageFragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.welcome_screen_viewPager);
        mPager.setAdapter(mAdapter);
        mLytFooter = (LinearLayout) findViewById(R.id.welcome_screen_footer_lyt);
        
        ((TextView)findViewById(R.id.welcome_footer_connect_tv)).setOnClickListener(this);
        
        ((TextView)findViewById(R.id.welcome_footer_login_tv)).setOnClickListener(this);
        
		
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);;
		mIndicator.setViewPager(mPager);
	
		// Page changes are observed through the indicator after it has been bound to the pager.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// Position 3 is the sign-up page, the last layout in WelcomePageFragment, and it
				// takes the whole screen with the footer, indicator and swipe hint gone.
				mLytFooter.setVisibility(pos == 3 ? View.GONE : View.VISIBLE);
				mIndicator.setVisibility(pos == 3 ? View.GONE : View.VISIBLE);
				((TextView)findViewById(R.id.welcome_1_swipe_imgbutton)).setVisibility(pos == 3 ? View.GONE : View.VISIBLE);
				Utility.hideKeyboardForce(WelcomeScreenPagerActivity.this);
				
			}
			
			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		//If signup screen is required then set the Signup screen as active and hide indicator circle and footer
		if(isSignUpFormRequested){
			// The jump is made without a smooth scroll. The listener is attached above, so the
			// change to page 3 still reaches onPageSelected.
			mPager.setCurrentItem(3,false);
		}
		
	}//onCreate Ends

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.welcome_footer_login_tv :
				// Finishing first takes the welcome pager off the back stack, so Back from the
				// next screen does not return here.
				finish();
				startActivity(new Intent(WelcomeScreenPagerActivity.this, LoginScreen.class));
			
			break;
		case R.id.welcome_footer_connect_tv :
				finish();
				startActivity(new Intent(WelcomeScreenPagerActivity.this, HomeScreen.class));
			
			break;

		default:
			break;
		}
	}
	
	
}
