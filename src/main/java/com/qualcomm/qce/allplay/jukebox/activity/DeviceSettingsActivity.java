/*
 * Shows and edits one AllPlay device's settings on a preference screen: name, network, firmware,
 * auto-update, password, battery, restart and reset. onStart reads the device ID; onResume
 * registers with PlayToManager and starts a network-info task whose success rebuilds the screen in
 * updateView. Each device command runs in a DeviceSettingsTask subclass that shows progress and
 * then an error, a retry prompt after cancelled authentication, or its own view update. Task
 * fields double as busy flags, mCurrentAction names the secured action in flight, and
 * mPasswordObject blocks a worker thread in onPasswordRequested until the UI dialog answers.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.ConnectionState;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.NetworkInterface;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.UserPassword;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;
import com.qualcomm.qce.allplay.jukebox.view.DeviceBatteryStrengthPreferenceView;
import com.qualcomm.qce.allplay.jukebox.view.DeviceNamePreferenceView;
import com.qualcomm.qce.allplay.jukebox.view.DeviceSettingsPasswordPreference;
import com.qualcomm.qce.allplay.jukebox.view.DeviceWifiPreferenceView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the PlayToManager listener interfaces so the manager can push device-list, update,
 * password, battery and interruptibility events; registration covers only the span between
 * onResume and onPause.
 */
