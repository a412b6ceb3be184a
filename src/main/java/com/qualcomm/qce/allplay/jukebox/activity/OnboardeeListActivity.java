/*
 * Walks a user through moving an unconfigured player onto their Wi-Fi network, one step at a time:
 * setup instructions, a list of unconfigured devices, connecting to one, fetching the networks it
 * can see, entering credentials, sending them, waiting for the device to reappear on the user's
 * network, and naming it. Each screen is a fragment in one container, managed by the nested
 * FragmentManagerUtil. The name of the top back-stack entry serves as the current step, and
 * onResume, onBackPressed and the connection timer all branch on it. Blocking device calls run in
 * four AsyncTasks whose activity fields are non-null while a task runs and act as in-progress
 * guards. Manager callbacks and two Handler timers move the flow forward, and each progress dialog
 * is found by its tag so it is shown once and removed by the same tag. The onboarding-state
 * listener and the player scan run only between onResume and onPause.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.ConnectionState;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.OnboardingError;
import com.qualcomm.qce.allplay.controllersdk.OnboardingState;
import com.qualcomm.qce.allplay.controllersdk.ScanInfo;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.fragment.ChooseNameFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.CredentialsFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.CustomDialogFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.DisplayNameFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.OnboardInstructionFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.OnboardeeFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.OnboardeeListFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.SetupCompleteFragment;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.model.DisplayNameState;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;
import com.qualcomm.qce.allplay.jukebox.utils.MessageIds;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Hosts the onboarding screens and acts as the listener for the manager's device, connection and
 * onboarding callbacks and for the fragments' button callbacks.
 */
