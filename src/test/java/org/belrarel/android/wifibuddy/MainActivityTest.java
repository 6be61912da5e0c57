package org.belrarel.android.wifibuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	WifiManager wifi;
	ShadowWifiManager shadowWifi;

	@Before
	public void setUp() {
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowWifi = shadowOf(wifi);
		wifi.setWifiEnabled(true);
	}

	static ScanResult scan(String ssid, String bssid, String capabilities, int level, int frequency) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.capabilities = capabilities;
		result.level = level;
		result.frequency = frequency;
		return result;
	}

	MainActivity start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return controller.get();
	}

	@Test
	public void startShowsTitleGroupsButtonsAndScannedNetworks() {
		shadowWifi.setScanResults(Arrays.asList(scan("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
		MainActivity activity = start();
		TextView title = activity.findViewById(R.id.text_title);
		assertEquals("Scanning…", title.getText().toString());
		assertNull(ShadowToast.getLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("Wi-Fi Buddy", title.getText().toString());

		ExpandableListView list = activity.findViewById(R.id.list_accesspoints);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Available", list.getExpandableListAdapter().getGroup(0));
		assertEquals("Known", list.getExpandableListAdapter().getGroup(1));
		assertTrue(list.isGroupExpanded(0));
		assertEquals("Scan now", ((TextView) activity.findViewById(R.id.button_scannow)).getText().toString());
		assertEquals("Preferences", ((TextView) activity.findViewById(R.id.button_preferences)).getText().toString());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("Home", ((MainActivity.AccessPoint) list.getExpandableListAdapter().getChild(0, 0)).SSID);
	}
}
