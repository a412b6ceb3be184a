/*
 * Singleton front end over a native library: the constructor creates the native manager under a
 * package-plus-Android-ID name and gives it a keystore path. start and stop pair the Wi-Fi and
 * multicast locks with starting or stopping the onboarding manager and the native manager, and the
 * zone and player queries copy native arrays into fresh lists. The package-private on... methods
 * forward non-null subjects to the one registered listener, most of them while holding the
 * instance lock. A synchronized device list is shared by native device discovery (getDeviceData,
 * onDeviceRemoved) and Wi-Fi onboardee handling (addOnboardee, removeOnboardee,
 * connectionStateChanged), which match entries by SSID so one Device can carry both a unique name
 * and an onboardee.
 */
package com.qualcomm.qce.allplay.controllersdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Entry point of the controller SDK: discovers players, zones and devices, and
 * drives the onboarding of AllPlay devices.
 *
 * @see IControllerEventListener
 * @see PlayerState
 * @see Player
 * @see Playlist
 * @see Zone
 */


public class PlayerManager {
	
	private static final String TAG = "PlayerManager";
	
	/**
	 * Created lazily by getInstance(Context); the no-argument getInstance returns it unchanged, so
	 * it is null before the first call.
	 */
	private static PlayerManager sInstance = null;
	
	/**
	 * Single receiver for every callback; each forwarding method skips the call while it is null.
	 */
	private IControllerEventListener mControllerEventListener = null;

	private Context  mContext = null;
	
	/**
	 * Fetched in the constructor; acquireLock takes no locks when it is null.
	 */
	private WifiManager mWifiManager = null;
	/**
	 * Both locks are non-null only while held; isStandby reads a null multicast lock as standby.
	 */
	private WifiManager.MulticastLock mMulticastLock = null;
	private WifiManager.WifiLock mWifiLock = null;
	
	/**
	 * Set as a side effect of getUniqueAppName in the constructor and used as the prefix of the
	 * lock tags, giving "<package>-<id>.wifiLock".
	 */
	private String mUniqueName = null;

	private OnboardingManager mOnboardingManager = null;
	
	/**
	 * Monitor used only by onDevicePasswordRequested, separate from the instance monitor, so a
	 * listener that blocks while answering does not hold the instance lock that the synchronized
	 * callbacks need.
	 */
	private Object mPasswordObject = new Object();
	
	/**
	 * The synchronized wrapper makes only single calls atomic, so every iteration and every
	 * match-then-add or match-then-remove below also locks the list itself.
	 */
	private List<Device> mDevicesList = null;
	
	/** The boolean to maintain the state of the manager */
	private boolean mStarted = false;
	
	/**
	 * Bound to the main looper and handed out through getHandler, so work posted to it runs on the
	 * UI thread.
	 */
	private Handler mHandler = null;

	/**
	 * The constructor calls this first, before setKeyStorePath or any other native method.
	 */
	private native void create(String UniqueName);
	
	native void startManager();

	native void stopManager();

	native boolean isStartedNative();
	
	public native void setKeyStorePath(String path);
	
	public native String getKeyStorePath();

	/**
	 * These native arrays may be null; the public wrappers turn null into an empty list.
	 */
	private native Zone[] getAvailableZonesArray();

	private native Player[] getPartyModeEnabledPlayersArray();
	
	private native Player[] getAllPlayersArray();

	/**
	 * Array-taking natives; the public overloads convert the caller's list with
	 * convertToPlayerArray first.
	 */
	private native Error createZoneWithLead(Player oLeadPlayer, Player[] oMemberPlayerArr);

	private native Error createZone(Player[] oMemberPlayerArr);

	private native Error editZone(Zone oZone, Player[] oMemberPlayerArr);
	
	public native Error deleteZone(Zone oZone);

	public native void refreshPlayerList();
	
	/**
	 * Result of getDeviceData: the matched or newly created device, whether it was just added to
	 * the list, and a status of 0, 1 or 2 as read by onDeviceSaved.
	 */
	private class DeviceData {
		private final Device device;
		private final boolean isNew;
		private final int status;
		
		DeviceData(Device device, boolean isNew, int status) {
			this.device = device;
			this.isNew = isNew;
			this.status = status;
		}
	}

