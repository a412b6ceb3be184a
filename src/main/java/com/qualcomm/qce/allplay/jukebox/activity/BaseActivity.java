package com.qualcomm.qce.allplay.jukebox.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.qualcomm.qce.allplay.controllersdk.ConnectionState;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.exception.OutOfMemoryException;
import com.qualcomm.qce.allplay.jukebox.fragment.CustomDialogFragment;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The abstract class from which all the activities of the application inherit
 */
public abstract class BaseActivity extends FragmentActivity implements PlayToManager.OnCurrentZoneSelectedListener,
        PlayToManager.OnDeviceUpdateAvailableListener, PlayToManager.OnDeviceUpdateStatusChangedListener,
        PlayToManager.OnCurrentPlayerInterruptibleChangedListener,
        PlayToManager.OnDeviceListChangedListener {

    /**
     * The log tag
     */
    private static final String TAG = "BaseActivity";

    /**
     * The ID for the base activity
     */
    public static final int ID_BASE_ACTIVITY = 0;

    /**
     * The ID for the browser fragment
     */
    public static final int ID_BROWSER_FRAG = 1;

    /**
     * The ID for the playlist fragment
     */
    public static final int ID_PLAYLIST_FRAG = 2;

    /**
     * The ID for the video player fragment
     */
    public static final int ID_VIDEO_PLAYER_FRAG = 3;

    /**
     * The ID for the error player fragment
     */
    public static final int ID_ERROR_PLAYER_FRAG = 4;

    /**
     * The ID for the Orbjet message fragment
     */
    public static final int ID_ORBJET_MESSAGE_FRAG = 5;

    /**
     * The ID for the start activity
     */
    public static final int ID_START_ACTIVITY = 6;

    /**
     * The ID for the select device fragment
     */
    public static final int ID_SELECT_DEVICE_FRAG = 7;

    /**
     * The Id for the playing activity
     */
    public static final int ID_PLAYING_ACTIVITY = 8;

    /**
     * The code for returning from the preference settings
     */
    public static final int SHOW_SETTINGS_REQUEST = 1000;

    /**
     * The code for sending the logs
     */
    public static final int SEND_LOGS_REQUEST = 1001;

    /**
     * The code for returning from the activity that opened the video
     */
    public static final int PLAY_VIDEO_REQUEST = 1002;

    /**
     * The tag for the error dialog
     */
    public static final String ERROR_DIALOG_TAG = "errorDialog";

    /**
     * The TAG for the dialog showing no Wifi connection available
     */
    protected final static String NO_WIFI_DIALOG_TAG = "noWifiDialog";

    /**
     * The TAG for the dialog showing no Internet connection available
     */
    protected final static String NO_INTERNET_DIALOG_TAG = "noInternetDialog";

    /**
     * The TAG for the dialog when attempting to reconnect
     */
    protected final static String RECONNECTING_DIALOG_TAG = "reconnectingDialog";

    /**
     * The TAG for the dialog when attempting to retrieve the current player
     */
    protected final static String RETRIEVING_PLAYER_DIALOG_TAG = "retrievingPlayerDialog";

    /**
     * The tag for the player unreachable dialog
     */
    public final static String PLAYER_UNREACHABLE_TAG = "playerUnreachableDialog";

    /**
     * A string that some fragments looking for this one can key off of
     */
    public static final String FORM_TAG = "form";

    /**
     * The tag for the zoneVolume dialog
     */
    public static final String ZONE_VOLUME_TAG = "zoneVolume";

    /**
     * The play option dialog tag
     */
    public static final String PLAY_OPTION_DIALOG_TAG = "playDialog";

    /**
     * The dialog tag
     */
    public static final String DIALOG_TAG = "dialog";

    /**
     * The timer for dismissing the retrieving player dialog
     */
    Timer mDismissTimer = null;

    /**
     * The dialog for firmware update
     */
    AlertDialog mFirwareUpdateDialog = null;

    /**
     * The controller application reference
     */
    protected AllPlayApplication mApp = null;

    /**
     * Whether or not the activity is registered with the connection change
     * receiver. Reset in onPause and set again by addConnectionChangeListener
     */
    private boolean isManagerInitialized;

    /**
     * Whether or not the current activity has wifi
     */
    protected boolean mHasWifi;

    /**
     * Whether or not the current activity has Internet
     */
    protected boolean mHasInternet;

    /**
     * The reference to the UnableToRetrievePlayerDialog
     */
    protected AlertDialog mUnableToRetrievePlayerDialog = null;

    /**
     * Whether or not onSaveInstanceState is called. If this is true, no fragment transaction activity can be performed
     * except cleanup in onPause, onStop, onDestroy
     */
    public boolean mIsSaveStateCalled;

    /**
     * The key for saving whether or not the the activity has Wifi
     */
    private static final String KEY_HAS_WIFI = "hasWifi";

    /**
     * The key for saving whether or not the the activity has Internet
     */
    private static final String KEY_HAS_INTERNET = "hasInternet";

    /**
     * The reference to the no connection dialog
     */
    private DialogFragment mNoConnectionDialogFragment;

    /**
     * The reference to the retrieving player dialog
     */
    private DialogFragment mRetrievingPlayerDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);

        // Retrieve the app.
        mApp = (AllPlayApplication) getApplicationContext();

        // kill the activity if we are not initialized yet and not a start activity
        if (!mApp.isInit() && !(this instanceof StartActivity)) {
            finish();
        } else {
            // reset the is save state call
            mIsSaveStateCalled = false;

            // Set hardware volume to control media stream
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // With no saved state both flags start false, so the first checkConnectionState after
            // registration reports a change if connectivity is present.
            if (savedInstanceState == null) {
                mHasWifi = false;
                mHasInternet = false;
            } else {
                mHasWifi = savedInstanceState.getBoolean(KEY_HAS_WIFI);
                mHasInternet = savedInstanceState.getBoolean(KEY_HAS_INTERNET);
            }
            // Forces registration with the connection change receiver on the first onResume.
            isManagerInitialized = false;
        }
    }

    /**
     * Removes the broadcast receiver, and removes all manager listeners
     * that are added in onResume
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();

        // remove the activity if the manager is initialized
        if (isManagerInitialized == true) {
            // set initialization to false so that re-association will continue.
            isManagerInitialized = false;
            // the activity is no longer registered with the connection manager
            mApp.getConnectionChangeReceiver().removeActivity(this);

            // remove all of the allplay listeners registered with the activity. The activity classes should re-register the listener during onResume if necessary.
            mApp.getPlayToManager().removeOnCurrentZoneSelectedListener(this);
            mApp.getPlayToManager().removeOnDeviceUpdateAvailable(this);
            mApp.getPlayToManager().removeOnDeviceUpdateStatusChangedListener(this);
            mApp.getPlayToManager().removeOnCurrentPlayerInterruptibleChangedListener(this);
            mApp.getPlayToManager().removeOnDeviceListChangedListener(this);
        }

        // Set here as well as in onSaveInstanceState so no dialog fragment is shown while paused;
        // onStart and onResume clear it.
        mIsSaveStateCalled = true;
    }

    /**
     * Registers the connection change listener and the manager listeners, then checks the current zone
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();

        // only proceed if we are initialized or this is the start activity
        if (mApp.isInit() || this instanceof StartActivity) {
            // reset the save state call
            mIsSaveStateCalled = false;

            // only register if the app is initialized
            if (mApp.isInit()) {
                if (!isManagerInitialized) {
                    // addConnectionChangeListener also calls checkConnectionState with the saved
                    // flags, so the no wifi dialog is restored right after registration.
                    addConnectionChangeListener();
                }

                // register the manager listeners
                mApp.getPlayToManager().addOnCurrentZoneSelectedListener(this);
                mApp.getPlayToManager().addOnDeviceUpdateAvailable(this);
                mApp.getPlayToManager().addOnDeviceUpdateStatusChangedListener(this);
                mApp.getPlayToManager().addOnCurrentPlayerInterruptibleChangedListener(this);
                mApp.getPlayToManager().addOnDeviceListChangedListener(this);

                // False means this is a routine check, not a new zone selection, so MainActivity
                // may redirect home and check for firmware.
                checkCurrentZone(false);
            }
        }
    }

    /**
     * Use this inflater to populate the an ActionBar or just settings
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);

        return true;
    }

    /**
     * Called when an option menu item has been selected by the user.
     *
     * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean mReturn = true;

        switch (item.getItemId()) {
            case R.id.menu_settings:
                // Show the settings
                showSettings();
                break;
            default:
                mReturn = super.onOptionsItemSelected(item);
                break;
        }

        return mReturn;
    }

    /**
     * Ensure that we can obtain a current zone when we need it. This is driven
     * by Receivers and SDK callbacks
     */
    public void checkCurrentZone(boolean isNewZoneSelected) {
        Log.v(TAG, "checkCurrentZone()");

        // Get the PTM
        PlayToManager ptm = mApp.getPlayToManager();

        // ensure that we're not onboarding, doing firmware upgrade, or changing
        // wifi settings
        if (!(this instanceof StartActivity) && !(this instanceof SelectDeviceActivity)
                && !(this instanceof GroupDevicesActivity) && !(this instanceof WizardActivity)
                && !(this instanceof FirmwareUpgradeActivity) && !(this instanceof OnboardeeListActivity)) {

            // if we have a current zone (or no manager)
            if (ptm == null || ptm.getCurrentZone() != null) {
                // Neither waiting dialog is up, so the zone was already present; only MainActivity
                // acts, and only when this call was not triggered by a new zone selection.
                if (mRetrievingPlayerDialogFragment == null && mUnableToRetrievePlayerDialog == null) {
                    // retrieving dialog is not displayed
                    if (!isNewZoneSelected && this instanceof MainActivity) {
                        // let the activity know that we have a current ap player
                        ((MainActivity) this).checkRedirectToHome();

                        //check to see if firmware update is needed in the new zone
                        ptm.checkForFirmwareUpdate();
                    }
                } else {
                    // at this point we know we have a current zone.
                    // dismiss the unable to retrieve player dialog if it is showing
                    if (mUnableToRetrievePlayerDialog != null && !mIsSaveStateCalled) {
                        // The unable to retrieve dialog is a plain AlertDialog, not a fragment, so
                        // it is dismissed directly and its reference cleared so later checks see
                        // it gone.
                        mUnableToRetrievePlayerDialog.dismiss();
                        mUnableToRetrievePlayerDialog = null;
                    } else {
                        // dismiss the retrieving dialog shortly
                        if (mDismissTimer != null) {
                            mDismissTimer.cancel();
                        }
                        mDismissTimer = new Timer();
                        // The timer fires after 1000 ms; any pending timer, including the 10 second
                        // one, is cancelled first so zone callbacks do not stack dismiss tasks; the
                        // task also clears mDismissTimer itself on the UI thread.
                        mDismissTimer.schedule(new DismissRetrievingPlayerDialog(this), 1000);
                    }
                }
            } else {
                // After onSaveInstanceState, showing or dismissing fragments would throw
                // IllegalStateException, so the whole no-zone path is skipped until the next
                // onStart or onResume clears the flag.
                if (!mIsSaveStateCalled) {
                    // there may be an error dialog alerting a player is in the process of shutting down, remove if so
                    DialogFragment errorDialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG);
                    if (errorDialogFragment != null) {
                        errorDialogFragment.dismiss();
                    }

                    // show the dialogfragment only if it is not present AND there is not a no wifi connection dialog showing
                    if (mNoConnectionDialogFragment == null && mRetrievingPlayerDialogFragment == null
                            && mUnableToRetrievePlayerDialog == null) {
                        // Shown at most once: skipped while the no wifi dialog, a retrieving
                        // dialog or the unable to retrieve dialog is already referenced.
                        mRetrievingPlayerDialogFragment = CustomDialogFragment.newProgressIndeterminateInstance(0, null,
                                getString(R.string.dialog_retrieving_player_reconnect), false);

                        // ensure that this quasi-modal dialog is not cancelable
                        mRetrievingPlayerDialogFragment.setCancelable(false);

                        // show the retrieving player dialog
                        mRetrievingPlayerDialogFragment.show(getSupportFragmentManager(),
                                RETRIEVING_PLAYER_DIALOG_TAG);
                    }

                    // cancel previous if need be
                    if (mDismissTimer != null) {
                        mDismissTimer.cancel();
                    }

                    // show the dialog for 10 seconds
                    mDismissTimer = new Timer();
                    // Any earlier timer was cancelled just above, so only one 10000 ms deadline is
                    // live; if no zone arrives by then, the task shows the non-cancelable player
                    // removed dialog.
                    mDismissTimer.schedule(new DismissRetrievingPlayerDialog(this), 10000);
                }
            }
        }
    }

    /**
     * Called when the current zone is selected, re-checks the current zone
     */
    @Override
    public void onCurrentZoneSelected(boolean isNewZoneSelected) {
        Log.v(TAG, "onCurrentZoneSelectedListener()");

        checkCurrentZone(isNewZoneSelected);

        // make sure there is no player removed dialog
        if (mUnableToRetrievePlayerDialog != null) {
            mUnableToRetrievePlayerDialog.dismiss();
            mUnableToRetrievePlayerDialog = null;
        }
    }

    /**
     * This is registering the Base Activity to listen to network connectivity
     * to see if it can reconnect to WiFi I.E. connection lost, reconnects to wifi again
     */
    protected void addConnectionChangeListener() {
        Log.v(TAG, "addConnectionChangeListener()");
        if (isManagerInitialized == false) {
            mApp.getConnectionChangeReceiver().addActivity(this);
            isManagerInitialized = true;
            // check now to set correct state
            checkConnectionState(mHasWifi, mHasInternet);
        }
    }

    /**
     * Resets the save state flag when the app is initialized
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        Log.v(TAG, "onStart()");
        super.onStart();

        // only if we are initialized are we good to go
        if (mApp.isInit() || this instanceof StartActivity) {
            // reset the save state call
            mIsSaveStateCalled = false;
        }
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * @see android.app.Activity#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        Log.v(TAG, "onLowMemory()");
        super.onLowMemory();
    }

    /**
     * Save the state of connectivity
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState(Bundle outState)");
        // set the save instance to true
        mIsSaveStateCalled = true;

        // Stored as Serializable but read back with getBoolean in onCreate; both work since the
        // value is a Boolean.
        outState.putSerializable(KEY_HAS_WIFI, mHasWifi);
        outState.putSerializable(KEY_HAS_INTERNET, mHasInternet);

        super.onSaveInstanceState(outState);
    }

    public boolean haveErrorDialog() {
        // True while any fragment holds the error dialog tag, including one being dismissed.
        return (boolean) (getSupportFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG) != null);
    }

    /**
     * Overwritten by subclasses that may alter display of the application
     * depending on connection state
     */
    protected abstract void connectionStateChanged();

    public boolean haveNoWifiConnectionDialog() {
        return (mNoConnectionDialogFragment != null);
    }

    public boolean isConnected() {
        return (mHasInternet || mHasWifi);
    }

    public boolean isActivityNotFinishing(WeakReference<BaseActivity> wkBaseActivity) {
        BaseActivity activity = wkBaseActivity.get();

        // Use before fragment work from callbacks: false once the referent is gone, finishing, or
        // past onSaveInstanceState.
        return (activity != null && !activity.isFinishing() && !activity.isSaveStateCalled());
    }

    /**
     * Updates the connection state, notifying only when a change in state occurs, and shows or removes the no wifi dialog
     *
     * @param hasWifi
     * @param hasInternet
     */
    public void checkConnectionState(boolean hasWifi, boolean hasInternet) {
        Log.v(TAG, "checkConnectionState())");

        // connectivity has changed, notify
        if (mHasWifi != hasWifi || mHasInternet != hasInternet) {
            mHasWifi = hasWifi;
            mHasInternet = hasInternet;
            connectionStateChanged();
        }

        // if we have no wifi
        if (!mHasWifi && mNoConnectionDialogFragment == null) {
            // the no wifi dialog is not showing
            Log.i(TAG, "No WiFi Connection");

            // dismiss any retrieving player dialog
            if (mUnableToRetrievePlayerDialog != null && !mIsSaveStateCalled) {
                mUnableToRetrievePlayerDialog.dismiss();
                mUnableToRetrievePlayerDialog = null;
            }

            if (mRetrievingPlayerDialogFragment != null && !mIsSaveStateCalled) {
                mRetrievingPlayerDialogFragment.dismiss();
                mRetrievingPlayerDialogFragment = null;
            }

            // start the fragment transaction
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // A no wifi dialog restored by the fragment manager after recreation is removed in
            // this transaction so a fresh one can be shown in its place.
            mNoConnectionDialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(
                    NO_WIFI_DIALOG_TAG);
            if (mNoConnectionDialogFragment != null) {
                ft.remove(mNoConnectionDialogFragment);
                Fragment prev = getSupportFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG);
                if (prev != null) {
                    ft.remove(prev);
                }

                mNoConnectionDialogFragment = null;
            }

            // if the fragment is not present try to add again
            if (mNoConnectionDialogFragment == null && mIsSaveStateCalled == false) {
                mNoConnectionDialogFragment = CustomDialogFragment.newExittableProgressIndeterminateInstance(0, // no id
                        getString(R.string.dialog_no_wifi_title), getString(R.string.dialog_no_wifi_message));

                if (mNoConnectionDialogFragment != null) {
                    // show the dialog
                    mNoConnectionDialogFragment.show(getSupportFragmentManager(), NO_WIFI_DIALOG_TAG);
                    // after dialog is shown, if we have connecting dialog - hide it.
                    if (this instanceof StartActivity) {
                        ((StartActivity) this).hideConnectingDialog();
                    }
                }
            }

            // try to commit the transaction
            try {
                // Commit can throw once state is saved; the error is logged so a late connectivity
                // broadcast does not crash the activity.
                ft.commit();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Tried to commit", e);
            }
        } else if (mHasWifi && mNoConnectionDialogFragment != null
                && !mNoConnectionDialogFragment.isRemoving()) {
            // wifi dialog is remaining show, connection is back
            Log.i(TAG, "WiFi connection back");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // if the wifi dialog fragment is not null then remove and set to null

            try {
                ft.remove(mNoConnectionDialogFragment);
                Fragment prev = getSupportFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG);
                if (prev != null) {
                    ft.remove(prev);
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "Tried to remove dialog", e);
            }

            // Cleared even if removal failed so a later loss of wifi can show the dialog again.
            mNoConnectionDialogFragment = null;
            // try to commit the transaction
            try {
                ft.commit();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Tried to commit", e);
            }

            //if have connecting dialog
            if (this instanceof StartActivity) {
                ((StartActivity) this).showConnectingDialog();
            } else {
                //check the current zone
                checkCurrentZone(false);
            }
        }
    }

    /**
     * This will determine what exceptions can be implemented with a reasonable user experience When clicking ok on any error dialog call onErrorDialogOk, so do
     * everything that needs to be done here.
     *
     * @param exception
     * @param idDialog where the exception occurred
     */
    public void showErrorDialogFromException(int idDialog, final Throwable exception, int exception_retry_action) {
        Log.v(TAG, "showErrorDialogFromException(final int idDialog, final Exception exception)");

        // After state is saved no dialog can be shown, so the exception is dropped rather than
        // reported.
        if (!mIsSaveStateCalled) {
            // The path is built up but never read.
            String sUrl = "/";
            // there are some exceptions that we may want to allow execution
            if (exception instanceof OutOfMemoryException) {
                sUrl += "OutOfMemoryException";
                showErrorDialog(idDialog, getString(R.string.error_dialog_title),
                        getString(R.string.error_out_of_memory), true, false, false, false,
                        exception_retry_action);
            } else if (exception instanceof ContentProviderException) {
                int errorValue = ((ContentProviderException) exception).getCode();

                sUrl += "ContentProviderException/" + errorValue;
                // Only code 1 maps to a dialog; other ContentProviderException codes show nothing.
                if (errorValue == 1) {
                    showErrorDialog(idDialog, getString(R.string.error_dialog_title),
                            getString(R.string.error_sd_card_message), true, false, true, false,
                            exception_retry_action);
                }
            } else {
                // handle the case where the exception is not defined
                sUrl += "unknown";
                showErrorDialog(idDialog, getString(R.string.error_dialog_title),
                        getString(R.string.error_unknown_message_retry), true, false, true,
                        false, exception_retry_action);
            }
        }
    }

    public void showErrorDialog(int idDialog, com.qualcomm.qce.allplay.controllersdk.Error error) {

        // Without a current zone there is no name to put in the message, so no dialog is shown.
        if (mApp.getPlayToManager().getCurrentZone() != null) {
            if (error == com.qualcomm.qce.allplay.controllersdk.Error.UNINTERRUPTIBLE) {
                Utils.showUninterruptibleDialog(0, BaseActivity.this,
                        mApp.getPlayToManager().getCurrentZone());
            } else {
                String title = getString(R.string.error_dialog_title);
                String message = getString(R.string.error_send_command_network,
                        mApp.getPlayToManager().getZoneDisplayName(mApp.getPlayToManager().getCurrentZone()));
                if (error == com.qualcomm.qce.allplay.controllersdk.Error.REQUEST) {
                    message = getString(R.string.error_send_command_request,
                            mApp.getPlayToManager().getZoneDisplayName(mApp.getPlayToManager().getCurrentZone()));
                }

                showErrorDialog(idDialog, title, message, true, false, false, false, 0);
            }
        }
    }

    /**
     * Show an error dialog with or without start over button
     *
     * @param idDialog    the id of this dialog
     * @param showOk      whether to show a Ok button with message
     * @param showCancel
     * @param showRetry   whether to show retry
     * @param retryAction the action to be taken on the retry click
     */
    public void showErrorDialog(int idDialog, String title, String message, boolean showOk,
                                boolean showCancel, boolean showRetry, boolean showEnterPassword, int retryAction) {
        Log.v(TAG,
                "showErrorDialog(int idDialog, int title, int message, boolean showOk, boolean showCancel, boolean showRetry)");
        // open dialog if there is no no wifi dialog, or internet
        if (!mIsSaveStateCalled && mUnableToRetrievePlayerDialog == null) {
            // start the fragment transaction
            getSupportFragmentManager().beginTransaction();
            Fragment prevWifiDialog = getSupportFragmentManager().findFragmentByTag(
                    NO_WIFI_DIALOG_TAG);
            Fragment prevNoInternetDialog = getSupportFragmentManager().findFragmentByTag(
                    NO_INTERNET_DIALOG_TAG);
            Fragment prevReconnectingDialog = getSupportFragmentManager().findFragmentByTag(
                    RECONNECTING_DIALOG_TAG);
            Fragment prevRetrievingPlayerDialog = getSupportFragmentManager().findFragmentByTag(
                    RETRIEVING_PLAYER_DIALOG_TAG);

            // as long as no other dialogs are showing
            if (prevWifiDialog == null && prevNoInternetDialog == null
                    && prevReconnectingDialog == null && prevRetrievingPlayerDialog == null) {
                Fragment prev = getSupportFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG);

                // Any earlier error dialog is dismissed first so only one exists under
                // ERROR_DIALOG_TAG.
                if (prev != null) {
                    try {
                        DialogFragment df = (DialogFragment) prev;
                        df.dismiss();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "Tried to remove dialog", e);
                    }
                }

                DialogFragment newFragment = CustomDialogFragment.newErrorDialogInstance(idDialog, title, message, showOk, showCancel,
                        showRetry, showEnterPassword, retryAction);

                if (newFragment != null) {
                    // show the dialog
                    newFragment.show(getSupportFragmentManager(), ERROR_DIALOG_TAG);
                }
            }
        }
    }

    /**
     * Called every time the user presses cancel button. After each error dialog close option returned Lets determine what user changed at the completion of the
     * activity.
     */
    public abstract void onErrorDialogCancelClick(int mIdDialog);

    /**
     * Called every time the user presses ok button. After each error dialog close option returned Lets determine what user changed at the completion of the
     * activity.
     */
    public abstract void onErrorDialogOkClick(int mIdDialog);

    /**
     * Let's despatch on retry action
     *
     * @param mIdDialog
     * @param mRetryAction
     */
    public void onErrorDialogRetryClick(int mIdDialog, int mRetryAction) {
        Log.v(TAG, "onErrorDialogRetryClick(int mIdDialog)");
        // No retry actions are handled here; subclasses override to act on them.
        switch (mRetryAction) {
            default:
                break;
        }
    }

    /**
     * Called when the user presses the settings button of an error dialog
     *
     * @param mIdDialog the id of the dialog
     */
    public abstract void onErrorDialogSettingsClick(int mIdDialog);

    /**
     * Called when the user clicks on an Orbjet dialog
     */
    public abstract void onOrbjetDialogClick(OrbjetContentRequest contentRequest, OrbjetCategory category, boolean selected);

    /**
     * Opens the preference activity
     */
    protected void showSettings() {
        startActivityForResult(new Intent(this, PreferenceActivity.class), SHOW_SETTINGS_REQUEST);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * This will let the application reboot completely by finishing this
     * activity and starting the start activity
     */
    public void reboot() {
        Log.i(TAG, "reboot");
        // The guard avoids a second finish call; StartActivity is started whether or not this one
        // was already finishing.
        if (!isFinishing()) {
            Log.i(TAG, "reboot-finish");
            finish();
        }
        Log.i(TAG, "reboot-start activity");
        startActivity(new Intent(this, StartActivity.class));
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult(int requestCode, int resultCode, Intent data)");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SHOW_SETTINGS_REQUEST:
                Log.d(TAG, "onActivityResult Show settings");
                Log.d(TAG, "onActivityResult resultCode: " + resultCode);
                // 2001 from the settings screen requests a full restart through StartActivity.
                if (resultCode == 2001) {
                    // the preferences asked for a reboot
                    mApp.setMainReset(true);
                    reboot();
                }
                break;
            case SEND_LOGS_REQUEST:
                Timer timer = new Timer();
                // The log file is deleted 5000 ms later, giving the sending app time to read it.
                timer.schedule(new DeleteLogFile(), 5000);
                break;
            case PLAY_VIDEO_REQUEST:
                // nothing to do.
                break;
            default:
                // nothing for default right now.
                break;
        }

        // Keeps the keyboard from popping up when returning from another activity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // restart the app on this result
        if (resultCode == 2002) {
            mApp.setStartApp(true);
            finish();
        }
    }

    /**
     * Set the wifi and Internet connection parameters
     *
     * @param hasInternet
     * @param hasWifi
     */
    public void setConnectionParameters(boolean hasInternet, boolean hasWifi) {
        this.mHasInternet = hasInternet;
        this.mHasWifi = hasWifi;
    }

    /**
     * Return true if onSaveInstanceState is called, after which the base activity should not perform
     * certain actions, e.g. fragment transactions (except on cleanup in onPause, onStop, and onDestroy)
     *
     * @return boolean
     */
    public boolean isSaveStateCalled() {
        return mIsSaveStateCalled;
    }

    /**
     * This is the simple timer for deleting logs would only be called from activity result
     *
     */
    public class DeleteLogFile extends TimerTask {
        @Override
        public void run() {
            String name = "Logs-" + BaseActivity.this.getString(R.string.app_name) + ".log";
            // Spaces are removed from the app name, matching the file name the log writer is
            // expected to use.
            String fName = name.replace(" ", "");
            File cacheFile = new File(Environment.getExternalStorageDirectory(), fName);
            cacheFile.delete();
        }
    }

    /**
     * The class for dismissing the retrieving player dialog
     */
    public class DismissRetrievingPlayerDialog extends TimerTask {
        private WeakReference<MainActivity> mActivity = null;

        /**
         * mActivity is only set for a MainActivity and is never read; the task acts through the
         * enclosing activity instead.
         */
        public DismissRetrievingPlayerDialog(Context context) {
            if (context instanceof MainActivity) {
                mActivity = new WeakReference<MainActivity>((MainActivity) context);
            }
        }

        @Override
        public void run() {
            Log.v(TAG, "DismissRetrievingPlayerDialog task");
            // TimerTask runs on a background thread; dialogs and fragments must be touched on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // reset the timer
                    mDismissTimer = null;

                    // reacquire the dialog fragment
                    if (mRetrievingPlayerDialogFragment == null) {
                        mRetrievingPlayerDialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(
                                RETRIEVING_PLAYER_DIALOG_TAG);
                    }

                    // do we have a retrieve dialog showing?
                    if (mIsSaveStateCalled == false) {
                        if (mRetrievingPlayerDialogFragment != null) {
                            mRetrievingPlayerDialogFragment.dismiss();
                            // clear the reference
                            mRetrievingPlayerDialogFragment = null;
                        }

                        // there may be an error dialog alerting a player is in the process of shutting down, remove if so
                        DialogFragment errorDialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(ERROR_DIALOG_TAG);
                        if (errorDialogFragment != null) {
                            errorDialogFragment.dismiss();
                        }
                    }

                    //do we not have either a wifi dialog displayed
                    if ((mUnableToRetrievePlayerDialog == null || !mUnableToRetrievePlayerDialog.isShowing()) && !haveNoWifiConnectionDialog()) {
                        // we have wifi
                        if (mHasWifi) {
                            // and we still have no current zone
                            if (mApp.getPlayToManager() == null || mApp.getPlayToManager().getCurrentZone() == null) {
                                if (mIsSaveStateCalled == false) {
                                    // Re-read on the UI thread because the zone may have arrived
                                    // between the check above and this point.
                                    boolean hasZone = (mApp.getPlayToManager() != null && mApp.getPlayToManager().getCurrentZone() != null);

                                    // only show dialog if we have no player
                                    if (!hasZone) {
                                        // build the player removed dialog
                                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                                                .setIcon(R.drawable.icon_controller)
                                                .setTitle(getString(R.string.error_player_removed_title))
                                                .setMessage(getString(R.string.error_player_removed, mApp.getPlayToManager().getLastZoneDisplayName()));

                                        // The OK button clears the reference before routing to
                                        // SelectDeviceActivity, which keeps checkCurrentZone and
                                        // showErrorDialog from treating it as still showing.
                                        mUnableToRetrievePlayerDialog = builder.create();

                                        // ok button will end up routing to the SelectDeviceActivity and can verify current zone or change player
                                        mUnableToRetrievePlayerDialog.setButton(getString(R.string.alert_dialog_ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        mUnableToRetrievePlayerDialog.dismiss();
                                                        mUnableToRetrievePlayerDialog = null;
                                                        startActivityForResult(new Intent(BaseActivity.this,
                                                                SelectDeviceActivity.class), 0);
                                                    }
                                                });

                                        // ensure that this quasi-modal dialog is not cancelable
                                        mUnableToRetrievePlayerDialog.setCancelable(false);

                                        // show the dialog
                                        mUnableToRetrievePlayerDialog.show();
                                    }
                                } else {
                                    Log.w(TAG, "DismissRetrievingPlayerDialog - save stated called");
                                }

                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDeviceUpdateAvailable(Device device) {
        Log.v(TAG, "onPlayerUpdateAvailable()");

        // refresh the home screen
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.this instanceof MainActivity) {
                    MainActivity activity = (MainActivity) BaseActivity.this;
                    if (activity.isHome()) {
                        activity.refresh();
                    }
                }
            }
        });

        // Each player's ID is stored once when an update is first reported, so the dialog appears
        // only once per player.
        SharedPreferences settings = getSharedPreferences("prefFirmwareUpdate", Context.MODE_PRIVATE);
        //check shared preferences to see if a firmware update has been reported for this player
        if (settings != null && mApp.getPlayToManager().getCurrentZone() != null) {

            if (device != null) {
                String playerName = mApp.getPlayToManager().getParsedPlayerID(device.getID());

                //if we are in an activity we know that firmware isnt being checked, before creating dialog we need to check and add key/value
                if (!(this instanceof FirmwareUpgradeActivity) &&
                        !(this instanceof WizardActivity) &&
                        !(this instanceof SelectDeviceActivity) &&
                        !(this instanceof GroupDevicesActivity) &&
                        !(this instanceof OnboardeeListActivity) &&
                        !(this instanceof StartActivity)) {

                    if (!settings.getBoolean(playerName, false)) {
                        //not in fw update and key doesnt exist
                        settings.edit().putBoolean(playerName, true).commit();
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }


            // A null device skips the per-player check and always reaches the dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //if this alert dialog is not already showing
                    if (mFirwareUpdateDialog == null || !mFirwareUpdateDialog.isShowing()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                BaseActivity.this)
                                .setIcon(R.drawable.icon_controller)
                                .setTitle(
                                        getString(R.string.dialog_firmware_update_title))
                                .setMessage(
                                        getString(R.string.dialog_firmware_update_message))
                                .setNegativeButton(
                                        getString(R.string.dialog_firmware_later_button),
                                        null)
                                .setPositiveButton(
                                        getString(R.string.dialog_firmware_show_me_button),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                Log.v(TAG,
                                                        "onClick(): Start Firmware Upgrade Activity");
                                                Intent intent = new Intent(
                                                        BaseActivity.this,
                                                        FirmwareUpgradeActivity.class);
                                                startActivity(intent);
                                                mFirwareUpdateDialog.dismiss();
                                                mFirwareUpdateDialog = null;
                                            }
                                        });

                        mFirwareUpdateDialog = dialogBuilder.create();
                        mFirwareUpdateDialog.setCancelable(false);
                        mFirwareUpdateDialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void onDeviceUpdateProgressChanged(String deviceName, double progress) {
        //do nothing
    }

    @Override
    public void onDeviceUpdatePhysicalRebootRequired(String deviceName) {
        //do nothing
    }

    @Override
    public void onDeviceUpdateStatusChanged(final String deviceName, final UpdateStatus updateStatus) {
        Log.d(TAG, "onPlayerUpdateStatusChanged");
        //If the save state is not called.
        if (!mIsSaveStateCalled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showFirmwareUpdateDialog(deviceName, updateStatus, BaseActivity.this);
                }
            });
        }
    }

    public interface OnUserChangePlayerVolumeListener {
        /**
         * Notify listeners that the volume bar is pressed.
         *
         * @param isPressed
         */
        public void onPlayersVolumeBarPressed(boolean isPressed);

        /**
         * Notify any listeners of a player volume change.
         *
         * @param player
         * @param mLastVolume
         */
        public void onUserChangePlayerVolume(final Player player,
                                             final int mLastVolume);
    }

    @Override
    public void onCurrentPlayerInterruptibleChanged(final Player currentPlayer) {
        Log.d(TAG, "onCurrentPlayerInterruptibleChanged()");

        //if the zone is not interruptible and a user is using the main activity.
        if (!currentPlayer.isInterruptible() &&
                (this instanceof MainActivity
                )) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showUninterruptibleDialog(0, BaseActivity.this, mApp.getPlayToManager().getCurrentZone());
                }
            });
        }
    }

    @Override
    public void onDeviceConnectionStateChanged(Device device, ConnectionState state) {
        // do nothing and not used at this point
    }

    /**
     * Called when a device has been added to the network
     * <p/>
     */
    @Override
    public void onDeviceAdded(Device device) {
        Log.v(TAG, "onDeviceAdded()");
        // A single-element list lets the firmware check reuse its list form for one new device.
        List<Device> deviceList = Arrays.asList(device);
        mApp.getPlayToManager().checkForFirmwareUpdate(deviceList);
    }

    /**
     * Called when a device has been removed from the network
     * <p/>
     */
    @Override
    public void onDeviceRemoved(Device device) {
        Log.v(TAG, "onDeviceRemoved()");

        // Refresh runs on the UI thread because the callback may arrive on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //If on the main activity, refresh the UI.
                if (BaseActivity.this instanceof MainActivity) {
                    ((MainActivity) BaseActivity.this).refresh();
                }
            }
        });
    }

    /**
     * Called when a device's display name has changed
     * <p/>
     */
    @Override
    public void onDeviceDisplayNameChanged(Device device) {
        // do nothing and not used at this point
    }
}
