/*
 * Robolectric tests for PreferencesActivity, which is opened with the intent that MainActivity's
 * Preferences button starts. They check that the Wi-Fi checkbox turns Wi-Fi off and then follows
 * state broadcasts, that a refused change leaves the box alone, that the sleep policy list reads
 * and writes the system setting, that shortcut preferences are enabled only when something can
 * handle their intents, and that SearchMarketActivity always finishes. Every action is followed by
 * idle(), so posted work and broadcast receivers run before the asserts.
 */
package org.belrarel.android.wifibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	Context context;
	WifiManager wifi;
	ShadowWifiManager shadowWifi;
	PreferencesActivity activity;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowWifi = shadowOf(wifi);
		// Wi-Fi starts enabled, so the checkbox is checked when the screen opens.
		wifi.setWifiEnabled(true);
	}

	/** Opens the preferences the way the main screen's Preferences button does. */
	void open() {
		// Building the main activity first and capturing the intent it starts means the
		// preferences screen sees the same intent a user would trigger.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_preferences).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		activity = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		idle();
	}

	static void idle() {
		// Runs the tasks that are due now without moving the clock, unlike the timed idle in the
		// main activity tests.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(Preference preference) {
		preference.performClick(activity.getPreferenceScreen());
		idle();
	}

	void stateBroadcast(int state) {
		// Only the extra carries the state; the shadow's real Wi-Fi state is not changed. So the
		// checkbox is shown following the broadcast and not the service.
		context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		idle();
	}

	CheckBoxPreference wifiBox() {
		return (CheckBoxPreference) activity.findPreference("wifiEnabled");
	}

	/** The preference whose intent has this action, or this class as its target. */
	Preference withIntent(String actionOrClass) {
		PreferenceGroup screen = activity.getPreferenceScreen();
		for (int c = 0; c < screen.getPreferenceCount(); c++) {
			PreferenceGroup category = (PreferenceGroup) screen.getPreference(c);
			for (int i = 0; i < category.getPreferenceCount(); i++) {
				Intent intent = category.getPreference(i).getIntent();
				if (intent != null && (actionOrClass.equals(intent.getAction())
						|| intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName()))) {
					return category.getPreference(i);
				}
			}
		}
		return null;
	}

	@Test
	public void wifiBoxTurnsWifiOffAndFollowsItsState() {
		open();
		assertTrue(wifiBox().isChecked());

		// Unchecking the box turns Wi-Fi off.
		click(wifiBox());
		assertFalse(wifi.isWifiEnabled());
		assertFalse(wifiBox().isChecked());

		// While Wi-Fi is changing state, the box shows the direction of the change and is
		// disabled. It is enabled again once the state becomes final.
		stateBroadcast(WifiManager.WIFI_STATE_ENABLING);
		assertTrue(wifiBox().isChecked());
		assertFalse(wifiBox().isEnabled());
		assertEquals("Turning Wi-Fi on…", wifiBox().getSummary());
		stateBroadcast(WifiManager.WIFI_STATE_DISABLING);
		assertFalse(wifiBox().isChecked());
		assertFalse(wifiBox().isEnabled());
		assertEquals("Turning Wi-Fi off…", wifiBox().getSummary());
		stateBroadcast(WifiManager.WIFI_STATE_DISABLED);
		assertFalse(wifiBox().isChecked());
		assertTrue(wifiBox().isEnabled());
		assertEquals("Wi-Fi is off.", wifiBox().getSummary());
	}

	@Test
	public void refusedWifiChangeLeavesTheBoxAndToastsOnSecurityException() {
		open();
		// When Wi-Fi can't be changed, the box stays checked and no toast appears. Only a missing
		// permission, which leads to a security exception, produces the "refused" toast.
		shadowWifi.setWifiModifiable(false);
		click(wifiBox());
		assertTrue(wifiBox().isChecked());
		assertNull(ShadowToast.getLatestToast());

		shadowWifi.setAccessWifiStatePermission(false);
		click(wifiBox());
		assertTrue(wifiBox().isChecked());
		assertEquals("The change was refused.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sleepPolicyShowsAndWritesTheSystemSetting() throws Exception {
		Settings.System.putInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
		open();
		ListPreference sleepPolicy = (ListPreference) activity.findPreference("sleepPolicy");
		// The list values are the setting's integers written as text, so NEVER is shown as "2",
		// and picking item 1 writes NEVER_WHILE_PLUGGED back.
		assertEquals("2", sleepPolicy.getValue());

		click(sleepPolicy);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(Settings.System.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED,
				Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY));
		assertEquals("1", sleepPolicy.getValue());
	}

	@Test
	public void shortcutsAreGreyedOutUntilSomethingOpensThem() {
		open();
		// Nothing resolves the Wi-Fi settings action on a bare package manager, so that shortcut
		// starts out disabled. The more-apps entry points at a class in this app and is enabled.
		assertFalse(withIntent("android.settings.WIFI_SETTINGS").isEnabled());
		assertTrue(withIntent(SearchMarketActivity.class.getName()).isEnabled());

		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = shadowOf(context.getPackageManager())
				.addActivityIfNotPresent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.WIFI_SETTINGS"), settings);
		// The screen is opened again because the enabled states are worked out when it opens. VPN
		// settings have no handler, so that shortcut stays disabled.
		open();
		assertTrue(withIntent("android.settings.WIFI_SETTINGS").isEnabled());
		assertFalse(withIntent("android.settings.VPN_SETTINGS").isEnabled());

		click(withIntent("android.settings.WIFI_SETTINGS"));
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void moreAppsOpensMarketElseWebsiteAndAlwaysFinishes() {
		open();
		click(withIntent(SearchMarketActivity.class.getName()));
		Intent moreApps = shadowOf(activity).getNextStartedActivity();
		// With checkActivities on, starting an activity that nothing resolves throws. The first
		// run therefore shows SearchMarketActivity starting nothing and still finishing when no
		// viewer exists.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		Activity search = Robolectric.buildActivity(SearchMarketActivity.class, moreApps).setup().get();
		assertNull(shadowOf(search).getNextStartedActivity());
		assertTrue(search.isFinishing());

		handle("http");
		search = Robolectric.buildActivity(SearchMarketActivity.class, moreApps).setup().get();
		assertEquals("http://apps.example/", shadowOf(search).getNextStartedActivity().getDataString());
		assertTrue(search.isFinishing());

		// Handlers accumulate, so this run has both http and market viewers and must choose the
		// market one.
		handle("market");
		search = Robolectric.buildActivity(SearchMarketActivity.class, moreApps).setup().get();
		assertEquals("market", shadowOf(search).getNextStartedActivity().getScheme());
		assertTrue(search.isFinishing());
	}

	void handle(String scheme) {
		// Registers a made-up viewer activity whose VIEW filter matches only the given scheme, so
		// intents with that scheme can resolve.
		ComponentName viewer = new ComponentName("viewer." + scheme, "viewer." + scheme + ".View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}
}