    static {
		Log.v(TAG, "Loading Library AllPlayControllerSDK");
        // Runs once when the class is initialised, so the native methods are bound before the
        // constructor calls create.
        System.loadLibrary("AllPlayControllerSDK");
    }

    /** PlayerManager constructor. Creates the native manager and sets up the onboarding manager. */
	PlayerManager(Context context) {
		mContext = context;

		// getUniqueAppName also stores mUniqueName, which acquireLock later needs for the lock
		// tags.
		create(getUniqueAppName(mContext));

		// getFileStreamPath resolves the name inside the app's private files directory.
		setKeyStorePath(mContext.getFileStreamPath("alljoyn_keystore").getAbsolutePath());

		mDevicesList = Collections.synchronizedList(new ArrayList<Device>());
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// Uses the main looper whatever thread builds the manager.
		mHandler = new Handler(Looper.getMainLooper());
		mOnboardingManager = OnboardingManager.getInstance(context, mWifiManager, this);
	}
	
	/** PlayerManger getInstance */
	public static PlayerManager getInstance(Context context) {
		// The class-level lock keeps concurrent first calls from building two instances; later
		// calls ignore their context argument.
		synchronized (PlayerManager.class) {
			if (sInstance == null) {
				sInstance = new PlayerManager(context);
			}
			return sInstance;
		}
	}

    /**
     * Starts the manager: acquires the wifi and multicast locks, starts the
     * onboarding manager and the native manager.
     */
	public void start() {

		// Locks first, then the onboarding manager, then the native manager; mStarted becomes true
		// only after all three return.
		acquireLock();

		mOnboardingManager.start();
		
		startManager();

		mStarted = true;
	}

	private void acquireLock() {

		// Releasing first means a repeated start, or setStandby(false) while awake, replaces the
		// held locks instead of leaving them acquired.
		releaseLock();

		if (mWifiManager != null) {
			mWifiLock = mWifiManager.createWifiLock(mUniqueName + ".wifiLock");
			mWifiLock.acquire();

			mMulticastLock = mWifiManager.createMulticastLock(mUniqueName + ".multicastLock");
			mMulticastLock.acquire();
		}
	}
	
	private void releaseLock() {

		// Each lock is set to null after release, so a second call does nothing and isStandby sees
		// the multicast lock as gone.
		if (mWifiLock != null) {
			mWifiLock.release();
			mWifiLock = null;
		}

		if (mMulticastLock != null) {
			mMulticastLock.release();
			mMulticastLock = null;
		}
	}
	
	/** Used to stop PlayerManager. No more activities are performed beyond this point till it is started again */
	public void stop() {

		// Reverse of start: locks, then onboarding, then the native manager, and mStarted is
		// cleared last.
		releaseLock();
		
		mOnboardingManager.stop();
		
		// stop the play manager.
		stopManager();

		mStarted = false;
	}
	
	/**
	 * Standby only drops or retakes the Wi-Fi and multicast locks; the native and onboarding
	 * managers keep running, and the call is ignored while the manager is stopped.
	 */
	public void setStandby(boolean standby) {
		if (mStarted) {
			if (standby) {
				releaseLock();
			} else {
				acquireLock();
			}
		}
	}

	public boolean isStandby() {
		// Standby is inferred from the absent multicast lock, so a stopped manager always reports
		// false.
		return mStarted && (mMulticastLock == null);
	}

    /**
     * Gets the started status and returns this to allow applications to know if manager is started
     * 
     * @return
     *         returns the boolean value determining started or not
     */
	public boolean isStarted() {
		return mStarted;
	}

  /**
   * Used to set the listener for getting callbacks for different properties and
   * state changes of the discovered device.
   * 
   * @param eventListener
   *          The listener object will be passed as reference and when any changes
   *          to the underlying devices takes place, then the callbacks are called
   */
  public synchronized void setControllerEventListener(IControllerEventListener eventListener) {
    // Synchronized so a listener change never interleaves with a forwarding callback, which holds
    // the same instance lock.
    mControllerEventListener = eventListener;
  }
	
	public void startOnboardingScan() {
		mOnboardingManager.startOnboardingScan();
	}

	public void stopOnboardingScan() {
		mOnboardingManager.stopOnboardingScan();
	}
	
