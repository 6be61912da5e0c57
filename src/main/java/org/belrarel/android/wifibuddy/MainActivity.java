package org.belrarel.android.wifibuddy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class MainActivity extends Activity {
	AccessPointListAdapter mListModelView;
	ExpandableListView mListView;
	TextView mTitleView;
	Button mButtonScanNow;
	Button mButtonPreferences;

	Runnable mAutoscanRunnable;
	Runnable mNotificationRunnable;
	Handler mMessageHandler;
	SharedPreferences mPreferences;
	
	/**
	 * This delay is in milliseconds.
	 */
	static final int NOTIFICATION_DELAY = 3000;
	static final int CONTEXTMENU_CONNECT = 1;
	static final int CONTEXTMENU_DISCONNECT = 2;
	static final int CONTEXTMENU_REMOVE = 3;
	static final int CONTEXTMENU_DETAILS = 4;
	
	WifiManager mWifiManager;
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every registered broadcast leads to a full rebuild of both lists and a fresh Wi-Fi
			// state check.
			updateUserInterface();
		}
	};

	SharedPreferences.OnSharedPreferenceChangeListener mPreferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
			updatePreferences(sharedPreferences);
		}
	};

	boolean mWifiInitiallyEnabled = false;
	/**
	 * -1 is not a Wi-Fi state value, so the first updateUserInterface() always shows a state
	 * notification.
	 */
	int mLastWifiState = -1;
	int mAutoscanDelay = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Create the activity.
        super.onCreate(savedInstanceState);

        // Set up the user interface.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);        

        // Find all user interface elements.
        mListView = (ExpandableListView) findViewById(R.id.list_accesspoints);
        mTitleView = (TextView) findViewById(R.id.text_title);
        
        // Create a message handler for displaying notifications.
        mMessageHandler = new Handler();

        // State change tracking.
        mLastWifiState = -1;

        // Set up the runnable for clearing notification status.
        mNotificationRunnable = new Runnable() {
	        public void run() {
	            mTitleView.setText(R.string.app_name);
	        }
        };
        
        // Set up the runnable for performing autoscanning.
        mAutoscanDelay = 0;
        mAutoscanRunnable = new Runnable() {
			public void run() {
				// Existing scheduled autoscans are canceled.
				mMessageHandler.removeCallbacks(mAutoscanRunnable);
				
				// Begin scanning if autoscan is enabled.
				if (mAutoscanDelay > 0) {
					WifiInfo currentConnection = mWifiManager.getConnectionInfo();
					boolean isConnected = currentConnection != null && currentConnection.getNetworkId() >= 0;
					// Connected but with IP address 0 means DHCP has not finished. The scan is
					// deferred and checked again each second; once an address arrives, the normal
					// autoscan interval resumes.
					if (isConnected && currentConnection.getIpAddress() == 0) {
						// Check again in one second while DHCP has not assigned an address yet.
						mMessageHandler.postDelayed(this,1000);
					} else {
						scanNetwork(true);
						mMessageHandler.postDelayed(this,mAutoscanDelay);
					}
				}
			}
        };
        
        // Set up the access point list model.
        mListModelView = new AccessPointListAdapter(this, mListView);
        
        // Expand the group of available networks.
        mListView.expandGroup(AccessPointListAdapter.GROUPID_AVAILABLE);
        
        // Set up child click listener for responding to item selection.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				mListModelView.setSelected(groupPosition, childPosition);
				return true;
			}
		});

        // Set up selection listener for updating access point details when trackball selections are made.
        mListView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View childView, int position, long id) {
				// Retrieve the packed position.
				long packedPosition = mListView.getSelectedPosition();
				
				// Determine the packed position type
				if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					// Retrieve the group and child positions.
					int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
					int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
					
					// Forward the selection to the list adapter to update the details view.
					mListModelView.setSelected(groupPosition, childPosition);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				// Set selection to none.
				mListModelView.setSelected(-1,-1);
			}
		});
        
        // Set up the context menu for manipulating access points.
        mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
				// Retrieve the expandable list view context menu information.
				ExpandableListView.ExpandableListContextMenuInfo exMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
				
				// Retrieve the packed position data.
				long packedPosition = exMenuInfo.packedPosition;
				
				// Determine the packed position type
				if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					// Retrieve the group and child positions.
					int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
					int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
					
					// Find the selected access point.
					AccessPoint accessPoint = (AccessPoint) mListModelView.getChild(groupPosition, childPosition);
					
					// Create a base menu configuration.
					menu.setHeaderTitle(accessPoint.SSID);
					
					// Create a menu item based on the access point status.
					if (accessPoint.isAvailable) {
						if (!accessPoint.isConnected) {
							menu.add(0,MainActivity.CONTEXTMENU_CONNECT,1,R.string.button_connect);
						} else {
							menu.add(0,MainActivity.CONTEXTMENU_DISCONNECT,1,R.string.button_disconnect);
						}
					} else {
						menu.add(0, MainActivity.CONTEXTMENU_REMOVE, 1, R.string.button_remove);
					}
				}
			}
		});
        
        // Set up the Scan Now button click handler initiating a new scan.
        mButtonScanNow = (Button) findViewById(R.id.button_scannow);
        mButtonScanNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Initiate a scan.
				scanNetwork(false);
			}
		});

        // Set up the Preferences button click handler displaying application preferences.
        mButtonPreferences = (Button) findViewById(R.id.button_preferences);
        mButtonPreferences.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Display the preferences screen.
				Intent intent = new Intent(MainActivity.this,PreferencesActivity.class);
				startActivity(intent);
			}
		});
       
        // Acquire system interfaces.
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        
        // Determine the initial state of the wireless interface.
		mWifiInitiallyEnabled = mWifiManager != null ? mWifiManager.isWifiEnabled() : false;

        // Retrieve the preferences.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		updatePreferences(mPreferences);

		// Delay the prompt or initial scan by 0.5 seconds.
        mMessageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
		        // Query to enable the wireless interface, if not already enabled.
				if (!mWifiInitiallyEnabled && mWifiManager != null) {
					// The prompt appears only when Wi-Fi was off at launch and a WifiManager is
					// available.
					new AlertDialog.Builder(MainActivity.this).setTitle(R.string.app_name)
						.setMessage(R.string.msg_enablewifi)
						.setPositiveButton(R.string.button_yes,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mWifiManager.setWifiEnabled(true);
							}
						})
						.setNegativeButton(R.string.button_no,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// There's nothing to do.
							}
						}).show();
				} else {
					if (mAutoscanDelay >= 0) {
						scanNetwork(true);
					}
				}						
			}
        }, 500);
	}
	
	/*
	 * Context menu handler.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenuInfo menuInfo = item.getMenuInfo();
		
		// Retrieve the correct menu information.
		if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
			ExpandableListView.ExpandableListContextMenuInfo exMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			// Retrieve the packed position data.
			long packedPosition = exMenuInfo.packedPosition;
			
			// Determine the packed position type
			if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				// Retrieve the group and child positions.
				int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
				int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
				
				// Find the selected access point.
				AccessPoint accessPoint = (AccessPoint) mListModelView.getChild(groupPosition, childPosition);
				if (accessPoint != null) {
					// Process the action.
					switch (item.getItemId()) {
						case CONTEXTMENU_CONNECT:
							connectNetwork(accessPoint);
							return true;
							
						case CONTEXTMENU_DISCONNECT:
							disconnectNetwork(accessPoint);
							return true;
							
						case CONTEXTMENU_REMOVE:
							removeNetwork(accessPoint);
							return true;
							
						case CONTEXTMENU_DETAILS:
							showNetworkDetails(accessPoint);
							return true;
					}
				}
			}
		}

		return super.onContextItemSelected(item);
	}
	
	/*
	 * onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/*
	 * onPause()
	 */
	@Override
	protected void onPause() {
		// Cancel pending scheduled autoscans and notifications.
		mMessageHandler.removeCallbacks(mAutoscanRunnable);
		mMessageHandler.removeCallbacks(mNotificationRunnable);
		
		// Unregister from receiving preference changes.
		mPreferences.unregisterOnSharedPreferenceChangeListener(mPreferencesListener);
		
		// Unregister from receiving Wifi state changes.
		unregisterReceiver(mBroadcastReceiver);
		
		// Call the super method.
		super.onPause();
	}

	/*
	 * onResume()
	 */
	@Override
	protected void onResume() {
		// Call the super method.
		super.onResume();
		
		// Register for receiving preference changes.
		mPreferences.registerOnSharedPreferenceChangeListener(mPreferencesListener);
		
		// Register for receiving Wifi state changes.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(mBroadcastReceiver,intentFilter);

		// Refresh the title to eliminate any residual notifications.
		mTitleView.setText(R.string.app_name);
		
		// Update user interface preferences and state.
		updatePreferences(mPreferences);
		// Broadcasts are not received while paused, so the list is rebuilt on return.
		updateUserInterface();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/*
	 * onKeyDown()
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Perform limited back button processing.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// Offer to disable the wireless interface again if it was
			// initially disabled and no connection is established.
			if (!mWifiInitiallyEnabled && mWifiManager != null) {
				// Determine if the user is not connected.
				WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
				// Disabling Wi-Fi is offered only when it is still enabled and has no IP address,
				// meaning no usable connection was made.
				if (mWifiManager.isWifiEnabled() && (connectionInfo == null || connectionInfo.getIpAddress() == 0)) {
					// Present the user with a warning dialog.
					new AlertDialog.Builder(this).setTitle(R.string.app_name)
						.setMessage(R.string.msg_disablewifi)
						.setPositiveButton(R.string.button_yes,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mWifiManager.setWifiEnabled(false);
								MainActivity.super.finish();
							}
						})
						.setNegativeButton(R.string.button_no,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Finish without changing the wireless state.
								MainActivity.super.finish();
							}
						}).show();
					
					// Consume the key press.
					return true;
				}
			}

			// Process the key press.
			finish();
		}

		// Call the super method.
		return super.onKeyDown(keyCode, event);
	}		

	/*
	 * User action handlers.
	 */
	public void connectNetwork(AccessPoint accessPoint) {
		if (!accessPoint.isConnected) {
			if (accessPoint.isConfigured) {
				// The second argument of true disables all other configured networks, so
				// reconnect() can only pick this one.
				mWifiManager.enableNetwork(accessPoint.configNetworkId,true);
				mWifiManager.reconnect();
			} else {
				// Unconfigured secured or ad hoc networks are not set up here. The user is offered
				// the system Wi-Fi settings instead, and the ad hoc message takes precedence when
				// the ad hoc bit is set, even if the network is also encrypted.
				if ((accessPoint.capabilityFlags & AccessPoint.FLAG_WEP) != 0 ||
					(accessPoint.capabilityFlags & AccessPoint.FLAG_WPA) != 0 ||
					(accessPoint.capabilityFlags & AccessPoint.FLAG_WPA2) != 0 ||
					(accessPoint.capabilityFlags & AccessPoint.FLAG_ADHOC) != 0) {
					int messageId = (accessPoint.capabilityFlags & AccessPoint.FLAG_ADHOC) != 0 ? R.string.msg_adhocnetwork : R.string.msg_securenetwork;
					new AlertDialog.Builder(this).setTitle(R.string.app_name)
						.setMessage(messageId)
						.setPositiveButton(R.string.button_yes,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClassName("com.android.settings","com.android.settings.wifi.WifiSettings");
								startActivity(intent);
							}
						})
						.setNegativeButton(R.string.button_no,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// There's nothing to do.
							}
						}).show();
				} else {
					// Each step only runs if all previous steps succeeded.
					boolean succeeded = true;
					
					// Create the network configuration.
					WifiConfiguration config = new WifiConfiguration();
					// A WifiConfiguration SSID is written in double quotes, so a bare name such as
					// Home becomes "Home", and a name already quoted is kept as is.
					if (accessPoint.SSID.startsWith("\"") && accessPoint.SSID.endsWith("\"")) {
						config.SSID = accessPoint.SSID;
					} else {
						config.SSID = "\"" + accessPoint.SSID + "\"";
					}
					config.BSSID = accessPoint.BSSID;
					config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					// Only open networks reach this point, since any WEP, WPA, WPA2 or ad hoc flag
					// takes the branch above. That is why no key management is configured.
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					config.status = WifiConfiguration.Status.ENABLED;
					config.networkId = mWifiManager.addNetwork(config);
					
					// Add the network #1.
					succeeded = succeeded && config.networkId != -1;
					
					// Enable the network #2.
					succeeded = succeeded && mWifiManager.enableNetwork(config.networkId,true);
					
					// Reconnect to the network #3.
					succeeded = succeeded && mWifiManager.reconnect();
					
					// Save the configuration #4.
					succeeded = succeeded && mWifiManager.saveConfiguration();
					
					// Advise on failure.
					if (!succeeded) {
						Toast.makeText(this, R.string.error_connectionfailed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} // if (!accessPoint.isConnected)
	}
	
	public void disconnectNetwork(AccessPoint accessPoint) {
		if (accessPoint.isConnected) {
			// The configuration is disabled before disconnecting, which keeps the system from
			// reconnecting to it straight away.
			mWifiManager.disableNetwork(accessPoint.configNetworkId);
			mWifiManager.disconnect();
		}
	}

	public void removeNetwork(AccessPoint accessPoint) {
		if (accessPoint.isConnected) {
			disconnectNetwork(accessPoint);
		}
		// Saving and refreshing happen only if the system accepted the removal. A connected
		// network is disconnected before removal.
		if (mWifiManager.removeNetwork(accessPoint.configNetworkId)) {
			mWifiManager.saveConfiguration();
			updateUserInterface();
		}
	}

	public void showNetworkDetails(AccessPoint accessPoint) {
	}

	/*
	 * scanNetwork()
	 */
	void scanNetwork(boolean silent) {
		// Scan for access points if the network is available.
		if (mWifiManager != null) {
			// Initiate a wireless scan waiting for the results.
			boolean succeeded = mWifiManager.startScan();
			if (succeeded) {
				// The wireless scan was initiated successfully.
				if (!silent) {
					Toast.makeText(this, R.string.msg_scanning, Toast.LENGTH_SHORT).show();
				}
				
				// Show the scanning state in the title.
				showNotification(R.string.state_scanning);
			} else {
				// The wireless scan failed, e.g. because the wireless
				// interface is not enabled.
				if (!silent) {
					Toast.makeText(this, R.string.error_wifidisabled, Toast.LENGTH_SHORT).show();
				}

				// Re-enable the scan button so the user can trigger the scan again.
				mButtonScanNow.setEnabled(true);
			}
		} else {
			// Advise the user the scan failed.
			if (!silent) {
				Toast.makeText(this, R.string.error_scanfailed, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/*
	 * showNotification()
	 */
	void showNotification(int resId) {
		// Removing the pending reset before posting restarts the timer. Each new message therefore
		// stays for the full NOTIFICATION_DELAY before the title returns to the app name.
		mTitleView.setText(resId);
		mMessageHandler.removeCallbacks(mNotificationRunnable);
		mMessageHandler.postDelayed(mNotificationRunnable, NOTIFICATION_DELAY);
	}

	void updatePreferences(SharedPreferences sharedPreferences) {
		// The "autoscan" preference holds a whole number of seconds as a string. "30" gives 30000
		// ms. Zero, a missing value or a negative value leaves autoscan off. A non-numeric string
		// makes parseInt throw NumberFormatException.
		mAutoscanDelay = Integer.parseInt(sharedPreferences.getString("autoscan", "0")) * 1000;
		if (mAutoscanDelay > 0) {
			// Runs from onCreate, from onResume and on every preference change. Removing first
			// restarts the interval from now instead of adding a second chain.
			mMessageHandler.removeCallbacks(mAutoscanRunnable);
			mMessageHandler.postDelayed(mAutoscanRunnable,mAutoscanDelay);
		}
	}
		
	/*
	 * updateUserInterface()
	 */
	void updateUserInterface() {
		// Update the access point list;
		if (Globals.DEMO) mListModelView.updateDummyScanResults(); else mListModelView.updateScanResults();

		// Enable or disable the scan button based on the wireless state.
		mButtonScanNow.setEnabled(mWifiManager.isWifiEnabled());

		// Display wireless status change messages.
		int wifiState = mWifiManager.getWifiState();
		if (mLastWifiState != wifiState) {
			// Save the new state.
			mLastWifiState = wifiState;
			
			// Display a notification for the new state.
			switch (mWifiManager.getWifiState()) {
				case WifiManager.WIFI_STATE_DISABLING: showNotification(R.string.state_disabling); break;
				case WifiManager.WIFI_STATE_DISABLED: showNotification(R.string.state_disabled); break;
				case WifiManager.WIFI_STATE_ENABLING: showNotification(R.string.state_enabling); break;
				case WifiManager.WIFI_STATE_ENABLED: showNotification(R.string.state_enabled); break;
				case WifiManager.WIFI_STATE_UNKNOWN: showNotification(R.string.state_unknown); break;
			}
		}
	}

	/*
	 * AccessPointListAdapter
	 * 
	 * AccessPointListAdapter contains the model and view for the list of
	 * access points.  The list is presented as an expandable list view
	 * containing summary information for the access point.  When an access
	 * point is selected in the list, it expands to give more details about
	 * the access point and presents available actions.
	 */
	public static class AccessPointListAdapter extends BaseExpandableListAdapter {
		static final int GROUPID_AVAILABLE = 0;
		static final int GROUPID_KNOWN = 1;
		
		/**
		 * The order here must match GROUPID_AVAILABLE (0) and GROUPID_KNOWN (1), because
		 * getGroup() indexes this array by group position.
		 */
		static final int GROUPS[] = {
			R.string.group_available,
			R.string.group_known	
		};

		/*
		 * CellRendererView
		 * 
		 * CellRendererView is the view for the table lists used for rendering.
		 */
		class CellRendererView extends TableLayout {
			private Button mButtonDetails;
			Button mButtonAction;
			private TextView mLabelName;
			private TextView mLabelDescription;
			private TextView mLabelEncryption;
			private TextView mLabelChannel;
			private ImageView mIconSignal;
			private ImageView mIconStatus;
			private TextView mLabelSignal;
			private View mLayoutButtons;

			public CellRendererView() {
				super(AccessPointListAdapter.this.mContext);
				createUI();
			}
			
			private void createUI() {
				// The name column takes the spare width and gives way first when the row is too
				// narrow.
				setColumnShrinkable(0, true);
				setColumnStretchable(0, true);
				
				TableRow row = (TableRow) AccessPointListAdapter.this.mContext.getLayoutInflater().inflate(R.layout.row_accesspoint,null);
				mLabelName = (TextView) row.findViewById(R.id.text_name);
				mLabelDescription = (TextView) row.findViewById(R.id.text_description);
				mLabelEncryption = (TextView) row.findViewById(R.id.text_encryption);
				mLabelChannel = (TextView) row.findViewById(R.id.text_channel);
				mLabelSignal = (TextView) row.findViewById(R.id.text_signal);
				mIconSignal = (ImageView) row.findViewById(R.id.icon_signal);
				mIconStatus = (ImageView) row.findViewById(R.id.icon_status);
				mLayoutButtons = row.findViewById(R.id.layout_buttons);
				mButtonAction = (Button) mLayoutButtons.findViewById(R.id.button_action);
				mButtonDetails = (Button) mLayoutButtons.findViewById(R.id.button_details);
				
				// The signal is shown as an icon instead of a text label.
				mLabelSignal.setVisibility(View.GONE);
				mIconSignal.setVisibility(View.VISIBLE);
				
				addView(row);
			}
			
			/*
			 * Display the access point and update the status of the buttons.
			 */
			public void display(AccessPoint accessPoint,boolean selected) {
				// Get the localized resources.
				Resources res = getResources();
				
				// Set the name and title format.
				mLabelName.setText(accessPoint.SSID);
				// A selected row wraps the full name, while other rows keep it to one line.
				mLabelName.setSingleLine(!selected);
				
				// Determine if the network is encrypted.
				boolean isAdHoc = (accessPoint.capabilityFlags & AccessPoint.FLAG_ADHOC) != 0;
				boolean isEncrypted = true;
				if ((accessPoint.capabilityFlags & AccessPoint.FLAG_WPA) != 0 && 
					(accessPoint.capabilityFlags & AccessPoint.FLAG_WPA2) != 0) {
					mLabelEncryption.setText(R.string.encryption_wpawpa2);
				} else if ((accessPoint.capabilityFlags & AccessPoint.FLAG_WPA2) != 0) {
					mLabelEncryption.setText(R.string.encryption_wpa2);
				} else if ((accessPoint.capabilityFlags & AccessPoint.FLAG_WPA) != 0) {
					mLabelEncryption.setText(R.string.encryption_wpa);
				} else if ((accessPoint.capabilityFlags & AccessPoint.FLAG_WEP) != 0) {
					mLabelEncryption.setText(R.string.encryption_wep);
				} else {
					mLabelEncryption.setText(R.string.encryption_open);
					isEncrypted = false;
				}
				
				// Update the connection status.
				mIconStatus.setAnimation(null);
				if (accessPoint.isConnected) {
					// An access point counts as connected when its configuration status is
					// CURRENT. Until DHCP supplies an address, the status icon spins.
					// mCurrentWifiInfo is the one read in the latest updateScanResults().
					if (mCurrentWifiInfo.getIpAddress() == 0) {
						mRotateAnimation.reset();
						mIconStatus.setImageResource(R.drawable.presence_connecting);
						mIconStatus.startAnimation(mRotateAnimation);
					} else {
						mIconStatus.setImageResource(R.drawable.presence_connected);
					}
				} else if (isEncrypted) {
					if (accessPoint.isConfigured) {
						mIconStatus.setImageResource(R.drawable.presence_unlocked);
					} else {
						mIconStatus.setImageResource(R.drawable.presence_locked);
					}
				} else if (isAdHoc) {
					mIconStatus.setImageResource(R.drawable.presence_adhoc);
				} else {
					mIconStatus.setImageResource(R.drawable.presence_open);
				}

				// For available networks, the operational state (the signal percentage, level, etc.) are displayed.
				if (accessPoint.isAvailable) {
					// Update the signal strength indicator.
					int signalLevel = 0;
					int signalPercentage = 0;
					try {
						// calculateSignalLevel() yields 40 levels, which are scaled
						// to a percentage by 2.5 and then to a range of 5.
						signalPercentage = (int) Math.ceil(WifiManager.calculateSignalLevel(accessPoint.level, 40) * 2.5F);
						signalLevel = (int) Math.floor(signalPercentage * 5F / 100F);
					} catch (ArithmeticException e) {
						// Leave the signal level at zero.
					}
					switch (signalLevel) {
						case 1:
							mIconSignal.setImageResource(R.drawable.wifi_signal_small_1);
							break;
	
						case 2:
							mIconSignal.setImageResource(R.drawable.wifi_signal_small_2);
							break;
	
						case 3:
							mIconSignal.setImageResource(R.drawable.wifi_signal_small_3);
							break;
	
						case 4:
						case 5:
							mIconSignal.setImageResource(R.drawable.wifi_signal_small_4);
							break;

						default:
							mIconSignal.setImageResource(R.drawable.wifi_signal_small_0);
				}
				
					// Calculate the operational channel.
					String channel = res.getString(R.string.label_ch) + ": ?";
					// Channel numbers are the array index plus one. For example, 2437 MHz is index
					// 5 and therefore channel 6. A frequency not listed, such as any 5 GHz value,
					// leaves the channel shown as "?".
					for (int index = 0;index < AccessPoint.CHANNEL_FREQUENCIES.length;index++) {
						if (AccessPoint.CHANNEL_FREQUENCIES[index] == accessPoint.frequency) {
							channel = res.getString(R.string.label_ch) + ": " + Integer.toString(index + 1);
							break;
						}
					}
				
					// Display the channel.
					mLabelChannel.setText(channel);
					mLabelChannel.setVisibility(View.VISIBLE);
					
					// Update the description.
					String description = new String();
					description += res.getString(R.string.label_bssid) + ": " + accessPoint.BSSID;
					if (isAdHoc) {
						description += "\n" + res.getString(R.string.label_type) + ": " + res.getString(R.string.type_adhoc);
					} else {
						description += "\n" + res.getString(R.string.label_type) + ": " + res.getString(R.string.type_infrastructure);
					}
					if (selected) {
						// Integer.MIN_VALUE is the "no radio data" marker set by the constructors.
						// Such fields are left out of the details.
						if (accessPoint.frequency != Integer.MIN_VALUE) {
							description += "\n" + res.getString(R.string.label_frequency) + ": " + accessPoint.frequency + " (" + channel + ")"; 
						}
						if (accessPoint.level != Integer.MIN_VALUE) {
							description += "\n" + res.getString(R.string.label_level) + ": " + accessPoint.level + " dBm (" + signalPercentage + "%)"; 
						}
						if (accessPoint.capabilities != null) {
							description += "\n" + res.getString(R.string.label_capabilities) + ": " + accessPoint.capabilities;
						}
					}
					mLabelDescription.setText(description);
				} else {
					mIconSignal.setImageResource(R.drawable.wifi_signal_small_0);
					mLabelSignal.setTextColor(Color.DKGRAY);
					mLabelSignal.setBackgroundColor(Color.TRANSPARENT);
					mLabelSignal.setText(R.string.signal_na);
					mLabelChannel.setText(null);
					mLabelChannel.setVisibility(View.GONE);
					
					// Update the description.
					String description = new String();
					if (isAdHoc) {
						description += res.getString(R.string.label_type) + ": " + res.getString(R.string.type_adhoc);
					} else {
						description += res.getString(R.string.label_type) + ": " + res.getString(R.string.type_infrastructure);
					}
					mLabelDescription.setText(description);
				}
				
				if (selected) {
					// Reveal the action buttons, set labels and handlers.
					mLayoutButtons.setVisibility(View.VISIBLE);

					// Determine if the access point is available.
					if (accessPoint.isAvailable) {
						// For available access points, expose the action button only.
						mButtonAction.setVisibility(View.VISIBLE);
						mButtonDetails.setVisibility(View.GONE);
						mButtonAction.setEnabled(true);

						// Determine if the access point is connected.
						if (accessPoint.isConnected) {
							// Since the access point is connected, programmatically set the Action
							// button to Disconnect and provide a disconnect button handler.
							mButtonAction.setText(R.string.button_disconnect);
							mButtonAction.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Disabling the button blocks repeated taps while the request
									// runs. It is enabled again the next time this row is
									// displayed as selected.
									mButtonAction.setEnabled(false);
									AccessPointListAdapter.this.mContext.disconnectNetwork(accessPoint);
								}
							});
						} else {
							// Since the access point is not connected, programmatically set the Action
							// button to Connect and provide a connect button handler.
							mButtonAction.setText(R.string.button_connect);
							mButtonAction.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mButtonAction.setEnabled(false);
									AccessPointListAdapter.this.mContext.connectNetwork(accessPoint);
								}
							});
						}
					} else {
						// For unavailable access points, only expose the Remove button.
						mButtonAction.setVisibility(View.VISIBLE);
						mButtonDetails.setVisibility(View.GONE);
						mButtonAction.setEnabled(true);
						mButtonAction.setText(R.string.button_remove);
						mButtonAction.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mButtonAction.setEnabled(false);
								AccessPointListAdapter.this.mContext.removeNetwork(accessPoint);
							}
						});
					}					
				} else {
					// Hide the action buttons and reset their handlers.
					mLayoutButtons.setVisibility(View.GONE);
					// An unselected recycled row must not keep listeners that would act on the
					// access point it showed before.
					mButtonAction.setOnClickListener(null);
					mButtonDetails.setOnClickListener(null);
				}
			}
		};

		private ArrayList<AccessPoint> mScanResults;
		private ArrayList<AccessPoint> mKnownAccessPoints;
		HashSet<String> mAvailableSSIDs;
		MainActivity mContext;
		private WifiManager mWifiManager;
		private WifiInfo mCurrentWifiInfo;
		private int mSelectedGroup;
		private int mSelectedChild;
		private Animation mRotateAnimation;
		
		public AccessPointListAdapter(MainActivity context,ExpandableListView listview) {
			// Save off the context.
			mContext = context;
			
			// Create the child list models.
			mAvailableSSIDs = new HashSet<String>();
			mScanResults = new ArrayList<AccessPoint>();
			mKnownAccessPoints = new ArrayList<AccessPoint>();
			
			// Acquire the Wi-Fi manager.
			mWifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
			mSelectedChild = -1;
			mSelectedGroup = -1;
			
			// Create the rotate animation for the connection status.
			mRotateAnimation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5F,Animation.RELATIVE_TO_SELF,0.5F);
			mRotateAnimation.setInterpolator(new LinearInterpolator());
			mRotateAnimation.setRepeatCount(Animation.INFINITE);
			mRotateAnimation.setDuration(1000);
			
			// Attach this model view to the list view.
			listview.setAdapter(this);
		}
		
		public void updateDummyScanResults() {
			Random rnd = new Random(System.currentTimeMillis());
			// The sample list holds 5 to 9 entries.
			int size = rnd.nextInt(5) + 5;
			
			mScanResults.clear();
			mScanResults.ensureCapacity(size);
			for (int index = 0;index < size;index++) {
				mScanResults.add(new AccessPoint(rnd));
			}

			notifyDataSetChanged();
		}

		/*
		 * Synchronizes the displayed scan with the current scan results.
		 */
		public void updateScanResults() {
			if (mWifiManager != null) {
				// Update the connected network information.
				mCurrentWifiInfo = mWifiManager.getConnectionInfo();

				// Update the configured networks list used to point out configured networks.
				HashMap<String,WifiConfiguration> configuredNetworks = new HashMap<String,WifiConfiguration>();
				List<WifiConfiguration> configList = mWifiManager.getConfiguredNetworks();
				if (configList != null) {
					for (WifiConfiguration config : configList) {
						// Configured SSIDs are stored in quotes while scan SSIDs are stripped as
						// well, so both sides use the bare name as the map key. If two
						// configurations share an SSID, the later one replaces the earlier.
						String SSID = AccessPoint.stripQuotes(config.SSID);
						configuredNetworks.put(SSID,config);
					}
				}

				// Retrieve the latest scan results.
				List<ScanResult> results = null;
				// Scan results are read only while Wi-Fi is enabled. Otherwise the available group
				// is left empty.
				if (mWifiManager.isWifiEnabled()) {
					results = mWifiManager.getScanResults();
				}

				// Reset available SSID list and scan results.
				mAvailableSSIDs.clear();
				mScanResults.clear();

				// Update the available network list and identify those that are configured.
				if (results != null) {
					int scanResultSize = results.size();
					mScanResults.ensureCapacity(scanResultSize);
					for (int index = 0;index < scanResultSize;index++) {
						// Create a new AccessPoint.  The SSID is the primary key.
						AccessPoint accessPoint = new AccessPoint(results.get(index));
						mScanResults.add(accessPoint);
						mAvailableSSIDs.add(accessPoint.SSID);
						
						// Annotate the access points that exist.
						WifiConfiguration config = configuredNetworks.get(accessPoint.SSID);
						if (config != null) {
							accessPoint.updateFromConfiguration(config);
						}
					}
				}

				// Reset known list.
				mKnownAccessPoints.clear();

				// Update the known network list.
				if (configuredNetworks != null) {
					mKnownAccessPoints.ensureCapacity(configuredNetworks.size());
					Iterator<WifiConfiguration> iter = configuredNetworks.values().iterator();
					while (iter.hasNext()) {
						WifiConfiguration config = iter.next();

						// Create a new AccessPoint.  The SSID is the primary key.
						AccessPoint accessPoint = new AccessPoint(config);
						// A configured network shows under Known only when its SSID was not in
						// this scan. This way each network appears in exactly one group.
						if (!mAvailableSSIDs.contains(accessPoint.SSID)) {
							mKnownAccessPoints.add(accessPoint);
						}
					}
				}

				// Visually echo the change.
				notifyDataSetChanged();
			}
		}
		
		public void setSelected(int groupPosition,int childPosition) {
			mSelectedGroup = groupPosition;
			mSelectedChild = childPosition;
			notifyDataSetChanged();
		}
		
		public TextView getGenericTextView() {
			// Calculate the desired height based on the display density.
			float density = mContext.getResources().getDisplayMetrics().density;
			
			// Set up the layout parameters for the text view.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(int) (32 * density)); 
	
			// Configure the view.
			TextView textView = new TextView(mContext);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding((int) (36 * density), 0, 0, 0);
			
			// Return the view.
			return textView;
		}

		// Retrieve the child detail by position.
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Any group other than the two known ones yields null. getChildrenCount() likewise
			// reports 0 children for it.
			return groupPosition == GROUPID_AVAILABLE ? mScanResults.get(childPosition) : groupPosition == GROUPID_KNOWN ? mKnownAccessPoints.get(childPosition) : null;
		}

		// Calculate the child detail id.
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The group goes in the upper 32 bits and the child in the lower bits. Group 1, child
			// 3 gives 0x100000003.
			return ((long) groupPosition << 32) + childPosition;
		}

		// Calculate the child detail view.
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Set up the cell view.
			CellRendererView cellRendererView;
			// Only this method creates child views, so a recycled child view is always a
			// CellRendererView.
			if (convertView == null) {
				cellRendererView = new CellRendererView();
			} else {
				cellRendererView = (CellRendererView) convertView;
			}
			
			// Display the child model object.
			AccessPoint accessPoint = (AccessPoint) getChild(groupPosition, childPosition);
			// A row is selected only when both group and child match. The pair -1,-1 therefore
			// selects nothing.
			cellRendererView.display(accessPoint, mSelectedGroup == groupPosition && mSelectedChild == childPosition);
			
			// Return the cell view.
			return cellRendererView;
		}

		// Calculate the number of child detail rows by group position.
		@Override
		public int getChildrenCount(int groupPosition) {
			// Unknown groups report zero children.
			return groupPosition == GROUPID_AVAILABLE ? mScanResults.size() : groupPosition == GROUPID_KNOWN ? mKnownAccessPoints.size() : 0;
		}

		// Return the group detail by position.
		@Override
		public Object getGroup(int groupPosition) {
			return mContext.getString(GROUPS[groupPosition]);
		}

		// Calculate the number of groups.
		@Override
		public int getGroupCount() {
			return GROUPS.length;
		}

		// Generate the group id.
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// Calculate the group view.
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A fresh TextView is built on every call; convertView is not reused for group
			// headers.
			TextView textView = getGenericTextView();
			textView.setText(getGroup(groupPosition).toString());
			return textView;
		}

		// The details do not have stable ids.
		@Override
		public boolean hasStableIds() {
			// Positions are rebuilt on every scan, so an id does not follow an access point from
			// one refresh to the next.
			return false;
		}

		// Detail elements are selectable.  This makes the items clickable.
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/*
	 * AccessPoint
	 * 
	 * AccessPoint represents the model for an access point.  These are
	 * synthesized by merging scan results with configuration results to
	 * associate live radio data with the configured networks.
	 */
	static public class AccessPoint {
		/**
		 * These are bit flags combined with |. FLAGSET_ENCRYPTED (0x00F0) covers the WEP, WPA and
		 * WPA2 bits but not the ad hoc bit 0x0100.
		 */
		public static final long FLAG_NONE = 0;
		public static final long FLAG_WEP = 0x0010;
		public static final long FLAG_WPA = 0x0020;
		public static final long FLAG_WPA2 = 0x0040;
		public static final long FLAG_ADHOC = 0x0100;
		public static final long FLAGSET_ENCRYPTED = 0x00F0;
		
		public String SSID;
		public String BSSID;
		public String capabilities;
		public long capabilityFlags;
		public boolean hiddenSSID;
		public boolean autoconnect;

		public boolean isAvailable;
		public boolean isConfigured;
		public boolean isConnected;
		public boolean isFavorite;

		public int configNetworkId;
		public int level;
		public int frequency;

		/**
		 * These are 2.4 GHz channel centre frequencies in MHz for channels 1 to 14. The spacing is
		 * 5 MHz except for the jump to 2484 for channel 14.
		 */
		public static final int[] CHANNEL_FREQUENCIES = {
			2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462, 2467, 2472, 2484
		};
		
		/**
		 * Every field starts at a neutral default before the scan result fills it in. level and
		 * frequency stay Integer.MIN_VALUE only if the source lacks them.
		 */
		public AccessPoint(ScanResult result) {
			super();
			SSID = null;
			BSSID = null;
			capabilities = null;
			capabilityFlags = FLAG_NONE;
			hiddenSSID = false;
			autoconnect = false;
			isAvailable = false;
			isConnected = false;
			isConfigured = false;
			isFavorite = false;
			configNetworkId = 0;
			level = Integer.MIN_VALUE;
			frequency = Integer.MIN_VALUE;
			updateFromScanResult(result);
		}

		/**
		 * A configuration-only access point is never marked available and keeps Integer.MIN_VALUE
		 * for level and frequency, so display() shows no radio data for it.
		 */
		public AccessPoint(WifiConfiguration config) {
			super();
			SSID = null;
			BSSID = null;
			capabilities = null;
			capabilityFlags = FLAG_NONE;
			hiddenSSID = false;
			autoconnect = false;
			isAvailable = false;
			isConnected = false;
			isConfigured = false;
			isFavorite = false;
			configNetworkId = 0;
			level = Integer.MIN_VALUE;
			frequency = Integer.MIN_VALUE;
			updateFromConfiguration(config);
		}

		/**
		 * Builds sample data. The SSID number lies in 1000000..9999998, each BSSID octet is 0..254
		 * in unpadded hex (for example "a" instead of "0a"), and level is -45..-94 dBm.
		 */
		public AccessPoint(Random rnd) {
			SSID = ("RANDOM-LONG-SSID-" + Integer.toString(1000000 + rnd.nextInt(8999999)));
			BSSID = Integer.toHexString(rnd.nextInt(255)) + ":" +
					Integer.toHexString(rnd.nextInt(255)) + ":" +
					Integer.toHexString(rnd.nextInt(255)) + ":" +
					Integer.toHexString(rnd.nextInt(255)) + ":" +
					Integer.toHexString(rnd.nextInt(255)) + ":" +
					Integer.toHexString(rnd.nextInt(255));
			hiddenSSID = false;
			level = -(rnd.nextInt(50) + 45);
			frequency = CHANNEL_FREQUENCIES[rnd.nextInt(CHANNEL_FREQUENCIES.length)];
			capabilityFlags = FLAG_NONE;
			capabilities = null;
			isConnected = false;
			autoconnect = false;
			isAvailable = true;
		}
		
		public void updateFromScanResult(ScanResult result) {
			SSID = stripQuotes(result.SSID);
			BSSID = stripQuotes(result.BSSID);
			level = result.level;
			frequency = result.frequency;
			capabilities = result.capabilities;
			isAvailable = true;
			capabilityFlags = FLAG_NONE;
			// The "[WPA-" test does not match "[WPA2-", because "2" follows "WPA" there rather
			// than "-". So a network gets both FLAG_WPA and FLAG_WPA2 only when its capability
			// string lists both tokens, which is what the WPA/WPA2 label in display() depends on.
			if (result.capabilities.contains("[WPA2-")) capabilityFlags |= FLAG_WPA2;
			if (result.capabilities.contains("[WPA-")) capabilityFlags |= FLAG_WPA;
			if (result.capabilities.contains("[WEP]")) capabilityFlags |= FLAG_WEP;
			if (result.capabilities.contains("[IBSS]")) capabilityFlags |= FLAG_ADHOC;
		}
		
		public void updateFromConfiguration(WifiConfiguration config) {
			SSID = stripQuotes(config.SSID);
			if (config.BSSID != null) {
				BSSID = stripQuotes(config.BSSID);
			}
			hiddenSSID = config.hiddenSSID;
			isConnected = config.status == WifiConfiguration.Status.CURRENT;
			autoconnect = isConnected || config.status == WifiConfiguration.Status.ENABLED;
			isConfigured = true;
			configNetworkId = config.networkId;
			// A network in range keeps the flags of its scan result. Configured networks out of
			// range carry no capability string, so encryption is inferred from the
			// allowed group ciphers: CCMP gives WPA2, TKIP gives WPA, and either WEP size gives
			// WEP. A configuration allowing both CCMP and TKIP shows as WPA/WPA2.
			if (!isAvailable) {
				capabilityFlags = FLAG_NONE;
				if (config.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP)) capabilityFlags |= FLAG_WPA2;
				if (config.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP)) capabilityFlags |= FLAG_WPA;
				if (config.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104)) capabilityFlags |= FLAG_WEP;
				if (config.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40)) capabilityFlags |= FLAG_WEP;
			}
		}
		
		/**
		 * Only a value that both starts and ends with a double quote is changed, so "\"Home\""
		 * becomes "Home". null and unquoted values are returned unchanged.
		 */
		static public String stripQuotes(String value) {
			if (value != null && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1,value.length() - 1);
			}
			return value;
		}
	}
}
