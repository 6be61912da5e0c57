/*
 * Shows a preference screen that mirrors and changes two system WiFi settings: whether WiFi is on,
 * and the WiFi sleep policy. updatePreferences copies the live values into shared preferences
 * before the XML is loaded in onCreate, so the widgets start with current values. Change listeners
 * push user edits to WifiManager and Settings.System. While the activity is resumed, a receiver
 * for WiFi state broadcasts refreshes the stored values and the checkbox's checked state, enabled
 * state and summary. onCreate also disables each preference whose intent no installed activity can
 * handle.
 */
package org.belrarel.android.wifibuddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import java.util.List;
import java.util.Stack;

public class PreferencesActivity extends PreferenceActivity {
	
	/** Holds an instance of WifiManager */
	WifiManager mWifiManager;
	
	ListPreference mPrefSleepPolicy;
	CheckBoxPreference mPrefWifiEnabled;
	
	/**
	 * Registered only between onResume and onPause, so updates arrive only while the screen is in
	 * the foreground.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			// update preference items
			updatePreferences();
			
			if (mPrefWifiEnabled != null) {
				if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					
					// The transitional states (enabling, disabling) grey out the checkbox so it
					// can't be toggled mid-change; any other state, including unknown or failed,
					// is shown as off and clickable.
					switch (intent.getExtras().getInt(WifiManager.EXTRA_WIFI_STATE)) {
					case WifiManager.WIFI_STATE_ENABLED:
						if (!mPrefWifiEnabled.isChecked())
							mPrefWifiEnabled.setChecked(true);
						mPrefWifiEnabled.setEnabled(true);
						mPrefWifiEnabled.setSummary(R.string.pref_wifienabled_on);
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						if (!mPrefWifiEnabled.isChecked())
							mPrefWifiEnabled.setChecked(true);
						mPrefWifiEnabled.setEnabled(false);
						mPrefWifiEnabled.setSummary(R.string.pref_wifienabled_enabling);
						break;
					case WifiManager.WIFI_STATE_DISABLING:
						if (mPrefWifiEnabled.isChecked())
							mPrefWifiEnabled.setChecked(false);
						mPrefWifiEnabled.setEnabled(false);
						mPrefWifiEnabled.setSummary(R.string.pref_wifienabled_disabling);
						break;
					default:
						if (mPrefWifiEnabled.isChecked())
							mPrefWifiEnabled.setChecked(false);
						mPrefWifiEnabled.setEnabled(true);
						mPrefWifiEnabled.setSummary(R.string.pref_wifienabled_off);
						break;
					}
				}
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Get wifi manager
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		// Update values
		updatePreferences();
		
		// Load preferences from xml
		addPreferencesFromResource(R.xml.preferences);
		
		// Check if applications specified in intents are available.
        PackageManager pm = getPackageManager();
        // Walks the hierarchy depth-first with an explicit stack, so preferences inside nested
        // categories and sub-screens are checked too, not just top-level ones.
        Stack<PreferenceGroup> prefGroups = new Stack<PreferenceGroup>();
        prefGroups.add(getPreferenceScreen());
        while (prefGroups.size() > 0) {
        	PreferenceGroup prefGroup = prefGroups.pop();
        	int prefCount = prefGroup.getPreferenceCount();
        	for (int i = 0; i < prefCount; i++) {
        		Preference pref = prefGroup.getPreference(i);
        		if (pref instanceof PreferenceGroup)
        			prefGroups.push((PreferenceGroup) pref);
        		try {
	        		Intent prefIntent = pref.getIntent();
	        		if (prefIntent != null) {
	        			List<ResolveInfo> list = pm.queryIntentActivities(prefIntent, PackageManager.MATCH_DEFAULT_ONLY);
	            		// An empty result means tapping the preference would have no target, so it
	            		// is disabled instead.
	            		if (list.size() == 0) {
	            			pref.setEnabled(false);
	            		}
	        		}
        		} catch (Exception e) {
        			// Any failure while resolving the intent is treated the same as "no handler".
        			pref.setEnabled(false);
        		}
        	}
        }		
        
        // Get WiFi state preference
		mPrefWifiEnabled = (CheckBoxPreference) findPreference("wifiEnabled");
		mPrefWifiEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				boolean success = false;

				try {
					// Returning false rejects the checkbox change, so a failed or refused call
					// leaves the old value shown; the real state follows later through the
					// broadcast receiver.
					success = mWifiManager.setWifiEnabled((Boolean) newValue);
				} catch (SecurityException e) {
					Toast.makeText(PreferencesActivity.this, R.string.error_generalerror, Toast.LENGTH_SHORT).show();
				}

				return success;
			}
		});
		
		// Get sleep policy preference
		mPrefSleepPolicy = (ListPreference) findPreference("sleepPolicy");
		mPrefSleepPolicy.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				boolean success = false;

				try {
					// ListPreference hands values over as strings, e.g. "2", which the system
					// setting stores as the int 2.
					int val = Integer.parseInt((String) newValue);
					success = Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, val);
				} catch (SecurityException e) {
					Toast.makeText(PreferencesActivity.this, R.string.error_generalerror, Toast.LENGTH_SHORT).show();
				}
				return success;
			}
		});
	}
	
	
	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; unregistering a receiver that isn't registered
		// throws.
		unregisterReceiver(mBroadcastReceiver);
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

		// Add filter to intercept wifi state events.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(mBroadcastReceiver, filter);
	}

	
	/**
	 * Update all preference values / summaries.
	 */
	protected void updatePreferences() {

		// Get sleep policy
		Integer sleepPolicy = Settings.System.WIFI_SLEEP_POLICY_DEFAULT;
		// Keeps the default policy when the setting has never been written.
		try {
			sleepPolicy = Settings.System.getInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY);
		} catch (Settings.SettingNotFoundException e) {
			// do nothing
		}
		
		// .. and set value for list preference
		PreferenceManager pm = getPreferenceManager();
		// Writes under the same keys looked up in onCreate; the sleep policy is stored as a string
		// because ListPreference reads string values.
		SharedPreferences.Editor prefs = pm.getSharedPreferences().edit();
		prefs.putBoolean("wifiEnabled", mWifiManager.isWifiEnabled());
		prefs.putString("sleepPolicy", sleepPolicy.toString());
		prefs.commit();
	}

}