	/** Returns all available zones */
	public List<Zone> getAvailableZones() {
		// A null native array yields an empty list, so callers never receive null;
		// getPartyModeEnabledPlayers and getAllPlayers do the same.
		List<Zone> zoneList = new ArrayList<Zone>();
		Zone[] zoneArray = getAvailableZonesArray();
		
		if (zoneArray != null) {
			for (int i = 0; i< zoneArray.length;++i) {
				zoneList.add(zoneArray[i]);
			}
		}

		return zoneList;
	}

	public List<Player> getPartyModeEnabledPlayers() {
		List<Player> playerList = new ArrayList<Player>();
		Player[] playerArray = getPartyModeEnabledPlayersArray();

		if (playerArray != null) {
			for (int i = 0; i< playerArray.length;++i) {
				playerList.add(playerArray[i]);
			}
		}

		return playerList;
	}
	
	public List<Player> getAllPlayers() {
		List<Player> playerList = new ArrayList<Player>();
		Player[] playerArray = getAllPlayersArray();
		
		if (playerArray != null) {
			for (int i = 0; i< playerArray.length;++i) {
				playerList.add(playerArray[i]);
			}
		}

		return playerList;
	}
	
	public List<Device> getAllDevices() {
		// Sorts the shared list in place under its own lock and returns the list itself, not a
		// copy, so callers see later additions and removals.
		synchronized(mDevicesList) {
			Collections.sort(mDevicesList);
			return mDevicesList;
		}
	}
	
	/** Creates a zone with given player as leader and given list of players as members */
	public Error createZone(Player iLeadPlayer, List<Player> iMemberList) {
		return createZoneWithLead(iLeadPlayer, convertToPlayerArray(iMemberList));
	}

	/** Creates a zone with given list of players as members */
	public Error createZone( List<Player> iMemberList) {
		return createZone(convertToPlayerArray(iMemberList));
	}

	/** Edits a zone with given list of players as members */
	public Error editZone( Zone iZone, List<Player> iMemberList) {
		return editZone(iZone, convertToPlayerArray(iMemberList));

	}
	
	public boolean isOnboarding() {
		return mOnboardingManager.isOnboarding();
	}
	
	boolean isOnboardingInProgress() {
		return mOnboardingManager.isOnboardingInProgress();
	}
	
	boolean isInConnection() {
		return mOnboardingManager.isInConnection();
	}
	
	/**
	 * Same value as isStarted, reachable only inside the package.
	 */
	boolean startedByCalls() {
		return mStarted;
	}

	void setOnboardingDeviceID(String deviceID) {
		mOnboardingManager.setOnboardingDeviceID(deviceID);
	}

	/**
	 * Returns null until getInstance(Context) has run at least once.
	 */
	static PlayerManager getInstance() {
		return sInstance;
	}

	Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Pattern shared by the forwarding callbacks below: do nothing without a listener or with a
	 * null subject, and call the listener while holding the instance lock, so callbacks never
	 * overlap each other or a listener change.
	 */
	synchronized void onZoneAdded(Zone zone) {
		if (mControllerEventListener != null) {
			if (zone != null) {
				mControllerEventListener.onZoneAdded(zone);
			}
		}
	}
	
	synchronized void onZoneRemoved(Zone zone) {
		if (mControllerEventListener != null) {
			if (zone != null) {
				mControllerEventListener.onZoneRemoved(zone);
			}
		}
	}
	
	synchronized void onZonePlayerStateChanged(Zone zone, PlayerState state) {
		if (mControllerEventListener != null) {
			if (zone != null) {
				mControllerEventListener.onZonePlayerStateChanged(zone, state);
			}
		}
	}
	
	synchronized void onPlaylistChanged(Playlist playlist) {
		if (mControllerEventListener != null) {
			if (playlist != null) {
				mControllerEventListener.onPlaylistChanged(playlist);
			}
		}
	}
	
	synchronized void onPlayerVolumeStateChanged(Player player, int volume) {
		if (mControllerEventListener != null) {
			if (player != null) {
				mControllerEventListener.onPlayerVolumeStateChanged(player, volume);
			}
		}
	}
	
