/*
 * Sits between the player-control SDK and the UI as one shared instance: it receives every
 * controller event, tracks the zone the user is controlling, and passes each event on to lists of
 * registered listener interfaces. setApp must run before startManager, which registers this object
 * with the PlayerManager, loads the persisted zone key and starts discovery, so a zone that
 * reappears can be reselected automatically. Playback commands act only on mCurrentZone and return
 * Error.REQUEST when there is no zone or playlist. Firmware checks, firmware updates, play/pause,
 * seeking and pause-all run off the caller's thread and share the synchronized lists and flag
 * fields declared here.
 */
package com.qualcomm.qce.allplay.jukebox.manager;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.ConnectionState;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.IControllerEventListener;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.OnboardingState;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.PlaylistData;
import com.qualcomm.qce.allplay.controllersdk.ScanInfo;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.UserPassword;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.DisplayNameState;
import com.qualcomm.qce.allplay.jukebox.model.IOrbjetContent;
import com.qualcomm.qce.allplay.jukebox.model.Item;
import com.qualcomm.qce.allplay.jukebox.provider.LocalProvider;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PlayToManager implements IControllerEventListener {
	
	private static final String TAG = "PlayToManager";
	
	/**
	 * Assigned in setApp and null until then, so any method that dereferences it without a guard
	 * fails if called earlier; getAvailableZones is the only accessor that checks for null.
	 */
	private PlayerManager mPlayerManager = null;
  private Zone mCurrentZone = null;
  /**
   * Sorted player-ID key (see getUniqueID) of the zone now selected, so onZoneAdded can recognise
   * the same group of players arriving as a new Zone object; cleared when that zone is removed or
   * deleted.
   */
  private String mSelectedZoneUniqueID;
  /**
   * Key of a zone waiting to be restored: read from preferences in startManager and copied from
   * the selected key when the current zone disappears. setCurrentZone clears it, so restoring
   * happens at most once per loss.
   */
  private String mLastZoneUniqueID;
  private AllPlayApplication mApp = null;
	private String mLastZoneDisplayName;
	/**
	 * Cache of the last current item seen by updateCurrentItem, compared on each player-state
	 * event to decide whether a current-index notification is due.
	 */
	private MediaItem mPreviousItem;
	/**
	 * True while deleteZone or manipulateZone is editing zones; onZoneRemoved then skips its
	 * current-zone-removed notification, and the device callbacks skip their list bookkeeping.
	 */
	private Boolean mGroupOperation = false;
	private OnChangeToNowPlayingViewListener mOnChangeToNowPlayingViewListener = null;
	/**
	 * -1 means no index has been seen yet, so the first real playing index always counts as a
	 * change.
	 */
	private int mPreviousIndex = -1;
	private int mPreviousNextIndex = -1;
	/**
	 * True while a SeekRunnable chain is running; further seek calls only overwrite mSeekTarget
	 * and let the running chain pick up the newest value.
	 */
	private Boolean mSeeking = false;
	/**
	 * True while a PlayPauseAsyncTask is in flight; togglePlayPause then just records the newest
	 * request in mPlayPause.
	 */
	private Boolean mSettingPlayPause = false;
	private int mSeekTarget = -1;
	private boolean mPlayPause = false;
	private boolean mDevicesHaveFirmwareUpdate = false;
	private boolean mDevicesInUpdatingState = false;
  private OnboardingState mOnboardingState = OnboardingState.NOT_ONBOARDED;
  private ConnectionState mConnectionState = ConnectionState.DISCONNECTED;
  private DisplayNameState mSettingDeviceDisplayNameState = DisplayNameState.NONE;
  private ScanInfo mScanInfo;
  private Device mConnectedDevice;

	/**
	 * Parallel to mUpdatingDevicesNameList: the name at index i is the display name the device at
	 * index i had when its update started; every add and remove keeps both lists in step.
	 */
	private List<Device> mUpdatingDevicesList = Collections.synchronizedList(new ArrayList<Device>());
	private List<String> mUpdatingDevicesNameList = Collections.synchronizedList(new ArrayList<String>());
  /**
   * A device sits in mCheckingFirmwareDeviceList while its background check runs and moves to
   * mCheckedFirmwareDeviceList only when the check returns Error.NONE, so a failed check can be
   * retried later.
   */
  private List<Device> mCheckedFirmwareDeviceList = Collections.synchronizedList(new ArrayList<Device>());
  private List<Device> mCheckingFirmwareDeviceList = Collections.synchronizedList(new ArrayList<Device>());

  private Device mSelectedDevice = null;

	private final List<OnPlayerStateChangedListener> mOnPlayerStateChangedListeners = Collections.synchronizedList(new ArrayList<OnPlayerStateChangedListener>());
	private final List<OnCurrentZoneControlsChangedListener> mOnCurrentZoneControlsChangedListeners = Collections.synchronizedList(new ArrayList<OnCurrentZoneControlsChangedListener>());
	private final List<OnPlayerInterruptibleChangedListener> mOnPlayerInterruptibleChangedListeners = Collections.synchronizedList(new ArrayList<OnPlayerInterruptibleChangedListener>());
	private final List<OnPlayerVolumeChangedListener> mOnPlayerVolumeChangedListeners = Collections.synchronizedList(new ArrayList<OnPlayerVolumeChangedListener>());
	private final List<OnPlayerVolumeEnabledChangedListener> mOnPlayerVolumeEnabledChangedListeners = Collections.synchronizedList(new ArrayList<OnPlayerVolumeEnabledChangedListener>());
	private final List<OnPlayersListChangedListener> mOnPlayersListChangedListeners = Collections.synchronizedList(new ArrayList<OnPlayersListChangedListener>());
	private final List<OnDeviceListChangedListener> mOnDeviceListChangedListeners = Collections.synchronizedList(new ArrayList<OnDeviceListChangedListener>());
  private final List<OnCurrentPlayerInterruptibleChangedListener> mOnCurrentPlayerInterruptibleChangedListeners = Collections.synchronizedList(new ArrayList<OnCurrentPlayerInterruptibleChangedListener>());
	private final List<OnCurrentZoneRemovedListener> mOnCurrentZoneRemovedListeners = Collections.synchronizedList(new ArrayList<OnCurrentZoneRemovedListener>());
	private final List<OnCurrentZonePlaybackErrorListener> mOnCurrentZonePlaybackErrorListeners = Collections.synchronizedList(new ArrayList<OnCurrentZonePlaybackErrorListener>());
	private final List<OnCurrentZoneSelectedListener> mOnCurrentZoneSelectedListeners = Collections.synchronizedList(new ArrayList<OnCurrentZoneSelectedListener>());
	private final List<OnDeviceAutoUpdateListener> mOnDeviceAutoUpdateListeners = Collections.synchronizedList(new ArrayList<OnDeviceAutoUpdateListener>());
	private final List<OnDeviceUpdateAvailableListener> mOnDeviceUpdateAvailableListeners = Collections.synchronizedList(new ArrayList<OnDeviceUpdateAvailableListener>());
	private final List<OnDeviceUpdatingRemovedListener> mOnDeviceUpdatingRemovedListeners = Collections.synchronizedList(new ArrayList<OnDeviceUpdatingRemovedListener>());
	private final List<OnDeviceUpdateStatusChangedListener> mOnDeviceUpdateStatusChangedListeners = Collections.synchronizedList(new ArrayList<OnDeviceUpdateStatusChangedListener>());
	private final List<OnDevicePasswordRequestListener> mOnDevicePasswordRequestListeners = Collections.synchronizedList(new ArrayList<OnDevicePasswordRequestListener>());
  private final List<OnDeviceBatteryStatusChangedListener> mOnDeviceBatteryStatusChangedListeners = Collections.synchronizedList(new ArrayList<OnDeviceBatteryStatusChangedListener>());
  private final List<OnDeviceOnboardingStateChangedListener> mOnDeviceOnboardingStateChangedListeners = Collections.synchronizedList(new ArrayList<OnDeviceOnboardingStateChangedListener>());
	private final List<OnPlaylistChangedListener> mOnPlaylistChangedListeners = Collections.synchronizedList(new ArrayList<OnPlaylistChangedListener>());
  /**
   * Indexes, within the current zone's playlist, of tracks that reported a playback error. Cleared
   * whenever the playlist or zone changes, because the indexes refer to the old contents; an entry
   * is dropped once that index starts playing.
   */
  private ArrayList<Integer> mPlayListErrorIndexList = new ArrayList<Integer>();
  private final List<OnPlayerPartyModeEnabledChangedListener> mOnPlayerPartyModeEnabledChangedListeners = Collections.synchronizedList(new ArrayList<OnPlayerPartyModeEnabledChangedListener>());
  private final List<OnZoneIDChangedListener> mOnZoneIDChangedListeners = Collections.synchronizedList(new ArrayList<OnZoneIDChangedListener>());

	private final List<OnPlayerInputSelectorChangedListener> mOnPlayerInputSelectorChangedListeners = Collections.synchronizedList(new ArrayList<OnPlayerInputSelectorChangedListener>());
  private static PlayToManager sInstance = null;

  /**
   * Private so the only instance comes from getInstance.
   */
  private PlayToManager() {
	}

	/**
	 * Keeps the application and obtains the SDK's PlayerManager from its context; must precede
	 * startManager and every other call that uses mPlayerManager.
	 */
	public void setApp(AllPlayApplication app) {
		Log.d(TAG, "setApp");
		mApp = app;
		
	  mPlayerManager = PlayerManager.getInstance(mApp.getApplicationContext());
	}
	
	/**
	 * Order matters: the listener is attached and the saved zone key loaded before start(), so
	 * zone-added callbacks fired during discovery can already find and restore the last zone.
	 */
	public void startManager() {
		mPlayerManager.setControllerEventListener(this);
		SharedPreferences settings = mApp.getSharedPreferences("prefPlayer", 0);
		mLastZoneUniqueID = settings.getString("selectedDevice", null);
		mPlayerManager.start();
	}
	
	public boolean isStandby() {
		return mPlayerManager.isStandby();
	}
	
	public void setStandby(boolean standby) {
        mPlayerManager.setStandby(standby);
	}

  public void startPlayerScan() {
    mPlayerManager.startOnboardingScan();
  }

  public void stopPlayerScan() {
    mPlayerManager.stopOnboardingScan();
  }

	
	/**
	 * Detaches the listener first so no SDK callback can repopulate the state that is cleared
	 * below before the manager stops.
	 */
	public void stopManager() {
		mPlayerManager.setControllerEventListener(null);
		
		resetZone();
    setDevicesHaveFirmwareUpdate(false);
    mUpdatingDevicesList.clear();
    mUpdatingDevicesNameList.clear();
    mCheckedFirmwareDeviceList.clear();
    mCheckingFirmwareDeviceList.clear();


    mPlayerManager.stop();
	}
	
	public boolean isOnboarding() {
		return mPlayerManager.isOnboarding();
	}

	public boolean isStarted() {
		return mPlayerManager.isStarted();
	}
	
  /**
   * Refreshes the cached display name when the renamed player belongs to the current zone, then
   * tells listeners about the first available zone that contains the player.
   */
  @Override
  public void onPlayerDisplayNameChanged(Player player, String displayName) {
  	if (mCurrentZone != null) {
  		List<Player> mPlayers = mCurrentZone.getPlayers();
  		if (mPlayers.contains(player)) {
  			mLastZoneDisplayName = mCurrentZone.getDisplayName();
  		}
  	}
		List<Zone> zones = mPlayerManager.getAvailableZones();
		for (Zone zone : zones) {
			if (zone.getPlayers().contains(player)) {
				for (OnPlayersListChangedListener listener : mOnPlayersListChangedListeners) {
					listener.onZoneDisplayNameChanged(zone);
				}
				break;
			}
		}
  }

	/**
	 * Volume changes are passed on only for players in the current zone; changes on other zones
	 * are dropped.
	 */
	@Override
	public void onPlayerVolumeStateChanged(Player player, int newVolume) {
		Log.d(TAG, "onPlayerVolumeStateChanged");
		if (mCurrentZone != null) {
			Log.d(TAG, "onPlayerVolumeStateChanged - get players");
			List<Player> players = mCurrentZone.getPlayers();
			if (players.contains(player)) {
				for (OnPlayerVolumeChangedListener listener : mOnPlayerVolumeChangedListeners) {
					listener.onVolumeChanged(player, newVolume);
				}
				Log.e(TAG, "onPlayerVolumeStateChanged - done");
			}				
		}
	}

	/**
	 * Handles three cases: the selected group of players arriving as a new Zone object, the
	 * persisted zone reappearing, and any other zone; all listeners hear about the zone in every
	 * case.
	 */
	@Override
	public void onZoneAdded(Zone zone) {
    Log.d(TAG, "[PlayToManager::onZoneAdded]");
		// Check if it is the zone we were listening to after a zone change
		if (mCurrentZone != null && !zone.equals(mCurrentZone) && isSelectedZone(zone)) {
			// The key matches but equals does not, so this is the same player set under a new
			// object; it is adopted directly, without setCurrentZone's preference writes or
			// selection callbacks.
			mCurrentZone = zone;
			mLastZoneDisplayName = getZoneDisplayName(zone);
			mLastZoneUniqueID = getUniqueID(zone);
			playStateUpdate(zone);
		} else if (isRestoredZone(zone)) {
      // A zone whose key matches the restore key is selected with selectedByTheUser false; a
      // failure is only logged and the zone is still announced below.
      try {
        setCurrentZone(zone, false);
      } catch (ContentProviderException e) {
        Log.e(TAG, "[PlayToManager::onZoneAdded] Unable to set last selected device " + e);
      }
		}
		for (OnPlayersListChangedListener listener: mOnPlayersListChangedListeners) {
			listener.onZoneAdded(zone);
		}
  }

  /**
   * This method checks the firmware version of all relevant devices.
   */
  public void checkForFirmwareUpdate() {
    checkForFirmwareUpdate(new ArrayList<Device>(getAllDevices()));
  }

  /**
   * This method checks the firmware version of the devices which are passed in the device list.
   * @param devices the devices to check the firmware.
   */
  public void checkForFirmwareUpdate(final List<Device> devices) {
    Log.e(TAG, "[checkForFirmwareUpdate]");
    // Devices already checked or being checked are skipped, so calling this repeatedly never
    // starts a second check for the same device.
    for (final Device device : devices) {
      // Stops scheduling further checks once the app is being reset; threads already started still
      // run.
      if (mApp.isResetApp()) {
        break;
      }

      if (!mCheckedFirmwareDeviceList.contains(device) && !mCheckingFirmwareDeviceList.contains(device)) {
        mCheckingFirmwareDeviceList.add(device);

        // Check the firmware on a background thread
        new Thread(new Runnable() {
          @Override
          public void run() {
            // checkForNewFirmware is a blocking call, which is why each device gets its own
            // thread.
            Error error = device.checkForNewFirmware();
            // If a reset began while the check ran, nothing is recorded for this device.
            if (!mApp.isResetApp()) {
              // Removed from the in-progress list before the result is examined, so a non-NONE
              // result leaves the device in neither list and a later call checks it again.
              mCheckingFirmwareDeviceList.remove(device);
              if (Error.NONE.equals(error)) {
                mCheckedFirmwareDeviceList.add(device);
                // Recomputes the app-wide "update available" flag now that this device's firmware
                // state is known.
                checkAllDevicesFirmwareUpdate();
                if (!device.haveNewFirmware()) {
                  Log.e(TAG, "[CheckNewFirmwareCallback] no new firmware for " + device.getDisplayName());
                  // A device with no new firmware has its per-player flag removed from the
                  // firmware-update preferences, keyed by the shortened player ID from
                  // getParsedPlayerID.
                  SharedPreferences settings = mApp.getSharedPreferences("prefFirmwareUpdate", 0);
                  if (settings != null) {
                    String playerID = getParsedPlayerID(device.getID());
                    if (settings.getBoolean(playerID, false)) {
                      settings.edit().remove(playerID).commit();
                    }
                  }
                } else {
                  Log.e(TAG, "[CheckNewFirmwareCallback] new firmware for " + device.getDisplayName());
                }
              }
            }
          }
        }).start();
      }
    }
  }

  /**
   * The current zone is matched by its old ID and replaced by the new object, so later commands go
   * to the zone under its new ID; ID-change listeners are told in every case.
   */
  @Override
  public void onZoneIDChanged(Zone zone, String oldZoneID) {
    Log.d(TAG, "onZoneIDChanged: zone=" + zone.getDisplayName() + " zoneID=" + zone.getID() + " oldZoneID=" +oldZoneID);
    if (mCurrentZone != null && mCurrentZone.getID().equals(oldZoneID)) {
      mCurrentZone = zone;
      playStateUpdate(zone);
    }
    for (OnZoneIDChangedListener listener: mOnZoneIDChangedListeners) {
      listener.onZoneIDChanged(zone, oldZoneID);
    }
  }

  /**
   * Loop-mode changes reach the controls listeners only when the playlist belongs to the current
   * zone.
   */
  @Override
  public void onPlaylistLoopStateChanged(Playlist playlist, LoopMode newMode) {
    if (mCurrentZone != null && mCurrentZone.equals(playlist.getZone())) {
      for (OnCurrentZoneControlsChangedListener listener : mOnCurrentZoneControlsChangedListeners) {
        listener.onLoopModeChanged(newMode);
      }
    }
  }

	@Override
	public void onPlaylistShuffleStateChanged(Playlist playlist, ShuffleMode newState) {
		if (mCurrentZone != null && mCurrentZone.equals(playlist.getZone())) {
			for (OnCurrentZoneControlsChangedListener listener: mOnCurrentZoneControlsChangedListeners) {
				listener.onShuffleModeChanged(newState);
			}
		}
	}

  /**
   * Tells controls listeners to re-read the enabled controls; nothing is passed because they query
   * the zone themselves.
   */
  @Override
  public void onZoneControlsEnabledChanged(Zone zone) {
    if (mCurrentZone != null && mCurrentZone.equals(zone)) {
        for (OnCurrentZoneControlsChangedListener listener : mOnCurrentZoneControlsChangedListeners) {
            listener.onControlsEnabledChanged();
        }
    }
  }

  /**
   * Only players that belong to the current zone are reported; the new input value itself is not
   * passed on.
   */
  @Override
  public void onPlayerInputSelectorChanged(Player player, String input) {
    if (player != null && mCurrentZone != null && mCurrentZone.getPlayers().contains(player)) {
      for (OnPlayerInputSelectorChangedListener listener : mOnPlayerInputSelectorChangedListeners) {
        listener.onPlayerInputSelectorChanged(player);
      }
    }
  }

	/**
	 * Player-state listeners hear about every zone, but the error list and playlist-index updates
	 * below happen only for the current zone.
	 */
	@Override
	public void onZonePlayerStateChanged(Zone zone, PlayerState newState) {
		Log.d(TAG, "onZonePlayerStateChanged: zone=" + getZoneDisplayName(zone) + " state=" + newState.toString());
		playStateUpdate(zone);
		if (mCurrentZone != null && mCurrentZone.equals(zone)) {
			Playlist playlist = zone.getPlaylist();
			if (playlist != null) {
				if (newState == PlayerState.PLAYING ) {
          try {
            // Starting to play an index is taken as proof that the track plays. The boxed
            // Integer removes the matching index value from the error list, not a position.
            mPlayListErrorIndexList.remove(Integer.valueOf(playlist.getIndexPlaying()));
            for (OnCurrentZonePlaybackErrorListener listener: mOnCurrentZonePlaybackErrorListeners) {
              listener.onPlaybackErrorListChanged(playlist.getIndexPlaying());
            }
          } catch (IndexOutOfBoundsException e) {
            // The error list may not have an entry at the playing index, so only log it.
            Log.e(TAG, "Could not remove track from error list at index = " + playlist.getIndexPlaying() + ". " + e);
          }
				}
				
				// The current index is checked first; because of the else-if, the next index is
				// compared only when the current item and index are unchanged. Example: moving
				// from index 2 to 3 fires only onPlaylistCurrentIndexChanged, and the cached next
				// index stays stale until a later event with an unchanged current item.
				if (updateCurrentItem()) {
					
					for (OnPlaylistChangedListener listener: mOnPlaylistChangedListeners) {
						listener.onPlaylistCurrentIndexChanged(mCurrentZone, playlist.getIndexPlaying());
					}
				} else if (updateNextItem()) {
					for (OnPlaylistChangedListener listener: mOnPlaylistChangedListeners) {
						listener.onPlaylistNextIndexChanged(mCurrentZone, playlist.getNextIndex());
					}				
				}
			}
		}
	}
	
	/**
	 * The players of the current zone changed, so its key and display name are recomputed; any
	 * other zone matching the restore key is selected instead.
	 */
	@Override
	public void onZonePlayersListChanged(Zone zone) {
		Log.d(TAG, "onZonePlayersListChanged");
		if (mCurrentZone != null && mCurrentZone.equals(zone)) {
			mSelectedZoneUniqueID = getUniqueID(zone);
			mCurrentZone = zone;
			mLastZoneDisplayName = getZoneDisplayName(zone);
			playStateUpdate(zone);
		} else if (isRestoredZone(zone)) {
      try {
        setCurrentZone(zone, false);
      } catch (ContentProviderException e) {
        Log.e(TAG, "[PlayToManager::onZonePlayersListChanged] Unable to set last selected device");
        e.printStackTrace();
      }
    }
		for (OnPlayersListChangedListener listener: mOnPlayersListChangedListeners) {
			listener.onPlayersListChanged(zone);
		}
	}
	
	/**
	 * Error indexes refer to the old contents, so they are discarded before listeners reload the
	 * playlist.
	 */
	@Override
	public void onPlaylistChanged(Playlist playlist) {
		if (mCurrentZone != null && mCurrentZone.equals(playlist.getZone())) {
      mPlayListErrorIndexList.clear();
      Log.e(TAG, "[onZonePlaylistChanged] zone=" + mCurrentZone.getDisplayName() + " playlistSize=" + playlist.size());
      for (OnPlaylistChangedListener listener: mOnPlaylistChangedListeners) {
        listener.onPlaylistChanged(mCurrentZone);
      }
		}
	}
	
	/**
	 * Errors are recorded only for the current zone when its playlist is non-empty and the zone is
	 * interruptible; other errors are only logged.
	 */
	@Override
	public void onZonePlaybackError(Zone zone, int index, Error error, String description) {
    Log.e(TAG, "[onZonePlaybackError] zone=" + zone.getDisplayName() + " index=" + index + " code=" + error + " description=" + description);
    if (zone != null && zone.equals(mCurrentZone) && zone.getPlaylist() != null
            && zone.getPlaylist().size() > 0 && zone.isInterruptible()) {
      // contains with the autoboxed index keeps each failing index at most once.
      if (!mPlayListErrorIndexList.contains(index)) {
        mPlayListErrorIndexList.add(index);
      }
      for (OnCurrentZonePlaybackErrorListener listener: mOnCurrentZonePlaybackErrorListeners) {
        listener.onPlaybackError(index, error, description);
      }
    }
	}
	
	/**
	 * Returns the live list, not a copy, so callers see later changes and any edit they make
	 * changes this manager's state.
	 */
	public ArrayList<Integer> getPlayListErrorIndexList(){
		return mPlayListErrorIndexList ;
	}
	
	/**
	 * The Integer parameter selects remove(Object), so the matching index value is removed rather
	 * than the element at that position; for example, passing 5 removes the entry 5 wherever it
	 * sits.
	 */
	public void removeObjectFromPlaylistErrorList(Integer obj)
	{
	  this.mPlayListErrorIndexList.remove(obj);
	}
	
	public boolean isPlaylistContainsError() {
	  return mPlayListErrorIndexList.size() != 0;
	}
	
  /**
   * Listeners are told before the state is cleared, so during their callback getCurrentZone still
   * returns the removed zone.
   */
  @Override
  public void onZoneRemoved(Zone zone) {
		for (OnPlayersListChangedListener listener: mOnPlayersListChangedListeners) {
			listener.onZoneRemoved(zone);
		}
		if (zone != null && zone.equals(mCurrentZone)) {
      mPlayListErrorIndexList.clear();
			// The selected key becomes the restore key, so if the same group of players comes back
			// onZoneAdded selects it again.
			mLastZoneUniqueID = mSelectedZoneUniqueID;
			mSelectedZoneUniqueID = null;
			synchronized (mGroupOperation) {
				// During a group operation the removed notification is suppressed, because
				// deleteZone has already sent it and manipulateZone selects the replacement zone
				// itself.
				if (!mGroupOperation) {
					mCurrentZone = null;
					for (OnCurrentZoneRemovedListener listener: mOnCurrentZoneRemovedListeners) {
						listener.onCurrentZoneRemoved();
					}					
				}
			}
			// Cleared whether or not a group operation is running.
			mCurrentZone = null;
		}
	}
	
	@Override
  public void onDeviceUpdateStarted(Device device) {
  }

	
	/**
	 * Any status other than UPDATING ends an update, so the device leaves the updating lists; the
	 * name given to listeners is then the one stored when the update started, not the current one.
	 */
	@Override
  public void onDeviceUpdateStatusChanged(Device device, UpdateStatus newStatus) {
		String displayName = device.getDisplayName();
		Log.d(TAG, "onDeviceUpdateStatusChanged() Player name: " + displayName);
		if (newStatus != UpdateStatus.UPDATING) {
			synchronized (mUpdatingDevicesList) {
				// The index is read under the list's lock so it still matches the parallel name
				// list when the name is fetched.
				int deviceIndex = mUpdatingDevicesList.indexOf(device);
				if (deviceIndex >= 0) {
					mUpdatingDevicesList.remove(device);
					displayName = mUpdatingDevicesNameList.get(deviceIndex);
					mUpdatingDevicesNameList.remove(displayName);
				}
			}
		}
    // Both app-wide flags are recomputed on every status change before listeners are told.
    checkAllDevicesFirmwareUpdate();
		  checkAllDevicesInUpdatingState();
		for (OnDeviceUpdateStatusChangedListener listener: mOnDeviceUpdateStatusChangedListeners) {
			listener.onDeviceUpdateStatusChanged(displayName, newStatus);
		}
  }

	/**
	 * Progress is passed on only while the device reports UPDATING; late progress events after
	 * completion are dropped.
	 */
	@Override
  public void onDeviceUpdateProgressChanged(Device device, double progress) {
		String displayName = device.getDisplayName();
		Log.d(TAG, "onDeviceUpdateProgressChanged() Player name: " + displayName);
		if (device.getUpdateStatus() == UpdateStatus.UPDATING) {
			for (OnDeviceUpdateStatusChangedListener listener: mOnDeviceUpdateStatusChangedListeners) {
				listener.onDeviceUpdateProgressChanged(displayName, progress);
			}			
		}
  }

	/**
	 * A reboot request is passed on only after the update succeeded.
	 */
	@Override
  public void onDeviceUpdatePhysicalRebootRequired(Device device) {
		String displayName = device.getDisplayName();
		Log.d(TAG, "onDeviceUpdatePhysicalRebootRequired() Player name: " + displayName);
		if( device.getUpdateStatus() == UpdateStatus.SUCCESSFUL ) {
			for (OnDeviceUpdateStatusChangedListener listener: mOnDeviceUpdateStatusChangedListeners) {
				listener.onDeviceUpdatePhysicalRebootRequired(displayName);
			}			
		}
  }

  /**
   * When the current zone's lead player stops being interruptible, a PlayStateWait notifies the
   * current-player listeners about a second later; the general listeners are told at once in every
   * case.
   */
  @Override
  public void onPlayerInterruptibleChanged(Player player, boolean interruptible) {
  	Log.d(TAG, "onPlayerInterruptibleChanged() Player name: " + player.getDisplayName());
    if (mCurrentZone != null && mCurrentZone.getLeadPlayer() != null && mCurrentZone.getLeadPlayer().equals(player)){
    	if (!interruptible)  {
      // Create the thread supplying it with the runnable object
         Thread t = new Thread(new PlayStateWait(player));
         t.start();
    	}  
    }
    for (OnPlayerInterruptibleChangedListener listener: mOnPlayerInterruptibleChangedListeners) {
    	listener.onInterruptibleChanged(player, interruptible);
    }
  }

	@Override
	public void onPlayerPartyModeEnabledChanged(Player player, boolean enabled) {
    Log.d(TAG, "onPlayerPartyModeEnabledChanged player=" + player.getDisplayName() + " enabled=" + enabled);
		for (OnPlayerPartyModeEnabledChangedListener listener: mOnPlayerPartyModeEnabledChangedListeners) {
			listener.onPlayerPartyModeEnabledChangedListener(player, enabled);
		}
	}
	
  @Override
  public void onPlayerVolumeEnabledChanged(Player player, boolean enabled) {
    Log.d(TAG, "onPlayerVolumeEnabledChanged player=" + player.getDisplayName() + " enabled=" + enabled);
    for (OnPlayerVolumeEnabledChangedListener listener: mOnPlayerVolumeEnabledChangedListeners) {
      listener.onPlayerVolumeEnabledChangedListener(player, enabled);
    }
  }

  @Override
  public void onDeviceAutoUpdateChanged(Device device, boolean autoUpdate) {
    for (OnDeviceAutoUpdateListener listener: mOnDeviceAutoUpdateListeners) {
      listener.onDeviceAutoUpdateChanged(device, autoUpdate);
    }
    Log.d(TAG, "onDeviceAutoUpdateChanged: device " + device.getDisplayName() + " autoUpdate " + autoUpdate);
  }

	/**
	 * False when either key is null or empty; otherwise true only when the zone's sorted player
	 * key equals the restore key.
	 */
	private boolean isRestoredZone(Zone zone) {
		boolean retValue = false;
		if (zone != null && mLastZoneUniqueID != null && mLastZoneUniqueID.length() != 0) {
			String zoneID = getUniqueID(zone);
			if (zoneID != null && zoneID.length() != 0) {
				retValue = zoneID.equals(mLastZoneUniqueID);
			}
		}
		return retValue;
	}
	
	/**
	 * Same test as isRestoredZone but against the key of the currently selected zone.
	 */
	private boolean isSelectedZone(Zone zone) {
		boolean retValue = false;
		if (zone != null && mSelectedZoneUniqueID != null && mSelectedZoneUniqueID.length() != 0) {
			String zoneID = getUniqueID(zone);
			if (zoneID != null && zoneID.length() != 0) {
				retValue = zoneID.equals(mSelectedZoneUniqueID);
			}
		}
		return retValue;
	}
	
	/**
	 * Compares the playlist's current item and playing index with the cached values and always
	 * overwrites the cache. Example: cached item A at index 2, now item A at index 3, gives true
	 * through the index; item and previous item both null gives false when the index is unchanged.
	 */
	private boolean updateCurrentItem() {
		boolean retValue = false;
		boolean itemNew = false;
		boolean indexNew = false;
		if (mCurrentZone != null) {
			Playlist playlist = mCurrentZone.getPlaylist();
			if (playlist != null) {
				MediaItem item = playlist.getCurrentItem();
				if (item != null) {
					if (!item.equals(mPreviousItem)) {
						itemNew = true;
					}
				} else {
					if (mPreviousItem != null) {
						itemNew = true;
					}
				}
				if (mPreviousIndex != playlist.getIndexPlaying()) {
					indexNew = true;
				}
				mPreviousItem = item;
				mPreviousIndex = playlist.getIndexPlaying();
			}
			
			if (itemNew || indexNew) {
				retValue = true;
			}
		}
		return retValue;
	}
	
	/**
	 * Same pattern for the next index alone: true when it differs from the cached value, which is
	 * then overwritten.
	 */
	private boolean updateNextItem() {
		boolean retValue = false;
		boolean indexNew = false;
		if (mCurrentZone != null) {
			Playlist playlist = mCurrentZone.getPlaylist();
			if (playlist != null) {
				if (mPreviousNextIndex != playlist.getNextIndex()) {
					indexNew = true;
				}
				mPreviousNextIndex = playlist.getNextIndex();
			}
			
			if (indexNew) {
				retValue = true;
			}
		}
		return retValue;
	}

    
  /**
   * Holds a single listener; each call replaces the previous one, and null turns the switch off.
   */
  public void setOnChangeToNowPlayingViewListener(OnChangeToNowPlayingViewListener listener) {
		mOnChangeToNowPlayingViewListener = listener;
	}
	
  public void addOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
		mOnPlayerStateChangedListeners.add(listener);
	}
	
  public void removeOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
		mOnPlayerStateChangedListeners.remove(listener);
	}
	
  public void addOnPlaylistChangedListener(OnPlaylistChangedListener listener) {
		mOnPlaylistChangedListeners.add(listener);
	}
	
  public void removeOnPlaylistChangedListener(OnPlaylistChangedListener listener) {
		mOnPlaylistChangedListeners.remove(listener);
	}
	
  public void addOnCurrentZoneControlsChangedListener(OnCurrentZoneControlsChangedListener listener) {
		mOnCurrentZoneControlsChangedListeners.add(listener);
	}
	
  public void removeOnCurrentZoneControlsChangedListener(OnCurrentZoneControlsChangedListener listener) {
		mOnCurrentZoneControlsChangedListeners.remove(listener);
	}
	
  public void addOnPlayersListChangedListener(OnPlayersListChangedListener listener) {
		mOnPlayersListChangedListeners.add(listener);
	}
  
  public void removeOnPlayersListChangedListener(OnPlayersListChangedListener listener) {
		mOnPlayersListChangedListeners.remove(listener);
	}
  
  public void addOnDeviceListChangedListener(OnDeviceListChangedListener listener) {
		mOnDeviceListChangedListeners.add(listener);
	}
  
  public void removeOnDeviceListChangedListener(OnDeviceListChangedListener listener) {
		mOnDeviceListChangedListeners.remove(listener);
	}
	
  public void addOnCurrentZoneRemovedListener(OnCurrentZoneRemovedListener listener) {
		mOnCurrentZoneRemovedListeners.add(listener);
	}
	
  public void removeOnCurrentZoneRemovedListener(OnCurrentZoneRemovedListener listener) {
  	mOnCurrentZoneRemovedListeners.remove(listener);
  }
  
  public void addOnPlayerVolumeChangedListener(OnPlayerVolumeChangedListener listener) {
		mOnPlayerVolumeChangedListeners.add(listener);
	}
	
  public void removeOnPlayerVolumeChangedListener(OnPlayerVolumeChangedListener listener) {
		mOnPlayerVolumeChangedListeners.remove(listener);
	}

  public void addOnCurrentZonePlaybackErrorListener(OnCurrentZonePlaybackErrorListener listener) {
		mOnCurrentZonePlaybackErrorListeners.add(listener);
	}
	
  public void removeOnCurrentZonePlaybackErrorListener(OnCurrentZonePlaybackErrorListener listener) {
  	mOnCurrentZonePlaybackErrorListeners.remove(listener);
  }
  
  public void addOnCurrentZoneSelectedListener(OnCurrentZoneSelectedListener listener) {
  	mOnCurrentZoneSelectedListeners.add(listener);
  }

  public void removeOnCurrentZoneSelectedListener(OnCurrentZoneSelectedListener listener) {
  	mOnCurrentZoneSelectedListeners.remove(listener);
  }

	public void addOnDeviceAutoUpdateListener(OnDeviceAutoUpdateListener listener) {
		mOnDeviceAutoUpdateListeners.add(listener);
	}

	public void removeOnDeviceAutoUpdateListener(OnDeviceAutoUpdateListener listener) {
		mOnDeviceAutoUpdateListeners.remove(listener);
	}
	
	public void addOnDeviceUpdateAvailable(OnDeviceUpdateAvailableListener listener) {
		mOnDeviceUpdateAvailableListeners.add(listener);		
	}
	
	public void removeOnDeviceUpdateAvailable(OnDeviceUpdateAvailableListener listener) {
		mOnDeviceUpdateAvailableListeners.remove(listener);		
	}

	public void addOnDeviceUpdatingRemovedListener(OnDeviceUpdatingRemovedListener listener) {
		mOnDeviceUpdatingRemovedListeners.add(listener);
	}

	public void removeOnDeviceUpdatingRemovedListener(OnDeviceUpdatingRemovedListener listener) {
		mOnDeviceUpdatingRemovedListeners.remove(listener);
	}

	public void addOnDeviceUpdateStatusChangedListener(OnDeviceUpdateStatusChangedListener listener) {
		mOnDeviceUpdateStatusChangedListeners.add(listener);
	}

	public void removeOnDeviceUpdateStatusChangedListener(OnDeviceUpdateStatusChangedListener listener) {
		mOnDeviceUpdateStatusChangedListeners.remove(listener);
	}

    public void addOnZoneIDChangedListener(OnZoneIDChangedListener listener) {
      mOnZoneIDChangedListeners.add(listener);
    }

    public void removeOnZoneIDChangedListener(OnZoneIDChangedListener listener) {
      mOnZoneIDChangedListeners.remove(listener);
    }

    public void addOnDevicePasswordRequestListener(OnDevicePasswordRequestListener listener) {
    	mOnDevicePasswordRequestListeners.add(listener);
    }
	  
    public void removeOnDevicePasswordRequestListener(OnDevicePasswordRequestListener listener) {
    	mOnDevicePasswordRequestListeners.remove(listener);
    }
	
    public void addOnPlayerInterruptibleChangedListener(OnPlayerInterruptibleChangedListener listener) {
  		mOnPlayerInterruptibleChangedListeners.add(listener);
  	}
  	
    public void removeOnPlayerInterruptibleChangedListener(OnPlayerInterruptibleChangedListener listener) {
  		mOnPlayerInterruptibleChangedListeners.remove(listener);
    }

  public void addOnCurrentPlayerInterruptibleChangedListener(OnCurrentPlayerInterruptibleChangedListener listener) {
  	mOnCurrentPlayerInterruptibleChangedListeners.add(listener);
  }
  
  public void removeOnCurrentPlayerInterruptibleChangedListener(OnCurrentPlayerInterruptibleChangedListener listener) {
  	mOnCurrentPlayerInterruptibleChangedListeners.remove(listener);
  }  

	
	public void addOnPlayerPartyModeEnabledChangedListener(OnPlayerPartyModeEnabledChangedListener listener) {
		mOnPlayerPartyModeEnabledChangedListeners.add(listener);
	}
	
	public void removeOnPlayerPartyModeEnabledChangedListener(OnPlayerPartyModeEnabledChangedListener listener) {
		mOnPlayerPartyModeEnabledChangedListeners.remove(listener);
	}

  public void addOnPlayerVolumeEnabledChangedListener(OnPlayerVolumeEnabledChangedListener listener) {
    mOnPlayerVolumeEnabledChangedListeners.add(listener);
  }

  public void removeOnPlayerVolumeEnabledChangedListener(OnPlayerVolumeEnabledChangedListener listener) {
    mOnPlayerVolumeEnabledChangedListeners.remove(listener);
  }

  public void addOnDeviceBatteryStatusChangedListener(OnDeviceBatteryStatusChangedListener listener) {
    mOnDeviceBatteryStatusChangedListeners.add(listener);
  }

  public void removeOnDeviceBatteryStatusChangedListener(OnDeviceBatteryStatusChangedListener listener) {
    mOnDeviceBatteryStatusChangedListeners.remove(listener);
  }

  public void addOnDeviceOnboardingStateChangedListener(OnDeviceOnboardingStateChangedListener listener) {
  	mOnDeviceOnboardingStateChangedListeners.add(listener);
  }

  public void removeOnDeviceOnboardingStateChangedListener(OnDeviceOnboardingStateChangedListener listener) {
  	mOnDeviceOnboardingStateChangedListeners.remove(listener);
  }

  public void addOnPlayerInputSelectorChangedListener(OnPlayerInputSelectorChangedListener listener) {
    mOnPlayerInputSelectorChangedListeners.add(listener);
  }

  public void removeOnPlayerInputSelectorChangedListener(OnPlayerInputSelectorChangedListener listener) {
    mOnPlayerInputSelectorChangedListeners.remove(listener);
  }

	public List<Player> getPartyModeEnabledPlayers() {
		return mPlayerManager.getPartyModeEnabledPlayers();
	}
	
	public List<Player> getAllPlayers() {
		return mPlayerManager.getAllPlayers();
	}

  public List<Device> getAllDevices() {
    Log.d(TAG, "get all devices from player manager");
    return mPlayerManager.getAllDevices();
  }

	/**
	 * Returns a new empty list before setApp has run, instead of failing.
	 */
	public List<Zone> getAvailableZones() {
	    return mPlayerManager != null ? mPlayerManager.getAvailableZones() : new ArrayList<Zone>();
	}
	
	public Zone getCurrentZone() {
    	return mCurrentZone;
	}
	
	/**
	 * start and count are handed unchanged to the playlist; with no zone or playlist a
	 * PlaylistData carrying Error.INVALID_OBJECT is returned instead of null.
	 */
	public PlaylistData getMediaItemsRange(int start, int count) {
		PlaylistData retData = null;
		if (mCurrentZone != null) {
			Playlist playlist = mCurrentZone.getPlaylist();
			if (playlist != null) {
				retData = playlist.getRange(start, count);
			} else {
				retData = new PlaylistData();
				retData.error = Error.INVALID_OBJECT;
			}
		} else {
			retData = new PlaylistData();
			retData.error = Error.INVALID_OBJECT;
		}
		return retData;
	}

	/**
	 * Linear search by zone ID; zone is reset to null after each miss, so the result is null when
	 * nothing matches.
	 */
	public Zone getZone(String zoneId) {
		Zone zone = null;
		List<Zone> zones = getAvailableZones();
		
		for (int i = 0; i < zones.size(); ++i) {
			zone = zones.get(i);
			if (zone != null && zone.getID().equals(zoneId)) {
				break;
			}
			
			zone = null;
		}
		return zone;
	}

  public Player getPlayer(String playerID) {
    Player foundPlayer = null;
    List<Player> allPlayers = getAllPlayers();

    for (int i = 0; i < allPlayers.size(); ++i) {
      foundPlayer = allPlayers.get(i);
      if (foundPlayer != null && foundPlayer.getID().equals(playerID)) {
        break;
      }

      foundPlayer = null;
    }
    return foundPlayer;
  }

  /**
   * Returns the first available zone containing a player with this ID, or null; null zones and
   * players are skipped.
   */
  public Zone getZoneFromPlayerID(String playerID) {
    Zone foundZone = null;
    List<Zone> zones = getAvailableZones();

    for (Zone zone: zones) {
      if (zone == null) continue;
      for (Player player: zone.getPlayers()) {
        if (player != null && player.getID() != null && player.getID().equals(playerID)) {
          foundZone = zone;
          break;
        }
      }
      if (foundZone != null) {
        break;
      }
    }
    return foundZone;
  }

  /**
   * Same search shape as getZone, over all devices and skipping null devices or IDs.
   */
  public Device getDevice(String deviceID) {
    Device foundDevice = null;
    List<Device> allDevices = getAllDevices();

    for (int i = 0; i < allDevices.size(); ++i) {
      foundDevice = allDevices.get(i);
      if (foundDevice != null && foundDevice.getID() != null && foundDevice.getID().equals(deviceID)) {
        break;
      }

      foundDevice = null;
    }
    return foundDevice;
  }
	
	/**
	 * False when there is no current zone or playlist.
	 */
	public boolean isRepeatOneOn() {
		boolean retValue = false;
		if (mCurrentZone != null) {
			Playlist playlist = mCurrentZone.getPlaylist();
			if (playlist != null) {
				retValue = (playlist.getLoopMode() == LoopMode.ONE);
			}
		}
		return retValue;
	}
	
	/**
	 * Goes through setLoopMode, which returns Error.REQUEST when no zone is current; the result is
	 * discarded here.
	 */
	public void turnOffRepeatOne() {
		setLoopMode(LoopMode.NONE);
	}
	
	/**
	 * Builds the key used to recognise a zone by its players regardless of order: the IDs are
	 * sorted and each one is preceded by a comma, because retVal is never null inside the loop.
	 * Example: players "b" and "a" give ",a,b"; a null zone gives the empty string.
	 */
	public String getUniqueID(Zone zone) {
		String retVal = null;

		if (zone != null) {
			List<String> playerIds = new ArrayList<String>();
			List<Player> players = zone.getPlayers();

			for (Player player : players) {
				playerIds.add(player.getID());
			}

			Collections.sort(playerIds);
			retVal = new String();
			for (String id : playerIds) {
				if (retVal != null) {
					retVal += ",";
				}
				retVal += id;
			}		
		} else {
			retVal = new String();
		}
		return retVal;
	}

	/**
	 * Joins player display names with " + " in the zone's player order, e.g. two players named Den
	 * and Kitchen give "Den + Kitchen"; a null zone gives the empty string.
	 */
	public String getZoneDisplayName(Zone zone) {
		String zoneName = null;
		List<Player> players = null;
		
		if (zone != null) {
			zoneName = new String();
			players = zone.getPlayers();
			for (Player player: players) {
				if (zoneName.length() > 0) {
					zoneName += " + ";
				}
				
				zoneName += player.getDisplayName();
			}
		} else {
			zoneName = new String();
		}

		return zoneName;
	}

	/**
	 * Called at the start of setCurrentZone and from stopManager, so a play/pause or seek chain
	 * running for the old zone no longer counts as in progress.
	 */
	private void resetZone() {
		mCurrentZone = null;

		synchronized (mSettingPlayPause) {
			mSettingPlayPause = false;
		}
		
		synchronized (mSeeking) {
			mSeeking = false;
		}
	}

  public DisplayNameState getSettingDeviceDisplayNameState() {
    return mSettingDeviceDisplayNameState;
  }

  public void setSettingDeviceDisplayNameState(DisplayNameState displayNameState) {
    mSettingDeviceDisplayNameState = displayNameState;
  }

  public OnboardingState getOnboardingState() {
    return mOnboardingState;
  }

  public void setOnboardingState(OnboardingState onboardingState) {
    mOnboardingState = onboardingState;
  }

  public ConnectionState getConnectionState(){
    return mConnectionState;
  }

  public void setConnectionState(ConnectionState connectionState) {
    mConnectionState = connectionState;
  }
	
	/**
	 * Selects newZone only if the SDK currently lists it; on success it stores the zone's key
	 * under "selectedDevice" and tells the zone listeners, otherwise it removes that key. The
	 * selected-zone listeners and the first-time flag are updated in both cases, and the return
	 * value tells the caller which happened.
	 */
	public boolean setCurrentZone(Zone newZone, boolean selectedByTheUser) throws ContentProviderException {
		Log.v(TAG, "setCurrentZone");
		boolean success = false;
		Zone oldZone = mCurrentZone;
		resetZone();
		SharedPreferences settings = mApp.getSharedPreferences("prefPlayer", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		List<Zone> availableZones = mPlayerManager.getAvailableZones();
		// Membership decides success; manipulateZone passes null here to drop the current
		// selection, which takes the failure path when the list holds no null entry.
		if (availableZones.contains(newZone)) {
			success = true;
		}
		
		if (success) {
			if (mApp.getBrowserManager() != null) {
				if (oldZone != null) {
					// Reselecting the same zone skips the browser refresh; a different zone clears
					// the error indexes, which belong to the old playlist.
					if (oldZone.equals(newZone)) {
						mApp.getBrowserManager().setToRefresh(false);
					} else {
						mPlayListErrorIndexList.clear();
					}
					boolean isOldZoneVideoSupported = oldZone.isVideoSupported();
					boolean isVideoSupported = (newZone != null && newZone.isVideoSupported());
					// The browser's menu switch is set only when the old and new zones differ in
					// video support.
					if (isOldZoneVideoSupported != isVideoSupported) {
						mApp.getBrowserManager().setMenuSwitch(true);
					}
				} else {
          mPlayListErrorIndexList.clear();
					mApp.getBrowserManager().setToRefresh(true);
				}
			}
				
			mSelectedZoneUniqueID = getUniqueID(newZone);
			// Clearing the restore key stops onZoneAdded and onZonePlayersListChanged from
			// switching to a previously remembered zone after an explicit selection.
			mLastZoneUniqueID = null;
			mCurrentZone = newZone;
			mLastZoneDisplayName = getZoneDisplayName(newZone);
			// This value is read back by startManager as the restore key on the next start.
			editor.putString("selectedDevice", getUniqueID(newZone));
			editor.commit();
			
			for (OnPlayersListChangedListener listener: mOnPlayersListChangedListeners) {
				listener.onZoneSelected(mCurrentZone);
			}
		} else {
			editor.remove("selectedDevice");
			editor.commit();			
		}
		
		for (OnCurrentZoneSelectedListener listener: mOnCurrentZoneSelectedListeners) {
			listener.onCurrentZoneSelected(selectedByTheUser);
		}
		
		// Save the fact that the user has now selected a zone -> this is no longer a first time case
		editor = mApp.getSharedPreferences("prefFirstTime", 0).edit();
		editor.putBoolean("firstTime", false);
		editor.commit();
		
		return success;
	}

	/**
	 * Creates the instance on first use under the class lock; setApp still has to be called before
	 * it is usable.
	 */
	public static PlayToManager getInstance() {
		synchronized(PlayToManager.class) {
			if (sInstance == null) {
				sInstance = new PlayToManager();
			}
		}

		return sInstance;
	}


  public String getLastZoneDisplayName() {
    return mLastZoneDisplayName;
  }

  public MediaItem getCurrentItem() {
  	MediaItem currentItem = null;
  	if (mCurrentZone != null) {
  		Playlist playlist = mCurrentZone.getPlaylist();
  		if (playlist != null) {
  			currentItem = playlist.getCurrentItem();
  		}
  	}
    return currentItem;
  }

  public MediaItem getNextMediaItem() {
  	MediaItem nextItem = null;
  	if (mCurrentZone != null) {
  		Playlist playlist = mCurrentZone.getPlaylist();
  		if (playlist != null) {
  			nextItem = playlist.getNextItem();
  		}
  	}
    return nextItem;
  }

  /**
   * 0 when no zone is current.
   */
  public int getCurrentPosition() {
  	int position = 0;
  	if (mCurrentZone != null) {
  		position = mCurrentZone.getPlayerPosition();
  	}
    return position;
  }

  public int getPlaylistSize() {
  	int playlistSize = 0;
  	if (mCurrentZone != null) {
  		Playlist playlist = mCurrentZone.getPlaylist();
  		if (playlist != null) {
  			playlistSize = playlist.size();
  		}
  	}
    return playlistSize;
  }

  /**
   * -1 when there is no zone or playlist, so callers can tell "nothing playing" from index 0.
   */
  public int getCurrentIndex() {
  	int indexPlaying = -1;
  	if (mCurrentZone != null) {
  		Playlist playlist = mCurrentZone.getPlaylist();
  		if (playlist != null) {
  			indexPlaying = playlist.getIndexPlaying();
  		}
  	}
    return indexPlaying;
  }

  public Playlist getPlaylist() {
  	Playlist playlist = null;
  	if (mCurrentZone != null) {
  		playlist = mCurrentZone.getPlaylist();
  	}
    return playlist;
  }

	/**
	 * True only for BUFFERING or TRANSITIONING on the current zone.
	 */
	public boolean isPreparing() {
		boolean retValue = false;
		if (mCurrentZone != null) {
			retValue = (mCurrentZone.getPlayerState() == PlayerState.BUFFERING || mCurrentZone.getPlayerState() == PlayerState.TRANSITIONING);
		}
		return retValue;
	}

	/**
	 * Only players in the current zone are searched; Error.REQUEST is returned when there is no
	 * zone or no player with that ID.
	 */
	public com.qualcomm.qce.allplay.controllersdk.Error selectInput(String playerID, String input) {
		com.qualcomm.qce.allplay.controllersdk.Error error = Error.REQUEST;
		if (mCurrentZone != null) {
			List<Player> players = mCurrentZone.getPlayers();
			for (Player player: players) {
				if (player.getID().equals(playerID)) {
					error = player.setInputSelector(input);
					break;
				}
			}
		}

		return error;
	}

	/**
	 * Playlist listeners are notified straight away without waiting for the SDK's playlist event,
	 * and also when clear returns an error.
	 */
	public com.qualcomm.qce.allplay.controllersdk.Error clearPlaylist() {
		com.qualcomm.qce.allplay.controllersdk.Error error = Error.REQUEST;
		if (mCurrentZone != null) {
      Playlist playlist = mCurrentZone.getPlaylist();
      if (playlist != null) {
      	error = playlist.clear();
      	for (OnPlaylistChangedListener listener: mOnPlaylistChangedListeners) {
      		listener.onPlaylistChanged(mCurrentZone);
      	}
      }
		}

		return error;
	}

	// Clears the playlist when the menu type asks for an empty or play-now queue.
	boolean clearedPlaylist(Item item, IOrbjetContent.OrbjetMenuType menuType) {
		boolean cleared = false;
		if (menuType != null && (menuType == IOrbjetContent.OrbjetMenuType.kOrbjetMenuTypeEmpty
				|| menuType == IOrbjetContent.OrbjetMenuType.kOrbjetMenuTypePlayNow)) {
			clearPlaylist();
			cleared = true;
		}
		return cleared;
	}

	/**
	 * Steps: optionally clear the queue, make sure the local web server runs (Error.NETWORK if it
	 * does not come up), rewrite local URLs, then append the item. The play-now paths are the only
	 * callers passing true as the third argument of addMediaItemList, and only they switch the UI
	 * to the now-playing view.
	 */
	public com.qualcomm.qce.allplay.controllersdk.Error playNow(Item item, IOrbjetContent.OrbjetMenuType menuType) {
		com.qualcomm.qce.allplay.controllersdk.Error error = Error.REQUEST;
		if (mCurrentZone != null && item != null) {
			clearedPlaylist(item, menuType);
			Playlist playlist = mCurrentZone.getPlaylist();
			if (playlist == null) {
				error = Error.REQUEST;
			} else if (!startWebServer()) {
				error = Error.NETWORK;
			} else {
				List<MediaItem> mediaItems = new ArrayList<MediaItem>();
				mediaItems.add(item.getMediaItem());
				updateUrl(mediaItems);

				// Appending at size() puts the item after the existing queue; after a clear the
				// size is 0, so it becomes the only entry.
				int index = playlist.size();
				error = playlist.addMediaItemList(index, mediaItems, true, null);
				changeToNowPlayingView();
			}
		}
		return error;
	}

	/**
	 * Queues the item right after the playing track. It calls clearedPlaylist with a null menu
	 * type, so the playNow branch runs only if that check returns true.
	 */
	public com.qualcomm.qce.allplay.controllersdk.Error playNext(Item item) {
		com.qualcomm.qce.allplay.controllersdk.Error error = Error.REQUEST;
		if (mCurrentZone != null && item != null) {
			if (clearedPlaylist(item, null)) {
				error = playNow(item, null);
			} else {
				Playlist playlist = mCurrentZone.getPlaylist();
				if (playlist == null) {
					error = Error.REQUEST;
				} else if (!startWebServer()) {
					error = Error.NETWORK;
				} else {
					List<MediaItem> mediaItems = new ArrayList<MediaItem>();
					mediaItems.add(item.getMediaItem());
					updateUrl(mediaItems);
					// An empty playlist inserts at 0; otherwise right after the playing index,
					// e.g. playing index 3 of 10 inserts at 4, and a playing index of -1 inserts
					// at 0.
					int index = (playlist.size() == 0) ? 0 : (playlist.getIndexPlaying() + 1);
					error = playlist.addMediaItemList(index, mediaItems, false, null);
				}
			}
		}
		return error;
	}

	/**
	 * Same as playNext but always appends at the end of the queue.
	 */
	public com.qualcomm.qce.allplay.controllersdk.Error playLast(Item item) {
		com.qualcomm.qce.allplay.controllersdk.Error error = Error.REQUEST;
		if (mCurrentZone != null && item != null) {
			if (clearedPlaylist(item, null)) {
				error = playNow(item, null);
			} else {
				Playlist playlist = mCurrentZone.getPlaylist();
				if (playlist == null) {
					error = Error.REQUEST;
				} else if (!startWebServer()) {
					error = Error.NETWORK;
				} else {
					List<MediaItem> mediaItems = new ArrayList<MediaItem>();
					mediaItems.add(item.getMediaItem());
					updateUrl(mediaItems);
					int index = playlist.size();
					error = playlist.addMediaItemList(index, mediaItems, false, null);
				}
			}
		}
		return error;
	}

	/**
	 * The index must lie in 0..size-1 of the current playlist; the web server is started first,
	 * but its result is ignored here.
	 */
	public com.qualcomm.qce.allplay.controllersdk.Error playAtIndex(int index) {
		com.qualcomm.qce.allplay.controllersdk.Error error = Error.REQUEST;
		if (mCurrentZone != null && index >= 0 && index < getPlaylistSize()) {
			Playlist playlist = mCurrentZone.getPlaylist();
			if (playlist == null) {
				error = Error.REQUEST;
			} else {
				startWebServer();
				error = playlist.playAtIndex(index);
			}
		}
		return error;
	}
	
	  
	  /**
	   * Keeps only Item entries whose format is supported and maps each to its MediaItem,
	   * preserving order; other entries are skipped.
	   */
	  public List<MediaItem> getMediaItems(List<ContentListItem> items) {
      	ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
      	for (Object object: items) {
      		if(object instanceof Item && !((Item) object).isSupportedFormat()) {
      			continue;
      		}
      		if (object instanceof Item) {
      			mediaItems.add(((Item) object).getMediaItem());
      		}
      	}
      	return mediaItems;
	  }
      
	  /**
	   * The list version of playNow: the first entry is cast to Item only to pass to
	   * clearedPlaylist, and all supported items are appended in one call.
	   */
	  public com.qualcomm.qce.allplay.controllersdk.Error playAllNow(List<ContentListItem> items, IOrbjetContent.OrbjetMenuType menuType) {
        com.qualcomm.qce.allplay.controllersdk.Error error = Error.REQUEST;
        if (mCurrentZone != null && items != null && items.size() != 0) {
          clearedPlaylist((Item)items.get(0), menuType);
          Playlist playlist = mCurrentZone.getPlaylist();
          if (playlist == null) {
            error = Error.REQUEST;
          } else if (!startWebServer()) {
              error = Error.NETWORK;
          } else {
            List<MediaItem> mediaItems = getMediaItems(items);
            updateUrl(mediaItems);

            int index = playlist.size();
            error = playlist.addMediaItemList(index, mediaItems, true, null);
            changeToNowPlayingView();
          }
      }
      return error;
    }
      
	  /**
	   * The list version of playNext, inserting the whole batch at one position.
	   */
	  public com.qualcomm.qce.allplay.controllersdk.Error playAllNext(List<ContentListItem> items) {
        com.qualcomm.qce.allplay.controllersdk.Error error = Error.REQUEST;
        if (mCurrentZone != null && items != null && items.size() != 0) {
        	if (clearedPlaylist((Item)items.get(0), null)) {
        		error = playAllNow(items, null);
		}  else {
	          Playlist playlist = mCurrentZone.getPlaylist();
	          if (playlist == null) {
	            error = Error.REQUEST;
	          } else if (!startWebServer()) {
	              error = Error.NETWORK;
	          } else {
	            List<MediaItem> mediaItems = getMediaItems(items);
	            updateUrl(mediaItems);
	            int index = (playlist.size() == 0) ? 0 : (playlist.getIndexPlaying() + 1);
	            error = playlist.addMediaItemList(index, mediaItems, false, null);
	          }
	      }
      }
      return error;
    }
      
	  /**
	   * The list version of playLast, appending the whole batch.
	   */
	  public com.qualcomm.qce.allplay.controllersdk.Error playAllLast(List<ContentListItem> items) {
        com.qualcomm.qce.allplay.controllersdk.Error error = Error.REQUEST;
        if (mCurrentZone != null && items != null && items.size() != 0) {
            if (clearedPlaylist((Item)items.get(0), null)) {
                error = playAllNow(items, null);
            } else {
                Playlist playlist = mCurrentZone.getPlaylist();
                if (playlist == null) {
                    error = Error.REQUEST;
                } else if (!startWebServer()) {
                    error = Error.NETWORK;
                } else {
                    List<MediaItem> mediaItems = getMediaItems(items);
                    updateUrl(mediaItems);
                    int index = playlist.size();
                    error = playlist.addMediaItemList(index, mediaItems, false, null);
                }
            }
        }
        return error;
    }
      
  /**
   * The web server is started only when there is something to play; the move itself is left to the
   * zone.
   */
  public com.qualcomm.qce.allplay.controllersdk.Error next() {
    com.qualcomm.qce.allplay.controllersdk.Error error = Error.REQUEST;
    if (mCurrentZone != null) {
      if (mCurrentZone.getPlaylist() == null) {
        error = Error.REQUEST;
      } else {
        if (mCurrentZone.getPlaylist().size() > 0) {
            startWebServer();
        }
        error = mCurrentZone.next();
      }
    }
    return error;
  }

	public com.qualcomm.qce.allplay.controllersdk.Error previous() {
		com.qualcomm.qce.allplay.controllersdk.Error error = Error.REQUEST;
		if (mCurrentZone != null) {
			if (mCurrentZone.getPlaylist() == null) {
				error = Error.REQUEST;
			} else {
			  if (mCurrentZone.getPlaylist().size() > 0) {
			      startWebServer();
			  }
			  error = mCurrentZone.previous();
			}
		}
		return error;
	}

	/**
	 * Logs and does nothing when no zone is current; the volume value is passed through unchecked.
	 */
	@SuppressLint("NewApi")
  public void setVolume(int newVolume) {

		if (mCurrentZone == null) {
      Log.e(TAG, "setVolume current zone is null");
    } else {
      mCurrentZone.setVolume(newVolume);
    }
	}

	/**
	 * Coalesces rapid toggles: the first call starts a task, later calls while it runs only store
	 * the newest wish in mPlayPause, and the finished task starts another run if that wish differs
	 * from what it did. Example: play then pause quickly runs play, then pause; play, pause, play
	 * runs play once.
	 */
	@SuppressLint("NewApi")
	public void togglePlayPause(boolean playPause) {
      synchronized (mSettingPlayPause) {
	      if (mCurrentZone == null) {
	          Log.e(TAG, "togglePlayPause current zone is null");
	          mSettingPlayPause = false;
	  	  } else {
	        mPlayPause = playPause;
	        
	        if (!mSettingPlayPause) {
	            mSettingPlayPause = true;
	            Log.e(TAG, "playPause new running, " + mPlayPause);
	        	runTask(new PlayPauseAsyncTask(mPlayPause));
	        } else {
	        	Log.e(TAG, "playPause already running, " + mPlayPause);
	        }


	      }
      }
	}
	
	/**
	 * Coalesces seeks the same way: only one SeekRunnable chain runs, and it ends by applying the
	 * newest mSeekTarget. Example: seeks to 10, 20 and 30 while the first runs apply 10 and then
	 * 30.
	 */
	public void seek(int seekTarget) {
		synchronized (mSeeking) {
	        mSeekTarget = seekTarget;
			if (mCurrentZone == null) {
	            mSeeking = false;
			} else {
				if (!mSeeking) {
					mSeeking = true;
					Log.e(TAG, "seek to " + seekTarget);
					new Thread(new SeekRunnable(mSeekTarget)).start();
				}
			}
		}
	}

	/**
	 * Announces removal of the current zone itself, then raises the group flag so the SDK's own
	 * removal callback does not announce it again. Returns true for any non-null zone even when
	 * the SDK reports an error, which is only logged.
	 */
	public boolean deleteZone(Zone selectedZone) {
		boolean retVal = false;
		if (selectedZone != null) {
			synchronized (mGroupOperation) {
				mGroupOperation = true;
			}
			if (selectedZone.equals(mCurrentZone)) {
				mSelectedZoneUniqueID = null;
				mCurrentZone = null;
				for (OnCurrentZoneRemovedListener listener: mOnCurrentZoneRemovedListeners) {
					listener.onCurrentZoneRemoved();
				}
			}
			Error error = mPlayerManager.deleteZone(selectedZone);
			if (Error.NONE.equals(error)) {
				Log.v(TAG, "deleteZone() - delete zone successful");
        	
			} else {
				Log.e(TAG, "deleteZone() - delete error: " + error);
			}
			synchronized (mGroupOperation) {
				mGroupOperation = false;
				retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * An empty player set deletes the zone. Otherwise the players are sorted, and if another zone
	 * is current but all of its players join this group, the current selection is dropped first.
	 * After a successful edit, the first available zone made only of grouped players is selected,
	 * but only when the edited zone was the current one.
	 */
	public boolean manipulateZone(Zone selectedZone, Set<Player> groupedPlayerSet) {
		boolean retVal = true;
		if (selectedZone != null && groupedPlayerSet != null) {
			if (groupedPlayerSet.size() == 0) {
				retVal = deleteZone(selectedZone);
			} else {
				List<Player> groupedPlayer = new ArrayList<Player>();
				groupedPlayer.addAll(groupedPlayerSet);
				Collections.sort(groupedPlayer);
				synchronized (mGroupOperation) {
					mGroupOperation = true;
				}
				boolean wasSetByUser = selectedZone.equals(mCurrentZone);
				if (!wasSetByUser && mCurrentZone != null && groupedPlayerSet.containsAll(mCurrentZone.getPlayers())) {
					try {
						setCurrentZone(null, false);
					} catch (ContentProviderException e) {
					  Log.e(TAG, "manipulateZone" + e);
          }
				}
				Error error = mPlayerManager.editZone(selectedZone, groupedPlayer);
				if (Error.NONE.equals(error)) {
					Log.v(TAG, "manipulateZone() success");
					
					// Select the first zone made up of the grouped players:
					List<Zone> availableZones = mPlayerManager.getAvailableZones();
					for (Zone zone : availableZones) {
						if (groupedPlayer.containsAll(zone.getPlayers())) {
							if (wasSetByUser) {
                try {
                  setCurrentZone(zone, true);
                } catch (ContentProviderException e) {
                  Log.e(TAG, "manipulateZone" + e);
                }
              }
							break;
						}
					}
				} else {
					Log.e(TAG, "manipulateZone() error: " + error);
				}
				synchronized (mGroupOperation) {
					mGroupOperation = false;
				}
			}
		} else {
			retVal = false;
		}
		return retVal;
	}

	private void setDevicesHaveFirmwareUpdate(boolean Update) {
		mDevicesHaveFirmwareUpdate = Update;
	}

	private void setDevicesInUpdatingState(boolean Update) {
		mDevicesInUpdatingState = Update;
	}
	
	public boolean getDevicesHaveFirmwareUpdate() {
		return mDevicesHaveFirmwareUpdate;
	}
	
	public boolean getDevicesInUpdatingState() {
		return mDevicesInUpdatingState;
	}

  /**
   * Works on a copy of the device list. The flag is true when any device whose update status is
   * NONE has new firmware or needs a physical reboot, and false otherwise, including for an empty
   * list.
   */
  public void checkAllDevicesFirmwareUpdate() {
    List<Device> devices = new ArrayList<Device>(getAllDevices());
    for (Device device : devices) {
      if( device.getUpdateStatus() == UpdateStatus.NONE && device.haveNewFirmware() ||
					device.getUpdateStatus() == UpdateStatus.NONE && device.isPhysicalRebootRequired() ) {
        setDevicesHaveFirmwareUpdate(true);
        return;
      }
    }
    setDevicesHaveFirmwareUpdate(false);
  }

	/**
	 * True when any device reports UPDATING, false otherwise.
	 */
	public void checkAllDevicesInUpdatingState() {
		List<Device> devices = getAllDevices();
		for (Device device : devices) {
				if( device.getUpdateStatus() == UpdateStatus.UPDATING ) {
					setDevicesInUpdatingState(true);
					return;
				}
		}
		setDevicesInUpdatingState(false);
	}

    /**
     * Strips the fixed media-player prefix wherever it appears, e.g. that prefix followed by "abc"
     * becomes "abc"; IDs without it are returned unchanged.
     */
    public String getParsedPlayerID(String playerId) {
        String shortenedPlayerId = playerId;
        String prefix = "net.allplay.MediaPlayer.";
        if (playerId.contains(prefix)) {
            shortenedPlayerId = playerId.replace(prefix, "");
        }
        return shortenedPlayerId;
    }

  /**
   * This method returns the list of disconnected or unconfigured devices in the UI model.
   */
  public List<Device> getUnconfiguredDevices() {
    List<Device> disconnectedDevicesList = new ArrayList<Device>();
    List<Device> allDevices = getAllDevices();

    for (Device device : allDevices) {
			if (!device.hasValidConnection() ||
							(device.isOnboardingSupported() && !device.isOnboarded())) {
				disconnectedDevicesList.add(device);
			}
		}
    Log.d(TAG, "Number of disconnected devices in model [" + disconnectedDevicesList.size() + "]");
    return disconnectedDevicesList;
  }

  /**
   * This method returns a device required for configuring.
   */

  public Device getPreConnectedDeviceToOnboard() {
    List<Device> allDevices = getAllDevices();
    Device deviceToBeOnboarded = null;
    for (Device device : allDevices) {
      if (device.hasValidConnection() &&
              device.isOnboardingSupported() && !device.isOnboarded()) {
      	Log.d(TAG, "Connected device [" + device.getDisplayName() + "]");
        deviceToBeOnboarded = device;
        break;
      }
    }
    return deviceToBeOnboarded;
  }

  public void setSelectedDevice(Device selectedDevice) {
    mSelectedDevice = selectedDevice;
  }


  public Device getSelectedDevice() {
    return mSelectedDevice;
  }

  public Device getConnectedDevice() {
    return mConnectedDevice;
  }

  public void setConnectedDevice(Device mConnectedDevice) {
    this.mConnectedDevice = mConnectedDevice;
  }

  public void setScanInfo(ScanInfo scanInfo){
    mScanInfo = scanInfo;
  }

  public ScanInfo getScanInfo(){
    return mScanInfo;
  }


	/**
	 * Records the device and its current name under the list lock, skipping a device already
	 * updating. Devices that cannot report progress are removed from the lists by a timer after 10
	 * s, since no status event would end their entry; the update itself runs on a background task.
	 */
	public void performFirmwareUpdate(Device device) {
        synchronized (mUpdatingDevicesList) {
            if( mUpdatingDevicesList.contains(device) ){
                return;
            }
            mUpdatingDevicesList.add(device);
            mUpdatingDevicesNameList.add(device.getDisplayName());
        }
        if(! device.isFirmwareUpdateProgressSupported()){
            Timer removeUpdatePlayerTimer = new Timer();
            RemoveUpdatingDeviceThread removeDeviceThread = new RemoveUpdatingDeviceThread(device);
            removeUpdatePlayerTimer.schedule(removeDeviceThread,10000); //Let it be active for only max 10 sec
        }
		runTask(new PerformFirmwareUpdateTask(device));
	}

	public boolean isDeviceUpdating(Device device){
		synchronized (mUpdatingDevicesList) {
			return mUpdatingDevicesList.contains(device);
		}
	}

	/**
	 * Returns the live synchronized list; the lock covers only the return, so callers iterating it
	 * need their own synchronization.
	 */
	public List<Device> getUpdatingDevices(){
        synchronized (mUpdatingDevicesList){
            return mUpdatingDevicesList;
        }
	}
	
	public List<String> getUpdatingDeviceNames(){
        synchronized (mUpdatingDevicesList){
            return mUpdatingDevicesNameList;
        }
	}

    /**
     * True as soon as any available zone is PLAYING.
     */
    public boolean playersArePlaying() {
        for (Zone zone: getAvailableZones()) {
            if (zone.getPlayerState() == PlayerState.PLAYING) {
            	return true;
            }
        }
    	return false;
    }    
    
    /**
     * Runs only tasks that have not started yet; from API 11 the thread-pool executor lets tasks
     * run side by side instead of one after another.
     */
    @SuppressLint("NewApi")
    private void runTask(PlayToManagerTask task) {
  		if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
     		if (Build.VERSION.SDK_INT >= 11) {
     			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void [])null);
    		} else {
    			task.execute();
    		}
       }   	
    }
    
    private void changeToNowPlayingView() {
    	if (mOnChangeToNowPlayingViewListener != null) {
    		mOnChangeToNowPlayingViewListener.changeToNowPlayingView();
    	}
    }
    
    public interface OnChangeToNowPlayingViewListener {
    	public void changeToNowPlayingView();
    }

    void updateUrl(List<MediaItem> items) {

        String ipAddress = Utils.getLocalIPAddress(mApp);

        for (MediaItem item : items) {
            if (item.getStreamUrl() != null && Utils.isNumber(item.getStreamUrl())) {
                String id = item.getStreamUrl();
                String audioPath = LocalProvider.getInstance().getAudioUriString(ipAddress, id);
                item.setStreamUrl(audioPath);
            }

            if (item.getThumbnailUrl() != null && item.getThumbnailUrl().startsWith("content://")) {
                Uri uri = Uri.parse(item.getThumbnailUrl());
                String id2 = uri.getLastPathSegment();
                String thumbnailPath = LocalProvider.getInstance().getThumbnailUriString(ipAddress, id2);
                item.setThumbnailUrl(thumbnailPath);
            }
        }
    }

    /**
     * Returns at once when the server is already up; otherwise starts it and polls every 100 ms,
     * up to 150 times, so the calling thread can block for about 15 s before false is returned.
     */
    public boolean startWebServer() {
        WebServerManager webServerManager = WebServerManager.getInstance();
        boolean isServerStarted;
        if (WebServerManager.mIsServerStarted) {
            isServerStarted = true;
        } else {
            try {
                webServerManager.startServer();
            } catch (ContentProviderException e) {
                Log.e(TAG, "startWebServer: " + e);
            }

            for (int counter = 0; !WebServerManager.mIsServerStarted && (counter < 150); counter++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, "startWebServer: " + e);
                }
            }
            isServerStarted = WebServerManager.mIsServerStarted;
        }
        return isServerStarted;
    }

    public Error pause() {
       Error error = Error.REQUEST;
      if (mCurrentZone != null) {
        error = mCurrentZone.pause();
      }
      return error;
    }

    public Error stop() {
      Error error = Error.REQUEST;
      if (mCurrentZone != null) {
        error = mCurrentZone.stop();
      }
      return error;
    }

    /**
     * Blocks the caller until every zone reports back or about 10 s have passed.
     */
    public void pauseAll(){
    	 // setup a pause thread:
        Thread pauseThread = new Thread(new PauseOrStopAll(true));
        pauseThread.start();
        try {
			pauseThread.join();
		} catch (InterruptedException e) {
			Log.e(TAG, "Unable to join pause thread " + e);
		}
    }
    public void stopAll(){
   	 	// setup a stop thread:
        Thread stopThread = new Thread(new PauseOrStopAll(false));
        stopThread.start();
       try {
			stopThread.join();
		} catch (InterruptedException e) {
			Log.e(TAG, "Unable to join stop thread " + e);
		}
  }
    /**
     * Error.REQUEST without a zone or playlist; the web server is started only for a non-empty
     * playlist, and the zone then resumes play.
     */
    public Error play() {
        Error error = Error.REQUEST;
        if (mCurrentZone == null) {
            error = Error.REQUEST;
        } else {
            Playlist playlist = mCurrentZone.getPlaylist();
            if (playlist == null) {
                error = Error.REQUEST;
            } else {
                // Start the web server only when the playlist has items.
                if (mCurrentZone.getPlaylist().size() > 0) {
                    startWebServer();
                }
                error = mCurrentZone.play();
            }
        }
        return error;
    }
    
    /**
     * Any state other than PLAYING, including BUFFERING, counts as not playing and leads to
     * play().
     */
    public Error playOrPause() {
    	Error error = Error.REQUEST;
    	if (mCurrentZone != null) {
        	if (mCurrentZone.getPlayerState() == PlayerState.PLAYING) {
        		error = pause();
        	} else {
        		error = play();
        	}    		
    	}
        return error;

    }

    public Error setShuffleMode(ShuffleMode shuffleMode) {
        Error error = Error.REQUEST;
        if (mCurrentZone == null) {
            error = Error.REQUEST;
        } else {
            Playlist playlist = mCurrentZone.getPlaylist();
            if (playlist == null) {
                error = Error.REQUEST;
            } else {
                error = playlist.setShuffleMode(shuffleMode);
            }
        }
        return error;
    }

    public void playStateUpdate(Zone zone){
        if (zone != null) {
            for (OnPlayerStateChangedListener listener: mOnPlayerStateChangedListeners) {
                listener.onPlayerStateChanged(zone);
            }
        }
    }
    
    /**
     * Error.REQUEST when no zone is current; otherwise the current zone's playlist is used
     * directly.
     */
    public Error setLoopMode(LoopMode mode) {
        return mCurrentZone == null ? Error.REQUEST : mCurrentZone.getPlaylist().setLoopMode(mode);
    }
    
    /**
     * Moves exactly one item from sourceIndex to destinationIndex.
     */
    public Error moveMediaItem (int sourceIndex, int destinationIndex){
        Error error = Error.REQUEST;
        if (mCurrentZone == null) {
            error = Error.REQUEST;
        } else {
            Playlist playlist = mCurrentZone.getPlaylist();
            if (playlist == null) {
                error = Error.REQUEST;
            } else {
                error = playlist.moveMediaItems(sourceIndex, 1, destinationIndex);
            }
        }
        return error;
    }


	/**
	 * Removes one item; a missing playlist returns Error.NONE rather than REQUEST. When the
	 * removed item was the playing one, the queue is not empty and the state is neither STOPPED
	 * nor PAUSED, playback restarts at the same index, which now holds whatever the playlist has
	 * at that position; with no playing index it restarts only when looping is on.
	 */
	public Error removeMediaItem(int index) {
		Error error = Error.REQUEST;
		if (mCurrentZone != null) {
			Playlist playlist = mCurrentZone.getPlaylist();
			if (playlist == null) {
				error = Error.NONE;
			}
			else
			{
				int previousIndex = playlist.getIndexPlaying();
				PlayerState playerState = mCurrentZone.getPlayerState();
				// Any state other than STOPPED or PAUSED, such as BUFFERING, counts as playing.
				boolean isPlaying = (playerState == PlayerState.STOPPED || playerState == PlayerState.PAUSED) ? false:true;
				boolean isRemovedIndexEqualToCurrentIndex = index == previousIndex ? true:false;
				error = playlist.removeMediaItems(index, 1);
				if( isRemovedIndexEqualToCurrentIndex && playlist.size() > 0 && isPlaying ){
					if( previousIndex >= 0){
						error = playlist.playAtIndex(previousIndex);
					}
					else if( playlist.getLoopMode() != LoopMode.NONE ){
						error = mCurrentZone.play();
					}
				}
			}
		}
		return error;
	}

	/**
	 * A device arriving with a failed or low-battery update status has that status cleared before
	 * listeners see it.
	 */
	@Override
	public void onDeviceAdded(Device device) {
		if (device.getUpdateStatus() == UpdateStatus.UPDATE_FAILED
				|| device.getUpdateStatus() == UpdateStatus.LOW_BATTERY
				|| device.getUpdateStatus() == UpdateStatus.UPDATE_FAILED) {
			device.clearUpdateStatus();
		}
		for (OnDeviceListChangedListener listener: mOnDeviceListChangedListeners) {
			listener.onDeviceAdded(device);
		}
		synchronized (mGroupOperation) {
			// The firmware bookkeeping is refreshed only outside group operations and when the
			// checked list holds more devices than now exist; retainAll then drops the devices
			// that are gone.
			if (!mGroupOperation && getAllDevices().size() < mCheckedFirmwareDeviceList.size()) {
				checkAllDevicesFirmwareUpdate();
				checkAllDevicesInUpdatingState();
				mCheckedFirmwareDeviceList.retainAll(getAllDevices());
			}
		}
	}

	/**
	 * Outside a group operation the removed device leaves the checked and updating lists; the name
	 * is removed by value, so the first equal name goes.
	 */
	@Override
	public void onDeviceRemoved(Device device) {
		synchronized (mGroupOperation) {
			if (!mGroupOperation) {
				checkAllDevicesFirmwareUpdate();
				mCheckedFirmwareDeviceList.remove(device);
				mUpdatingDevicesList.remove(device);
				mUpdatingDevicesNameList.remove(device.getDisplayName());
			}
		}
		for (OnDeviceListChangedListener listener: mOnDeviceListChangedListeners) {
			listener.onDeviceRemoved(device);
		}
	}

	/**
	 * Listeners receive the matching instance from the SDK's device list; nothing is sent when the
	 * device is not in that list.
	 */
	@Override
	public void onDeviceDisplayNameChanged(Device device, String displayName) {
		Log.d(TAG, "[onDeviceDisplayNameChanged]");
		List<Device> devices = getAllDevices();
		for (Device aDevice : devices) {
			if (aDevice.equals(device)) {
				for (OnDeviceListChangedListener listener: mOnDeviceListChangedListeners) {
					listener.onDeviceDisplayNameChanged(aDevice);
				}
				break;
			}
		}
	}

	/**
	 * The stored connection state and connected device change only for the device the UI selected;
	 * all listeners are told about every device.
	 */
	@Override
	public void onDeviceConnectionStateChanged(Device device, ConnectionState connectionState) {
		Log.d(TAG, "connection state " + connectionState);
		if (mSelectedDevice != null && mSelectedDevice.equals(device)) {
			mConnectionState = connectionState;
			if (mConnectedDevice != null
					&& (connectionState == ConnectionState.DISCONNECTED || connectionState == ConnectionState.WIFI_OFF)) {
				mConnectedDevice = null;
			} else if (connectionState == ConnectionState.CONNECTED) {
				mConnectedDevice = device;
			}
		}
		for (OnDeviceListChangedListener listener: mOnDeviceListChangedListeners) {
			listener.onDeviceConnectionStateChanged(device, connectionState);
		}
	}

	/**
	 * With no registered listener an empty UserPassword is returned instead of null.
	 */
	@Override
	public UserPassword onDevicePasswordRequested(Device device) {
		Log.e(TAG, "onDeviceRequested");
		UserPassword password;
		// Only the first registered listener is asked for the password
		Iterator<OnDevicePasswordRequestListener> iterator = mOnDevicePasswordRequestListeners.iterator();
		if (iterator.hasNext()) {
			password = iterator.next().onPasswordRequested(device);
		} else {
			password = new UserPassword();
		}
		return password;
	}

	/**
	 * Only devices whose update status is NONE raise the flag and reach listeners.
	 */
	@Override
	public void onDeviceUpdateAvailable(Device device) {
		Log.d(TAG, "onDeviceUpdateAvailable: device = " + device.getDisplayName());
		if (device.getUpdateStatus() != UpdateStatus.NONE) {
			Log.d(TAG, "onDeviceUpdateAvailable: device is not in default state...return");
		} else {
			setDevicesHaveFirmwareUpdate(true);
			for (OnDeviceUpdateAvailableListener listener: mOnDeviceUpdateAvailableListeners) {
				listener.onDeviceUpdateAvailable(device);
			}
		}
	}

	@Override
	public void onDeviceBatteryStatusChanged(Device device, boolean onBatteryPower, int chargeLevel,
			int timeUntilBatteryDischarged, int timeUntilBatteryCharged) {
		for (OnDeviceBatteryStatusChangedListener listener: mOnDeviceBatteryStatusChangedListeners) {
			listener.onDeviceBatteryStatusChanged(device, onBatteryPower, chargeLevel,
					timeUntilBatteryDischarged, timeUntilBatteryCharged);
		}
	}

	/**
	 * The latest onboarding state is stored regardless of which device sent it.
	 */
	@Override
	public void onOnboardingStateChanged(String deviceID, OnboardingState onboardingState) {
		Log.d(TAG, "deviceId = " + deviceID + " onboardingstate " + onboardingState);
		mOnboardingState = onboardingState;
		for (OnDeviceOnboardingStateChangedListener listener: mOnDeviceOnboardingStateChangedListeners) {
			listener.onOnboardingStateChanged(onboardingState);
		}
	}

	  public interface OnPlayerStateChangedListener {
		  public void onPlayerStateChanged(Zone zone);
	  }
	  
	  public interface OnCurrentZoneControlsChangedListener {
		  public void onShuffleModeChanged(ShuffleMode shuffleMode);
	    	public void onLoopModeChanged(LoopMode loopMode);
        public void onControlsEnabledChanged();
	  }
	  
	  /**
	   * Receives the three playlist notifications: full reload, current-index change and
	   * next-index change.
	   */
	  public interface OnPlaylistChangedListener {
		  public void onPlaylistChanged(Zone zone);
		  public void onPlaylistCurrentIndexChanged(Zone zone, int newIndex);
		  public void onPlaylistNextIndexChanged(Zone zone, int newNextIndex);
	  }
	  
	  public interface OnPlayersListChangedListener {
		  public void onPlayersListChanged(Zone playerList);
		  public void onZoneDisplayNameChanged(Zone zone);
		  public void onZoneAdded(Zone zone);
		  public void onZoneRemoved(Zone zone);
		  public void onZoneSelected(Zone zone);
	  }
	  
	  public interface OnCurrentZoneRemovedListener{
		  public void onCurrentZoneRemoved();
	  }
	  
	  public interface OnCurrentZoneSelectedListener {
		  public void onCurrentZoneSelected(boolean selectedByUser);
	  }
	  
	  public interface OnPlayerVolumeChangedListener {
		  public void onVolumeChanged(Player player, int volume);
	  }
	  
	  /**
	   * onPlaybackError reports a new failing index; onPlaybackErrorListChanged reports an index
	   * leaving the error list.
	   */
	  public interface OnCurrentZonePlaybackErrorListener {
		  public void onPlaybackError(int index, Error code, String description);
      	  public void onPlaybackErrorListChanged(int index);
	  }

  	  public interface OnDeviceListChangedListener {
  		  public void onDeviceAdded(Device device);
  		  public void onDeviceRemoved(Device device);
  		  public void onDeviceDisplayNameChanged(Device device);
        	  public void onDeviceConnectionStateChanged(Device device, ConnectionState connectionState);
  	  }

  	  public interface OnDeviceAutoUpdateListener {
  		  public void onDeviceAutoUpdateChanged(Device device, boolean autoUpdate);
  	  }

  	  public interface OnDeviceUpdateAvailableListener {
  		  public void onDeviceUpdateAvailable(Device device);
  	  }
	  
	  public interface OnDeviceUpdatingRemovedListener{
		  public void onDeviceUpdatingRemoved(Device device);
	  }
  	  public interface OnDeviceUpdateStatusChangedListener {
		  public void onDeviceUpdateStatusChanged(String deviceName, UpdateStatus newStatus);
		  public void onDeviceUpdateProgressChanged(String deviceName, double progress);
  	      public void onDeviceUpdatePhysicalRebootRequired(String deviceName);
  	  }
  	  
  	  /**
  	   * Only the first registered implementation is asked, and its answer goes straight back to
  	   * the SDK.
  	   */
  	  public interface OnDevicePasswordRequestListener {
  		  public UserPassword onPasswordRequested(Device device);
  	  }
  	  
  	  public interface OnPlayerInterruptibleChangedListener {
  		  public void onInterruptibleChanged(Player player, boolean interruptible);
  	  }
     public interface OnPlayerInputSelectorChangedListener{
      public void onPlayerInputSelectorChanged(Player player);
    }
  	  public interface OnZoneIDChangedListener {
  	      public void onZoneIDChanged(Zone zone, String oldZoneID);
        }
     public interface OnCurrentPlayerInterruptibleChangedListener {
    	 public void onCurrentPlayerInterruptibleChanged(Player player);
     }
  	  public interface OnPlayerPartyModeEnabledChangedListener {
  		  public void onPlayerPartyModeEnabledChangedListener(Player player, boolean enabled);
  	  }
  	  
  	  public interface OnPlayerVolumeEnabledChangedListener {
  		  public void onPlayerVolumeEnabledChangedListener(Player player, boolean enabled);
  	  } 	  
  	  public interface OnDeviceBatteryStatusChangedListener {
  		  public void onDeviceBatteryStatusChanged(Device device, boolean onBatteryPower, int batteryChargeLevel, int batteryTimeRemaining, int batteryTimeToCharge);
  	  }
  	  
  	  public interface OnDeviceOnboardingStateChangedListener {
  		  public void onOnboardingStateChanged(OnboardingState onboardingState);
  	  }
  	  
  	  public interface OnSavePlaylistRequestedListener {
      public void onSavePlaylistRequested();
    }

