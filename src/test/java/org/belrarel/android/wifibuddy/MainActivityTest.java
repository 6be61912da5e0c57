/*
 * Robolectric tests that drive MainActivity against a shadowed WifiManager and check the list,
 * title, toasts, dialogs and the calls it makes back into the Wi-Fi service. Each test follows the
 * same order: seed scan results and configured networks through the shadow, call start() to build
 * the activity, then act on rows by flat list position and advance the main looper so posted work
 * runs. The helpers share the activity, list and shadow fields, so start() must come before any
 * row, click or child lookup. Timing is checked by advancing the looper clock, for example the
 * title going back after three seconds.
 */
package org.belrarel.android.wifibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Capabilities string for a WPA2 access point, which the list shows as "WPA2" and marks with
	 * the locked status icon.
	 */
	static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";
	Context context;
	WifiManager wifi;
	ShadowWifiManager shadowWifi;
	/**
	 * Set only by start(); null until a test calls it, and replaced when a test calls it again.
	 */
	MainActivity activity;
	ExpandableListView list;

	/**
	 * Wi-Fi starts enabled so that start() raises no "turn it on" prompt unless a test switches it
	 * off first.
	 */
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowWifi = shadowOf(wifi);
		wifi.setWifiEnabled(true);
	}

	/**
	 * The BSSID ends in the SSID's length, so rows are told apart by their names; for example
	 * "Lab" gets 00:11:22:33:44:3 and "Cafe" gets 00:11:22:33:44:4. The level is fixed at -50,
	 * which the details show as 98%.
	 */
	static ScanResult scan(String ssid, String capabilities, int frequency) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = "00:11:22:33:44:" + ssid.length();
		result.capabilities = capabilities;
		result.level = -50;
		result.frequency = frequency;
		return result;
	}

	void scans(ScanResult... results) {
		shadowWifi.setScanResults(Arrays.asList(results));
	}

	/**
	 * The SSID must already carry quotes, as WifiConfiguration stores it. Returns the network id
	 * from addNetwork, which later tests compare with the shadow's last enabled or disabled
	 * network.
	 */
	int configure(String quotedSsid, int status) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quotedSsid;
		config.status = status;
		return wifi.addNetwork(config);
	}

	/**
	 * Builds and resumes a new activity, then runs half a second of the looper so the first scan
	 * and the list build finish before asserts.
	 */
	void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = activity.findViewById(R.id.list_accesspoints);
		idle(500);
	}

	/**
	 * Moves the looper clock forward, so delayed work such as title resets and autoscan timers
	 * runs only as far as the given time.
	 */
	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The row on screen at this flat list position (0 is the Available header). */
	View row(int position) {
		// Runs pending layout first, then converts the flat position to a child index, because
		// getChildAt counts only the rows that are laid out on screen.
		idle(20);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	View click(int position) {
		View row = row(position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// Fetches the row again after the click, because selecting a row changes what it shows,
		// such as the button bar.
		return row(position);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int icon(View row, int id) {
		// Returns the resource id the drawable was loaded from, so tests compare it with
		// R.drawable ids rather than with drawable objects.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	MainActivity.AccessPoint child(int group, int child) {
		return (MainActivity.AccessPoint) list.getExpandableListAdapter().getChild(group, child);
	}

	int children(int group) {
		return list.getExpandableListAdapter().getChildrenCount(group);
	}

	AlertDialog dialog() {
		// Returns the most recently created dialog, even if it has already been dismissed.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	void answer(int button) {
		dialog().getButton(button).performClick();
		idle(10);
	}

	void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
		idle(10);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String title() {
		return ((TextView) activity.findViewById(R.id.text_title)).getText().toString();
	}

	/**
	 * Counts every scan-results broadcast sent so far in the application. The autoscan test uses
	 * the rise in this count as the number of scans started.
	 */
	int scanBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) count++;
		}
		return count;
	}

	@Test
	public void startShowsTitleGroupsButtonsAndScannedNetworks() {
		scans(scan("Home", WPA2, 2437));
		start();

		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Available", list.getExpandableListAdapter().getGroup(0));
		assertEquals("Known", list.getExpandableListAdapter().getGroup(1));
		assertTrue(list.isGroupExpanded(0));
		assertEquals("Scan now", text(activity.getWindow().getDecorView(), R.id.button_scannow));
		assertEquals("Preferences", text(activity.getWindow().getDecorView(), R.id.button_preferences));
		assertEquals("Home", child(0, 0).SSID);
		// Right after start the title reads "Scanning…", and after three more seconds it goes back
		// to the app name.
		assertEquals("Scanning…", title());
		assertNull(toast());
		idle(3000);
		assertEquals("Wi-Fi Buddy", title());
	}

	@Test
	public void listShowsScannedUnderAvailableAndUnseenConfiguredUnderKnown() {
		scans(scan("Home", WPA2, 2437), scan("Lab", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", 5180));
		configure("\"Home\"", WifiConfiguration.Status.ENABLED);
		configure("\"Office\"", WifiConfiguration.Status.DISABLED);
		// Home is both scanned and configured, so it appears only under Available. Office is
		// configured but unseen, so it goes under Known. The flat positions are header 0, Home 1,
		// Lab 2, Known header 3, Office 4.
		start();

		assertEquals(2, children(0));
		assertEquals(1, children(1));
		assertEquals("Office", child(1, 0).SSID);
		View lab = row(2);
		assertEquals("Lab", text(lab, R.id.text_name));
		assertEquals("WPA/WPA2", text(lab, R.id.text_encryption));
		// Frequency 5180 gives "Ch: ?", while 2437 gives "Ch: 6", as the row at position 1 shows.
		assertEquals("Ch: ?", text(lab, R.id.text_channel));
		assertEquals("BSSID: 00:11:22:33:44:3\nType: Infrastructure", text(lab, R.id.text_description));
		assertEquals(R.drawable.presence_locked, icon(lab, R.id.icon_status));
		assertEquals("Ch: 6", text(row(1), R.id.text_channel));
		assertEquals("WPA2", text(row(1), R.id.text_encryption));
		// Known is collapsed after start, so it has to be expanded before Office at position 4 is
		// laid out.
		list.expandGroup(1);
		View office = row(4);
		assertEquals("Type: Infrastructure", text(office, R.id.text_description));
		// A known network with no scan result hides its channel field.
		assertEquals(View.GONE, office.findViewById(R.id.text_channel).getVisibility());

		// A scan broadcast rebuilds the list.
		scans(scan("Cafe", "[ESS]", 2412));
		broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		assertEquals(1, children(0));
		assertEquals("Cafe", child(0, 0).SSID);
		assertEquals(2, children(1));
	}

	@Test
	public void selectingRowShowsDetailsAndOneActionButton() {
		scans(scan("Home", WPA2, 2437), scan("Cafe", "[ESS]", 2412));
		configure("\"Office\"", WifiConfiguration.Status.DISABLED);
		start();
		list.expandGroup(1);

		// The positions are Home 1, Cafe 2, Known header 3, Office 4. Only the selected row shows
		// the button bar, and its action depends on the network: a scanned one gets Connect, an
		// unseen known one gets Remove.
		View home = click(1);
		assertTrue(text(home, R.id.text_description).endsWith("\nFrequency: 2437 (Ch: 6)\nLevel: -50 dBm (98%)\nCapabilities: " + WPA2));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_buttons).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.button_details).getVisibility());
		assertEquals("Connect", text(home, R.id.button_action));
		assertEquals(View.GONE, row(2).findViewById(R.id.layout_buttons).getVisibility());
		assertEquals("Remove", text(click(4), R.id.button_action));

		// Clearing the selection hides the bar on the previously selected row again.
		list.getOnItemSelectedListener().onNothingSelected(list);
		assertEquals(View.GONE, row(4).findViewById(R.id.layout_buttons).getVisibility());
	}

	@Test
	public void scanNowStartsScanOrSaysWifiDisabled() {
		scans(scan("Home", WPA2, 2437));
		start();
		// Waits until the startup title has gone back to the app name, so the next title change
		// can only come from the button.
		idle(3000);
		View scanNow = activity.findViewById(R.id.button_scannow);

		scanNow.performClick();
		assertEquals("Scanning.", toast());
		assertEquals("Scanning…", title());
		idle(3000);
		assertEquals("Wi-Fi Buddy", title());

		// A failed startScan is reported as Wi-Fi being disabled, and the button stays enabled so
		// the user can try again.
		shadowWifi.setStartScanSucceeds(false);
		scanNow.performClick();
		assertEquals("Wi-Fi disabled", toast());
		assertTrue(scanNow.isEnabled());
	}

	@Test
	public void wifiStateBroadcastShowsStateForThreeSecondsAndSetsScanNow() {
		start();
		idle(3000);

		// The shadow changes the state first, and the broadcast only tells the activity. The title
		// reports the state for three seconds, and the scan button is enabled only while Wi-Fi is
		// enabled.
		wifi.setWifiEnabled(false);
		broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertEquals("Wi-Fi is disabled.", title());
		assertFalse(activity.findViewById(R.id.button_scannow).isEnabled());
		idle(3000);
		assertEquals("Wi-Fi Buddy", title());

		shadowWifi.setWifiState(WifiManager.WIFI_STATE_ENABLING);
		broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertEquals("Wi-Fi is enabling.", title());
		wifi.setWifiEnabled(true);
		broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertEquals("Wi-Fi is enabled.", title());
		assertTrue(activity.findViewById(R.id.button_scannow).isEnabled());
	}

	@Test
	public void connectAddsOpenNetworkEnablesConfiguredOneAndSendsSecuredToSettings() {
		// The positions are Cafe 1, Home 2, Lab 3, in scan order. Cafe is open and unconfigured,
		// Home is configured, and Lab is secured and unconfigured, so each one takes a different
		// connect path.
		scans(scan("Cafe", "[ESS]", 2412), scan("Home", WPA2, 2437), scan("Lab", WPA2, 2462));
		int home = configure("\"Home\"", WifiConfiguration.Status.DISABLED);
		start();

		click(1).findViewById(R.id.button_action).performClick();
		// Index 0 is Home, added before start, so the configuration created for Cafe is the second
		// one.
		WifiConfiguration added = wifi.getConfiguredNetworks().get(1);
		assertEquals("\"Cafe\"", added.SSID);
		assertEquals("00:11:22:33:44:4", added.BSSID);
		assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals(MainActivity.AccessPoint.FLAG_NONE, new MainActivity.AccessPoint(added).capabilityFlags);
		// The pair's first element is the network id that was enabled. For Home, the second
		// element true means the other networks were disabled at the same time.
		assertEquals(added.networkId, (int) shadowWifi.getLastEnabledNetwork().first);
		assertTrue(shadowWifi.wasConfigurationSaved());
		assertNull(toast());

		click(2).findViewById(R.id.button_action).performClick();
		assertEquals(home, (int) shadowWifi.getLastEnabledNetwork().first);
		assertTrue(shadowWifi.getLastEnabledNetwork().second);

		// A secured network with no stored configuration is not added here. The user is offered
		// the system Wi-Fi settings instead.
		click(3).findViewById(R.id.button_action).performClick();
		assertEquals("This network is secured. Set it up in the Wi-Fi settings?", shadowOf(dialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("com.android.settings.wifi.WifiSettings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void connectToastsWhenTheNetworkCannotBeAdded() {
		scans(scan("Cafe", "[ESS]", 2412));
		start();
		// Makes addNetwork fail, which the activity reports with a toast instead of enabling
		// anything.
		shadowWifi.setAddNetworkFailure();
		click(1).findViewById(R.id.button_action).performClick();
		assertEquals("The connection failed.", toast());
	}

	@Test
	public void disconnectDisablesTheConnectedNetwork() {
		scans(scan("Home", WPA2, 2437));
		int home = configure("\"Home\"", WifiConfiguration.Status.CURRENT);
		// Marks Home as enabled in the shadow, so that the later isNetworkEnabled check can only
		// fail because the activity disabled it.
		wifi.enableNetwork(home, false);
		start();

		View row = click(1);
		assertEquals("Disconnect", text(row, R.id.button_action));
		row.findViewById(R.id.button_action).performClick();
		assertFalse(shadowWifi.isNetworkEnabled(home));
	}

	@Test
	public void removeForgetsKnownNetworkAndRebuildsTheList() {
		configure("\"Office\"", WifiConfiguration.Status.DISABLED);
		start();
		// With nothing scanned, the positions are Available header 0, Known header 1, Office 2.
		list.expandGroup(1);
		assertEquals(1, children(1));

		click(2).findViewById(R.id.button_action).performClick();
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		assertEquals(0, children(1));
	}

	@Test
	public void longPressMenuHasSsidHeaderAndRunsTheAction() {
		scans(scan("Home", WPA2, 2437));
		int home = configure("\"Home\"", WifiConfiguration.Status.CURRENT);
		configure("\"Office\"", WifiConfiguration.Status.DISABLED);
		wifi.enableNetwork(home, false);
		start();
		list.expandGroup(1);

		// The positions are Home 1, Known header 2, Office 3. The long-press menu is titled with
		// the SSID and holds only the same action the button bar would show.
		assertTrue(row(1).performLongClick());
		idle(10);
		assertEquals("Home", shadowOf(dialog()).getTitle().toString());
		assertEquals(1, dialog().getListView().getCount());
		assertEquals("Disconnect", dialog().getListView().getItemAtPosition(0).toString());
		shadowOf(dialog()).clickOnItem(0);
		idle(10);
		assertFalse(shadowWifi.isNetworkEnabled(home));

		assertTrue(row(3).performLongClick());
		idle(10);
		assertEquals("Office", shadowOf(dialog()).getTitle().toString());
		assertEquals("Remove", dialog().getListView().getItemAtPosition(0).toString());
		shadowOf(dialog()).clickOnItem(0);
		idle(10);
		// Only Home is left after Office has been removed.
		assertEquals(1, wifi.getConfiguredNetworks().size());
	}

	@Test
	public void wifiOffAtStartPromptsAndBackOffersToTurnItOffAgain() {
		wifi.setWifiEnabled(false);
		start();
		assertEquals("Wi-Fi is off. Turn it on?", shadowOf(dialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(wifi.isWifiEnabled());

		// Back is consumed and the activity stays open while the turn-off prompt is shown. It
		// finishes only after that prompt is answered, and Wi-Fi is turned off again.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		assertEquals("Wi-Fi was off and no connection was made. Turn it off again?", shadowOf(dialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(wifi.isWifiEnabled());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enablePromptNoLeavesWifiOffAndBackWithWifiOnAtStartJustCloses() {
		wifi.setWifiEnabled(false);
		start();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(wifi.isWifiEnabled());

		wifi.setWifiEnabled(true);
		start();
		// The latest dialog is still the answered prompt from the first start, so a dialog that
		// isn't showing means the second start raised no new prompt.
		assertFalse(dialog().isShowing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void autoscanRepeatsWaitsForAnAddressAndStopsOnNever() throws Exception {
		scans(scan("Home", WPA2, 2437));
		start();
		int scans = scanBroadcasts();
		// The autoscan preference is read while the activity runs. "3" gives one scan every 3000
		// ms, as the two checks that follow show.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("autoscan", "3").commit();
		idle(3000);
		assertEquals(scans + 1, scanBroadcasts());
		idle(3000);
		assertEquals(scans + 2, scanBroadcasts());

		// A connection info with a network id but no address pauses autoscan: six seconds pass
		// with no scan. Once an address appears, scanning resumes within one second.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(0);
		shadowWifi.setConnectionInfo(info);
		idle(6000);
		assertEquals(scans + 2, scanBroadcasts());
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		idle(1000);
		assertEquals(scans + 3, scanBroadcasts());

		// "-1" stops the timer, and a new activity started afterwards doesn't scan at startup
		// either.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("autoscan", "-1").commit();
		idle(9000);
		assertEquals(scans + 3, scanBroadcasts());
		start();
		assertEquals(scans + 3, scanBroadcasts());
	}

	@Test
	public void demoModeSampleListHasFiveToNineNetworksOnListedChannels() {
		start();
		activity.mListModelView.updateDummyScanResults();
		assertTrue(children(0) >= 5 && children(0) <= 9);
		for (int i = 0; i < children(0); i++) {
			// binarySearch only gives reliable results on a sorted array, so this check depends on
			// CHANNEL_FREQUENCIES being in ascending order.
			assertTrue(Arrays.binarySearch(MainActivity.AccessPoint.CHANNEL_FREQUENCIES, child(0, i).frequency) >= 0);
		}
	}

	@Test
	public void capabilitiesAndConfigurationsGiveEncryptionFlags() {
		assertEquals(MainActivity.AccessPoint.FLAG_WPA | MainActivity.AccessPoint.FLAG_WPA2,
				new MainActivity.AccessPoint(scan("a", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", 0)).capabilityFlags);
		assertEquals(MainActivity.AccessPoint.FLAG_WPA2, new MainActivity.AccessPoint(scan("a", WPA2, 0)).capabilityFlags);
		assertEquals(MainActivity.AccessPoint.FLAG_WEP, new MainActivity.AccessPoint(scan("a", "[WEP][ESS]", 0)).capabilityFlags);
		assertEquals(MainActivity.AccessPoint.FLAG_ADHOC, new MainActivity.AccessPoint(scan("a", "[IBSS]", 0)).capabilityFlags);
		assertEquals(MainActivity.AccessPoint.FLAG_NONE, new MainActivity.AccessPoint(scan("a", "[ESS]", 0)).capabilityFlags);

		// For a stored configuration the flags come from its group ciphers: CCMP together with
		// TKIP gives WPA and WPA2, and WEP40 alone gives WEP. The SSID loses its quotes.
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"Home\"";
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		MainActivity.AccessPoint known = new MainActivity.AccessPoint(config);
		assertEquals(MainActivity.AccessPoint.FLAG_WPA | MainActivity.AccessPoint.FLAG_WPA2, known.capabilityFlags);
		assertEquals("Home", known.SSID);
		config.allowedGroupCiphers.clear();
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		assertEquals(MainActivity.AccessPoint.FLAG_WEP, new MainActivity.AccessPoint(config).capabilityFlags);
	}

	@Test
	public void quotesAreStrippedOnlyFromBothEnds() {
		// Quotes are removed only when they stand at both ends; a single quote at one end is kept,
		// and null is returned as null.
		assertEquals("Home", MainActivity.AccessPoint.stripQuotes("\"Home\""));
		assertEquals("\"Home", MainActivity.AccessPoint.stripQuotes("\"Home"));
		assertEquals("Home\"", MainActivity.AccessPoint.stripQuotes("Home\""));
		assertNull(MainActivity.AccessPoint.stripQuotes(null));
	}

	@Test
	public void signalLevelPicksOneOfFiveIcons() {
		scans(scan("Home", WPA2, 2437));
		start();
		float[] percent = { 0F, 0.3F, 0.5F, 0.7F, 1F };
		int[] icons = { R.drawable.wifi_signal_small_0, R.drawable.wifi_signal_small_1, R.drawable.wifi_signal_small_2,
				R.drawable.wifi_signal_small_3, R.drawable.wifi_signal_small_4 };
		for (int i = 0; i < percent.length; i++) {
			// Sets the level the shadow reports for every signal calculation. The broadcast then
			// rebuilds the rows, so each step shows the icon for that level: 0 gives icon 0, and 1
			// gives icon 4.
			ShadowWifiManager.setSignalLevelInPercent(percent[i]);
			broadcast(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			assertEquals(icons[i], icon(row(1), R.id.icon_signal));
		}
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void statusIconTellsConnectedConnectingUnlockedAdHocAndOpen() {
		scans(scan("Home", WPA2, 2437), scan("Work", WPA2, 2412), scan("Party", "[IBSS]", 2412), scan("Cafe", "[ESS]", 2412));
		configure("\"Home\"", WifiConfiguration.Status.CURRENT);
		WifiConfiguration work = new WifiConfiguration();
		work.SSID = "\"Work\"";
		work.status = WifiConfiguration.Status.ENABLED;
		work.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifi.addNetwork(work);
		start();

		// Home is the current network but has no address yet, so it shows the animated connecting
		// icon. Work has stored ciphers, so it shows as unlocked. Party is ad hoc and Cafe is
		// open.
		assertEquals(R.drawable.presence_connecting, icon(row(1), R.id.icon_status));
		assertNotNull(row(1).findViewById(R.id.icon_status).getAnimation());
		assertEquals(R.drawable.presence_unlocked, icon(row(2), R.id.icon_status));
		assertEquals(R.drawable.presence_adhoc, icon(row(3), R.id.icon_status));
		assertEquals(R.drawable.presence_open, icon(row(4), R.id.icon_status));

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowWifi.setConnectionInfo(info);
		// Once the connection info has an address, a network state broadcast switches Home to the
		// connected icon.
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		assertEquals(R.drawable.presence_connected, icon(row(1), R.id.icon_status));
	}
}