	synchronized void onPlaylistLoopStateChanged(Playlist playlist, LoopMode loopMode) {
		if (mControllerEventListener != null) {
			if (playlist != null) {
				mControllerEventListener.onPlaylistLoopStateChanged(playlist, loopMode);
			}
		}
	}
	
	synchronized void onPlaylistShuffleStateChanged(Playlist playlist, ShuffleMode shuffleMode) {
		if (mControllerEventListener != null) {
			if (playlist != null) {
				mControllerEventListener.onPlaylistShuffleStateChanged(playlist, shuffleMode);
			}
		}
	}
	
	synchronized void onPlayerDisplayNameChanged(Player player, String displayName) {
		if (mControllerEventListener != null) {
			if (player != null) {
				mControllerEventListener.onPlayerDisplayNameChanged(player, displayName);
			}
		}
	}
	
	synchronized void onZonePlaybackError(Zone zone, int errorCode, Error oError, String errorDescription) {
		if (mControllerEventListener != null) {
			if (zone != null) {
				mControllerEventListener.onZonePlaybackError(zone, errorCode, oError, errorDescription);
			}
		}
	}

	synchronized void onZonePlayersListChanged(Zone zone) {
		if (mControllerEventListener != null) {
			if (zone != null) {
				mControllerEventListener.onZonePlayersListChanged(zone);
			}
		}
	}
	
	synchronized void onZoneIDChanged(Zone zone, String oldZoneID) {
		if (mControllerEventListener != null) {
			if (zone != null) {
				mControllerEventListener.onZoneIDChanged(zone, oldZoneID);
			}
		}
	}
	
	synchronized void onPlayerInterruptibleChanged(Player player, boolean interruptible) {
		if (mControllerEventListener != null) {
			if (player != null) {
				mControllerEventListener.onPlayerInterruptibleChanged(player, interruptible);
			}
		}
	}

	synchronized void onPlayerPartyModeEnabledChanged(Player player, boolean partyModeEnabled) {
		if (mControllerEventListener != null) {
			if (player != null) {
				mControllerEventListener.onPlayerPartyModeEnabledChanged(player, partyModeEnabled);
			}
		}
	}

	synchronized void onPlayerVolumeEnabledChanged(Player player, boolean volumeEnabled) {
		if (mControllerEventListener != null) {
			if (player != null) {
				mControllerEventListener.onPlayerVolumeEnabledChanged(player, volumeEnabled);
			}
		}
	}

	synchronized void onZoneControlsEnabledChanged(Zone zone) {
		if (mControllerEventListener != null) {
			if (zone != null) {
				mControllerEventListener.onZoneControlsEnabledChanged(zone);
			}
		}	
	}
	
	synchronized void onPlayerInputSelectorChanged(Player player, String inputSelector) {
		if (mControllerEventListener != null) {
			if (player != null) {
				mControllerEventListener.onPlayerInputSelectorChanged(player, inputSelector);
			}
		}
	}
	
	synchronized void onDeviceAdded(Device device) {
		Log.i(TAG, "[onDeviceAdded] name=" + device.getDisplayName());
		
		if (mControllerEventListener != null) {
			if (device != null) {
				mControllerEventListener.onDeviceAdded(device);
			}
		}
	}
	
	/**
	 * A device that still carries a Wi-Fi onboardee stays in the list with its ID cleared, the
	 * connected onboardee is reset, and the listener is not told; only devices without an
	 * onboardee are removed and reported.
	 */
	synchronized void onDeviceRemoved(Device device) {
		Log.i(TAG, "[onDeviceRemoved] name=" + device.getDisplayName());
		
		synchronized(mDevicesList) {		
			if (device != null) {
				if (device.getOnboardee() != null) {
					device.setID(null);
					mOnboardingManager.setConnectedOnboardee(null);
				    Log.e(TAG, "[onDeviceRemoved] onboardee not null");
				    return;
				} else {
					Log.e(TAG, "[onDeviceRemoved] null onboardee");
					mDevicesList.remove(device);
				}
			}
		}
		
		if (mControllerEventListener != null) {
			if (device != null) {
				mControllerEventListener.onDeviceRemoved(device);
			}
		}
	}
	
	/**
	 * Reports the removal without touching the list, because removeOnboardee has already dropped
	 * the device under the list lock.
	 */
	synchronized void onOnboardeeDeviceRemoved(Device device) {
		if (device != null) {
			if (mControllerEventListener != null) {
				mControllerEventListener.onDeviceRemoved(device);
			}
		}
	}