/**
 * Lists UI-side commands that share names with this class's playback methods but return void
 * instead of Error.
 */
public interface OnPlayerActionListener {
    public void play();
    public void pause();
    public void stop();
    public void next();
    public void previous();
    public void playAtIndex(int index);
    public void setLoopMode(LoopMode mode);
    public void setShuffleMode(ShuffleMode shuffleMode);
    public void moveMediaItem(int sourceIndex, int destinationIndex);
    public void launchCommand(int commandId);
    public void selectInput(String playerID, String input);
    public void clearPlaylist();
    public void pauseAll();
    public void stopAll();
    public void playNowWithItem(Item item, IOrbjetContent.OrbjetMenuType menuType);
    public void playNextWithItem(Item item);
    public void playLastWithItem(Item item);
    public void playAllNow(List<ContentListItem> items, IOrbjetContent.OrbjetMenuType menuType);
    public void playAllNext(List<ContentListItem> items);
    public void playAllLast(List<ContentListItem> items);
    public void removeMediaItem(int index);
    public void savePlaylist(String saveAction, List<MediaItem> mediaItems);
  }

  /**
   * Common base so runTask can take both the play/pause and the firmware-update task.
   */
  private abstract class PlayToManagerTask extends AsyncTask<Void, Void, Error> {  	
  }
  
  /**
   * Waits one second before telling the current-player listeners, giving the player time to settle
   * after becoming non-interruptible; an interrupt only shortens the wait.
   */
  public class PlayStateWait implements Runnable {
  	  private Player mPlayer;
  	  public PlayStateWait(Player player) {
  		  mPlayer = player;
  	  }
      public void run() {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        for (OnCurrentPlayerInterruptibleChangedListener listener: mOnCurrentPlayerInterruptibleChangedListeners){
             listener.onCurrentPlayerInterruptibleChanged(mPlayer);
        }
      }
  }
  
  /**
   * Pauses or stops every available zone on its own thread and counts completions down from the
   * number of zones; an empty zone list finishes at once.
   */
  private class PauseOrStopAll implements Runnable {
	  private Integer mCount;
	  private boolean mPause = false;
	  private final Object mCondition = new Object();
	  
	  public PauseOrStopAll(boolean pause) {
		  mPause = pause;
	  }
	  
	  public void run() {
	        List<Zone> zones = mPlayerManager.getAvailableZones();
	        mCount = zones.size();
	        for (final Zone zone : zones) {
	            Thread thread = new Thread(new Runnable() {
	                public void run() {
	                    if (mPause) {
	                        zone.pause();
	                    } else {
	                        zone.stop();
	                    }
	                    update();
	                }
	            });
	            thread.start();
	        }
	        long time = System.currentTimeMillis();
	        // wait for all players to be paused/stopped:
	        while (mCount > 0) {
	            // Waits in slices of up to 10 s, woken by each completed zone.
	            synchronized (mCondition) {
	                try {
	                    mCondition.wait(10000);
	                } catch (InterruptedException e) {
	                    Log.e(TAG, "PauseAll - run " + e);
	                }
	                long newTime = System.currentTimeMillis();
	                // After 10 s in total the count is forced to zero, so a zone that never
	                // answers cannot block the joining caller longer.
	                if (newTime - time >= 10000) {
	                    mCount = 0;
	                }
	            }
	        }		  
	  }
	  
	  /**
	   * Called by each zone thread after its command returns; the decrement and notify share the
	   * lock with the waiting loop.
	   */
	  private void update() {
		  synchronized (mCondition) {
			  --mCount;
			  mCondition.notify();
		  }
	  }
  }

	/**
	 * Runs one play or pause request; the outcome of play() or pause() is not examined and NONE is
	 * always returned.
	 */
	private class PlayPauseAsyncTask extends PlayToManagerTask {
		private final boolean mTarget;

		PlayPauseAsyncTask(boolean playPause) {
			mTarget = playPause;
		}

		protected Error doInBackground(Void... voids) {
			if (mTarget) {
				play();
			} else {
				pause();
			}
			return Error.NONE;
		}

		/**
		 * Runs on the main thread after the request; if a different request arrived meanwhile, it
		 * chains a new task with that value instead of clearing the in-progress flag.
		 */
		protected void onPostExecute(Error error) {
			synchronized (mSettingPlayPause) {
				if (mSettingPlayPause) {
					if (mPlayPause == mTarget) {
						mSettingPlayPause = false;
          				Log.d(TAG, "PlayPauseAysncTask set player play pause done");
					} else {
          				Log.d(TAG, "PlayPauseAysncTask set player play pause, again " + mPlayPause);
						runTask(new PlayPauseAsyncTask(mPlayPause));
					}
				}
			}
		}
	}

	/**
	 * Applies one position and then either ends the chain or starts another runnable with the
	 * newer target.
	 */
	private class SeekRunnable implements Runnable {
		private int mTarget;
		
		public SeekRunnable(int target) {
			mTarget = target;
		}
		
		public void run() {
			
			synchronized (mSeeking) {
				// A zone removed meanwhile ends the chain without seeking.
				Zone zone = mCurrentZone;
				if (zone == null) {
					mSeeking = false;
				} else {
					zone.setPlayerPosition(mTarget);
					// The target still matches the newest request, so seeking is done; otherwise
					// the newer target is applied next.
					if (mTarget == mSeekTarget) {
						mSeeking = false;
					} else {
				    	new Thread(new SeekRunnable(mSeekTarget)).start();
					}
				}
			}
		}
	}

  /**
   * Starts the firmware update in the background; the result is not examined, and progress arrives
   * through the status callbacks.
   */
  private class PerformFirmwareUpdateTask extends PlayToManagerTask {
      private Device mDevice;

      public PerformFirmwareUpdateTask(Device device) {
          mDevice = device;
      }

      @Override
      protected Error doInBackground(Void... voids) {
          if (mDevice != null) {
              mDevice.updateFirmware();
          }
          return Error.NONE;
      }
  }
  /**
   * Timer job scheduled by performFirmwareUpdate for devices without progress reporting: it drops
   * the device from both updating lists and tells the updating-removed listeners.
   */
  private class RemoveUpdatingDeviceThread extends TimerTask{
		private Device mUpdatingDevice;
		
		public RemoveUpdatingDeviceThread(Device updatingDevice){
			mUpdatingDevice = updatingDevice;
		}
		
		@Override
		public void run() {
			Log.d(TAG, "After 10 secondes, remove device from the list");
            synchronized (mUpdatingDevicesList){
            	mUpdatingDevicesList.remove(mUpdatingDevice);
            	// Removes by the device's current display name, the first equal entry in the list.
            	mUpdatingDevicesNameList.remove(mUpdatingDevice.getDisplayName());
            }
            for (OnDeviceUpdatingRemovedListener listener: mOnDeviceUpdatingRemovedListeners){
               listener.onDeviceUpdatingRemoved(mUpdatingDevice);
            }
		}
	}
}
