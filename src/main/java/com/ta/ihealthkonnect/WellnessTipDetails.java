package com.ta.ihealthkonnect;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one wellness tip; its HTML body comes in the "tip_content" extra.
 */
public class WellnessTipDetails extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wellness_tip_details);
		setTitle(R.string.lbl_menu_wellness_tips);
		WebView webView = (WebView) findViewById(R.id.wellness_tip_webview);
		// Without a base URL, relative links and images in the tip have nothing to resolve
		// against.
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("tip_content"), "text/html",
				"utf-8", null);
	}
}