	synchronized void onDeviceDisplayNameChanged(Device device, String displayName) {
		if (mControllerEventListener != null) {
			if (device != null) {
				mControllerEventListener.onDeviceDisplayNameChanged(device, displayName);
			}
		}
	}
	
	synchronized void onDeviceBatteryStatusChanged(Device device, boolean onBatteryPower, int chargeLevel, int timeUntilBatteryDischarged, int timeUntilBatteryCharged) {
		if (mControllerEventListener != null) {
			if (device != null) {
				mControllerEventListener.onDeviceBatteryStatusChanged(device, onBatteryPower, chargeLevel, timeUntilBatteryDischarged, timeUntilBatteryCharged);
			}
		}
	}
	
	synchronized void onDeviceUpdateStarted(Device device) {
		if (mControllerEventListener != null) {
			if (device != null) {
				mControllerEventListener.onDeviceUpdateStarted(device);
			}
		}
	}
	
	synchronized void onDeviceAutoUpdateChanged(Device device, boolean autoUpdate) {
		if (mControllerEventListener != null) {
			if (device != null) {
				mControllerEventListener.onDeviceAutoUpdateChanged(device, autoUpdate);
			}
		}
	}
	
	synchronized void onDeviceUpdateAvailable(Device device) {
		if (mControllerEventListener != null) {
			if (device != null) {
				mControllerEventListener.onDeviceUpdateAvailable(device);
			}
		}
	}
	
	synchronized void onDeviceUpdateStatusChanged(Device device, UpdateStatus status) {
		if (mControllerEventListener != null) {
			if (device != null) {
				mControllerEventListener.onDeviceUpdateStatusChanged(device, status);
			}
		}
	}
	
	synchronized void onDeviceUpdateProgressChanged(Device device, double progress) {
		if (mControllerEventListener != null) {
			if (device != null) {
				mControllerEventListener.onDeviceUpdateProgressChanged(device, progress);
			}
		}
	}
	
	synchronized void onDeviceUpdatePhysicalRebootRequired(Device device) {
		if (mControllerEventListener != null) {
			if (device != null) {
				mControllerEventListener.onDeviceUpdatePhysicalRebootRequired(device);
			}
		}
	}
	
	/**
	 * Not synchronized on the instance but on mPasswordObject; without a listener it answers with
	 * a default UserPassword.
	 */
	UserPassword onDevicePasswordRequested(Device device) {
		synchronized(mPasswordObject) {
			if (mControllerEventListener != null) {
				return mControllerEventListener.onDevicePasswordRequested(device);
			} else {
				return new UserPassword();
			}
		}
	}
	
	// status: 0 = none, 1 = device is the connected onboardee, 2 = device is the onboarding target
	void onDeviceSaved(Device device, int status) {
		if (status != 0) {
			if (device != null) {
				// Status 1 hands the device's onboardee to the onboarding manager as the connected
				// one.
				if (status == 1) {
					mOnboardingManager.setConnectedOnboardee(device.getOnboardee());
				} else if (status == 2) {
					// Status 2 completes the pending onboarding, passing false.
					mOnboardingManager.finishOnboarding(false);
				}
			}
		}
	}
	