public class OnboardeeListActivity extends BaseActivity implements PlayToManager.OnDeviceListChangedListener,
        PlayToManager.OnDeviceOnboardingStateChangedListener, MessageIds, OnboardeeFragment.OnboardeeFragmentListener {
    private static final String TAG = OnboardeeListActivity.class.getSimpleName();
    public static final String FROM_WIZARD = "FROM_WIZARD";
    public static final String DEVICE_ONBOARDED = "DEVICE_ONBOARDED";
    /**
     * Request code sent with the coarse-location permission request made in onResume.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;
    /**
     * Dialog ids passed to showErrorDialog and matched in onErrorDialogOkClick. Ids with no branch
     * there, such as SCANINFO_ERROR or UNAUTHORIZED_ERROR, trigger no navigation when OK is
     * pressed.
     */
    private static final int CONNECTING_TO_UNCONFIGURED_PLAYER_ERROR = 1;
    private static final int SCANINFO_ERROR = 2;
    private static final int CONFIGURING_PLAYER_ERROR = 3;
    private static final int SEARCHING_PLAYER_ON_NETWORK_ERROR = 4;
    private static final int SETTING_DISPLAY_NAME_ERROR = 5;
    private static final int EMTPY_CREDENTIALS_ERROR = 6;
    private static final int CONNECTING_TO_NETWORK_ERROR = 7;
    private static final int DISCONNECTED_DEVICE_ERROR = 8;
    private static final int ONBOARDING_NOT_SUPPORTED_ERROR = 9;
    private static final int UNAUTHORIZED_ERROR = 10;
    private static final int PASSPHRASE_TOO_SHORT_ERROR = 11;
    private static final int PASSPHRASE_TOO_LONG_ERROR = 12;
    private static final int WEPKEY_INVALID_ERROR = 13;
    private static final int CONNECTED_TO_UNCONFIGURED_PLAYER_ERROR = 14;
    private static final int ENABLE_LOCATION_SERVICES = 15;
    /**
     * Each of these strings serves as both the fragment tag and the back-stack entry name, so
     * getBackStackInfo returns one of them. The searching, connecting, configuring, setting-name
     * and no-Wi-Fi tags are also used as progress-dialog tags.
     */
    private static final String ONBOARDEE_LIST_FRAGMENT = "ONBOARDEE_LIST_FRAGMENT";
    private static final String CONNECTING_FRAGMENT = "CONNECTING_FRAGMENT";
    private static final String CONFIGURING_FRAGMENT = "CONFIGURING_FRAGMENT";
    private static final String SETTING_DISPLAY_NAME_FRAGMENT = "SETTING_DISPLAY_NAME_FRAGMENT";
    private static final String SEARCHING_FRAGMENT = "SEARCHING_FRAGMENT";
    private static final String NO_WIFI_FRAGMENT = "NO_WIFI_FRAGMENT";
    private static final String PLAYER_NOT_FRAGMENT = "PLAYER_NOT_FRAGMENT";
    /**
     * Bundle key under which mSSID survives activity recreation.
     */
    private static final String SSID = "SSID";
    private static final String SETUP_INSTRUCTION_FRAGMENT = "SETUP_INSTRUCTION_FRAGMENT";
    private static final String CREDENTIAL_FRAGMENT = "CREDENTIAL_FRAGMENT";
    private static final String DISPLAY_NAME_FRAGMENT = "DISPLAY_NAME_FRAGMENT";
    private static final String SETUP_COMPLETE_FRAGMENT = "SETUP_COMPLETE_FRAGMENT";
    private static final String CHOOSE_DISPLAY_NAME_FRAGMENT = "CHOOSE_DISPLAY_NAME_FRAGMENT";
    /**
     * Serves as both the preferences file name and the boolean key. The value becomes true once
     * the location-services dialog is answered with OK or Cancel, and after that onResume no
     * longer offers the dialog.
     */
    private static final String PREF_LOCATION_SERVICE_ENABLE_ID = "PREF_LOCATION_SERVICE_ENABLE_ID";

    /**
     * Edge flag for checkConnectionState, so that the Wi-Fi-off and Wi-Fi-on reactions each run
     * once per transition rather than on every report.
     */
    private boolean mLostWifi = false;
    private FragmentManagerUtil mFragmentManagerUtil;
    private PlayToManager mPlayToManager;
    private OnboardTask mOnboardTask;
    private DisplayNameTask mDisplayNameTask;
    private GetScanInfosTask mGetScanInfosTask;
    private ConnectTask mConnectTask;
    /**
     * SSID of the network chosen for the player, recorded when credentials are sent. After a later
     * scan-list refresh it is written back to the manager as a fresh ScanInfo.
     */
    private String mSSID;

    /**
     * Created while the activity is constructed, so both timer Runnables run on the UI thread and
     * can touch fragments directly.
     */
    private Handler mHandler = new Handler();
    /**
     * Both timers post with this 5000 ms value, so each fires 5 s after it is started or
     * restarted.
     */
    private final int mWaitForOnboardeeTimeout = 5000;
    private final int mConnectionStateChangeTimeout = 5000;
    private WaitForOnboardeeHandler mWaitForOnboardeeHandler = new WaitForOnboardeeHandler();
    private ConnectionStateChangeHandler mConnectionStateChangeHandler = new ConnectionStateChangeHandler();
    /**
     * True from the moment the connection-state timer is posted until it runs. onPause removes the
     * callback but leaves this flag set, which lets onResume re-post the timer.
     */
    private boolean mConnectionStateChangePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboardee_list);

        // mApp comes from BaseActivity, and the manager it returns holds the selected and
        // connected devices, scan info and display-name state shared by every step.
        mPlayToManager = mApp.getPlayToManager();

        // The helper is rebuilt on every onCreate, so its tracked current fragment starts null
        // even when the fragment manager has restored fragments from saved state.
        mFragmentManagerUtil = new FragmentManagerUtil(getSupportFragmentManager(), R.id.onboardee_frame);

        if (savedInstanceState != null) {
            // Restores the SSID saved by onSaveInstanceState. The Bundle holds no entry when mSSID
            // was empty at save time.
            mSSID = savedInstanceState.getString(SSID);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "[onResume]");
        super.onResume();

        // Runtime permission checks apply only from API 23, and older versions skip both the
        // request and the location-services prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // The permission is requested only when no rationale is to be shown. When the
                // system asks for a rationale, nothing is requested here and the flow continues
                // without the permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
                }
            } else {
                //The location permission alone may not be sufficient for the system if location services
                //are not enabled. So we show a dialog here if the loc services are disabled.
                LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false;
                boolean network_enabled = false;
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // With the permission granted but both the GPS and network providers off, the user
                // is offered the system location settings, provided they have not already answered
                // this prompt.
                if (!gps_enabled && !network_enabled) {
                    // enable location services so that system can use location data to find network
                    boolean isEnableLocationServicesRequested = getSharedPreferences(PREF_LOCATION_SERVICE_ENABLE_ID, MODE_PRIVATE).getBoolean(PREF_LOCATION_SERVICE_ENABLE_ID, false);
                    if (!isEnableLocationServicesRequested) {
                        showErrorDialog(ENABLE_LOCATION_SERVICES, getString(R.string.enable_loc_services_title), getString(R.string.enable_loc_services_message), true, true, false, false, 0);
                    }
                }
            }
        }

        //Setup Event listeners
        mPlayToManager.addOnDeviceOnboardingStateChangedListener(this);

        mPlayToManager.startPlayerScan();
        // Re-posts the timer that onPause cancelled. It restarts the full 5 s wait instead of
        // resuming the time that was left.
        if (mConnectionStateChangePending) {
            startConnectionStateChangeTimer();
        }
        //On resume the following cases must be handled:
        //1- Device Search, Connecting or configuring are in progress
        //2- Activity stopped while displaying credentials fragment
        //3- Activity stopped while displaying device list
        String backStackInfo = mFragmentManagerUtil.getBackStackInfo();
        // backstack is not empty in onboarding flow
        if (!TextUtils.isEmpty(backStackInfo)) {
            // The steps are tested in the order searching, connecting, configuring, setting-name.
            // These are progress-dialog tags, so a dialog that still exists decides which state is
            // restored.
            if (mFragmentManagerUtil.findFragment(SEARCHING_FRAGMENT)) {
                // Re-runs the search step. showProgressDialog skips a dialog that already exists,
                // and the search timer is restarted from zero.
                showSearchingAllPlayDevicesFragment();
            } else if (mFragmentManagerUtil.findFragment(CONNECTING_FRAGMENT)) {
                // Replays CONNECTED, so the first branch of onDeviceConnectionStateChanged fetches
                // the scan list unless a fetch is already running.
                if (mPlayToManager.getConnectedDevice() != null && mPlayToManager.getConnectionState() == ConnectionState.CONNECTED) {
                    onDeviceConnectionStateChanged(mPlayToManager.getConnectedDevice(), mPlayToManager.getConnectionState());
                } else if (mPlayToManager.getSelectedDevice() != null && mPlayToManager.getConnectionState() != ConnectionState.CONNECTING) {
                    // re-report the current connection state of the selected device so that
                    // the matching state is displayed
                    onDeviceConnectionStateChanged(mPlayToManager.getSelectedDevice(), mPlayToManager.getConnectionState());
                }
            } else if (mFragmentManagerUtil.findFragment(CONFIGURING_FRAGMENT)) {
                OnboardingState onboardingState = mPlayToManager.getOnboardingState();
                // Replays the manager's current onboarding state. Error and timeout states show
                // their dialogs, WAITING_FOR_DEVICE refreshes the spinner text, ONBOARDED moves to
                // naming, and other states do nothing.
                onOnboardingStateChanged(onboardingState);
            } else if (mFragmentManagerUtil.findFragment(SETTING_DISPLAY_NAME_FRAGMENT)) {
                DisplayNameState settingDeviceDisplayNameState = mPlayToManager.getSettingDeviceDisplayNameState();
                // NONE means there is no result or it was already handled, since displayNameSetup
                // resets to NONE. SETTING means the task is still running. Only DONE and
                // SETUP_ERROR are finished here.
                if(settingDeviceDisplayNameState != DisplayNameState.NONE && settingDeviceDisplayNameState != DisplayNameState.SETTING) {
                    displayNameSetup(settingDeviceDisplayNameState);
                }
            } else {
                if (backStackInfo.equals(CREDENTIAL_FRAGMENT)) {
                    if (mPlayToManager.getConnectedDevice() == null) {
                        // the connected device was lost while the credentials were being entered
                        showErrorDialogForDisconnectingConnectedDevice();
                    }
                }
            }
        } else {
            // An empty back stack means the flow has not started, so it begins at the instruction
            // screen.
            showSetupInstructionFragment();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "[onPause]");
        super.onPause();

        // Scanning, the search timer, the connection timer and the onboarding listener are all
        // stopped together. mConnectionStateChangePending is left untouched so onResume can
        // restart the timer.
        mPlayToManager.stopPlayerScan();

        stopWaitingForPlayers();
        mHandler.removeCallbacks(mConnectionStateChangeHandler);

        mPlayToManager.removeOnDeviceOnboardingStateChangedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "[onSaveInstanceState]");
        super.onSaveInstanceState(outState);

        // An empty SSID is not saved, so after restore mSSID stays null and GetScanInfosTask
        // leaves the manager's scan info as it is.
        if (mSSID != null && !mSSID.isEmpty()) {
            outState.putString(SSID, mSSID);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "[onBackPressed]");
        // Back is decided entirely by the top entry name, and super.onBackPressed is never called.
        // An empty stack, the choose-name step and the setup-complete step therefore ignore the
        // key.
        String backStackInfo = mFragmentManagerUtil.getBackStackInfo();
        if (!TextUtils.isEmpty(backStackInfo)) {
            // Steps reached before a device is chosen all return to the instructions through
            // resetToFragment, not by popping the back stack.
            if (backStackInfo.equals(SEARCHING_FRAGMENT) ||
                    backStackInfo.equals(ONBOARDEE_LIST_FRAGMENT) ||
                    backStackInfo.equals(PLAYER_NOT_FRAGMENT)) {
                showSetupInstructionFragment();
            } else if (backStackInfo.equals(CREDENTIAL_FRAGMENT)) {
                // From credentials the user goes back to the device list, even when only one
                // device is listed.
                showOnboardeeFragment();
            } else if (backStackInfo.equals(DISPLAY_NAME_FRAGMENT)) {
                showChooseDisplayNameFragment();
            } else if (backStackInfo.equals(SETUP_INSTRUCTION_FRAGMENT)) {
                // Leaving from the first step reports result code 2002 to the caller.
                setResult(2002);
                finish();
            }

        }
    }

    /*
     * Helper function to run timer to find onboardee.
     */
    private void startOnboardeeSearchTimer() {
        Log.v(TAG, "[startOnboardeeSearchTimer()]");

        // Any earlier pending run is cancelled first, so at most one search timeout is queued.
        stopWaitingForPlayers();
        if (mHandler != null) {
            mHandler.postDelayed(mWaitForOnboardeeHandler, mWaitForOnboardeeTimeout);
        }
    }

    private void stopWaitingForPlayers() {
        Log.v(TAG, "[stopWaitingForPlayers]");
        mHandler.removeCallbacks(mWaitForOnboardeeHandler);
    }

    /**
     * This timer is cancelled in onPause and started again in onResume while still pending, and
     * calling it again replaces any pending run.
     */
    private void startConnectionStateChangeTimer() {
        Log.v(TAG, "[startConnectionStateChangeTimer()]");

        if (mHandler != null) {
            mHandler.removeCallbacks(mConnectionStateChangeHandler);
            mConnectionStateChangePending = true;
            mHandler.postDelayed(mConnectionStateChangeHandler, mWaitForOnboardeeTimeout);
        }
    }

    /**
     * Shows an indeterminate progress dialog under the given tag. All callers in this class pass a
     * null title.
     */
    private void showProgressDialog(String fragmentTag, String title, String message) {
        Log.d(TAG, "[showProgressDialog]");
        // Nothing is shown once the activity is finishing or BaseActivity's isSaveStateCalled
        // reports true. Callers get no signal of this, so that step simply runs without a spinner.
        if (isFinishing() || isSaveStateCalled()) {
            return;
        }

        CustomDialogFragment customDialogFragment = (CustomDialogFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // A dialog with this tag that is still attached makes the call a no-op, so repeated calls
        // do not stack spinners. A dialog already being removed counts as absent and gets
        // replaced.
        if ((customDialogFragment != null) && !customDialogFragment.isRemoving()) {
            return;
        }

        customDialogFragment = CustomDialogFragment.newProgressIndeterminateInstance(0, title, message, false);
        customDialogFragment.show(getSupportFragmentManager(), fragmentTag);
    }

    private void removeProgressDialog(String fragmentTag) {
        Log.d(TAG, "[removeProgressDialog]" + fragmentTag);
        if (!isFinishing()) {
            Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            // A missing, detached or already-removing dialog is a no-op, which lets error paths
            // remove every spinner tag without checking which ones are up.
            if ((dialogFragment == null) || dialogFragment.isRemoving() || (!dialogFragment.isAdded())) {
                Log.d(TAG, "[removeProgressDialog] " + fragmentTag + " dialog not found.");
                return;
            }
            // commit throws IllegalStateException after the state has been saved. The exception is
            // logged and the dialog stays until a later call removes it.
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(dialogFragment);
                ft.commit();
            } catch(IllegalStateException e) {
                Log.e(TAG, "Tried to remove dialog", e);
            }
        }
    }

    /*
     * Set up instruction fragment. Purpose - Show the setup instructions for jukebox
     */
    private void showSetupInstructionFragment() {
        Fragment fragment = OnboardInstructionFragment.newInstance();
        // Replaces whatever fragment is shown with the instructions and adds
        // SETUP_INSTRUCTION_FRAGMENT as the new top entry.
        mFragmentManagerUtil.resetToFragment(fragment, SETUP_INSTRUCTION_FRAGMENT, true, true);
    }

    /*
     * Searching onboardee fragment. Purpose - Find all the players from the list of nearby players in the room.
     * Functionality - Check the nearby players, get their scan infos, push the credentials fragment on user click otherwise
     * decide on timeout.
     */
    private void showSearchingAllPlayDevicesFragment() {
        // The list is shown first, so the user sees the devices behind any spinner and can pick
        // one.
        showOnboardeeFragment();

        List<Device> onboardeeList = mPlayToManager.getUnconfiguredDevices();
        // A device the manager reports as already connected skips the search entirely and goes
        // straight to selection.
        Device connectedDevice = mPlayToManager.getPreConnectedDeviceToOnboard();
        if (connectedDevice != null) {
            Log.d(TAG, "[showSearchingAllPlayDevicesFragment] connected device " + connectedDevice.getDisplayName());
            deviceToOnboardSelected(connectedDevice);
        } else {
            // with more than one onboardee listed, or without location permission, the user
            // picks the item from the onboardee list instead of waiting for the search timer
            if (onboardeeList.size() > 1 || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Reached with zero or one listed device and the permission granted. For example, with
            // 0 devices now and 1 present when the 5 s timer fires, WaitForOnboardeeHandler
            // selects that device. With 2 present at that point, nothing is picked and the list
            // stays up.
            showProgressDialog(SEARCHING_FRAGMENT, null, getString(R.string.progress_searching_players_message));
            startOnboardeeSearchTimer();
        }
    }

    /*
     * Onboardee list fragment. Purpose - Show Nearby players to user based on the scanned players.
     * Functionality - Enables user to pick an item and represent current state of scanned players.
     */
    private void showOnboardeeFragment() {
        Fragment fragment = OnboardeeListFragment.newInstance();
        mFragmentManagerUtil.resetToFragment(fragment, ONBOARDEE_LIST_FRAGMENT, true, true);
    }

    private void showConnectingToOnboardeeFragment() {
        showProgressDialog(CONNECTING_FRAGMENT, null, getString(R.string.progress_connecting_to_onboardee));
    }

    /*
     * Functionality - Gather user the information of network credentials.
     */
    private void showCredentialsFragment() {
        Fragment fragment = CredentialsFragment.newInstance(getString(R.string.scan_list_title));
        // replaceTop removes the list fragment and pushes the credentials fragment, leaving
        // CREDENTIAL_FRAGMENT as the top entry name that onResume, onBackPressed,
        // checkConnectionState and ConnectionStateChangeHandler look for.
        mFragmentManagerUtil.replaceTop(fragment, CREDENTIAL_FRAGMENT, true, true);
    }

    /*
     * Functionality - Onboard player to user's network.
     */
    private void showConnectingOnboardeeToNetworkFragment() {
        // Records the SSID of the manager's current scan info, so it can be saved with the
        // instance state and written back after a later scan-list refresh.
        ScanInfo scanInfo = mPlayToManager.getScanInfo();
        mSSID = scanInfo.SSID;
        showProgressDialog(CONFIGURING_FRAGMENT, null, getString(R.string.progress_onboarding_onboardee));
    }

    private void showDisplayNameFragment() {
        Fragment fragment = DisplayNameFragment.newInstance(getString(R.string.display_name_title_custome_name));
        // Pushed on top of the choose-name fragment, which stays hidden beneath it. Back from here
        // resets to a new choose-name fragment.
        mFragmentManagerUtil.push(fragment, DISPLAY_NAME_FRAGMENT, true, true);
    }

    /*
     * Complete fragment Purpose - To show the setup is complete for a particular onboardee.
     * Functionality - Set done button in the fragment which executes the activity finish method.
     */
    private void showSetupCompleteFragment() {
        Fragment fragment = SetupCompleteFragment.newInstance(getString(R.string.setup_complete_title));
        mFragmentManagerUtil.resetToFragment(fragment, SETUP_COMPLETE_FRAGMENT, true, true);
    }

    private void showErrorDialogFragment(int idDialog, String title, String message) {
        // The configuring and connecting spinners are cleared so the error is not hidden behind
        // them. The searching and setting-name spinners are not touched here.
        removeProgressDialog(CONFIGURING_FRAGMENT);
        removeProgressDialog(CONNECTING_FRAGMENT);

        showErrorDialog(idDialog, title, message, true, false, false, false, 0);
    }

    /*
     * Progress dialog shown while the display name of the onboardee is being set.
     */
    private void showSettingDisplayNameFragment() {
        showProgressDialog(SETTING_DISPLAY_NAME_FRAGMENT, null, getString(R.string.player_name_setup_instruction));
    }

    /**
     * Set display name for device, ask user to input name.
     */
    private void setDisplayNameForDevice() {
        Log.d(TAG, "[setDisplayNameForDevice]");
        showDisplayNameFragment();
    }

    private void showChooseDisplayNameFragment() {
        Fragment fragment = ChooseNameFragment.newInstance();
        mFragmentManagerUtil.resetToFragment(fragment, CHOOSE_DISPLAY_NAME_FRAGMENT, true, true);
    }

    /**
     * Used when the credentials step is showing but the manager no longer has a connected device.
     * Pressing OK returns to the device list.
     */
    private void showErrorDialogForDisconnectingConnectedDevice() {
        showErrorDialogFragment(CONNECTED_TO_UNCONFIGURED_PLAYER_ERROR, getString(R.string.disconnected_device_error_title), getString(R.string.disconnected_connected_device_error_message));
    }

    /**
     * Go to previous activity.
     */
    private void gotoPreviousActivity() {
        Log.d(TAG, "[startSelectDeviceActivity]");
        // Clears the manager's selected and connected devices, so a later run of this flow starts
        // with no device chosen.
        resetSelectedAndConnectedDevice();

        // When launched from the wizard, StartActivity is brought back with CLEAR_TOP and
        // DEVICE_ONBOARDED set to true. This also happens on the error paths that call this
        // method, not only after success.
        if (getIntent().getBooleanExtra(FROM_WIZARD, false)) {
            Intent intent = new Intent(this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(DEVICE_ONBOARDED, true);
            startActivity(intent);
        }

        finish();
    }

    private void displayNameSetup(DisplayNameState settingDeviceDisplayNameState) {
        // The setting-name spinner is removed before any result screen or error appears.
        removeProgressDialog(SETTING_DISPLAY_NAME_FRAGMENT);
        // The selected device is looked up by ID in the manager's current device list. If it is
        // missing, the lost-device error is shown and the state is not reset to NONE.
        if (getSelectedDeviceForOnboarding() == null) {
            showErrorDialogFragment(SETTING_DISPLAY_NAME_ERROR, getString(R.string.setting_device_name_lost_error_title), getString(R.string.setting_device_name_lost_error_message));
        } else {
            if (settingDeviceDisplayNameState == DisplayNameState.DONE) {
                showSetupCompleteFragment();
            } else if (settingDeviceDisplayNameState == DisplayNameState.SETUP_ERROR) {
                failedDisplayNameSetup();
            }
            // Reset to NONE so that a later onResume does not handle the same result a second
            // time.
            mPlayToManager.setSettingDeviceDisplayNameState(DisplayNameState.NONE);
        }
    }

    private void resetSelectedAndConnectedDevice() {
        mPlayToManager.setConnectedDevice(null);
        mPlayToManager.setSelectedDevice(null);
    }

    private void failedDisplayNameSetup() {
        showErrorDialogFragment(SETTING_DISPLAY_NAME_ERROR, getString(R.string.setting_device_name_error_title), getString(R.string.setting_device_name_error_message));
    }

    /**
     * Returns the manager's live Device whose ID matches the selected device's ID, since after
     * onboarding the same player can appear as a different object. Returns null when nothing is
     * selected, no ID matches, or the candidate's ID is null.
     */
    private Device getSelectedDeviceForOnboarding(){
        Device selectedDevice = null;
        List<Device> deviceList = mPlayToManager.getAllDevices();
        for (Device device : deviceList) {
            if(mPlayToManager.getSelectedDevice() != null && device.getID() != null && device.getID().equals(mPlayToManager.getSelectedDevice().getID())){
                selectedDevice = device;
                Log.d(TAG, "getSelectedDeviceForOnboarding" + selectedDevice.getID());
                break;
            }
        }
        return selectedDevice;
    }

    /**
     * **************************************************************
     */
    /*                   Abstract method definitions                */
    /**
     * **************************************************************
     */
    @Override
    protected void connectionStateChanged() {
        // Do not do anything
    }

    /**
     * **************************************************************
     */
    /*                       Action implementations                 */
    /**
     * **************************************************************
     */
    @Override
    public void onErrorDialogOkClick(int idDialog) {
        // Network-connection failure, search timeout and naming failure all leave the activity
        // through gotoPreviousActivity.
        if (idDialog == CONNECTING_TO_NETWORK_ERROR || idDialog == SEARCHING_PLAYER_ON_NETWORK_ERROR) {
            gotoPreviousActivity();
        } else if (idDialog == SETTING_DISPLAY_NAME_ERROR) {
            gotoPreviousActivity();
        } else if (idDialog == CONFIGURING_PLAYER_ERROR) {
            // For a configuring error, the flow returns to the list only if the connected device
            // is gone. Otherwise the dialog closes with no navigation, so the user can retry from
            // the current screen.
            if (mPlayToManager.getConnectedDevice() == null) {
                showOnboardeeFragment();
            }
        } else if (idDialog == DISCONNECTED_DEVICE_ERROR) {
            String backStackInfo = mFragmentManagerUtil.getBackStackInfo();
            // Applies only while credentials are on top. A disconnect at any other step closes the
            // dialog without navigating.
            if (!TextUtils.isEmpty(backStackInfo) && backStackInfo.equals(CREDENTIAL_FRAGMENT)) {
                // Show onboardee list even if there is only one item listed.
                showOnboardeeFragment();
            }
        } else if (idDialog == CONNECTED_TO_UNCONFIGURED_PLAYER_ERROR) {
            showOnboardeeFragment();
        } else if (idDialog == ONBOARDING_NOT_SUPPORTED_ERROR) {
            // Asks the list fragment, if it is attached, to refresh after a device that cannot be
            // onboarded was chosen.
            OnboardeeListFragment fragment = (OnboardeeListFragment)getSupportFragmentManager().findFragmentByTag(ONBOARDEE_LIST_FRAGMENT);
            if(fragment != null) {
                fragment.update();
            }
        } else if (idDialog == ENABLE_LOCATION_SERVICES) {
            // Opens the system location settings. NO_HISTORY keeps that screen out of the task's
            // history, so it is not returned to later.
            Intent loctionServiceIntent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            loctionServiceIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(loctionServiceIntent);
            // Marks the prompt as answered, so onResume does not offer it again. commit writes
            // synchronously, before the method returns.
            SharedPreferences sharedPref = getSharedPreferences(PREF_LOCATION_SERVICE_ENABLE_ID,
                    MODE_PRIVATE
            );
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(PREF_LOCATION_SERVICE_ENABLE_ID, true);
            editor.commit();
        }
    }

    public void onErrorDialogCancelClick(int idDialog) {
        // Cancel is treated like OK for the preference: a declined prompt is not shown again
        // either.
        if (idDialog == ENABLE_LOCATION_SERVICES) {
            SharedPreferences sharedPref = getSharedPreferences(PREF_LOCATION_SERVICE_ENABLE_ID,
                    MODE_PRIVATE
            );
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(PREF_LOCATION_SERVICE_ENABLE_ID, true);
            editor.commit();
        }
    }

    @Override
    public void onErrorDialogSettingsClick(int idDialog) {

    }

    @Override
    public void onOrbjetDialogClick(OrbjetContentRequest request, OrbjetCategory orbjetCategoryInit,
            boolean directFromBrowser) {

    }

    @Override
    public void onDeviceAdded(Device device) {
        Log.d(TAG, "[onDeviceAdded] device : " + device.getDisplayName());
        // Any device addition triggers a lookup of the selected device by ID. The added device
        // itself is used only for the log line.
        Device selectedDeviceForOnboarding = getSelectedDeviceForOnboarding();
        // The selected device is reported by ID; if it has reappeared already onboarded, its live
        // instance becomes the connected one and any error dialog showing, for example a
        // search timeout, is dismissed.
        if (selectedDeviceForOnboarding != null && selectedDeviceForOnboarding.isOnboarded()) {
            mPlayToManager.setConnectedDevice(selectedDeviceForOnboarding);
            Fragment prev = getSupportFragmentManager().findFragmentByTag("errorDialog");
            if (prev != null) {
                try {
                    DialogFragment df = (DialogFragment) prev;
                    df.dismiss();
                } catch(IllegalStateException e) {
                    Log.e(TAG, "Tried to remove dialog", e);
                }
            }
        }
    }

    @Override
    public void onDeviceRemoved(Device device) {
        Log.d(TAG, "[onDeviceRemoved] device name =" + device.getDisplayName());
    }

    @Override
    public void onDeviceDisplayNameChanged(Device device) {
        Log.d(TAG, "[onDeviceDisplayNameChanged]");
    }

    @Override
    public void onDeviceConnectionStateChanged(Device device, ConnectionState connectionState) {
        Log.d(TAG, "[onDeviceConnectionStateChanged] device : " + device.getDisplayName() + " connection state " + connectionState);

        // This branch handles any device whenever some device is connected. mGetScanInfosTask is
        // set while a fetch runs, so this guard prevents a second fetch.
        if (mPlayToManager.getConnectedDevice() != null && connectionState == ConnectionState.CONNECTED) {
            // Only a device with a valid connection continues. Other devices reported as CONNECTED
            // are ignored here.
            if (device.hasValidConnection()) {
                if (!device.isOnboardingSupported()) {
                    showErrorDialogFragment(ONBOARDING_NOT_SUPPORTED_ERROR, getString(R.string.onboarding_not_supported_error_title), getString(R.string.onboarding_not_supported_error_message));
                } else {
                    Log.d(TAG, "[onDeviceConnectionStateChanged] device connected!");
                    if (mGetScanInfosTask == null) {
                        showConnectingToOnboardeeFragment();
                        launchGetScanInfoTask(device);
                    }
                }
            }
        } else if (device.equals(mPlayToManager.getSelectedDevice())) {
            if (connectionState == ConnectionState.CONNECTING_ERROR ||
                    connectionState == ConnectionState.CONNECTING_TIMEOUT ||
                    connectionState == ConnectionState.DISCOVERING_DEVICE_TIMEOUT) {
                // Pressing OK on this dialog returns to the device list.
                showErrorDialogFragment(CONNECTING_TO_UNCONFIGURED_PLAYER_ERROR, getString(R.string.connecting_error_title), getString(R.string.connecting_error_message));
            } else if (connectionState == ConnectionState.DISCONNECTED || connectionState == ConnectionState.WIFI_OFF) {
                showErrorDialogFragment(DISCONNECTED_DEVICE_ERROR, getString(R.string.disconnected_device_error_title), getString(R.string.disconnected_device_error_message));
            }
        }
    }

    @Override
    public void checkConnectionState(boolean hasWifi, boolean hasInternet) {
        Log.d(TAG, "[checkConnectionState] wifi " + hasWifi + " internet " + hasInternet);

        Log.d(TAG, "mlostwifi "+ mLostWifi);
        // Wifi off, so hide/dismiss all the dialogs and show No Wifi
        if (Utils.isWifiOff(this)&& !mLostWifi) {
            Log.d(TAG, "wifi off");
            mLostWifi = true;
            // All three step spinners and any error dialog are cleared so that the no-Wi-Fi
            // spinner is the only dialog showing.
            removeProgressDialog(CONFIGURING_FRAGMENT);
            removeProgressDialog(CONNECTING_FRAGMENT);
            removeProgressDialog(SETTING_DISPLAY_NAME_FRAGMENT);

            Fragment prev = getSupportFragmentManager().findFragmentByTag("errorDialog");
            if (prev != null) {
                try {
                    DialogFragment df = (DialogFragment) prev;
                    df.dismiss();
                } catch(IllegalStateException e) {
                    Log.e(TAG, "Tried to remove dialog", e);
                }
            }
            showProgressDialog(NO_WIFI_FRAGMENT, null, getString(R.string.dialog_no_wifi_message));
        }
        // Runs on the first report after Wi-Fi returns. Recovery is handled here only when the
        // credentials step is on top.
        if (!Utils.isWifiOff(this) && mLostWifi) {
            Log.d(TAG, "wifi on");
            mLostWifi = false;
            removeProgressDialog(NO_WIFI_FRAGMENT);
            String backStackInfo = mFragmentManagerUtil.getBackStackInfo();
            if (!TextUtils.isEmpty(backStackInfo) && backStackInfo.equals(CREDENTIAL_FRAGMENT)) {
                // Without a connected device there is nothing to wait for, so the
                // disconnected-device error is shown right away.
                if (mPlayToManager.getConnectedDevice() == null) {
                    Log.d(TAG, "[ConnectionStateChangeHandler] no valid connection");
                    showErrorDialogForDisconnectingConnectedDevice();
                } else {
                    // wait for connection state changed timeout, so that timer can handle
                    // various possible connection issues.
                    showProgressDialog(CONFIGURING_FRAGMENT, null, getString(R.string.progress_onboarding_onboardee));
                    startConnectionStateChangeTimer();
                }
            }
        }
    }

    /*
     * Handles the onboarding states in one place:
     * 1. Device is already connected
     * 2. Device supposed to get detected soon
     * 3. After selecting a device to onboard, now waiting for connection state to come up.
     */
    @Override
    public void onOnboardingStateChanged(OnboardingState onboardingState) {
        Log.d(TAG, "[onOnboardingStateChanged] state changed to " + onboardingState);
        if (onboardingState.equals(OnboardingState.SENDING_ERROR)) {
            // runOnUiThread runs the block inline when already on the UI thread, as it is for
            // calls from onResume and the timer, and otherwise posts it to that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no connected device there is no last error to read, so nothing is
                    // shown.
                    if (mPlayToManager.getConnectedDevice() != null) {
                        Device device = mPlayToManager.getConnectedDevice();
                        OnboardingError.OnboardingErrorCode onboardingErrorCode = device.getLastOnboardingError().errorCode;
                        Log.e(TAG, "[onOnboardingStateChanged]  onboarding error : " + onboardingErrorCode);
                        // Both UNAUTHORIZED and UNSUPPORTED_PROTOCOL are reported to the user as
                        // an invalid password.
                        if (onboardingErrorCode == OnboardingError.OnboardingErrorCode.UNAUTHORIZED || onboardingErrorCode == OnboardingError.OnboardingErrorCode.UNSUPPORTED_PROTOCOL) {
                            showErrorDialogFragment(UNAUTHORIZED_ERROR, getString(R.string.invalid_password_error_title), getString(R.string.unauthorized_error_message));
                        } else if (onboardingErrorCode == OnboardingError.OnboardingErrorCode.PASSPHRASE_TOO_SHORT) {
                            showErrorDialogFragment(PASSPHRASE_TOO_SHORT_ERROR, getString(R.string.invalid_password_error_title), getString(R.string.password_short_error_message));
                        } else if (onboardingErrorCode == OnboardingError.OnboardingErrorCode.PASSPHRASE_TOO_LONG) {
                            showErrorDialogFragment(PASSPHRASE_TOO_LONG_ERROR, getString(R.string.invalid_password_error_title), getString(R.string.password_long_error_message));
                        } else {
                            // Any other error code gets the generic configuring error. If the
                            // connected device is gone when OK is pressed, the flow returns to the
                            // list.
                            showErrorDialogFragment(CONFIGURING_PLAYER_ERROR, getString(R.string.configuring_player_error_title), getString(R.string.configuring_player_error_message));
                        }
                    }
                }
            });
        }
        else if (onboardingState.equals(OnboardingState.CONNECTING_ERROR) || onboardingState.equals(OnboardingState.CONNECTING_TIMEOUT)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Pressing OK on this dialog leaves the activity.
                    showErrorDialogFragment(CONNECTING_TO_NETWORK_ERROR, getString(R.string.connecting_network_error_title), getString(R.string.connecting_network_error_message));
                }
            });
        }
        else if (onboardingState.equals(OnboardingState.WAITING_FOR_DEVICE)) {
            Log.d(TAG, "[WAITING_FOR_DEVICE]");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Update the dialog message
                    Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(CONFIGURING_FRAGMENT);
                    // Only the configuring spinner's message is changed. If that dialog is not
                    // attached, nothing happens, and no new spinner is created.
                    if ((dialogFragment == null) || dialogFragment.isRemoving() || (!dialogFragment.isAdded())) {
                        return;
                    }
                    try {
                        if (dialogFragment instanceof CustomDialogFragment) {
                            ((CustomDialogFragment) dialogFragment).updateMessage(getString(R.string.progress_searching_onboardee));
                        }
                    } catch(IllegalStateException e) {
                    }
                }
            });
        } else if (onboardingState.equals(OnboardingState.WAITING_TIMEOUT)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reached from the manager or from ConnectionStateChangeHandler when the
                    // selected device did not reappear onboarded. Pressing OK leaves the activity.
                    showErrorDialogFragment(SEARCHING_PLAYER_ON_NETWORK_ERROR, getString(R.string.searching_player_error_title), getString(R.string.searching_player_error_message));
                }
            });
        } else if (onboardingState.equals(OnboardingState.ONBOARDED)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeProgressDialog(CONFIGURING_FRAGMENT);
                    // The connected device becomes the live instance matching the selected ID, or
                    // null if it is not listed, before the naming step starts.
                    mPlayToManager.setConnectedDevice(getSelectedDeviceForOnboarding());
                    showChooseDisplayNameFragment();
                }
            });
        }
    }

    @SuppressLint("NewApi")
    public void launchDisplayNameTask(String displayName) {
        Log.v(TAG, "launchDisplayNameTask()");
        if (!isFinishing()) {
            // From API 11 the task runs on THREAD_POOL_EXECUTOR, so it does not wait behind other
            // AsyncTasks on the default serial executor. Older versions use execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The task is stored in mDisplayNameTask, so the null check in setDisplayName
                // blocks repeated taps while it runs. The same is true of the other three
                // launchers.
                (mDisplayNameTask = new DisplayNameTask(this, mPlayToManager.getConnectedDevice(), displayName)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                (mDisplayNameTask = new DisplayNameTask(this, mPlayToManager.getConnectedDevice(), displayName)).execute();
            }
        }
    }

    @SuppressLint("NewApi")
    public void launchConnectTask(Device device) {
        Log.v(TAG, "launchConnectTask()");
        // While finishing, no task is created and mConnectTask stays null.
        if (!isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                (mConnectTask = new ConnectTask(this, device)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                (mConnectTask = new ConnectTask(this, device)).execute();
            }
        }
    }

    @SuppressLint("NewApi")
    public void launchGetScanInfoTask(Device device) {
        Log.v(TAG, "launchGetScanInfoTask()");
        if (!isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                (mGetScanInfosTask = new GetScanInfosTask(this, device)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                (mGetScanInfosTask = new GetScanInfosTask(this, device)).execute();
            }
        }
    }

    @SuppressLint("NewApi")
    public void launchOnboardTask(String password) {
        Log.v(TAG, "launchOnboardTask()");
        // OnboardTask's constructor reads the connected device and the scan info from the manager
        // at this moment, on the UI thread.
        if (!isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                (mOnboardTask = new OnboardTask(this, password)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                (mOnboardTask = new OnboardTask(this, password)).execute();
            }
        }
    }

    /*
     * Search For Players Fragment Listeners - OnboardInstructionNextSelected
     */
    @Override
    public void setupInstructionNextSelected() {
        Log.d(TAG, "[setupInstructionNextSelected]");
        // Moves from the instructions to the list-and-search step.
        showSearchingAllPlayDevicesFragment();
    }

    /*
     * Select Player Fragment Listeners - SelectPlayerItemSelected
     */
    @Override
    public void deviceToOnboardSelected(Device device) {
        // The selection is recorded first, because the else branch of
        // onDeviceConnectionStateChanged and ConnectionStateChangeHandler compare against it.
        mPlayToManager.setSelectedDevice(device);
        // The connecting spinner is shown in both cases. GetScanInfosTask removes it, and so does
        // any error dialog raised through showErrorDialogFragment.
        showConnectingToOnboardeeFragment();
        // An unconnected device is connected unless a connect is already running. The scan-list
        // fetch then starts from the CONNECTED callback.
        if (!device.hasValidConnection() && mConnectTask == null) {
            launchConnectTask(device);
        }
        // An already connected device becomes the manager's connected device and its scan list is
        // fetched at once, unless a fetch is already running.
        if (device.hasValidConnection()) {
            mPlayToManager.setConnectedDevice(device);
            if (mGetScanInfosTask == null) {
                launchGetScanInfoTask(device);
            }
        }
        Log.d(TAG, "[deviceToOnboardSelected] device item " + device.getDisplayName());
    }

    /*
     * Credentials Fragment Listeners - ConnectDeviceToNetwork, ErrorOnEmptyCredentials, ErrorOnInvalidAuthType
     */
    @Override
    public void connectDeviceToNetwork(String password) {
        Log.d(TAG, "[connectDeviceToNetwork]");
        // The SSID is recorded and the configuring spinner is shown before the send starts.
        showConnectingOnboardeeToNetworkFragment();
        // mOnboardTask is set while a send runs, so this check stops a second send. The spinner
        // is shown first either way.
        if (mOnboardTask == null) {
            launchOnboardTask(password);
        }
    }

    @Override
    public void errorOnEmptyCredentials() {
        Log.d(TAG, "[errorOnEmptyCredentials]");
        showErrorDialogFragment(EMTPY_CREDENTIALS_ERROR, getString(R.string.empty_credentials_error_title), getString(R.string.empty_credentials_error_message));
    }

    @Override
    public void errorOnInvalidAuthType(String message) {
        Log.d(TAG, "[errorOnInvalidAuthType");
        // The message supplied by the credentials fragment is shown as is, under the
        // configuring-error title.
        showErrorDialogFragment(WEPKEY_INVALID_ERROR, getString(R.string.configuring_player_error_title), message);
    }

    /*
     * Display Name Fragment Listeners - SetDisplayName, SetCustomDisplayName, SetupDone, SetupAnotherPlayer
     */

    @Override
    public void setDisplayName(String name) {
        Log.d(TAG, "[setDisplayName] name =" + name);
        // An empty name skips naming and goes straight to the setup-complete screen.
        if (TextUtils.isEmpty(name)) {
            showSetupCompleteFragment();
        } else if (mDisplayNameTask == null) {
            launchDisplayNameTask(name);
        }
    }

    @Override
    public void setCustomDisplayName(){
        Log.d(TAG, "[setCustomDisplayName]");
        // Moves from choosing a name to typing a custom one.
        setDisplayNameForDevice();
    }

    @Override
    public void setupDone() {
        Log.d(TAG, "[setupDone]");
        // Finishing setup clears the device selection and returns through gotoPreviousActivity.
        gotoPreviousActivity();
    }

    @Override
    public void setupAnotherPlayer() {
        Log.d(TAG, "[setupAnotherPlayer]");
        // Restarts the search. The manager keeps the previous selection until
        // deviceToOnboardSelected replaces it.
        showSearchingAllPlayDevicesFragment();
    }

    /**
     * This class represents the flow when user set Jukebox's display name. First, we block screen
     * interaction by adding progress dialog, second perform background task, third check our set
     * flags and manage the flow.
     */
    class DisplayNameTask extends AsyncTask<Void, Void, com.qualcomm.qce.allplay.controllersdk.Error> {

        private final WeakReference<BaseActivity> mActivity;
        private final Device mDevice;
        private final String mName;

        DisplayNameTask(Context context, Device device, String name) {
            super();
            mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
            mDevice = device;
            mName = name;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "[DisplayNameTask] onPreExecute device id " + mDevice.getID());
            // SETTING is stored before the spinner appears, so an onResume while the task runs
            // leaves the result to onPostExecute.
            mPlayToManager.setSettingDeviceDisplayNameState(DisplayNameState.SETTING);
            if (isActivityNotFinishing(mActivity)) {
                showSettingDisplayNameFragment();
            } else {
                Log.d(TAG, "[onPreExecute] activity is null or finishing");
            }
        }

        @Override
        protected com.qualcomm.qce.allplay.controllersdk.Error doInBackground(Void... params) {
            Log.d(TAG, "[DisplayNameTask] setting display name to " + mName);
            // When the activity is finishing the device call is skipped and null is returned,
            // which onPostExecute records as SETUP_ERROR because it is not NONE.
            return (isActivityNotFinishing(mActivity)) ? mDevice.setDisplayName(mName) : null;
        }

        @Override
        protected void onPostExecute(com.qualcomm.qce.allplay.controllersdk.Error error) {
            Log.d(TAG, "[DisplayNameTask] onPostExecute with error " + error);
            if (error == com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
                mPlayToManager.setSettingDeviceDisplayNameState(DisplayNameState.DONE);
            } else {
                mPlayToManager.setSettingDeviceDisplayNameState(DisplayNameState.SETUP_ERROR);
            }

            // While finishing, the result stays in the manager as DONE or SETUP_ERROR and
            // mDisplayNameTask is not cleared.
            if (isActivityNotFinishing(mActivity)) {
                mDisplayNameTask = null;
                displayNameSetup(mPlayToManager.getSettingDeviceDisplayNameState());
            }
        }
    }

    /**
     * This class represents the flow when user initiate process to pair player with user's wifi
     * setup. The onboarding request is sent in background.
     */
    class OnboardTask extends AsyncTask<Void, Void, com.qualcomm.qce.allplay.controllersdk.Error> {

        private final WeakReference<BaseActivity> mActivity;
        private final Device mDevice;
        private final String mPassword;
        private final ScanInfo mScanInfo;
        private final String mName;

        OnboardTask(Context context, String password) {
            super();
            mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
            // The device, scan info and name are captured when the task is built on the UI thread,
            // so later changes to the manager do not affect this send.
            mDevice = mPlayToManager.getConnectedDevice();
            mPassword = password;
            mScanInfo = mPlayToManager.getScanInfo();
            mName = (mDevice != null) ? mDevice.getDisplayName() : new String();
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "[OnboardTask] onPreExecute : sending n/w info");
        }

        @Override
        protected com.qualcomm.qce.allplay.controllersdk.Error doInBackground(Void... params) {
            Log.d(TAG, "[OnboardTask] doInBackground : onboard");
            // A null password is sent as an empty string.
            return (isActivityNotFinishing(mActivity)) ? mDevice.onboard(mScanInfo, (mPassword == null) ? new String() : mPassword) : null;
        }

        @Override
        protected void onPostExecute(com.qualcomm.qce.allplay.controllersdk.Error error) {
            Log.d(TAG, "[OnboardTask] onPostExecute");
            // Cleared whatever the result, so a new send can be started once this one has
            // returned.
            mOnboardTask = null;

            // This method shows nothing on screen. The flow advances only through
            // onOnboardingStateChanged or the connection-state timer.
            if (error != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
                Log.e(TAG, "[OnboardTask] onPostExecute : error : " + error);
            } else {
                Log.d(TAG, "[OnboardTask] onPostExecute : setting device id to " + mDevice.getID());
            }
        }
    }

    /**
     * This class updates the jukebox's scan list, which holds the details of the networks the
     * jukebox can be paired with. On success the credentials fragment is shown, otherwise an
     * error dialog.
     */
    class GetScanInfosTask extends AsyncTask<Void, Void, com.qualcomm.qce.allplay.controllersdk.Error> {

        private final WeakReference<BaseActivity> mActivity;
        private Device mDevice;

        GetScanInfosTask(Context context, Device device) {
            super();
            mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
            mDevice = device;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "[GetScanInfosTask] onPreExecute");
        }

        @Override
        protected com.qualcomm.qce.allplay.controllersdk.Error doInBackground(Void... params) {
            Log.d(TAG, "[GetScanInfosTask] doInBackground : updating scan info list");
            return (isActivityNotFinishing(mActivity)) ? mDevice.updateScanInfoList() : null;
        }

        @Override
        protected void onPostExecute(com.qualcomm.qce.allplay.controllersdk.Error error) {
            Log.d(TAG, "[GetScanInfosTask] onPostExecute ");
            // Cleared before the activity check, so a later CONNECTED callback or selection can
            // start a new fetch.
            mGetScanInfosTask = null;

            if (isActivityNotFinishing(mActivity)) {
                // Removes the connecting spinner shown when the device was selected or reported
                // connected.
                removeProgressDialog(CONNECTING_FRAGMENT);
                if (error != com.qualcomm.qce.allplay.controllersdk.Error.NONE) {
                    Log.d(TAG, "[GetScanInfosTask] Scan Info error!");
                    showErrorDialogFragment(SCANINFO_ERROR, getString(R.string.scaninfo_error_title), getString(R.string.scaninfo_error_message));
                } else {
                    // When an SSID was recorded earlier, from sending credentials or from saved
                    // state, the manager's scan info is replaced with a new ScanInfo holding only
                    // that SSID before the credentials screen opens.
                    if (mSSID != null && !mSSID.isEmpty()) {
                        ScanInfo scanInfo = new ScanInfo();
                        scanInfo.SSID = mSSID;
                        mPlayToManager.setScanInfo(scanInfo);
                    }
                    showCredentialsFragment();
                }
            }
        }
    }

    /**
     * This class takes care about jukebox's connection. When client selects jukebox, at that time if
     * jukebox is not already connected then this class takes care about connection of jukebox.
     */
    class ConnectTask extends AsyncTask<Void, Void, com.qualcomm.qce.allplay.controllersdk.Error> {

        private final WeakReference<BaseActivity> mActivity;
        private Device mDevice;

        ConnectTask(Context context, Device device) {
            super();
            mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
            mDevice = device;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "[ConnectTask] onPreExecute" + mDevice.getDisplayName());
        }

        @Override
        protected com.qualcomm.qce.allplay.controllersdk.Error doInBackground(Void... params) {
            Log.d(TAG, "[ConnectTask] doInBackground : connecting...");
            // Returns null when the activity is finishing. onPostExecute then skips the dialog
            // because of the same check.
            return (isActivityNotFinishing(mActivity)) ? mDevice.connect() : null;
        }

        @Override
        protected void onPostExecute(com.qualcomm.qce.allplay.controllersdk.Error error) {
            Log.d(TAG, "[ConnectTask] onPostExecute error : " + error);
            mConnectTask = null;

            // Only failure is shown here. On success the flow continues when
            // onDeviceConnectionStateChanged reports the device as CONNECTED.
            if ((isActivityNotFinishing(mActivity)) && (error != com.qualcomm.qce.allplay.controllersdk.Error.NONE)) {
                showErrorDialogFragment(CONNECTING_TO_UNCONFIGURED_PLAYER_ERROR, getString(R.string.connecting_error_title), getString(R.string.connecting_error_message));
            }
        }
    }

    /**
     * Wraps the support FragmentManager for one container and tracks the visible fragment itself
     * in mCurrentFragment. Every tag passed in is also used as the back-stack entry name.
     */
    private static class FragmentManagerUtil {

        FragmentManager mFragmentManager;
        Fragment mCurrentFragment;
        int mEnterAnim;
        int mExitAnim;
        int mContainerId;

        public FragmentManagerUtil(FragmentManager fragmentManager, int containerId) {

            // Uses the slide-in-right and slide-out-left animations by default.
            this(fragmentManager, containerId, R.anim.slide_in_right, R.anim.slide_out_left);
        }

        public FragmentManagerUtil(FragmentManager fragmentManager, int containerId, int enterAnim, int exitAnim) {
            mFragmentManager = fragmentManager;
            mEnterAnim = enterAnim;
            mExitAnim = exitAnim;
            mContainerId = containerId;
        }

        /**
         * Hides the current fragment instead of removing it and adds the new one on top.
         * executePendingTransactions applies the change at once, so a getBackStackInfo call right
         * after sees the new entry.
         */
        public void push(Fragment fragment, String backstackName, boolean animate, boolean addToBackstack) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (animate) {
                ft.setCustomAnimations(mEnterAnim, mExitAnim);
            }

            if (mCurrentFragment != null) {
                ft.hide(mCurrentFragment);
            }

            mCurrentFragment = fragment;

            ft.add(mContainerId, fragment, backstackName);
            if (addToBackstack) {
                ft.addToBackStack(backstackName);
            }
            ft.commit();
            mFragmentManager.executePendingTransactions();
        }

        /**
         * Removes the tracked fragment in a transaction that is not on the back stack, and does
         * not pop any back-stack entry, so the entry count is unchanged. It then re-reads the
         * current fragment from the top entry's tag.
         */
        public void pop() {
            if (mFragmentManager.getBackStackEntryCount() > 0) {
                if (mCurrentFragment != null) {
                    FragmentTransaction ft = mFragmentManager.beginTransaction();
                    ft.remove(mCurrentFragment);
                    ft.commit();
                    mFragmentManager.executePendingTransactions();
                }

                mCurrentFragment = (mFragmentManager.getBackStackEntryCount() > 0)
                        ? mFragmentManager.findFragmentByTag(mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName()) : null;
            }
        }

        public void replaceTop(Fragment fragment, String backstackName, boolean animate, boolean addToBackstack) {
            pop();
            push(fragment, backstackName, animate, addToBackstack);
        }

        /**
         * Looks up by tag, so a progress dialog with that tag counts as found. The result is false
         * whenever the back stack is empty, even if such a fragment exists.
         */
        public boolean findFragment(String backstackName) {
            boolean found = false;

            if (mFragmentManager.getBackStackEntryCount() != 0 && !TextUtils.isEmpty(backstackName)) {
                found = mFragmentManager.findFragmentByTag(backstackName) != null;
            }

            return found;
        }

        /**
         * Removes the top entry's fragment and then either pushes into an empty manager or
         * replaces the container's contents. In both paths a new back-stack entry is added when
         * requested, so the stack grows by one entry per call.
         */
        public void resetToFragment(Fragment fragment, String backstackName, boolean animate, boolean addToBackstack) {
            if (mFragmentManager.getBackStackEntryCount() > 0) {
                Fragment currentFragment = (mFragmentManager.getBackStackEntryCount() > 0)
                        ? mFragmentManager.findFragmentByTag(mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName()) : null;

                if (currentFragment != null) {
                    FragmentTransaction ft = mFragmentManager.beginTransaction();
                    ft.remove(currentFragment);
                    // This commit may throw once the state has been saved. The exception is logged
                    // and the replacement below still runs.
                    try {
                        ft.commit();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "[resetToFragment] " + e);
                    }
                }
            }

            boolean visibleFragmentFound = mFragmentManager.getFragments() != null && mFragmentManager.getFragments().size() > 0;

            if (!visibleFragmentFound) {
                push(fragment, backstackName, animate, addToBackstack);
            } else {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                if (animate) {
                    // Uses the slide resources directly rather than mEnterAnim and mExitAnim.
                    // These are the same values only when the two-argument constructor was used.
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                if (mCurrentFragment != null) {
                    ft.hide(mCurrentFragment);
                }

                mCurrentFragment = fragment;

                ft.replace(mContainerId, fragment, backstackName);
                if (addToBackstack) {
                    ft.addToBackStack(backstackName);
                }
                ft.commit();
                mFragmentManager.executePendingTransactions();
            }
        }

        /**
         * Returns the top entry's name, or an empty string when the manager is null or the stack
         * is empty. Callers test the result with TextUtils.isEmpty before comparing.
         */
        public String getBackStackInfo() {
            Log.d(TAG, "getBackStackInfo ");
            FragmentManager.BackStackEntry backStackEntry = null;
            if (mFragmentManager != null && mFragmentManager.getBackStackEntryCount() > 0) {
                backStackEntry = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1);
                if (backStackEntry != null) {
                    Log.d(TAG, "back stack entry name " + backStackEntry.getName());
                }
            }
            return (backStackEntry != null) ? backStackEntry.getName() : "";
        }
    }

    /**
     * Timer Runnable posted by startConnectionStateChangeTimer that decides, after Wi-Fi returns
     * during onboarding, whether the player made it onto the chosen network.
     */
    private class ConnectionStateChangeHandler implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "[ConnectionStateChangeHandler]");
            // The pending flag is cleared first, so onResume does not re-post a timer that has
            // already fired.
            mConnectionStateChangePending = false;
            String backStackInfo = mFragmentManagerUtil.getBackStackInfo();
            if (!TextUtils.isEmpty(backStackInfo) && backStackInfo.equals(CREDENTIAL_FRAGMENT)) {
                // Credential fragment is on top of the fragment manager stack.
                // If the wifi network name is the one the jukebox is being onboarded to, check
                // whether the selected device shows up as onboarded, otherwise show error dialog.
                boolean onboarded = false;
                Device selectedDevice = mPlayToManager.getSelectedDevice();
                String wifiNetworkName = Utils.getWifiNetworkName(OnboardeeListActivity.this);
                // A null network name means the phone is not on any Wi-Fi network, which is
                // reported as a network-connection error.
                if (wifiNetworkName != null) {
                    // The phone must be on the same SSID as the manager's scan info before the
                    // device list is searched.
                    if (wifiNetworkName.equals(mPlayToManager.getScanInfo().SSID)) {
                        Log.d(TAG, "[ConnectionStateChangeHandler] wifi n/w same name " + wifiNetworkName);
                        List<Device> deviceList = mPlayToManager.getAllDevices();
                        for (Device device : deviceList) {
                            // A device matches only when both IDs are non-null and equal. A null
                            // ID on either side counts as no match.
                            boolean deviceMatchCondition = (selectedDevice.getID() != null && device.getID() != null) ? device.getID().equals(selectedDevice.getID()) : false;
                            if (deviceMatchCondition && device.isOnboardingSupported() && device.isOnboarded()) {
                                onboarded = true;
                                // Reuses the ONBOARDED path of onOnboardingStateChanged, which
                                // removes the spinner and moves to naming.
                                onOnboardingStateChanged(OnboardingState.ONBOARDED);
                                break;
                            }
                        }
                        if (!onboarded) {
                            // When no matching device is onboarded, the WAITING_TIMEOUT path shows
                            // the search error, and pressing OK leaves the activity.
                            onOnboardingStateChanged(OnboardingState.WAITING_TIMEOUT);
                        }
                    }
                    else {
                        Log.d(TAG, "[ConnectionStateChangeHandler] wifi n/w not same name "+ wifiNetworkName);
                        // The phone is on a different network from the one chosen for the player.
                        showErrorDialogFragment(CONNECTING_TO_NETWORK_ERROR, getString(R.string.connecting_network_error_title), getString(R.string.connecting_network_error_message));

                    }
                } else {
                    Log.d(TAG, "[ConnectionStateChangeHandler] valid connection n onboarded");
                    showErrorDialogFragment(CONNECTING_TO_NETWORK_ERROR, getString(R.string.connecting_network_error_title), getString(R.string.connecting_network_error_message));
                }
            }
        }
    }

    /******************* Handler class **************************************/
    /**
     * Runs when the onboardee search timer started in startOnboardeeSearchTimer expires.
     */
    private class WaitForOnboardeeHandler implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "[WaitForOnboardeeHandler] WaitForOnboardeeTimeout removing searching dialog");
            // The search spinner is removed whether or not a device is found.
            removeProgressDialog(SEARCHING_FRAGMENT);

            List<Device> onboardeeList = mPlayToManager.getUnconfiguredDevices();
            // A device is chosen automatically only when exactly one unconfigured device is
            // listed. With zero or several, the list stays up for the user to pick from.
            if (onboardeeList.size() == 1) {
                deviceToOnboardSelected(onboardeeList.get(0));
            }
        }
    }
}
