/*
 * Opens a store search for the publisher's apps, falls back to a website when no activity handles
 * that URI, then finishes right away in every case, so it never shows its own screen.
 */
package org.belrarel.android.wifibuddy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SearchMarketActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		
		try {
			// Try Android Market
			marketIntent.setData(Uri.parse("market://search?q=pub:\"Sample Publisher\""));
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e1) {
			try {
				// Try website
				marketIntent.setData(Uri.parse("http://apps.example/"));
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e2) {
				// Nothing works :-(
			}
		}
		
		// Runs whether or not either launch succeeded.
		finish();
	}

}
