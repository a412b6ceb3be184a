/*
 * Preference screen that lists every known player, plus categories for firmware updates and
 * new-player setup, kept current by PlayToManager and connection callbacks. onResume registers the
 * activity for those callbacks and rebuilds the view; onPause unregisters them and sets
 * mIsSaveStateCalled, which blocks dialogs and launches while the screen is not in front.
 * updateView rebuilds the device category on the UI thread, drops the setup and firmware
 * categories while Wi-Fi is off, and reloads the XML to restore them later. Per-device settings
 * and firmware upgrade screens open behind a one-second click debounce, and onActivityResult turns
 * the device-settings result code into a confirmation dialog.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.ConnectionState;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.provider.ConnectionChangeListener;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;
import com.qualcomm.qce.allplay.jukebox.view.DevicePreferenceView;
import com.qualcomm.qce.allplay.jukebox.view.EmptyDeviceListPreferenceView;

import java.util.Arrays;
import java.util.List;

/**
 * The framework class is written out in full because the bare name PreferenceActivity, used later
 * for markGoingToNewPage and markGoingBack, resolves to a class in this package.
 */
public class SettingsActivity extends android.preference.PreferenceActivity implements PlayToManager.OnPlayersListChangedListener, PlayToManager.OnDeviceListChangedListener, PlayToManager.OnDeviceUpdateAvailableListener,
		PlayToManager.OnDeviceUpdateStatusChangedListener, ConnectionChangeListener {

	private static final String TAG = "SettingsActivity";
	/**
	 * Request code for DeviceSettingsActivity; onActivityResult reacts only to results carrying
	 * this code.
	 */
	public static final int DEVICE_SETTINGS_ACTIVITY_RETURNED_STATUS = 0;

	private AllPlayApplication mApp = null;
	private PlayToManager mPlayToManager = null;
	/**
	 * Non-null while a confirmation dialog is open, so a second result that arrives in the
	 * meantime shows nothing.
	 */
	private AlertDialog mAlertDialog = null;

	/**
	 * True from onPause or onSaveInstanceState until onStart or onResume; while it is true,
	 * receiver results, update-status dialogs and new-player launches are ignored.
	 */
	private boolean mIsSaveStateCalled;

	/**
	 * elapsedRealtime of the last accepted click, shared by showDeviceSettings and
	 * startFirmwareUpgradeActivity, so the debounce covers both.
	 */
	private long mLastClickTime = 0;

	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// Inner Classes
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	private class ApplicationReceiver extends ResultReceiver {
		public ApplicationReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(final int resultCode, final Bundle resultData) {
			Log.v(TAG, "onReceiveResult(final int resultCode, final Bundle resultData)");
			// The command is read only for the debug log and defaults to 0 when absent.
			int command = resultData.getInt("command", 0);
			if (Log.isLoggable("Debug", Log.DEBUG))
				Log.d("Debug", "SettingsActivity.onReceiveResult command: " + command + ", resultCode: " + resultCode);

			// Results that arrive after finishing or after the state is saved are dropped before
			// they can finish the parent activity.
			if (isFinishing() || mIsSaveStateCalled) {
				return;
			}

			// Code -1 only logs the error pair, each defaulting to -1 when missing; code 3 with
			// retCode 9 marks the app as coming from settings and finishes the parent with 2001;
			// every other code is ignored.
			switch (resultCode) {
				case -1:
					int error = resultData.getInt("error", -1);
					int errorValue = resultData.getInt("errorValue", -1);
					Log.e(TAG, "error occured (" + error + "-" + errorValue + ")");
					break;
				case 3:
					// getInt returns 0 when retCode is absent, which falls into the default
					// branch.
					switch (resultData.getInt("retCode")) {
						case 9:
							mApp.setFromSettings(true);
							getParent().setResult(2001);
							getParent().finish();
							break;
						default:
							break;
					}
					break;
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// Listeners
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Listener triggered when the user chooses to set up a new player.
	 */
	private Preference.OnPreferenceClickListener mSetupNewPlayerPreferenceListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Returning false marks the click as not consumed, so the preference's own click
			// handling still runs after the launch.
			setupNewPlayer();
			return false;
		}
	};

	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// Override Methods
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);
		// The application class must be AllPlayApplication, or this cast throws.
		mApp = (AllPlayApplication) getApplicationContext();
		// When the app is not initialised, control goes back to StartActivity, and mPlayToManager
		// stays null.
		if (mApp.isInit()) {
			addPreferencesFromResource(R.xml.settings_preferences);
			mIsSaveStateCalled = false;
			mPlayToManager = mApp.getPlayToManager();
		} else {
			startActivity(new Intent(this, StartActivity.class));
			finish();
		}

	}
	
	@Override
	protected void onStop() {
		Log.v(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "onPause()");
		super.onPause();
		// Set after super.onPause so that callbacks arriving from here on are ignored.
		mIsSaveStateCalled = true;

		mApp.getConnectionChangeReceiver().setConnectionChangeListener(null);

		// Guards the not-initialised path, where mPlayToManager was never assigned.
		if (mPlayToManager != null) {
			mPlayToManager.removeOnPlayersListChangedListener(this);
			mPlayToManager.removeOnDeviceListChangedListener(this);
			mPlayToManager.removeOnDeviceUpdateAvailable(this);
			mPlayToManager.removeOnDeviceUpdateStatusChangedListener(this);
		}
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume()");
		super.onResume();
		// Cleared before listeners are re-added and the view rebuilt, so callbacks during resume
		// are acted on.
		mIsSaveStateCalled = false;
		mApp.getConnectionChangeReceiver().setConnectionChangeListener(this);

		if (mPlayToManager != null) {
			mPlayToManager.addOnPlayersListChangedListener(this);
			mPlayToManager.addOnDeviceListChangedListener(this);
			mPlayToManager.addOnDeviceUpdateAvailable(this);
			mPlayToManager.addOnDeviceUpdateStatusChangedListener(this);
		}
		// A full rebuild is needed because list-change events were not received while paused.
		updateView();
	}

	@Override
	protected void onStart() {
		Log.v(TAG, "onStart()");
		super.onStart();
		mIsSaveStateCalled = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "onSaveInstanceState(Bundle outState)");
		// Set before super so that a result arriving after the state is saved is dropped.
		mIsSaveStateCalled = true;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Makes the player's zone current: if no zone is current, or the current one lacks the player,
	 * the first available zone containing it is selected. For example, with zone A current and the
	 * player only in zone B, B becomes current. A null player does nothing, and the view is
	 * refreshed in every non-null case.
	 */
	public void setCurrentPlayer(Player player) {
		if (player != null) {
			Log.v(TAG, "[setCurrentPlayer] " + player.getDisplayName());

			boolean setNewZone = false;
			Zone currentZone = mPlayToManager.getCurrentZone();
			if (currentZone == null) {
				setNewZone = true;
			}

			if (currentZone != null) {
				if (!currentZone.getPlayers().contains(player)) {
					setNewZone = true;
				}
			}

			if (setNewZone == true) {
				Zone setZone = null;
				List<Zone> zones = mPlayToManager.getAvailableZones();
				for (Zone zone : zones) {
					if (zone.getPlayers().contains(player)) {
						setZone = zone;
						break;
					}
				}

				if (setZone != null) {
					try {
						// On failure the exception is only logged and the previous current zone
						// stays in place.
						mPlayToManager.setCurrentZone(setZone, true);
					} catch (ContentProviderException e) {
						Log.e(TAG, "setCurrentZone " + e);
					}
				}
			}
			updateView();
		}
	}

	public void showDeviceSettings(Player player) {
		if (player != null) {
			Log.v(TAG, "[showDeviceSettings] " + player.getDisplayName());
			// Clicks within 1000 ms of the last accepted one are ignored; a click at 5400 ms after
			// one accepted at 5000 ms returns here. Only accepted clicks move the timestamp.
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
				return;
			}
			mLastClickTime = SystemClock.elapsedRealtime();

			Intent intent = new Intent(this, DeviceSettingsActivity.class);
			// The target screen receives the player's ID under the "satName" extra.
			intent.putExtra("satName", player.getID());

			// The request code is what lets onActivityResult recognise the return and show its
			// dialog.
			startActivityForResult(intent, DEVICE_SETTINGS_ACTIVITY_RETURNED_STATUS);
			PreferenceActivity.markGoingToNewPage();
		}

	}

	public void startFirmwareUpgradeActivity() {
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		Intent intent = new Intent(this, FirmwareUpgradeActivity.class);
		startActivity(intent);
		PreferenceActivity.markGoingToNewPage();

	}

	// /////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	private void updateView() {

		Log.v(TAG, "updateView()");
		final SettingsActivity activity = this;
		// runOnUiThread runs the work at once when already on the main thread and posts it
		// otherwise, so any callback thread may call updateView.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PreferenceCategory firmwareUpdateCategory = (PreferenceCategory) findPreference("firmware_update");
				PreferenceCategory deviceCat = (PreferenceCategory) findPreference("device_preference");
				// The device category is emptied on every pass and rebuilt from scratch, so
				// entries never duplicate.
				deviceCat.removeAll();
				PreferenceCategory newPlayerCategory = (PreferenceCategory) findPreference("setup");
				// With Wi-Fi off, the setup and firmware categories are removed from the root
				// screen and a single no-Wi-Fi entry is shown; those categories then come back
				// null, which triggers the reload on a later call.
				if (Utils.isWifiOff(SettingsActivity.this)) {
					Log.d(TAG, "WIFI OFF");
					if (firmwareUpdateCategory != null)
						((PreferenceScreen) findPreference("general_setting_screen")).removePreference(firmwareUpdateCategory);
					if (newPlayerCategory != null)
						((PreferenceScreen) findPreference("general_setting_screen")).removePreference(newPlayerCategory);
					Preference preference = new EmptyDeviceListPreferenceView(activity, getString(R.string.dialog_no_wifi_settings));
					deviceCat.addPreference(preference);
				} else {
					// if preference is not loaded and has been removed before
					// wifi-off, reload preferences
					// if preference is not loaded and post-wifi way, there is a
					// FU device, reload preferences
					if ((newPlayerCategory == null) || (firmwareUpdateCategory == null && mPlayToManager.getDevicesHaveFirmwareUpdate() == true)) {
						// Clearing the screen before re-adding the XML restores the removed
						// categories without duplicating the ones still present.
						getPreferenceScreen().removeAll();
						addPreferencesFromResource(R.xml.settings_preferences);
						PreferenceCategory category = (PreferenceCategory) findPreference("setup");
						firmwareUpdateCategory = (PreferenceCategory) findPreference("firmware_update");
						deviceCat = (PreferenceCategory) findPreference("device_preference");
					}

					// noDevice is true when there is no manager or the player list is empty; one
					// placeholder naming the Wi-Fi network is then shown.
					boolean noDevice = false;
					if (mPlayToManager == null) {
						noDevice = true;
					} else {
						List<Player> players = mPlayToManager.getAllPlayers();
						if (players.size() == 0) {
							noDevice = true;
						} else {
							for (Player player : players) {
								Preference playerPreference = new DevicePreferenceView(activity, player);
								deviceCat.addPreference(playerPreference);
							}
						}
					}


					// add preference
					if (noDevice == true) {
						Preference preference = new EmptyDeviceListPreferenceView(activity, getString(R.string.dialog_no_devices_found_settings, Utils.getWifiNetworkName(SettingsActivity.this)));
						deviceCat.addPreference(preference);
					}

					// The firmware category is hidden when no device has an update; the reload
					// path brings it back once one does.
					if (mPlayToManager.getDevicesHaveFirmwareUpdate() == false) {
						if (firmwareUpdateCategory != null) {
							((PreferenceScreen) findPreference("general_setting_screen")).removePreference(firmwareUpdateCategory);
						}
					}


					// The click listener is attached on every pass because a reload creates new
					// Preference objects.
					PreferenceScreen setupNewPlayerPreference = (PreferenceScreen) findPreference(getString(R.string.preferences_setup_new_player_key));
					
					setupNewPlayerPreference.setOnPreferenceClickListener(mSetupNewPlayerPreferenceListener);
				}
				// Forces the list rows to redraw so they reflect the rebuilt preferences.
				activity.getListView().invalidateViews();

			}
		});


	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DEVICE_SETTINGS_ACTIVITY_RETURNED_STATUS) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Codes 1 to 5 each pick a title and a message that include the returned
					// player name; any other code, including 0 (RESULT_CANCELED), returns without
					// a dialog.
					if (mAlertDialog == null) {
						String dialogTitle;
						String dialogMessage;
						switch (resultCode) {
							case 1:
								dialogTitle = getString(R.string.settings_dialog_password_set_title);
								dialogMessage = getString(R.string.settings_dialog_password_turned_on, data.getStringExtra("returnedPlayerName"));
								break;
							case 2:
								dialogTitle = getString(R.string.settings_dialog_factory_resetting_title);
								dialogMessage = getString(R.string.settings_dialog_factory_reset_done, data.getStringExtra("returnedPlayerName"));
								break;
							case 3:
								dialogTitle = getString(R.string.settings_dialog_password_changed_title);
								dialogMessage = getString(R.string.settings_dialog_password_changed, data.getStringExtra("returnedPlayerName"));
								break;
							case 4:
								dialogTitle = getString(R.string.settings_dialog_password_turned_off_title);
								dialogMessage = getString(R.string.settings_dialog_password_turned_off, data.getStringExtra("returnedPlayerName"));
								break;
							case 5:
								dialogTitle = getString(R.string.settings_dialog_device_restarted_title);
								dialogMessage = getString(R.string.settings_dialog_device_restarted, data.getStringExtra("returnedPlayerName"));
								break;
							default:
								return;
						}
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this).setIcon(R.drawable.icon_controller)
								.setTitle(dialogTitle).setMessage(dialogMessage).setCancelable(false)
								.setPositiveButton(getString(R.string.alert_dialog_ok), new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Clearing the field reopens the check above so the next
										// result can show a dialog.
										if (mAlertDialog != null) {
											mAlertDialog.dismiss();
											mAlertDialog = null;
										}
									}
								});
						mAlertDialog = alertDialogBuilder.create();
						mAlertDialog.show();
					}
				}
			});
		}
	}

	@Override
	public void onDeviceAdded(Device device) {
		// The single device is wrapped in a list so that the list-based firmware check covers only
		// the new device.
		List<Device> devices = Arrays.asList(device);
		mPlayToManager.checkForFirmwareUpdate(devices);
	}

	@Override
	public void onDeviceRemoved(Device device) {
	}

	@Override
	public void onDeviceDisplayNameChanged(Device device) {
	}

	@Override
	public void onBackPressed() {

		PreferenceActivity.markGoingBack();
		// With no zone current, back opens SelectDeviceActivity and closes this screen instead of
		// returning to the previous one.
		if (mPlayToManager.getCurrentZone() == null) {
			Intent intent = new Intent(this, SelectDeviceActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDeviceUpdateAvailable(Device device) {
		updateView();
	}

	@Override
	public void onDeviceUpdateStatusChanged(final String deviceName, final UpdateStatus updateStatus) {
		// The status dialog is shown only while the screen is in front.
		if (mIsSaveStateCalled == false) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Utils.showFirmwareUpdateDialog(deviceName, updateStatus, SettingsActivity.this);
				}
			});
		}
	}

	@Override
	public void onDeviceUpdateProgressChanged(String deviceName, double progress) {
	}

	@Override
	public void onDeviceUpdatePhysicalRebootRequired(String deviceName) {
	}

	@Override
	public void onDeviceConnectionStateChanged(Device device, ConnectionState connectionState) {

	}

	/**
	 * Every zone event rebuilds the whole view rather than patching single entries.
	 */
	@Override
	public void onZoneAdded(Zone zone) {
		updateView();
	}

	@Override
	public void onZoneRemoved(Zone zone) {
		Log.d(TAG, "onZoneRemoved");
		updateView();
	}

	@Override
	public void onPlayersListChanged(Zone zone) {
		updateView();
	}

	@Override
	public void onZoneSelected(Zone zone) {
		updateView();
	}

	@Override
	public void onZoneDisplayNameChanged(Zone zone) {
		updateView();
	}

	public void setupNewPlayer() {
		// Launches the onboarding list only while in front; otherwise the request is ignored.
		if (mIsSaveStateCalled == false) {
			startActivity(new Intent(this, OnboardeeListActivity.class));
		}
	}

	@Override
	public void onNewMacOrIpAddress(String macAddress, String ipAddress) {

	}

	@Override
	public void onNetworkChanged(String type) {
		// A network change rebuilds the view so the Wi-Fi-off and Wi-Fi-on layouts switch over.
		updateView();

	}

}