	/**
	 * Links a device seen under uniqueName to a scanned onboardee whose SSID ends with a suffix
	 * built from its MAC address, or else creates and lists a new device.
	 */
	DeviceData getDeviceData(String MAC, String uniqueName) {
		String[] tokens = MAC.split(":");

		// SSID suffix built from the last three MAC address bytes
		String suffix = null;
		
		// The byte counter runs 3, 2, 1 over the last three tokens: for "a1:b2:c3:d4:e5:f6" the
		// loop appends d4, e5 and f6, giving "d4e5f6_AJ". With fewer than three tokens the suffix
		// stays null and no SSID can match.
		byte i = 3;		
		if (tokens.length - (int) i >= 0) {
			suffix = new String();
			
			do {				
				suffix += tokens[tokens.length - (int) i];
			} while (--i > 0);

			suffix += "_AJ";
		}

		// Read once before locking the list; a uniqueName equal to it marks the device as the
		// onboarding target.
		String deviceID = mOnboardingManager.getOnboardingDeviceID();

		synchronized (mDevicesList) {
			for (Device device : mDevicesList) {
				IOnboardee onboardee = device.getOnboardee();
				
				if (onboardee != null) {
					ScanInfo scanInfo = onboardee.getScanInfo();

					// The first onboardee whose SSID ends with the suffix takes uniqueName as its
					// ID and is reused rather than re-added: status 2 if it is the onboarding
					// target, otherwise 1.
					if (scanInfo != null && suffix != null && scanInfo.SSID.endsWith(suffix)) {
						if (uniqueName.equals(deviceID)) {
							device.setID(uniqueName);

							return new DeviceData(device, false, 2);
						} else {
							device.setID(uniqueName);
							return new DeviceData(device, false, 1);
						}
					}
				}
			}

			Device device = new Device(uniqueName);
			int status = 0;
			
			String currentSSID = mOnboardingManager.getCurrentSSID();

			// The phone is on the device's own access point, so the new device gets an onboardee
			// for that SSID and status 1; otherwise it gets status 2 if it is the onboarding
			// target, or 0.
			if (currentSSID != null && suffix != null && !suffix.isEmpty() && currentSSID.endsWith(suffix)) {
				IOnboardee onboardee = new WifiOnboardee(currentSSID, ScanInfo.AuthType.ANY, false);
				
				device.setOnboardee(onboardee);

				status = 1;
			} else if (uniqueName.equals(deviceID)) {
				status = 2;
			}

			// Added before returning, which is why the result reports isNew as true.
			mDevicesList.add(device);

			return new DeviceData(device, true, status);
		}
	}
	
	synchronized void onboardingStateChanged(String deviceID, OnboardingState state) {
		Log.e(TAG, "[onboardingStateChanged] deviceID= " + deviceID + ", onboardingState=" + state);
		if (mControllerEventListener != null) {
			mControllerEventListener.onOnboardingStateChanged(deviceID, state);
		}
	}
	
	void addOnboardee(IOnboardee onboardee) {
		if (onboardee != null) {
			ScanInfo scanInfo = onboardee.getScanInfo();

			if (scanInfo != null) {
				String currentSSID = mOnboardingManager.getCurrentSSID();
				
				// An onboardee for the SSID the phone is already on is attached only when the list
				// holds exactly one device, and it becomes the connected onboardee unless it is
				// already connected.
				if (scanInfo.SSID.equals(currentSSID)) {
					synchronized (mDevicesList) {
						if (mDevicesList.size() == 1) {
							Device device = mDevicesList.get(0);
							
							if (device.getOnboardee() == null) {
								device.setOnboardee(onboardee);
							}
							
							if (!device.getOnboardee().isConnected()) {
								mOnboardingManager.setConnectedOnboardee(device.getOnboardee());
							}
						}
					}
				} else {
					// An onboardee on any other SSID starts out disconnected.
					onboardee.setConnectionState(ConnectionState.DISCONNECTED);

					Device device = null;

					synchronized (mDevicesList) {
						for (Device device2 : mDevicesList) {
							if (device2 != null) {
								IOnboardee onboardee2 = device2.getOnboardee();

								if (onboardee2 != null) {
									ScanInfo scanInfo2 = onboardee2.getScanInfo();

									if (scanInfo2 != null && scanInfo.SSID.equals(scanInfo2.SSID)) {
										// An SSID already held by a listed device is dropped, so a
										// rescan never duplicates a device.
										return;
									}
								}
							}
						}
						
						device = new Device(onboardee);

						mDevicesList.add(device);
					}
					
					// Announced after the list lock is released; onDeviceAdded then takes the
					// instance lock.
					if (device != null) {
						onDeviceAdded(device);
					}
				}
			}
		}
	}
	