public class DeviceSettingsActivity extends PreferenceActivity 
    implements PlayToManager.OnDeviceListChangedListener,
               PlayToManager.OnDeviceAutoUpdateListener, 
               PlayToManager.OnDeviceUpdateAvailableListener, 
               PlayToManager.OnDeviceUpdateStatusChangedListener, 
               PlayToManager.OnDevicePasswordRequestListener, 
               PlayToManager.OnCurrentPlayerInterruptibleChangedListener, 
               PlayToManager.OnDeviceBatteryStatusChangedListener
{
    private final static String TAG = "DeviceSettingsActivity";

	/**
	 * preventMultiplePreferenceTap passes this to Timer.schedule as the delay before the action
	 * preferences become selectable again, so a tap locks them for one second.
	 */
	private final static int TIME_PREFERENCE_UNSELECTABLE = 1000;  // In milliseconds.

	/**
	 * True from onPause until the next onCreate, onStart or onResume; background callbacks and
	 * task start-up check it so they do not show dialogs or rebuild views while the activity is
	 * paused.
	 */
	private boolean mIsSaveStateCalled = false;
	/**
	 * Device ID taken from the intent in onStart; getDeviceInfo resolves it to a Device or,
	 * failing that, to a Player's display name.
	 */
	private String mID = null;
	private AllPlayApplication mApp = null;
	private PlayToManager mPlayToManager = null;
	/**
	 * Current Device for mID, or null when the manager does not list it; updateView is reached
	 * only after GetDeviceInfoTask succeeded, which needs a non-null device, so the UI code there
	 * reads it without checks.
	 */
	private Device mDevice = null;
	/**
	 * Filled from the device or player in getDeviceInfo and after a successful rename; used in
	 * result intents and in the removed-device message.
	 */
	private String mDeviceName = null;  // Keeps device name even if device is removed.
	/**
	 * onPause applies the slide-back transition only when this is true; each lifecycle method that
	 * touches it here resets it to false.
	 */
	private boolean mMarkGoingBack = false;
	/**
	 * Non-null while the device-removed dialog exists; handleDeviceLoss builds no second one while
	 * it is set, and dismissDeviceNotFoundDialog clears it when the same ID reappears.
	 */
	AlertDialog mUnableToRetrieveDeviceDialog = null;
	/**
	 * At most one progress dialog is tracked: showProgressAnimationDialog stops the old one before
	 * creating a new one.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Each task reference here is non-null while that task is held and doubles as a busy flag:
	 * click handlers start a new task only when their field is null, and onPostExecute or
	 * postExecuteViewUpdate clear it.
	 */
	private GetDeviceInfoTask mGetDeviceInfoTask = null;
	private SetAutoUpdateTask mSetAutoUpdateTask = null;
	private CheckFirmwareTask mCheckFirmwareTask = null;
	private RenameDeviceTask mRenameDeviceTask = null;
	private RestartDeviceTask mRestartDeviceTask = null;
	private FactoryResetDeviceTask mFactoryResetDeviceTask = null;
	private SetPasswordTask mSetPasswordTask = null;
	
	/**
	 * Password sent to turn protection off; checkPasswords refuses it as a user's choice, and
	 * SetPasswordTask maps it to the PASSWORD_TURNED_OFF result.
	 */
	private final String mDefaultPassword = "000000";
	/**
	 * Set by updateView; handleCancelledSecureRequest reopens its dialog with the name that was
	 * entered before authentication was cancelled.
	 */
	private DeviceNamePreferenceView mDeviceNamePreference = null;

	// Intent extra keys.
	public static final String DEVICE_SETTINGS_RESULT_INTENT_CODE = "returnedPlayerName";
	/**
	 * Extra key for the device ID that onStart reads into mID; the value must be an ID that
	 * PlayToManager.getDevice or getPlayer can resolve.
	 */
	public static final String ID = "satName";
	
	// Used to return result code to the calling activity.
	public static final int PASSWORD_SET = 1;
    /**
     * The values 2, 3, 5 and 6 are also stored in mCurrentAction by the tasks and matched by the
     * switch in handleCancelledSecureRequest, so changing one of these constants changes which
     * retry case fires.
     */
    public static final int FACTORY_RESET_DONE = 2;   
    public static final int PASSWORD_CHANGED = 3;
    public static final int PASSWORD_TURNED_OFF = 4;
    public static final int DEVICE_RESTARTED = 5;
    public static final int DEVICE_RENAMED = 6;
    
    // Dialog views.
    private AlertDialog mAlertDialog = null;

    /**
     * DismissDialogOnClickListener and UpdateFirmwareOnClickListener finish the activity when this
     * is true; onDeviceAdded resets it when the same ID comes back.
     */
    private Boolean mPlayerRemoved = false;  // Set while the device is removed.
    /**
     * Becomes true once UpdateFirmwareTask succeeded; it then lets the private onDeviceRemoved
     * finish the activity when no alert dialog is showing.
     */
    private Boolean mUpdateCalled = false;   // For firmware update.
    
    /**
     * Secured action in flight, as one of the values 2, 3, 5 or 6, or -1 for none; written from
     * doInBackground on a worker thread, read and reset to -1 in handleCancelledSecureRequest.
     */
    private int mCurrentAction = -1;
    /**
     * Monitor that onPasswordRequested waits on and that sendEnteredPassword and
     * cancelPasswordRequest notify.
     */
    private final Object mPasswordObject = new Object();
    /**
     * Open password-request dialog, or null once an answer has been sent; sendEnteredPassword
     * nulls it so onDismiss can tell a user answer from a dismissal with no answer.
     */
    private AlertDialog mUserPasswordRequestedDialog = null;
    /**
     * Number of password dialogs shown since the last cancel; a value above zero makes
     * UserPasswordAlertDialog show its error line.
     */
    private int mPasswordTries = 0;
    
	/**
	 * Proceeds only when the application reports itself initialised; otherwise the activity
	 * finishes at once and mPlayToManager stays null, which onPause, onResume and getDeviceInfo
	 * check for.
	 */
	@SuppressWarnings("unused")
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);
		// The application context is cast to AllPlayApplication, so the manifest's application
		// class must be that type.
		mApp = (AllPlayApplication) this.getApplicationContext();
		if (mApp.isInit()) {
		    mIsSaveStateCalled = false;
			mPlayToManager = mApp.getPlayToManager();
			// One timer lives for the whole activity and is reused by each call to
			// preventMultiplePreferenceTap.
			mRestorePreferenceSelectableTimer = new Timer();
		} else {
			finish();
		}
		mMarkGoingBack = false;
	}
	
	@Override
	protected void onStop()
	{
	    Log.v(TAG, "onStop()");
	    super.onStop();
	}
	
    /**
     * Undoes what onResume set up and marks the activity as saved so callbacks stop touching the
     * UI. A pending password request is cancelled, which wakes any worker thread blocked in
     * onPasswordRequested instead of leaving it waiting while the screen is hidden.
     */
    @Override
    protected void onPause()
    {
        Log.v(TAG, "onPause()");
        // The slide-back transition is applied only when navigation back was flagged.
        if (mMarkGoingBack) {
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        }
        mMarkGoingBack = false;
        super.onPause();
        // From here on the refresh runnables, task pre-execution and update-status events skip
        // their UI work.
        mIsSaveStateCalled = true;
        
        cancelPasswordRequest();
        
		// Each listener added in onResume is removed here; the two lists must stay in step or
		// events keep reaching a paused activity.
		if (mPlayToManager != null) {
			mPlayToManager.removeOnDeviceListChangedListener(this);
			mPlayToManager.removeOnDeviceAutoUpdateListener(this);
			mPlayToManager.removeOnDeviceUpdateStatusChangedListener(this);
			mPlayToManager.removeOnDeviceUpdateAvailable(this);
			mPlayToManager.removeOnDevicePasswordRequestListener(this);
			mPlayToManager.removeOnCurrentPlayerInterruptibleChangedListener(this);
			mPlayToManager.removeOnDeviceBatteryStatusChangedListener(this);
		}
    }
    /**
     * Does nothing unless a password dialog is open. Dismisses it, wakes the waiting worker
     * thread, and reports the secured action as cancelled with cancelAsyncTask true, which cancels
     * the matching task and stops the progress dialog.
     */
    void cancelPasswordRequest()
    {
        if (mUserPasswordRequestedDialog != null) {
            // Cancel the password requested dialog.
            mUserPasswordRequestedDialog.dismiss();
            
            // Unblock the thread that posts the password requested dialog to the UI thread.
            synchronized (mPasswordObject) {
                // Without this the thread in onPasswordRequested would stay in wait() with no
                // dialog left to answer it.
                mPasswordObject.notify();
            }
            handleCancelledSecureRequest(true);
        }
    }
    /**
     * Registers for manager events, then refreshes device info. Called here on the UI thread,
     * runOnUiThread runs the runnable straight away; the finishing and paused checks guard the
     * refresh.
     */
    @Override
	protected void onResume()
	{
		Log.v(TAG, "onResume()");
		super.onResume();
		mIsSaveStateCalled = false;
		
		if (mPlayToManager != null) {
			mPlayToManager.addOnDeviceListChangedListener(this);
			mPlayToManager.addOnDeviceAutoUpdateListener(this);
			mPlayToManager.addOnDeviceUpdateStatusChangedListener(this);
			mPlayToManager.addOnDeviceUpdateAvailable(this);
			mPlayToManager.addOnDevicePasswordRequestListener(this);
			mPlayToManager.addOnCurrentPlayerInterruptibleChangedListener(this);
			mPlayToManager.addOnDeviceBatteryStatusChangedListener(this);
		}
		
		// Refresh the device info on the UI thread unless the activity is going away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !mIsSaveStateCalled) {
                    getDeviceInfo();
                }
            }
        });
	}
	
	   /**
	    * Re-reads the device ID from the intent on each start; onStart precedes onResume in the
	    * lifecycle, so the refresh in onResume sees the current ID.
	    */
	   @Override
	    protected void onStart()
	    {
	        Log.v(TAG, "onStart()");  
	        super.onStart();
	        mIsSaveStateCalled = false;
	        
	        Intent deviceIntent = getIntent();
	        mID = deviceIntent.getStringExtra(ID);
	    }	
	
	@Override
	protected void onDestroy()
	{
	    Log.v(TAG, "onDestroy()");
		super.onDestroy();
    	mMarkGoingBack = false;
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.v(TAG, "onSaveInstanceState(Bundle outState)");
        super.onSaveInstanceState(outState);
    }
	
	/**
	 * Each of these five setters null-checks its preference because the fields are only assigned
	 * once updateView has built the screen.
	 */
	private void setDeviceSettingPasswordSelectable(boolean isSelectable) {
	    if (mDeviceSettingsPasswordPreference != null) {
	        mDeviceSettingsPasswordPreference.setSelectable(isSelectable);
	    }
	}
	private void setFactoryResetSelectable(boolean isSelectable) {
	    if (mFactoryResetPreference != null) {
	        mFactoryResetPreference.setSelectable(isSelectable);
	    }
	}
	private void setRestartSelectable(boolean isSelectable) {
	    if (mRestartPreference != null) {
	        mRestartPreference.setSelectable(isSelectable);
	    }
	}
	private void setChangePasswordSelectable(boolean isSelectable) {
	    if (mChangePasswordPreference != null) {
	        mChangePasswordPreference.setSelectable(isSelectable);
	    }
	}
	private void setCheckFirmwareSelectable(boolean isSelectable) {
	    if (mCheckFirmwarePreference != null) {
	        mCheckFirmwarePreference.setSelectable(isSelectable);
	    }
	}
    /**
     * Timer scheduled when a button is clicked. Disables other buttons so only one active dialog at a time. 
     * Solves the problem when a user clicks a button three times. In effect, causing 3 separate dialogs to activate.
     */
    private void preventMultiplePreferenceTap()
    {
        setDeviceSettingPasswordSelectable(false);
        setFactoryResetSelectable(false);
        setRestartSelectable(false);
        setChangePasswordSelectable(false);
        setCheckFirmwareSelectable(false);

        // The TimerTask runs on the Timer's own thread, so it hops back to the UI thread before
        // touching preferences; re-enabling happens one second after the tap whatever the opened
        // dialog is doing.
        mRestorePreferenceSelectableTimer.schedule(new TimerTask() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        setDeviceSettingPasswordSelectable(true);
                        setFactoryResetSelectable(true);
                        setRestartSelectable(true);
                        setChangePasswordSelectable(true);
                        setCheckFirmwareSelectable(true);
                    }
                });
            }
        }, TIME_PREFERENCE_UNSELECTABLE);
    }
    /**
     * Reacts to an authentication that did not complete, using mCurrentAction to pick the action.
     * With cancelAsyncTask false (from DeviceSettingsTask.onPostExecute after
     * AUTHENTICATION_CANCELLED) it reopens the input that started the action so the user can
     * retry; with true (from cancelPasswordRequest) it cancels the task and stops the progress
     * dialog. mCurrentAction is reset to -1 in every case.
     */
    private void handleCancelledSecureRequest(final boolean cancelAsyncTask)
    {
        // On the UI thread runOnUiThread runs this at once, so in the onPostExecute path the task
        // fields are still set: each subclass clears its field only after super.onPostExecute
        // returns, which lets the password and rename cases read the entered value.
        runOnUiThread(new Runnable() {
            public void run() {
                switch (mCurrentAction) {
                // Factory Reset.
                case 2:
                    // When cancelling with no reset task held, the else branch runs and the
                    // confirmation reappears; the listener is invoked directly with a null
                    // preference, which it does not read.
                    if (cancelAsyncTask && mFactoryResetDeviceTask != null) {
                        mFactoryResetDeviceTask.cancel(true);
                        mFactoryResetDeviceTask = null;
                    } else {
                        mFactoryResetPreferenceListener.onPreferenceClick(null);
                    }
                    break;                    
                // Change Password.
                case 3:
                    // Both branches need the task: the retry dialog is pre-filled with the
                    // password the task was carrying.
                    if (mSetPasswordTask != null) {
                        if (cancelAsyncTask) {
                            mSetPasswordTask.cancel(true);
                            mSetPasswordTask = null;
                        } else {
                            SetChangePasswordDialog setPasswordDialog = new SetChangePasswordDialog(DeviceSettingsActivity.this);
                            setPasswordDialog.show(mSetPasswordTask.getEnteredPassword());
                        }
                    }
                    break;
                // Restart.
                case 5:
                    // Same pattern as the reset case: a retry shows the restart confirmation
                    // again.
                    if (cancelAsyncTask && mRestartDeviceTask != null) {
                        mRestartDeviceTask.cancel(true);
                        mRestartDeviceTask = null;
                    } else {
                        mRestartPreferenceListener.onPreferenceClick(null);
                    }
                    break;
                // Rename.
                case 6:
                    // Cancelling with no rename task held does nothing, and a retry reopens the
                    // name dialog with the name that was typed.
                    if (cancelAsyncTask) {
                        if (mRenameDeviceTask != null) {
                            mRenameDeviceTask.cancel(true);
                            mRenameDeviceTask = null;
                        }
                    } else if (mRenameDeviceTask != null && mDeviceNamePreference != null) {
                        mDeviceNamePreference.showPreferenceDialog(mRenameDeviceTask.getEnteredDisplayName());
                    }
                    break;
                // Do nothing case.
                default:
                    break;
                }
                // The progress dialog is stopped only on the cancel path; on the retry path
                // onPostExecute has already stopped it.
                if (cancelAsyncTask) {
                    stopProgressAnimationDialog();
                }
                mCurrentAction = -1;
            }
        });
    }
    /**
     * Reassigned from the rebuilt screen each time updateFirmwareUpdateStatus runs.
     */
    private PreferenceScreen mCheckFirmwarePreference;
    /**
     * Sets the check-for-update preference from the device's update status. It is enabled unless
     * an update is running or a successful update still needs a physical reboot; while enabled its
     * title says whether an update is already known, and a tap either offers the update or runs a
     * check. Called from updateView and from update-status events.
     */
    private void updateFirmwareUpdateStatus(){
    	
        mCheckFirmwarePreference = (PreferenceScreen) findPreference("checknow");
        if (mCheckFirmwarePreference != null) {
            // Example: status SUCCESSFUL with isPhysicalRebootRequired true takes the else branch
            // and shows the in-progress title, disabled; SUCCESSFUL without a required reboot
            // stays enabled.
            if (mDevice.getUpdateStatus() != UpdateStatus.UPDATING && !(mDevice.getUpdateStatus() == UpdateStatus.SUCCESSFUL && mDevice.isPhysicalRebootRequired())) {
                mCheckFirmwarePreference.setEnabled(true);
	            // Correct the Settings title.
	            if (mDevice.haveNewFirmware() && mDevice.getUpdateStatus() == UpdateStatus.NONE) {
	                // The "available" title needs both known new firmware and status NONE; any
	                // other enabled status falls back to the check-now title.
	                mCheckFirmwarePreference.setTitle(getString(R.string.firmware_updateisavailable));
	            } else {
	                mCheckFirmwarePreference.setTitle(getString(R.string.firmware_checkupdatenow));
	            }

	            // The listener reads mDevice when clicked, so it reflects the latest known
	            // firmware state rather than the state at setup.
	            mCheckFirmwarePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
	            {
		            public synchronized boolean onPreferenceClick(Preference preference)
		            {
		                preventMultiplePreferenceTap();
			            // With new firmware already known no check is run; the confirmation goes
			            // straight to UpdateFirmwareOnClickListener.
			            if (mDevice.haveNewFirmware()) {
		                    showTwoButtonAlertDialog(
			                        getString(R.string.firmware_updateavailable),
			                        getString(R.string.firmware_wouldyouliketoupdate, mDevice.getNewFirmwareVersion()),
			                        getString(R.string.firmware_yes),
			                        getString(R.string.firmware_no), 
			                        new UpdateFirmwareOnClickListener()
			                        );
			            }
			            else {
			                // A check already in flight makes the tap a no-op apart from the
			                // one-second lock above.
			                if (mCheckFirmwareTask == null) {
			                    mCheckFirmwareTask = new CheckFirmwareTask(
			                            DeviceSettingsActivity.this,
			                            getString(R.string.firmware_checking),
			                            getString(R.string.error_dialog_title),
			                            getString(R.string.error_connecting_device),
				                        getString(R.string.alert_dialog_ok),
				                        new DismissDialogOnClickListener()
			                            );
			                    executeAsyncTask(mCheckFirmwareTask);
				            } 
			            }
			            return false;
		            }
	            });
	        } else {
	            // While updating, or when a reboot is pending after success, the preference is
	            // shown disabled with the in-progress title.
	            mCheckFirmwarePreference.setTitle(getString(R.string.firmware_updateinprogress_title));
	            mCheckFirmwarePreference.setEnabled(false);
	        }
        }
    	
    }
    /**
     * @param device device object to get values from
     * @param deviceBatteryStrengthPreferenceView view where battery percentage is displayed
     */
    private void updateBatteryStatus(Device device, DeviceBatteryStrengthPreferenceView deviceBatteryStrengthPreferenceView)
    {
        // The level is read once and used by every branch; with level 80 the on-battery branch
        // shows the summary "80 %".
        int currentLevel = device.getChargeLevel();
        // A device without battery support loses the preference from its category, so later
        // battery events find no battery_strength preference and skip the update until the screen
        // is rebuilt.
        if (!device.isBatteryPowerSupported()) {
            ((PreferenceCategory) findPreference("device_info_category")).removePreference(deviceBatteryStrengthPreferenceView);
        } else if (device.onBatteryPower()) {
            deviceBatteryStrengthPreferenceView.setBatteryUsage(1, currentLevel);
            deviceBatteryStrengthPreferenceView.setSummary(currentLevel + " %");
            deviceBatteryStrengthPreferenceView.setTitle(R.string.preference_battery_strength);
        } else if (device.getTimeUntilBatteryCharged() != -1) {
            // A charge time other than -1 counts as charging, and the level is formatted into the
            // charging string.
            deviceBatteryStrengthPreferenceView.setBatteryUsage(0, currentLevel);
            deviceBatteryStrengthPreferenceView.setSummary(getString(R.string.preference_battery_charging, currentLevel));
            deviceBatteryStrengthPreferenceView.setTitle(R.string.preference_battery_state);
        } else {
            // Neither on battery nor charging: shown as on AC power, with the level still passed
            // to the view.
            deviceBatteryStrengthPreferenceView.setBatteryUsage(2, currentLevel);
            deviceBatteryStrengthPreferenceView.setSummary(R.string.preference_on_ac_power);
            deviceBatteryStrengthPreferenceView.setTitle(R.string.preference_battery_state);
        }
    }
	/**
	 * Resolves mID to the current Device, keeping a display name even when only a Player with that
	 * ID is known, then starts a GetDeviceInfoTask. Called on the UI thread from onResume and
	 * onDeviceAdded.
	 */
	private synchronized void getDeviceInfo()
	{
		// With no manager or no ID, mDevice becomes null; the task then returns INVALID_OBJECT and
		// the error layout is shown.
		if (mPlayToManager != null && mID != null) {
			mDevice = mPlayToManager.getDevice(mID);
	        if (mDevice != null) {
	            mDeviceName = mDevice.getDisplayName();
	        } else {
	            // Fallback for the name only: mDevice stays null, so the error layout will show
	            // this player's name.
	            Player player = mPlayToManager.getPlayer(mID);
	            if (player != null) {
	                mDeviceName = player.getDisplayName();
	            }
	        }
		} else {
			mDevice = null;
		}

        // Only one network info request at a time.
        if (mGetDeviceInfoTask == null) {
            // The field is cleared in the task's onPostExecute, so a refresh requested while one
            // runs is dropped rather than queued.
            mGetDeviceInfoTask = new GetDeviceInfoTask(this);
            executeAsyncTask(mGetDeviceInfoTask);
        }		
	}

    /**
     * Root screen from the last inflated layout; emptied and replaced on every rebuild so repeated
     * refreshes do not stack copies of the preferences.
     */
    private PreferenceScreen mDevicePreferenceScreen = null;

    /**
     * Rebuilds the full settings screen from device_settings_preferences and wires every
     * preference to mDevice. Reached from GetDeviceInfoTask after updateNetworkInfo succeeded;
     * each rebuild also refreshes the preference fields used by the selectable helpers and the
     * retry path.
     */
    private synchronized void updateView()
	{
        Log.v(TAG, "updateView()");
        runOnUiThread(new Runnable() {
			public void run() {
		    	// addPreferencesFromResource appends to the existing hierarchy, so the old screen
		    	// is emptied first.
		    	if (mDevicePreferenceScreen != null) {
	    			mDevicePreferenceScreen.removeAll();
	    			mDevicePreferenceScreen = null;
		    	}		
		    	
				addPreferencesFromResource(R.xml.device_settings_preferences);
		        mDevicePreferenceScreen = (PreferenceScreen) findPreference("device_preferences");
		        
		        // Get the device name preference view.
				mDeviceNamePreference = (DeviceNamePreferenceView) findPreference("device_name");
		        if (mDeviceNamePreference != null) {
		            mDeviceNamePreference.setSummary(mDevice.getDisplayName());
		            mDeviceNamePreference.setText(mDevice.getDisplayName());
		            // Returning false from this listener keeps the EditTextPreference from storing
		            // the typed text; the summary changes only when RenameDeviceTask succeeds and
		            // writes the device's own name back.
		            mDeviceNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    	                public boolean onPreferenceChange(Preference device_name, Object newValue){
    	                    // Only trailing whitespace is stripped below: "Kitchen  " becomes
    	                    // "Kitchen", while " Kitchen" keeps its leading space and counts as a
    	                    // change.
    	                    String changedPlayerName = String.valueOf((String) newValue);

    	                    // Remove trailing spaces
    	                    changedPlayerName = changedPlayerName.replaceAll("\\s+$", "");

    	                    // Check if the changed name is the same as the original, if so do nothing. Also, don't 
    	                    // call if we are still waiting from a previous call.
    	                    if (!changedPlayerName.equals(mDevice.getDisplayName()) && mRenameDeviceTask == null) {
    	                        // The error message embeds the old name, captured now before the
    	                        // rename is attempted.
    	                        mRenameDeviceTask = new RenameDeviceTask(
    	                                DeviceSettingsActivity.this,
    	                                getString(R.string.renaming_device),
    	                                getString(R.string.error_rename_dialog_title),
    	                                getString(R.string.preference_device_set_display_name_error, mDevice.getDisplayName()),
                                        getString(R.string.alert_dialog_ok),
                                        new DismissDialogOnClickListener(),
    	                                changedPlayerName
    	                                );
    	                        executeAsyncTask(mRenameDeviceTask);
    	                    }

    	                    return false;
    	                }                   
    	            });
		        }
		        
		        // Get the restart this device preference view.
				mRestartPreference = (PreferenceScreen) findPreference("restart_this_device");
		        if (mRestartPreference != null) {
		            mRestartPreference.setOnPreferenceClickListener(mRestartPreferenceListener);
		        }

		        // Get the factory reset preference view.
				mFactoryResetPreference = (PreferenceScreen) findPreference("device_factory_reset");
		        if (mFactoryResetPreference != null) {
		            mFactoryResetPreference.setOnPreferenceClickListener(mFactoryResetPreferenceListener);
		        }
		        
				// Wi-Fi versus wired decides the network title and summary, whether the Wi-Fi
				// preference stays, and which IP and MAC getters are used below.
				boolean isWiFi = (mDevice.getNetworkInterface() == NetworkInterface.WIFI);
				 
		        // Get the network type preference view.
		        PreferenceScreen networkTypePreferenceView = (PreferenceScreen) findPreference("device_network_type");
		        if (networkTypePreferenceView != null) {
		        	networkTypePreferenceView.setTitle(isWiFi ? R.string.preference_wireless_network : R.string.preference_wired_network);
		            networkTypePreferenceView.setSummary(isWiFi ? mDevice.getWifiSSID() :  getString(R.string.preference_wired_network_summary));
		        }

		        DeviceWifiPreferenceView mDeviceWifiPreferenceView;
                // Only keep visible if this is a WiFi device.
                mDeviceWifiPreferenceView = (DeviceWifiPreferenceView) findPreference("wireless_network");
                if (mDeviceWifiPreferenceView != null) {
                    // A wired device has the Wi-Fi preference removed from the network category;
                    // the next rebuild re-inflates it and decides again.
                    if (isWiFi) {
                        mDeviceWifiPreferenceView.setDevice(mDevice);
                    } else {
                        if (mDeviceWifiPreferenceView != null) {
		                    PreferenceCategory networkCategoryPreferenceView = (PreferenceCategory) findPreference("device_network_category");
		                    networkCategoryPreferenceView.removePreference(mDeviceWifiPreferenceView);
		                }
                    }
                }
                
		        // Set the IP address.
		        PreferenceScreen ipAddressPreferenceView = (PreferenceScreen) findPreference("ipaddress");
		        if (ipAddressPreferenceView != null) {
		            ipAddressPreferenceView.setSummary((isWiFi ? mDevice.getWifiIPAddress() : mDevice.getEthernetIPAddress()));
		        }
		        
		        // Set the MAC address.
		        PreferenceScreen macAddressPreferenceView = (PreferenceScreen) findPreference("macaddress");
		        if (macAddressPreferenceView != null) {
		            macAddressPreferenceView.setSummary((isWiFi ? mDevice.getWifiMacAddress() : mDevice.getEthernetMacAddress()));
		        }
		        		        		        
            	// Get the software version.
            	setVersionString();
		        
            	// Auto-Update:
            	CheckBoxPreference mAutoUpdate  = (CheckBoxPreference) getPreferenceScreen().findPreference("autoupdate");
            	// The box starts from the device's own auto-update state.
            	if (mAutoUpdate != null) {
            		mAutoUpdate.setChecked(mDevice.isAutoUpdate());
	                mAutoUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    				public boolean onPreferenceClick(Preference arg0) {
	    					Log.e(TAG, "clicked " + mAutoUpdate.isChecked());
	    					 // The checked state read in the click handler is sent as the
	    					 // requested setting; SetAutoUpdateTask re-reads the device
	    					 // afterwards, and onDeviceAutoUpdateChanged also resyncs the box.
	    					 if (mSetAutoUpdateTask == null) {
	    						    mSetAutoUpdateTask = new SetAutoUpdateTask(
	    			                        DeviceSettingsActivity.this,
	    			                        getString(R.string.firmware_checking),
	    			                        getString(R.string.error_dialog_title),
	    			                        getString(R.string.error_connecting_device),
	    				                    getString(R.string.alert_dialog_ok),
	    				                    new DismissDialogOnClickListener(),
	    				                    mAutoUpdate.isChecked()
	    			                            );
	    		                executeAsyncTask(mSetAutoUpdateTask);
	    		            }	    					
	    					return false;
	    				}
	                	
	                });
            	}
            	
            	// Check the default update status.
                updateFirmwareUpdateStatus();
                
                // Set the Device Settings Menu, password preference.
                boolean isPasswordSupported = mDevice.isPasswordSupported();
                // Whether a password is supported and set decides the title and what a tap does;
                // both are captured at rebuild time, so a tap acts on the state seen when the
                // screen was last built.
                mDeviceSettingsPasswordPreference = (DeviceSettingsPasswordPreference) findPreference(getString(R.string.preference_password_turn_on_key));
                if (mDeviceSettingsPasswordPreference != null) {
                    // Set the password expanding list.
                    boolean isPasswordSet = mDevice.isPasswordSet();
                    mDeviceSettingsPasswordPreference.setViewEnabled(isPasswordSupported);
                    mDeviceSettingsPasswordPreference.setTitle(isPasswordSet ? getString(R.string.preference_password_turn_off) : getString(R.string.preference_password_turn_on));
                    mDeviceSettingsPasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            preventMultiplePreferenceTap();
                            if (isPasswordSupported) {
                                // Password already set: a tap turns it off by sending
                                // mDefaultPassword, with no confirmation step.
                                if (isPasswordSet) {
                                	 if (mSetPasswordTask == null) {
                                         mSetPasswordTask = new SetPasswordTask(
                                                 DeviceSettingsActivity.this,
                                                 getString(R.string.setting_password),
                                                 getString(R.string.preference_password_turn_off_error_title),
                                                 getString(R.string.preference_dialog_remove_password_failed, mDevice.getDisplayName()),
                                                 getString(R.string.alert_dialog_ok),
                                                 new DismissDialogOnClickListener(),
                                                 mDefaultPassword
                                                 );
                                    	 executeAsyncTask(mSetPasswordTask);
                                      }                                         
                                } else {
                                    // Create dialog for setting password.
                                    SetChangePasswordDialog setPasswordDialog = new SetChangePasswordDialog(DeviceSettingsActivity.this);
                                    setPasswordDialog.show();
                                }
                            } else {
                                // Unsupported device: a warning dialog that gets Yes and No when
                                // new firmware is known, Yes starting an update, and otherwise a
                                // single OK.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(DeviceSettingsActivity.this).setIcon(R.drawable.icon_warning);
                                boolean playerHasNewFirmware = mDevice.haveNewFirmware();
                                dialog.setTitle(R.string.preference_dialog_cannot_set_password_title);
                                dialog.setMessage(playerHasNewFirmware ? getString(R.string.preference_dialog_cannot_set_password_with_update_message, mDevice.getDisplayName()) 
                                                                        : getString(R.string.preference_dialog_cannot_set_password_message));
                                dialog.setNegativeButton(playerHasNewFirmware ? R.string.firmware_no : R.string.alert_dialog_ok , null);
                                if (playerHasNewFirmware) {
                                    dialog.setPositiveButton(R.string.firmware_yes, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Started without a field reference; both its success
                                            // dialog and its error dialog close the screen on OK.
                                            executeAsyncTask(new UpdateFirmwareTask(
                                                    DeviceSettingsActivity.this,
                                                    getString(R.string.firmware_updating),
                                                    getString(R.string.error_dialog_title),
                                                    getString(R.string.error_connecting_device),
                                                    getString(R.string.alert_dialog_ok),
                                                    new DismissActivityOnClickListener()
                                                    ));
                                        }
                                    });
                                }
                                dialog.show();
                            }
                            return false;
                        }
                    });
                }
                
                // Set the Device Settings Menu, change password preference.
                mChangePasswordPreference = (PreferenceScreen) findPreference(getString(R.string.preference_change_password_key));
                // Change password is enabled only when a password exists; SetChangePasswordDialog
                // then shows the change titles and hints.
                if (mChangePasswordPreference != null) {
                    mChangePasswordPreference.setEnabled(mDevice.isPasswordSet());
                    mChangePasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                    {
                        public boolean onPreferenceClick(Preference preference)
                        {
                            preventMultiplePreferenceTap();
                            // Create dialog for changing password.
                            SetChangePasswordDialog setPasswordDialog = new SetChangePasswordDialog(DeviceSettingsActivity.this);
                            setPasswordDialog.show();
                            return false;
                        }
                    });
                }

                // Set the battery information.
                DeviceBatteryStrengthPreferenceView deviceBatteryStrengthPreferenceView = (DeviceBatteryStrengthPreferenceView) findPreference("battery_strength");
                if (deviceBatteryStrengthPreferenceView != null) {
                    updateBatteryStatus(mDevice, deviceBatteryStrengthPreferenceView);
                }                
                
                // Forces the list to redraw with the new titles and summaries.
                getListView().invalidateViews();
            }
        });
	}
    
    /**
     * Starts a task only if it has never run: an AsyncTask may be executed once, and the PENDING
     * check turns a repeated start into a no-op instead of an IllegalStateException. From
     * Honeycomb on, plain execute runs tasks one after another on a single thread; the thread-pool
     * executor lets them run side by side so a slow device call does not hold up the others.
     */
    @SuppressLint("NewApi")
    private void executeAsyncTask(AsyncTask<Void, Void, Error> asyncTask)
    {
        if ((asyncTask != null) && (asyncTask.getStatus() == AsyncTask.Status.PENDING)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                asyncTask.execute(new Void[0]);
            }
        }
    }
    
    /**
     * Sets the version string for the device version. 
     */
    private void setVersionString()
    {
        // No device means the version preference is left as it is.
        if (mDevice != null) {
	    	PreferenceScreen versionPreference = (PreferenceScreen) findPreference("cur_ver"); 
	    	String currentVersion = mDevice.getFirmwareVersion();
	        // Null and empty versions both show the "unavailable" string.
	        if (currentVersion == null || currentVersion.length() <= 0) {
	        	currentVersion = getString(R.string.firmware_versionunavailable);
	        } 
	        if (versionPreference != null) {
	        	versionPreference.setSummary(currentVersion);
	        }
        }
    } 
    
    /**
     * Set the animation to finish this activity. 
     */
    private void setExitAnimation()
    {
        // overridePendingTransition affects the closing animation only when called right after
        // finish(), which is where every caller invokes this.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right); 
    } 
    
    /**
     * Indicate Async device task is running.
     */
    private void showProgressAnimationDialog(String dialogTitle, String dialogText)
    {
        // Any earlier progress dialog is stopped first; not cancelable, so it goes away only
        // through stopProgressAnimationDialog when the task ends or is cancelled.
        stopProgressAnimationDialog();
        mProgressDialog = ProgressDialog.show(this, dialogTitle, dialogText);
        mProgressDialog.setCancelable(false);
    }
    private void stopProgressAnimationDialog()
    {
        // Can be called when nothing is shown; the field is cleared either way.
        if(mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }
    
    /**
     * Returns if the activity is closing/closed down.
     * @return    false if activity is closing/closed, true otherwise
     */
    protected boolean isActivityAlive()
    {
        return !isFinishing();
    }

    /**
     * Any alert already tracked in mAlertDialog is dismissed first, so one tracked alert exists at
     * a time; setCancelable(false) means only the button closes it. The four-argument overload
     * below passes the controller icon.
     */
    private void showSingleButtonAlertDialog(String dialogTitle, String dialogText, String buttonText, int iconResId, DialogInterface.OnClickListener listener)
    {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(dialogTitle);

        alertDialogBuilder.setIcon(iconResId)
                .setMessage(dialogText)
                .setCancelable(false)
                .setPositiveButton(buttonText, listener);
        
        // Show the created dialog.
        mAlertDialog = alertDialogBuilder.create();
        // Kept in mAlertDialog so handleDeviceLoss and the private onDeviceRemoved can see that an
        // alert is on screen and hold back.
        mAlertDialog.show();        
    }
        
    /**
     * Shows the dialog box with given dialog text and text with one button and a given listener.
     * @param dialogTitle    dialogs title
     * @param dialogText    dialogs text
     * @param buttonText    button's text
     * @param listener         dialog's onClick listener
     */
    private void showSingleButtonAlertDialog(String dialogTitle, String dialogText, String buttonText, DialogInterface.OnClickListener listener)
    {
        showSingleButtonAlertDialog(
                dialogTitle,
                dialogText,
                buttonText,
                R.drawable.icon_controller,
                listener
                );
    }
    
    /**
     * Shows the dialog box with given dialog text and text with two button and a given listener.
     * @param dialogTitle        dialogs title
     * @param dialogText        dialogs text
     * @param buttonOneText    1st button's text
     * @param buttonTwoText    2nd button's text
     * @param listener             dialog's onClick listener
     */
    private void showTwoButtonAlertDialog(String dialogTitle, String dialogText, String buttonOneText, String buttonTwoText, DialogInterface.OnClickListener listener)
    {
        // Same one-tracked-alert rule as the one-button version.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(dialogTitle);
        
        // Both buttons share one listener, which tells them apart by the which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        alertDialogBuilder
        .setIcon(R.drawable.icon_controller)
        .setMessage(dialogText)
        .setCancelable(false)
        .setPositiveButton(buttonOneText,listener)
        .setNegativeButton(buttonTwoText,listener);
        
        // show the created AlertDialog
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();        
    }
     
    /**
     * Reports whether the tracked device is still listed by the manager. It defaults to true: with
     * no tracked device or an uninitialised application the answer is true and removal handling is
     * skipped; only a null manager or a device missing from getAllDevices gives false.
     */
    private boolean isDeviceAvailable()
    {
        boolean deviceAvaliable = true;
        if (mDevice != null && mApp != null && mApp.isInit()) {
            if (mPlayToManager == null) {
            	deviceAvaliable = false;
            } else {
                List<Device> devices = mPlayToManager.getAllDevices();
                // contains compares with Device.equals against the object cached in mDevice.
                deviceAvaliable = devices.contains(mDevice);
            }
        }
        return deviceAvaliable;
    }
    
	/**
	 * Closes the device-removed dialog only when the added device has the awaited ID and the
	 * dialog is showing; clearing the field lets handleDeviceLoss show a new one later.
	 */
	private void dismissDeviceNotFoundDialog(String newDeviceID)
	{
		Log.v(TAG, "dismissDeviceNotFoundDialog(String newDeviceID" + newDeviceID + ")");
		// Check if the newly added device is actually the one we were waiting for.
		if ((mID != null && mID.equals(newDeviceID))) {
			if (mUnableToRetrieveDeviceDialog != null) {
				if (mUnableToRetrieveDeviceDialog.isShowing()) {
		  			mUnableToRetrieveDeviceDialog.dismiss();
		  			mUnableToRetrieveDeviceDialog = null;
				}
			}
		}
	}

	/**
	 * Reacts only to the awaited ID: clears the removed flag and refreshes, which rebuilds the
	 * screen around the returned device. The refresh hops to the UI thread because manager events
	 * may arrive elsewhere.
	 */
	@Override
	public void onDeviceAdded(Device device)
	{
        Log.v(TAG, "onDeviceAdded(Device device)");
        dismissDeviceNotFoundDialog(device.getID());
        
        // Check if the newly added device is actually the one we were waiting for.
        if (device != null && device.getID().equals(mID)) {
            
            synchronized (mPlayerRemoved) {
                mPlayerRemoved = false;    
            }
            
            // Refresh the device info on the UI thread unless the activity is going away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !mIsSaveStateCalled) {
                        getDeviceInfo();
                    }
                }
            });
        }
	}
	
	  /**
	   * Runs on the UI thread and does nothing while another alert is showing or a removed-device
	   * dialog already exists. Otherwise it abandons a pending password request and, unless a
	   * restart or factory reset task is held, cancels running work and shows a non-cancelable
	   * dialog whose OK finishes the activity.
	   */
	  private void handleDeviceLoss() {
	      Log.d(TAG, "handleDeviceLoss");
	        runOnUiThread(new Runnable() {
	            public void run() {
	                if ((mAlertDialog == null || !mAlertDialog.isShowing()) &&
	                (mUnableToRetrieveDeviceDialog == null)) {
	                    cancelPasswordRequest();
	                    // A held restart or reset task suppresses the removal dialog; that task's
	                    // own result then decides how the screen ends.
	                    if (mRestartDeviceTask == null && mFactoryResetDeviceTask == null) {
		                    // The private no-argument overload cancels every held task and may
		                    // finish the activity after a firmware update.
		                    onDeviceRemoved();
		                    // The dialog is built only while the activity is active; when paused,
		                    // nothing is shown and the field stays null, so a later loss event can
		                    // still show it.
		                    if(!isFinishing()&& !mIsSaveStateCalled) {
			                    // mDeviceName is used because mDevice may no longer resolve; with
			                    // no name known the literal "device" is shown.
			                    final AlertDialog.Builder dialog = new AlertDialog.Builder(DeviceSettingsActivity.this)
			                    .setIcon(R.drawable.icon_controller)
			                    .setTitle(getString(R.string.error_player_removed_title))
			                    .setMessage(getString(R.string.error_player_removed, mDeviceName != null ? mDeviceName : "device"));
			                    mUnableToRetrieveDeviceDialog = dialog.create();
			                    mUnableToRetrieveDeviceDialog.setCancelable(false);
			                    mUnableToRetrieveDeviceDialog.setButton(
			                            getString(R.string.alert_dialog_ok),
			                            new DialogInterface.OnClickListener()
			                            {
			                                public void onClick(DialogInterface dialog, int which)
			                                {
			                                    // The null check makes a second OK press after the
			                                    // field was cleared a no-op.
			                                    if(mUnableToRetrieveDeviceDialog != null) {
			                                        mUnableToRetrieveDeviceDialog.dismiss();
			                                        mUnableToRetrieveDeviceDialog = null;
			                                        finish();
			                                    }
			                                }
			                            }
			                            );
			                    mUnableToRetrieveDeviceDialog.show();
		                    }
	                    }
	                }
	            }
	        });
	      
	  }

    /**
     * Any removal event triggers a check of whether the tracked device is still listed; the
     * removed device argument is not compared.
     */
    @Override
	public void onDeviceRemoved(Device device)
    {
        Log.d(TAG, "onDeviceRemoved");
        
        // If this device is gone, mark it removed and show the error dialog. The device name is kept for it.
        if (!isDeviceAvailable()) {
            synchronized (mPlayerRemoved) {
                mPlayerRemoved = true;    
            }
            handleDeviceLoss();
        }
	}

    /**
     * Renames the device to the entered name. Success rewrites the name summary from what the
     * device now reports; an error shows the rename error dialog.
     */
    private class RenameDeviceTask extends DeviceSettingsTask {
	    private final static String TAG = "RenameDeviceTask";
	    /**
	     * Name to send, kept so a cancelled authentication can reopen the dialog pre-filled with
	     * it.
	     */
	    private String mDisplayName = null;
	
	    public RenameDeviceTask(Context context, String progressDialogMessage, String errorDialogTitle, String errorDialogMessage, String errorDialogButtonText, DialogInterface.OnClickListener errorDialogClickListener, String displayName) {
	        super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage, errorDialogButtonText, errorDialogClickListener);
	        mDisplayName = displayName;
	    }
	    
	    public String getEnteredDisplayName() {
	        return mDisplayName;
	    }
	    
	    protected Error doInBackground(Void... paramArrayOfParams)
	    {
	        Log.d(TAG, "doInBackground(Void... paramArrayOfParams)");
	        // 6 equals DEVICE_RENAMED; set before the device call so an authentication cancelled
	        // during it reopens the rename dialog.
	        mCurrentAction = 6;
	        return mDevice.setDisplayName(mDisplayName);
	    }
	
	    /**
	     * The field is cleared after super.onPostExecute because the cancelled-authentication path
	     * inside super still reads this task's entered name.
	     */
	    protected void onPostExecute(Error error)
	    {
	        super.onPostExecute(error);
	        mRenameDeviceTask = null;
	    }
	    
	    protected void postExecuteViewUpdate()
	    {
	    	Log.v(TAG, "postExecuteViewUpdate()");
	        EditTextPreference editPreference = (EditTextPreference) findPreference("device_name");
	        String newPlayerName = mDevice.getDisplayName();
	        // mDeviceName follows the new name only when both the preference and a name exist.
	        if(editPreference != null && newPlayerName != null) {
				editPreference.setSummary(newPlayerName);
				mDeviceName = newPlayerName;
	        }
	        mRenameDeviceTask = null;
	    }
	}
    
    /**
     * Asks the device to check for new firmware, then reports the outcome in a dialog from
     * postExecuteViewUpdate.
     */
    private class CheckFirmwareTask extends DeviceSettingsTask  {
	    private final static String TAG = "CheckFirmwareTask";

	    public CheckFirmwareTask(Context context, String progressDialogMessage, String errorDialogTitle, String errorDialogMessage, String errorDialogButtonText, DialogInterface.OnClickListener errorDialogClickListener) {
	        super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage, errorDialogButtonText, errorDialogClickListener);
	    }
	    
	    protected Error doInBackground(Void... paramArrayOfParams)
	    {
	        Log.d(TAG, "doInBackground(Void... paramArrayOfParams)");
	        return mDevice.checkForNewFirmware();
	    }

	    protected void onPostExecute(Error error)
	    {
	        super.onPostExecute(error);
	        mCheckFirmwareTask = null;
	    }
	    
	    protected void postExecuteViewUpdate()
	    {
	    	Log.v(TAG, "postExecuteViewUpdate()");
	    	// Cleared before the dialogs open, so a check or update started from them is not
	    	// blocked by this task.
	    	mCheckFirmwareTask = null;
	        PreferenceScreen checkPreferenceView = null;
	        checkPreferenceView = (PreferenceScreen) findPreference("checknow");
	        
	        if(checkPreferenceView != null) {
		        // New firmware found: the title changes and the update confirmation is offered;
		        // otherwise an "already latest" dialog whose OK also closes the screen if the
		        // device was removed meanwhile.
		        if(mDevice.haveNewFirmware()) {
		            checkPreferenceView.setTitle(getString(R.string.firmware_updateisavailable));
		            showTwoButtonAlertDialog(
		                    getString(R.string.firmware_updateavailable),
		                    getString(R.string.firmware_wouldyouliketoupdate, mDevice.getNewFirmwareVersion()),
		                    getString(R.string.firmware_yes),
		                    getString(R.string.firmware_no),
		                    new UpdateFirmwareOnClickListener()
		                    );
		        }
		        else {
		            checkPreferenceView.setTitle(getString(R.string.firmware_checkupdatenow));
		            showSingleButtonAlertDialog(
		                    getString(R.string.firmware_noupdateavailable), 
		                    getString(R.string.firmware_alreadyhavelatestfirmware, mDevice.getDisplayName()),
		                    getString(R.string.alert_dialog_ok),
		                    new DismissDialogOnClickListener()
		                    );
		        }
	        }
	    }
	}

    /**
     * The task for getting the network info of the device.
     *
     */
    private class GetDeviceInfoTask extends DeviceSettingsTask {
        private final static String TAG = "GetDeviceInfoTask";
    
        public GetDeviceInfoTask(Context context) {
            // Passes null error strings: its onPostExecute does not call the base class, so the
            // base error dialog is never shown for this task.
            super(context, getString(R.string.dialog_progress_loading), null, null, null, null);
        }
        
        protected Error doInBackground(Void... paramArrayOfParams)
        {
            Log.v(TAG, "doInBackground - updateNetworkInfo()");
	        // A missing device does not throw: INVALID_OBJECT routes the result to the error
	        // layout.
	        Error error = (mDevice != null ? mDevice.updateNetworkInfo() : Error.INVALID_OBJECT);
	        return error;
        }

        /**
         * Overrides the base flow completely. The field is cleared first so getDeviceInfo can
         * start another refresh even when the activity is finishing.
         */
        protected void onPostExecute(Error error)
        {
        	mGetDeviceInfoTask = null;
        	// Check if the activity is still alive. 
            if (isActivityAlive()) {
                stopProgressAnimationDialog();
                // Only a successful network update rebuilds the real screen; any error, including
                // INVALID_OBJECT, shows the error layout.
                if(error == Error.NONE) {
        		    updateView();	
                } else {
                	postExecuteViewUpdate();
                }
            }
        }
        
        /**
         * Replaces the screen with device_settings_error and shows the remembered name, which
         * getDeviceInfo may have taken from a Player when no Device was found.
         */
        protected void postExecuteViewUpdate()
        {
    		mActivity.get().runOnUiThread(new Runnable() {
    			public void run() {
    		        
    		        if (mDevicePreferenceScreen != null) {
    	    			mDevicePreferenceScreen.removeAll();
    	    			mDevicePreferenceScreen = null;
    		        }
    		        
    		        addPreferencesFromResource(R.xml.device_settings_error);
    		        mDevicePreferenceScreen = (PreferenceScreen) findPreference("device_preferences");
    		        
    		        PreferenceScreen deviceNameView = (PreferenceScreen) findPreference("device_name");
    		        if(deviceNameView != null) {
    		        	deviceNameView.setSummary(mDeviceName);
    		        }
    			}
    		});	        	
        }
    }

    /**
     * The task for restarting this device.
     *
     */
    private class RestartDeviceTask extends DeviceSettingsTask {
	    private final static String TAG = "RestartDeviceTask";
	    /**
	     * Holds the Device passed at construction rather than reading mDevice, so the reboot
	     * targets the device seen when the user confirmed.
	     */
	    private Device mTheDevice = null;
	    
	    public RestartDeviceTask(Context context, String progressDialogMessage, String errorDialogTitle, String errorDialogMessage, String errorDialogButtonText, DialogInterface.OnClickListener errorDialogClickListener, Device device) {
	        super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage, errorDialogButtonText, errorDialogClickListener);
	        mTheDevice = device;
	    }
	    
	    protected Error doInBackground(Void... paramArrayOfParams)
	    {
	        Log.d(TAG, "doInBackground(Void... paramArrayOfParams)");
	        // DEVICE_RESTARTED is also the restart case in handleCancelledSecureRequest, set
	        // before the call so a cancelled authentication reopens the confirmation.
	        mCurrentAction = DEVICE_RESTARTED;
	        return mTheDevice.reboot();
	    }

	    protected void onPostExecute(Error error)
	    {
	        Log.v(TAG, "onPostExecute()");
	        super.onPostExecute(error);
	        mRestartDeviceTask = null;
	    }
	    
	    /**
	     * Success returns DEVICE_RESTARTED with the kept name under
	     * DEVICE_SETTINGS_RESULT_INTENT_CODE and closes the screen.
	     */
	    protected void postExecuteViewUpdate()
	    {
	        Log.v(TAG, "postExecuteViewUpdate()");
	        // The result to return to the calling activity.
	        Intent resultIntent = new Intent();
	        resultIntent.putExtra(DEVICE_SETTINGS_RESULT_INTENT_CODE, mDeviceName);
	        setResult(DEVICE_RESTARTED, resultIntent);
	        finish();
	        mRestartDeviceTask = null;
	    }
	} 
    
    /**
     * The task for changing the device's password. Handles both set and change password.
     *
     */
    private class SetPasswordTask extends DeviceSettingsTask {
	    /**
	     * Sends a new password, or mDefaultPassword to turn protection off, and on success returns
	     * one of three result codes and closes the screen.
	     */
	    private final static String TAG = "SetPasswordTask";
	    private String mPassword = null;
	    private boolean mWasPasswordSet = false;
	    
	    public SetPasswordTask(Context context, String progressDialogMessage, String errorDialogTitle, String errorDialogMessage, String errorDialogButtonText, DialogInterface.OnClickListener errorDialogClickListener, String password) {
	        super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage, errorDialogButtonText, errorDialogClickListener);
	        mPassword = password;
	        // Captured at construction, before the device changes, so the result code reflects the
	        // state the user started from.
	        mWasPasswordSet = mDevice.isPasswordSet();
	    }
	    
	    public String getEnteredPassword() {
	        return mPassword;
	    }
	    
	    protected Error doInBackground(Void... paramArrayOfParams)
	    {
	        Log.d(TAG, "doInBackground(Void... paramArrayOfParams)");
	        // Only a change of an existing password marks action 3 for retry; setting a first
	        // password or turning it off leaves mCurrentAction as it was.
	        if ((mWasPasswordSet) && (mPassword != mDefaultPassword)) {
	            mCurrentAction = PASSWORD_CHANGED;
	        }
	        return mDevice.setPassword(mPassword);
	    }

	    protected void onPostExecute(Error error)
	    {
	        super.onPostExecute(error);
	        mSetPasswordTask = null;
	    }
	    
	    protected void postExecuteViewUpdate()
	    {
	        // The result to return to the calling activity.
	        Intent resultIntent = new Intent();
	        // The extra carries the device's current name, while restart and reset send
	        // mDeviceName.
	        resultIntent.putExtra(DEVICE_SETTINGS_RESULT_INTENT_CODE, mDevice.getDisplayName());
	        // Example: turning off sends mDefaultPassword and yields PASSWORD_TURNED_OFF; a
	        // password entered while one was set yields PASSWORD_CHANGED; a first password yields
	        // PASSWORD_SET.
	        if (mPassword == mDefaultPassword) {
	            setResult(PASSWORD_TURNED_OFF, resultIntent);
	        } else if (mWasPasswordSet) {
	            setResult(PASSWORD_CHANGED, resultIntent);
	        } else {
	            setResult(PASSWORD_SET, resultIntent);
	        }
            finish();	        
	        mSetPasswordTask = null;
	    }
	} 
    
    /**
     * The task for restoring the device to factory defaults.
     *
     */
    private class FactoryResetDeviceTask extends DeviceSettingsTask {
        private final static String TAG = "FactoryResetDeviceTask";
        /**
         * Fixed at confirmation time, like the restart task, so the reset targets the device the
         * user confirmed.
         */
        private Device mTheDevice = null;
        
        public FactoryResetDeviceTask(Context context, String progressDialogMessage, String errorDialogTitle, String errorDialogMessage, String errorDialogButtonText, DialogInterface.OnClickListener errorDialogClickListener, Device device) {
            super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage, errorDialogButtonText, errorDialogClickListener);
            mTheDevice = device;
        }
        
        protected Error doInBackground(Void... paramArrayOfParams)
        {
            Log.d(TAG, "doInBackground(Void... paramArrayOfParams)");
            // This is not used for the return result, only for handling secure request used with password. 
            mCurrentAction = FACTORY_RESET_DONE;
            return mTheDevice.factoryReset();
        }

        protected void onPostExecute(Error error)
        {
            super.onPostExecute(error);
            mFactoryResetDeviceTask = null;
        }
        
        protected void postExecuteViewUpdate()
        {
            Log.v(TAG, "postExecuteViewUpdate()");
            // The result to return to the calling activity.
            Intent resultIntent = new Intent();
            resultIntent.putExtra(DEVICE_SETTINGS_RESULT_INTENT_CODE, mDeviceName);
            // Success returns FACTORY_RESET_DONE with the kept name and closes the screen.
            setResult(FACTORY_RESET_DONE, resultIntent);
            finish();
            mFactoryResetDeviceTask = null;
        }
    }
    
    /**
     * Starts a firmware update. Success sets mUpdateCalled and shows an in-progress dialog whose
     * OK closes the screen; both callers pass DismissActivityOnClickListener for the error dialog
     * too.
     */
    private class UpdateFirmwareTask extends DeviceSettingsTask {
	    private final static String TAG = "UpdateFirmwareTask";

	    public UpdateFirmwareTask(Context context, String progressDialogMessage, String errorDialogTitle, String errorDialogMessage, String errorDialogButtonText, DialogInterface.OnClickListener errorDialogClickListener) {
	        super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage, errorDialogButtonText, errorDialogClickListener);
	    }
	    
	    protected Error doInBackground(Void... paramArrayOfParams)
	    {
	        Log.d(TAG, "doInBackground(Void... paramArrayOfParams)");
	        return mDevice.updateFirmware();
	    }

	    protected void postExecuteViewUpdate()
	    {
	    	Log.v(TAG, "postExecuteViewUpdate()");
	    	// Once set, a later device removal with no alert showing finishes the activity.
	    	synchronized (mUpdateCalled) {
	    		mUpdateCalled = true;
	    	}
	    	
	    	String progressTitle = getString(R.string.firmware_updateinprogress_title);
	    	String progressMessage = getString(R.string.firmware_updateinprogress_message, mDevice.getDisplayName());
	    	showSingleButtonAlertDialog(progressTitle, progressMessage, getString(R.string.alert_dialog_ok), new DismissActivityOnClickListener());
	    }
	}

    private class SetAutoUpdateTask extends DeviceSettingsTask {
        private final static String TAG = "SetAutoUpdateTask";

        /**
         * Requested state, taken from the checkbox at click time.
         */
        private final boolean mAutoUpdate;

        public SetAutoUpdateTask(Context context, String progressDialogMessage, String errorDialogTitle, String errorDialogMessage, String errorDialogButtonText, DialogInterface.OnClickListener errorDialogClickListener, boolean autoUpdate) {
            super(context, progressDialogMessage, errorDialogTitle, errorDialogMessage, errorDialogButtonText, errorDialogClickListener);
            mAutoUpdate = autoUpdate;
        }
        
        protected Error doInBackground(Void... paramArrayOfParams)
        {
            Log.d(TAG, "doInBackground(Void... paramArrayOfParams)");
            return mDevice.setAutoUpdate(mAutoUpdate);
        }

        protected void onPostExecute(Error error)
        {
            super.onPostExecute(error);
            mSetAutoUpdateTask = null;
        }
        
        /**
         * Whatever was requested, the box ends up showing what the device reports.
         */
        protected void postExecuteViewUpdate()
        {
            Log.v(TAG, "postExecuteViewUpdate()");
            CheckBoxPreference mAutoUpdate  = (CheckBoxPreference) getPreferenceScreen().findPreference("autoupdate");
            if (mAutoUpdate != null) {
                mAutoUpdate.setChecked(mDevice.isAutoUpdate());
            }
            mSetAutoUpdateTask = null;
        }
    }

    /**
     * Handles the listener callback to remove the activity when applicable.
     *
     */
    
    private class DismissActivityOnClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which)
        {
            // Only the positive button closes the screen; every dialog using this listener has
            // that as its only or confirming button.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialog.dismiss();
                finish();
                setExitAnimation();
            }
        }
    }
    
    /**
     * Handles the listener when an error occurs and there is only an ok option. Finishes the activity
     * if the device has been removed meanwhile.
     *
     */
    private class DismissDialogOnClickListener implements DialogInterface.OnClickListener
    {
        /**
         * Closes the dialog, and the whole screen too when the device was marked removed while the
         * dialog was up.
         */
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialog.dismiss();
                synchronized (mPlayerRemoved) {
                    if (mPlayerRemoved) {
                        finish();
                        setExitAnimation();
                    }
                }
            }
        }
    }
    
    private class UpdateFirmwareOnClickListener implements DialogInterface.OnClickListener
    {
        /**
         * Yes starts an update; No dismisses and, if the device vanished meanwhile, closes the
         * screen; the neutral button is ignored.
         */
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:   //  the yes button.
                executeAsyncTask(new UpdateFirmwareTask(
                        DeviceSettingsActivity.this,
                        getString(R.string.firmware_updating),
                        getString(R.string.error_dialog_title),
                        getString(R.string.error_connecting_device),
                        getString(R.string.alert_dialog_ok),
                        new DismissActivityOnClickListener()
                        ));                
                break;
                
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                synchronized (mPlayerRemoved) {
                    if (mPlayerRemoved) {
                        finish();
                        setExitAnimation();
                    }
                }
                break;

            case DialogInterface.BUTTON_NEUTRAL: 
                break;
                
            default:
                break;
            }
        }
    }

    /**
     * ResultReceiver that acts only while the activity is active and not paused. Result code -1
     * logs the error and errorValue ints; result code 3 with retCode 9 flags the application as
     * coming from device settings and starts StartActivity. Other codes are ignored.
     */
    @SuppressWarnings("unused")
    private class ApplicationReceiver extends ResultReceiver {
        /**
         * Strong reference used as the Context for the StartActivity intent.
         */
        private final DeviceSettingsActivity mActivity;

        public ApplicationReceiver(Handler handler, DeviceSettingsActivity activity) {
            super(handler);
            mActivity = activity;
        }

        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
            Log.v(TAG, "onReceiveResult(final int resultCode, final Bundle resultData)");

            // command defaults to 0 and only feeds the debug log.
            final int command = resultData.getInt("command", 0);

            if (Log.isLoggable("Debug", Log.DEBUG)) {
                Log.d("Debug", "DeviceSettingsActivity.onReceiveResult command: " + command + ", resultCode: " + resultCode);
            }

            if (!isFinishing() && !mIsSaveStateCalled) {
                switch (resultCode) {
                	case -1: {
                        int mErrorCode = resultData.getInt("error", -1);
                        int mErrorValue = resultData.getInt("errorValue", -1);
                        Log.e(TAG, "error occured (" + mErrorCode + "-" + mErrorValue + ")");
                		break;
                	}
                    case 3:
                    	{
                	        // getInt without a default gives 0 when retCode is missing, which
                	        // lands in the default branch.
                	        int retCode = resultData.getInt("retCode");
	                        switch (retCode) {
		                        case 9:
		                            mApp.setFromDeviceSettings(true);
		                            startActivity(new Intent(mActivity, StartActivity.class));
		                            break;

		                        default:
		                            break;
	                        }
                            break;
	                        }
                    default:
                    	break;
                }
            }
        }
    }

    /**
     * Stops the progress dialog and cancels every task still held; a cancelled AsyncTask runs
     * onCancelled instead of onPostExecute, so no result dialog or result code follows. After a
     * started firmware update, and with no alert showing, the activity finishes.
     */
    private void onDeviceRemoved() {
        Log.d(TAG, "onDeviceRemoved");
	
		stopProgressAnimationDialog();

		if (mGetDeviceInfoTask != null) {
			mGetDeviceInfoTask.cancel(true);
		}
		if (mSetAutoUpdateTask != null) {
            mSetAutoUpdateTask.cancel(true);
        }
		if (mCheckFirmwareTask != null) {
			mCheckFirmwareTask.cancel(true);
		}
		if (mRenameDeviceTask != null) {
			mRenameDeviceTask.cancel(true);
		}
        if (mRestartDeviceTask != null) {
            mRestartDeviceTask.cancel(true);
        }
        if (mFactoryResetDeviceTask != null) {
            mFactoryResetDeviceTask.cancel(true);
        }
        if (mSetPasswordTask != null) {
            mSetPasswordTask.cancel(true);
        }        
		// An alert on screen keeps the activity open; its own button decides what happens next.
		if (mAlertDialog == null || !mAlertDialog.isShowing()) {
			synchronized (mUpdateCalled) {
				if (mUpdateCalled) {
					finish();
					setExitAnimation();
				}
			}
		}
    }

    /**
     * Base for every device command: the subclass makes the call in doInBackground and returns an
     * Error, and this class brackets it with a progress dialog and routes the result. The generic
     * error dialog uses only the strings given at construction.
     */
    private abstract class DeviceSettingsTask extends AsyncTask<Void, Void, Error> {
        private final static String TAG = "DeviceSettingsTask";
    
        /**
         * Weak so a running task does not keep the activity reachable; only GetDeviceInfoTask
         * reads it.
         */
        protected WeakReference<DeviceSettingsActivity> mActivity = null;
        protected String mProgressDialogMessage = null;
        protected String mErrorDialogTitle = null;
        protected String mErrorDialogMessage = null;
        protected String mErrorDialogButtonText = null;
        protected DialogInterface.OnClickListener mErrorDialogClickListener = null;
        
        protected DeviceSettingsTask(Context context, String progressDialogMessage, String errorDialogTitle, String errorDialogMessage, String errorDialogButtonText, DialogInterface.OnClickListener errorDialogClickListener)
        {
            // The cast requires the context to be this activity; every caller passes
            // DeviceSettingsActivity.this or this.
            mActivity = new WeakReference<DeviceSettingsActivity>((DeviceSettingsActivity) context);
            mProgressDialogMessage = progressDialogMessage;
            mErrorDialogTitle = errorDialogTitle;
            mErrorDialogMessage = errorDialogMessage;
            mErrorDialogButtonText = errorDialogButtonText;
            mErrorDialogClickListener = errorDialogClickListener;
        }

        @Override
        protected void onPreExecute()
        {
            Log.v(TAG, "onPreExecute()");
            // While paused no progress dialog is shown; the task itself still runs.
            if(isActivityAlive()&& !mIsSaveStateCalled) {
                showProgressAnimationDialog("", mProgressDialogMessage);
            }
        }

        /**
         * Runs on the UI thread and does nothing if the activity is finishing. Otherwise NONE
         * calls postExecuteViewUpdate, AUTHENTICATION_CANCELLED lets handleCancelledSecureRequest
         * reopen the original input, and any other error shows the error dialog built from the
         * constructor strings.
         */
        @Override
        protected void onPostExecute(Error error)
        {
            Log.v(TAG, "onPostExecute() " + error);
            // Check if the activity is still alive. 
            if (isActivityAlive()) {
                stopProgressAnimationDialog();
                if (error != Error.NONE) {
                    if (error == Error.AUTHENTICATION_CANCELLED) {
                        handleCancelledSecureRequest(false);
                    } else {
                        showSingleButtonAlertDialog(mErrorDialogTitle, mErrorDialogMessage, mErrorDialogButtonText, mErrorDialogClickListener);
                    }
                } else {
                    postExecuteViewUpdate();
                }
            }
        }

        /**
         * Subclass hook, run only on Error.NONE while the activity is not finishing.
         */
        protected abstract void postExecuteViewUpdate();
    }

    @Override
    public void onDeviceAutoUpdateChanged(Device device, final boolean autoUpdate) {
        Log.v(TAG, "onDeviceAutoUpdateChanged device " + device.getDisplayName() + " update " + autoUpdate);
        // Events are ignored when no device is resolved or the device differs.
        if (mDevice == null || !mDevice .equals(device)) {
        	 Log.e(TAG, "onDeviceAutoUpdateChanged not same player");
        	 return;
        }
    	// The box is set from the device rather than from the event's autoUpdate value.
    	runOnUiThread(new Runnable() {
    		public void run() { 
    			CheckBoxPreference mAutoUpdate  = (CheckBoxPreference) getPreferenceScreen().findPreference("autoupdate");
                if(mAutoUpdate != null) {
                    mAutoUpdate.setChecked(mDevice.isAutoUpdate());
                }
            }
        });         
    }

    /**
     * Re-reads the tracked device's name whenever a name change arrives and the tracked device is
     * still listed; the event's device argument is not compared.
     */
    @Override
    public void onDeviceDisplayNameChanged(Device device) {
        Log.d(TAG, "onZoneDisplayNameChanged");
        if (mDevice != null) {
            List<Device> devicess = mPlayToManager.getAllDevices();
            if (devicess.contains(mDevice)) {
		    	runOnUiThread(new Runnable() {
		    		public void run() {
		                Preference namePreference = findPreference("device_name");
		                // instanceof guards the cast: on the error layout device_name is a plain
		                // PreferenceScreen.
		                if (namePreference instanceof EditTextPreference) {
		                    EditTextPreference editPreference = (EditTextPreference) namePreference;
		                    editPreference.setSummary(mDevice.getDisplayName());
		                    editPreference.setText(mDevice.getDisplayName());
		                }
		    		}
		    	});
            }
        }
    }

    @Override
    public void onDeviceUpdateStatusChanged(final String deviceId, final UpdateStatus updateStatus) {
        // Applies to any device ID; updateFirmwareUpdateStatus re-reads mDevice, and
        // Utils.showFirmwareUpdateDialog gets the raw ID and status.
        if (!mIsSaveStateCalled) {
            runOnUiThread(new Runnable() {
                public void run() {  
                    // Correct the Settings title.
                    updateFirmwareUpdateStatus();
                    Utils.showFirmwareUpdateDialog(deviceId, updateStatus , DeviceSettingsActivity.this);       
                }
            });
        }
    }

    /**
     * Progress values are not shown on this screen.
     */
    @Override
    public void onDeviceUpdateProgressChanged(String deviceId, double progress) {
        
    }

    @Override
    public void onDeviceUpdateAvailable(Device device) {
        Log.e(TAG, "onDeviceUpdateAvailable device " + device.getDisplayName());
    	// Only the tracked device's event changes the title; the confirmation is offered when the
    	// preference is tapped.
    	if (mDevice != null && mDevice .equals(device)) {
    		runOnUiThread(new Runnable() {
        		public void run() {  
        			PreferenceScreen checkNowPreference  = (PreferenceScreen) findPreference("checknow");
            		if (checkNowPreference != null) {
    	                checkNowPreference.setTitle(getString(R.string.firmware_updateisavailable));
        		    }
                }
        	});        		 
    	}
    }

    @Override
    public void onDeviceUpdatePhysicalRebootRequired(String deviceId) {
        
    }

    /**
     * Blocks the calling worker thread until the UI answers. The runnable builds and shows the
     * dialog; its buttons, the keyboard Done action or a dismissal fill the UserPassword and
     * notify mPasswordObject, and cancelPasswordRequest does the same on pause or device loss.
     */
    @Override
    public UserPassword onPasswordRequested(Device device) {
        Log.d(TAG, "onPasswordRequested(): device = " + device.getDisplayName());

        // The AlertDialog.Builder must be created by the UI thread.  Since we're in a worker thread, we must touch
        // the UI thread to get the AlertDialog.Builder object to handle it.
        UserPasswordRequestedRunnable passwordRunnable = new UserPasswordRequestedRunnable();
        runOnUiThread(passwordRunnable);

        // Wait for the dialog for the password to return.
        synchronized (mPasswordObject) {
            try {
                // If interrupted, the stack trace is printed and the password object is returned
                // as it stands.
                mPasswordObject.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The UserPassword filled by the dialog, holding the entered text and whether the user
        // cancelled.
        return passwordRunnable.getPassword();
    }
    
    /**
     * Builds the password-request dialog on the UI thread and turns each way of closing it into an
     * answer stored in mUserPassword plus a notify on mPasswordObject.
     */
    private class UserPasswordRequestedRunnable implements Runnable, DialogInterface.OnShowListener,
            TextView.OnEditorActionListener, DialogInterface.OnDismissListener
    {
        private static final String TAG = "UserPasswordRequestedRunnable";
        
        /**
         * A new runnable, and so a new UserPassword, is created for each request, so one dialog's
         * answer never reaches another request.
         */
        private UserPassword mUserPassword = new UserPassword();
        
        private EditText mPasswordRequestedField = null;
        private CheckBox mShowPasswordCheckBox = null;
        
        public UserPassword getPassword()
        {
            return mUserPassword;
        } 
        
        public void run()
        {
            // mPasswordTries is read here, before onShow increments it, so the first dialog hides
            // the error line and a repeated request shows it.
            UserPasswordAlertDialog builder = new UserPasswordAlertDialog(DeviceSettingsActivity.this, mDevice, mPasswordTries);
            builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel sends the typed text with the cancel flag set and resets the try
                    // counter.
                    sendEnteredPassword(builder.getPasswordEditText().getText().toString(), true);
                }
            });
            builder.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendEnteredPassword(builder.getPasswordEditText().getText().toString(), false);
                }
            });

            // Done on the keyboard submits like OK; see onEditorAction.
            mPasswordRequestedField = builder.getPasswordEditText();
            if (mPasswordRequestedField != null) {
                mPasswordRequestedField.setOnEditorActionListener(this);
            }
            mShowPasswordCheckBox = builder.getShowPasswordCheckBox();
            if (mShowPasswordCheckBox != null) {
                mShowPasswordCheckBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (view.getId() == R.id.checkbox_show_password) {
                            if (mPasswordRequestedField != null) {
                                // Toggling swaps between the visible and hidden password input
                                // types, then puts the cursor back at the end of the text.
                                mPasswordRequestedField.setInputType(((CheckBox) view).isChecked() ?
                                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : 
                                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                mPasswordRequestedField.setSelection(mPasswordRequestedField.getText().length());
                            }
                        }
                    }
                });
            }            
            // Stored in the activity so cancelPasswordRequest can dismiss it from onPause or
            // handleDeviceLoss.
            mUserPasswordRequestedDialog = builder.create();
            mUserPasswordRequestedDialog.setOnShowListener(this);
            mUserPasswordRequestedDialog.setOnDismissListener(this);
            mUserPasswordRequestedDialog.show();
            // SOFT_INPUT_ADJUST_PAN keeps the focused field visible by panning the window above
            // the keyboard instead of resizing it.
            mUserPasswordRequestedDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        /**
         * Counts the showing, then, on API 11 and above, brings up the keyboard when the field has
         * or takes focus.
         */
        @SuppressLint("NewApi")
        public void onShow(DialogInterface dialog)
        {
            mPasswordTries++;
            if (Build.VERSION.SDK_INT >= 11 && mPasswordRequestedField != null) {
                if (mPasswordRequestedField.requestFocus() || mPasswordRequestedField.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mPasswordRequestedField, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }

        /**
         * Cancel resets the try counter so the next request starts without the error line. Nulling
         * the dialog field afterwards stops onDismiss from sending a second, cancelling answer
         * when the dialog closes after OK or Cancel.
         */
        private void sendEnteredPassword(String enteredPassword, boolean isCancelled)
        {
            if (isCancelled) {
                mPasswordTries = 0;
            }
            mUserPassword.setPassword(enteredPassword);
            mUserPassword.setUserCancelAuth(isCancelled);
            
            synchronized (mPasswordObject) {
                mPasswordObject.notify();
            }
            
            mUserPasswordRequestedDialog = null;
        }
        
        /**
         * A dismissal while the field is still set means no answer was sent, as on a back press or
         * a dismiss from cancelPasswordRequest, so it is reported as a cancel with an empty
         * password.
         */
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            if (mUserPasswordRequestedDialog != null) {
                sendEnteredPassword(new String(), true);
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            boolean handledAction = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The dialog reference is copied before sendEnteredPassword clears the field, so
                // it can still be dismissed; onDismiss then finds the field null and sends nothing
                // more.
                AlertDialog passwordDialog = mUserPasswordRequestedDialog;
                sendEnteredPassword(mPasswordRequestedField.getText().toString(), false);
                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                }
                handledAction = true;
            }
            return handledAction;
       }
    }
    
    /**
     * Builder carrying the inflated password layout; exposes the field and checkbox so the
     * runnable can attach its listeners before create().
     */
    private class UserPasswordAlertDialog extends AlertDialog.Builder 
    {
        private EditText mPasswordRequestedField = null;
        private CheckBox mShowPasswordCheckBox = null;
        
        public UserPasswordAlertDialog(Context context, Device device, int passwordTries)
        {
            super(context);
            setMessage(getString(R.string.preference_dialog_password_requested_message, device.getDisplayName()));
            View userPasswordRequestDialogView = LayoutInflater.from(context).inflate(R.layout.preference_dialog_password_requested, null);
            mPasswordRequestedField = (EditText) userPasswordRequestDialogView.findViewById(R.id.dialog_password_requested_enter_field);
            TextView errorMessageTextView = (TextView) userPasswordRequestDialogView.findViewById(R.id.dialog_password_requested_error_text);
            mShowPasswordCheckBox = (CheckBox) userPasswordRequestDialogView.findViewById(R.id.checkbox_show_password);
            // INVISIBLE rather than GONE keeps the layout the same height whether or not the error
            // shows.
            errorMessageTextView.setVisibility(passwordTries > 0 ? View.VISIBLE : View.INVISIBLE);
            setView(userPasswordRequestDialogView);
        }

        public EditText getPasswordEditText()
        {
            return mPasswordRequestedField;
        }

        public CheckBox getShowPasswordCheckBox()
        {
            return mShowPasswordCheckBox;
        }
    }

    @Override
    public void onCurrentPlayerInterruptibleChanged(Player player)
    {
        Log.d(TAG, "onCurrentPlayerInterruptibleChanged()");
        // Only a change to non-interruptible shows the dialog; the 0 and the current zone are
        // passed to Utils as they are.
        if (!player.isInterruptible()) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    Utils.showUninterruptibleDialog(0, 
                            DeviceSettingsActivity.this, mApp.getPlayToManager().getCurrentZone());
                }
            });
        }
    }

	@Override
	public void onDeviceBatteryStatusChanged(Device device,
			boolean onBatteryPower, int batteryPercentRemaining,
			int batteryMinutesRemaining, int timeUntilBatteryFullyCharged) {
        // The battery values in the event are not used; updateBatteryStatus re-reads them from
        // mDevice.
        if (mDevice != null && mDevice .equals(device)) {
            runOnUiThread(new Runnable() {
                public void run() {  
                    DeviceBatteryStrengthPreferenceView deviceBatteryStrengthPreferenceView = (DeviceBatteryStrengthPreferenceView) findPreference("battery_strength");
                    if(deviceBatteryStrengthPreferenceView != null) {
                        updateBatteryStatus(mDevice, deviceBatteryStrengthPreferenceView);
                    }
                }
            });          
        }
	}

    @Override
    public void onDeviceConnectionStateChanged(Device device, ConnectionState connectionState)
    {
    }

    /**
     * Dialog for a first or changed password. The OK button's automatic dismiss is bypassed so the
     * dialog stays open on invalid input: checkPasswords validates, shows an error line, and on
     * success dismisses and starts SetPasswordTask.
     */
    private class SetChangePasswordDialog extends AlertDialog.Builder implements DialogInterface.OnShowListener, TextView.OnEditorActionListener, View.OnClickListener
    {
        private static final String TAG = "SetChangePasswordDialog";

        private Context mContext = null;
        private EditText mEnterPasswordField = null;
        private EditText mRetypePasswordField = null;
        private TextView mErrorMessage = null;
        private AlertDialog mPasswordAlertDialog = null;
        /**
         * Captured at construction; decides hints, titles and error strings.
         */
        private boolean mIsPasswordSet = false;
        private CheckBox mShowPasswordCheckBox = null;

        public SetChangePasswordDialog(Context context)
        {
            super(context);
            mContext = context;

            View setPasswordDialogView = LayoutInflater.from(mContext).inflate(R.layout.preference_dialog_password, null);

            mErrorMessage = (TextView) setPasswordDialogView.findViewById(R.id.dialog_password_error_text);
            mEnterPasswordField = (EditText) setPasswordDialogView.findViewById(R.id.dialog_password_enter_field);
            mRetypePasswordField = (EditText) setPasswordDialogView.findViewById(R.id.dialog_password_retype_field);
            mShowPasswordCheckBox= (CheckBox) setPasswordDialogView.findViewById(R.id.checkbox_show_password);
            // This one onClick handles both the checkbox and, after show(), the OK button, told
            // apart by view ID.
            mShowPasswordCheckBox.setOnClickListener(this);
            mRetypePasswordField.setOnEditorActionListener(this);

            mIsPasswordSet = mDevice.isPasswordSet();            
            if (mIsPasswordSet) {
                // It's a password change. Adjust the hint strings accordingly.
                mEnterPasswordField.setHint(getString(R.string.preference_dialog_password_change_enter_hint));
                mRetypePasswordField.setHint(getString(R.string.preference_dialog_password_change_retype_hint));
            }
            
            setIcon(R.drawable.icon_warning)
                .setTitle(mDevice.isPasswordSet() ? getString(R.string.preference_dialog_change_password_title) : getString(R.string.preference_dialog_set_password_title))
                .setView(setPasswordDialogView)
                .setCancelable(false);
            setNegativeButton(R.string.alert_dialog_cancel, null);
            // See show()
            setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
            {
                // Placeholder so create() builds an OK button; show() replaces its click handling.
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            // Created once here; show() and show(String) reuse this instance.
            mPasswordAlertDialog = create();
            mPasswordAlertDialog.setOnShowListener(this);
        }

        @Override
        public AlertDialog show()
        {
            mPasswordAlertDialog.show();
            // getButton returns the button only after show(); replacing its OnClickListener sends
            // clicks to onClick here, which skips AlertDialog's automatic dismiss.
            mPasswordAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
            return mPasswordAlertDialog;
        }

        /**
         * Used when authentication was cancelled: both fields are pre-filled with the earlier
         * password so the user can resubmit.
         */
        public void show(String enteredPassword)
        {
            mEnterPasswordField.setText(enteredPassword);
            mRetypePasswordField.setText(enteredPassword);
            show();
        }

        public void onShow(DialogInterface dialog)
        {
            if (mEnterPasswordField.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEnterPasswordField, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
        {
            boolean handledAction = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done with invalid input returns true so the action is consumed and the dialog
                // stays; with valid input checkPasswords has already dismissed it and false is
                // returned.
                if (!checkPasswords()) {
                    // Only set to return false if everything was ok.
                    mRetypePasswordField.setOnEditorActionListener(this);
                    handledAction = true;
                }
            }
            return handledAction;
        }

        public void onClick(View view)
        {
            if (view.getId() == R.id.checkbox_show_password) {
                onShowPasswordCheckboxClicked(view);
            } else {
                // Any other view reaching here is the OK button.
                checkPasswords();
            }
        }

        /**
         * Validates in order: both fields non-empty, equal, and not mDefaultPassword. Example:
         * "abc" and "abd" fail as a mismatch; "000000" typed twice fails as invalid. Only success
         * hides the error, closes the dialog and starts the task, and the task starts only when no
         * password task is held.
         */
        private boolean checkPasswords()
        {
            Log.d(TAG, "checkPasswords()");

            boolean completedSuccessfully = true;

            // The error line is made visible up front; the success branch hides it again.
            mErrorMessage.setVisibility(View.VISIBLE);
            String passwordEntered = mEnterPasswordField.getText().toString();
            if (passwordEntered.isEmpty() || mRetypePasswordField.getText().toString().isEmpty()) {
                mErrorMessage.setText(R.string.preference_dialog_error_empty_password);
                completedSuccessfully = false;
            } else if (!passwordEntered.equals(mRetypePasswordField.getText().toString())) {
                mErrorMessage.setText(R.string.preference_dialog_error_mismatch_password);
                completedSuccessfully = false;
            } else if (passwordEntered.equals(mDefaultPassword)) {
                // mDefaultPassword is what turning the password off sends, so it is refused as a
                // chosen password.
                mErrorMessage.setText(R.string.preference_dialog_error_invalid_password);
                completedSuccessfully = false;
            } else {
                // Disappear this popup on success.
                mErrorMessage.setVisibility(View.INVISIBLE);
                mPasswordAlertDialog.dismiss();
                // With a password task already held the dialog still closes, but no new request is
                // made.
                if (mSetPasswordTask == null) {
                    mSetPasswordTask = new SetPasswordTask(
                            DeviceSettingsActivity.this,
                            getString(R.string.setting_password),
                            mIsPasswordSet ? getString(R.string.preference_dialog_change_password_error_title) : getString(R.string.preference_dialog_set_password_error_title),
                            mIsPasswordSet ? getString(R.string.preference_dialog_change_password_failed, mDevice.getDisplayName()) : getString(R.string.preference_dialog_set_password_failed, mDevice.getDisplayName()),
                            getString(R.string.alert_dialog_ok),
                            new DismissDialogOnClickListener(),
                            passwordEntered
                            );
                    executeAsyncTask(mSetPasswordTask);
                }
            }
            return completedSuccessfully;
        }

		public void onShowPasswordCheckboxClicked(View view)
		{
			boolean isChecked = ((CheckBox) view).isChecked();
			mEnterPasswordField.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mRetypePasswordField.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Cursors are moved to the end after the input types change.
			mEnterPasswordField.setSelection(mEnterPasswordField.getText().length());
			mRetypePasswordField.setSelection(mRetypePasswordField.getText().length());
		}
    }
    
    /**
     * These preference fields are reassigned on every updateView and read by the selectable
     * helpers.
     */
    private PreferenceScreen mChangePasswordPreference;
    /**
     * Created in onCreate only when the application is initialised.
     */
    private Timer mRestorePreferenceSelectableTimer = null;
    private PreferenceScreen mFactoryResetPreference;
    private PreferenceScreen mRestartPreference;
    private DeviceSettingsPasswordPreference mDeviceSettingsPasswordPreference;

    /**
     * Kept as a field so handleCancelledSecureRequest can reopen the restart confirmation by
     * calling it directly. Confirming starts RestartDeviceTask with mDevice unless one is already
     * held.
     */
    private Preference.OnPreferenceClickListener mRestartPreferenceListener = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            preventMultiplePreferenceTap();
            AlertDialog.Builder dialog = new AlertDialog.Builder(DeviceSettingsActivity.this)
                .setIcon(R.drawable.icon_warning)
                .setTitle(getString(R.string.preference_device_restart_title))
                .setMessage(getString(R.string.preference_device_restart_message, mDevice.getDisplayName()));

            dialog.setNegativeButton(R.string.alert_dialog_cancel, null);
            dialog.setPositiveButton(R.string.alert_dialog_restart, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The held-task check stops a double confirm from starting two reboots.
                    if (mRestartDeviceTask == null) {
                        mRestartDeviceTask = new RestartDeviceTask(
                                DeviceSettingsActivity.this,
                                getString(R.string.settings_dialog_device_restarted_title),
                                getString(R.string.preference_device_restart_title),
                                getString(R.string.preference_device_restart_failed_dialog, mDevice.getDisplayName()),
                                getString(R.string.alert_dialog_ok),
                                new DismissDialogOnClickListener(),
                                mDevice
                                );
                        executeAsyncTask(mRestartDeviceTask);
                    }
                }
            });
            dialog.show();
            
            return false;
        }
    };

    /**
     * Kept as a field for the same retry path as the restart listener; confirming starts
     * FactoryResetDeviceTask with mDevice.
     */
    private Preference.OnPreferenceClickListener mFactoryResetPreferenceListener = new Preference.OnPreferenceClickListener()
    {
        public boolean onPreferenceClick(Preference preference)
        {
            preventMultiplePreferenceTap();
            AlertDialog.Builder dialog = new AlertDialog.Builder(DeviceSettingsActivity.this)
                .setIcon(R.drawable.icon_warning)
                .setTitle(getString(R.string.preference_device_factory_reset_title))
                .setMessage(getString(R.string.preference_device_factory_reset_dialog, mDevice.getDisplayName()));

            dialog.setNegativeButton(R.string.alert_dialog_cancel, null);
            dialog.setPositiveButton(R.string.alert_dialog_factory_reset, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only one reset task at a time; the device object is fixed when the user
                    // confirms.
                    if (mFactoryResetDeviceTask == null) {
                        mFactoryResetDeviceTask = new FactoryResetDeviceTask(
                                DeviceSettingsActivity.this,
                                getString(R.string.resetting_device),
                                getString(R.string.preference_device_factory_reset_error_title),
                                getString(R.string.preference_device_factory_reset_failed_dialog, mDevice.getDisplayName()),
                                getString(R.string.alert_dialog_ok),
                                new DismissDialogOnClickListener(),
                                mDevice
                                );
                        executeAsyncTask(mFactoryResetDeviceTask);
                    }
                }
            });
            dialog.show();
            
            return false;
        }  
    }; 
}
