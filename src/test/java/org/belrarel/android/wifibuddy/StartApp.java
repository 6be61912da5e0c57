/*
 * Launches the app's launcher activity under Robolectric with scan results taken from the
 * "networks" system property, then prints the title and every row and saves a picture of the
 * window. Each semicolon-separated entry becomes one ScanResult, and the list is handed to the
 * shadow WifiManager before the activity is built, so the first list build already sees it. The
 * launcher activity is found through the package manager, not named directly, so the run follows
 * whatever the manifest declares.
 */
package org.belrarel.android.wifibuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher would, with Robolectric standing in for the phone:
 * mvn test -Dtest=StartApp -Dnetworks="SSID,BSSID,capabilities,level,frequency;..."
 * Prints the title and the rows, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String network : System.getProperty("networks", "").split(";")) {
			String[] field = network.split(",");
			// Entries with fewer than five fields are skipped, so an unset or empty property gives
			// an empty scan. SSIDs can't contain commas or semicolons, and a level or frequency
			// that isn't a number throws.
			if (field.length < 5) continue;
			ScanResult result = new ScanResult();
			result.SSID = field[0];
			result.BSSID = field[1];
			result.capabilities = field[2];
			result.level = Integer.parseInt(field[3].trim());
			result.frequency = Integer.parseInt(field[4].trim());
			results.add(result);
		}
		shadowOf(wifi).setScanResults(results);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// get(0) throws if the manifest declares no launcher activity for this package.
		ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(context, info.activityInfo.name);
		Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		// Half a second lets the first scan and the list build finish, as in the main activity
		// tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		System.out.println("Title: " + ((TextView) activity.findViewById(R.id.text_title)).getText());
		ExpandableListView list = activity.findViewById(R.id.list_accesspoints);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			System.out.println(adapter.getGroup(group) + (list.isGroupExpanded(group) ? " (expanded)" : ""));
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				// Passing no view to reuse makes the adapter create a fresh row, so every child is
				// printed, including those in collapsed groups or off screen.
				View row = adapter.getChildView(group, child, false, null, list);
				// Line breaks in the description are replaced so each network prints on one line.
				System.out.println("  " + text(row, R.id.text_name) + " | " + text(row, R.id.text_encryption)
						+ " | " + text(row, R.id.text_channel) + " | " + text(row, R.id.text_description).replace('\n', ' '));
			}
		}

		View screen = activity.getWindow().getDecorView();
		// Native graphics mode, declared on the class, is what lets draw render real pixels into
		// the bitmap. The size is whatever Robolectric gives the window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, as it does under a Maven build, or opening the
		// file throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