	void removeOnboardee(IOnboardee onboardee) {
		if (onboardee != null) {
			ScanInfo scanInfo = onboardee.getScanInfo();
			
			if (scanInfo != null) {
				Log.e(TAG, "[removeOnboardee] SSID=" + scanInfo.SSID);
				
				Device device = null;
				
				synchronized (mDevicesList) {
					int deviceIndex = -1;
					
					for (int i = 0; i < mDevicesList.size(); ++i) {
						Device device2 = mDevicesList.get(i);
						
						if (device2 != null) {
							IOnboardee onboardee2 = device2.getOnboardee();
							
							if (onboardee2 != null) {
								ScanInfo scanInfo2 = onboardee2.getScanInfo();
								
								if (scanInfo2 != null && scanInfo2.SSID.equals(scanInfo.SSID)) {
									// A device that is reachable over the SSID currently joined is
									// left untouched.
									if (scanInfo2.SSID.equals(mOnboardingManager.getCurrentSSID()) && device2.hasValidConnection()) {
										break;
									}
									
									// An onboardee that was connecting or connected is reset, and
									// the listener hears DISCONNECTED, or WIFI_OFF if Wi-Fi is
									// disabled.
									if (onboardee.getConnectionState() == ConnectionState.CONNECTING || onboardee.getConnectionState() == ConnectionState.CONNECTED) {		
										onboardee.setConnectionState(ConnectionState.DISCONNECTED);
										
										if (mControllerEventListener != null) {
											mControllerEventListener.onDeviceConnectionStateChanged(device2, mWifiManager.isWifiEnabled() ? ConnectionState.DISCONNECTED : ConnectionState.WIFI_OFF);  
										}
									}
									
									// Without a valid connection the device is removed and
									// reported; with one it stays and only loses its onboardee.
									if (!device2.hasValidConnection()) {
										device = device2;
										deviceIndex = i;
										break;
									} else {
										device2.setOnboardee(null);
										break;
									}
								}
							}
						}
					}
					
					// Removed by index after the loop, so the list is not changed while the loop
					// walks it.
					if (deviceIndex >= 0) {
						mDevicesList.remove(deviceIndex);
					}
				}
				
				if (device != null) {
					onOnboardeeDeviceRemoved(device);
				}
			}
		}
	}
	
	synchronized void connectionStateChanged(IOnboardee onboardee, ConnectionState state) {
		Log.e(TAG, "[connectionStateChanged] connectionState=" + state);
		
		if (onboardee != null && onboardee.getScanInfo() != null) {
			Device deviceFound = null;
			
			synchronized (mDevicesList) {
				for (int i = 0; i < mDevicesList.size(); ++i) {
					Device device2 = mDevicesList.get(i);
					
					if (device2 != null) {
						IOnboardee onboardee2 = device2.getOnboardee();
						
						if (onboardee2 != null) {
							ScanInfo scanInfo2 = onboardee2.getScanInfo();
							
							if (scanInfo2 != null && scanInfo2.SSID.equals(onboardee.getScanInfo().SSID)) {
								// Timeouts and connection errors leave the onboardee DISCONNECTED,
								// yet the listener still receives the original state.
								if (state == ConnectionState.CONNECTING_TIMEOUT ||
									state == ConnectionState.DISCOVERING_DEVICE_TIMEOUT ||
									state == ConnectionState.CONNECTING_ERROR) {
									onboardee.setConnectionState(ConnectionState.DISCONNECTED);
								} else {
									onboardee.setConnectionState(state);
								}
								
								deviceFound = device2;							
								break;
							}
						}
					}
				}
			}
			
			if (deviceFound != null) {
				if (mControllerEventListener != null) {
					mControllerEventListener.onDeviceConnectionStateChanged(deviceFound, state);
				}
			}
		}
	}
	
	private Player[] convertToPlayerArray(List<Player> iMemberList) {
		// Copies members in list order into an array of the same size for the native calls.
		Player[] playerArray = new Player[iMemberList.size()];
		
		int myPlayerIndex = 0;
		
		for (Player player : iMemberList) {
			playerArray[myPlayerIndex++] = player;
		} 
		return playerArray;
	}

	
	private String getUniqueAppName(Context context) {

		// Use the Android ID for the unique name, or a random UUID if it is unavailable.
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty Android ID falls back to a random UUID, so the name then differs for
		// each new manager.
		if (null == android_id || 0 == android_id.length()) {
			android_id = UUID.randomUUID().toString();
		}		
		// The result has the form "<package>-<id>" and also serves as the lock tag prefix.
		String uniquename = context.getPackageName() + "-" + android_id;

		mUniqueName = uniquename;

		return uniquename;
	}
}
