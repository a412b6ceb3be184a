/*
 * Gates startup on a stored EULA acceptance flag, then decides which screen follows. Until
 * acceptance is stored it shows the terms layout. Once accepted, it starts ApplicationService with
 * a result receiver and shows a connecting dialog while zones are discovered.
 * checkApplicationState is the central decision: staticStartup opens the main activity if a zone
 * is already selected, or the device list if zones exist; otherwise a one-shot Timer fires after
 * 10 or 5 seconds to open the device list or the wizard. Zone callbacks, the service result and
 * error-dialog buttons all re-enter that decision, and two flags stop the device list and main
 * activity from being launched twice.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;
import com.qualcomm.qce.allplay.jukebox.service.ApplicationService;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity is the startup launcher activity. It shows the EULA on first launch
 * and then invokes SelectDeviceActivity, WizardActivity or MainNonActionBarActivity,
 * whichever is appropriate.
 */
public class StartActivity extends BaseActivity implements PlayToManager.OnPlayersListChangedListener, View.OnClickListener {
    private static final String TAG = "StartActivity";

    protected static final String APPLICATION_LOGIN_DIALOG_TAG   = "applicationLoginDialog";
    
    protected static final String APPLICATION_LOGIN_SETTING_DIALOG_TAG   = "applicationLoginSettingDialog";
    
    protected static final String APPLICATION_INIT_DIALOG_TAG    = "applicationInitDialog";

    protected static final String APPLICATION_USER_LIST_DIALOG_TAG = "applicationUserListDialog";
    
    /**
     * Created lazily on first show and reused afterwards; hidden rather than dismissed until
     * onDestroy.
     */
    private Dialog mDialogConnecting;
    private TextView mStartTextView;
    /**
     * Read from the "firstTime" preference with default true; it picks the longer timeout and
     * enables both the wizard and the early device-list shortcut in the zone callbacks.
     */
    private boolean mIsFirstTime;
    /**
     * Milliseconds to wait for players on a first run; the 5000 ms value below applies on later
     * runs.
     */
    private final int mWaitForPlayerTimeout = 10000;
    private final int mWaitForLastPlayerTimeout = 5000;
    /**
     * Non-null from scheduling until stopWaitingForPlayers clears it; the zone callbacks treat
     * non-null as "still waiting".
     */
    private Timer mWaitForPlayerTimer;
    /**
     * True from onResume until onPause or onStop.
     */
    private boolean mIsVisible;
    /**
     * Created with the activity on the main thread, so ApplicationReceiver results are delivered
     * there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Each flag is set when its activity is launched and cleared in onRestart after a main reset
     * or onboarding; each is also the object its method synchronizes on.
     */
    private Boolean mStartedDeviceSelectionActivity = false;
    private Boolean mStartedMainActivity = false;
    private SharedPreferences mSettings;
    private boolean mEULAAccepted = false;
    /**
     * Recomputed from the available zones by staticStartup and every zone callback; read by
     * initialize and the wait timer.
     */
    private boolean mFoundPlayer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();

        // Grab the width and height in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        // In landscape, letterbox the splash container.
        if (w > h) {
            FrameLayout fl = (FrameLayout)findViewById(R.id.splash_container);
            if (fl != null) {
                // The width is the height scaled by h/w: w=1920, h=1080 gives 1166400/1920 = 607
                // px wide by 1080 tall, centered by the gravity below.
                int sx = (h * h) / w;
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(sx, h);
                // Keeps the image center in the screen.
                flp.gravity = Gravity.CENTER;
                // Sets the FrameLayout.
                fl.setLayoutParams(flp);
            }
        }
        
        handleToS();
    }

    @Override
    public void onClick(View v) {
        // Both buttons are wired to this listener only in the first-launch layout.
        switch (v.getId()) {
            case R.id.accept_button:
                accept();
                break;
            case R.id.view_terms_button:
                startActivity(new Intent(this, TermsOfServiceDialogActivity.class));
                break;
            default:
                break;
        }
    }

    private void handleToS() {
        // Kept in a field because accept() writes eulaAccepted back to this same preferences file.
        mSettings = getSharedPreferences("prefFirstTime", Context.MODE_PRIVATE);
        mIsFirstTime = mSettings.getBoolean("firstTime", true);
        mEULAAccepted = mSettings.getBoolean("eulaAccepted", false);
        
        if (!mEULAAccepted) {
            setContentView(R.layout.activity_start_first_launch);
            Button b = (Button) findViewById(R.id.accept_button);
            b.setOnClickListener(this);
            Button b1 = (Button) findViewById(R.id.view_terms_button);
            b1.setOnClickListener(this);
            
            Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            b.setTypeface(regularFont);
            b1.setTypeface(regularFont);
    
            String eulaString = getString(R.string.eula_title);
            SpannableString ss = new SpannableString(eulaString);
            // Makes characters 18 to 33 of the title clickable, since the end index 34 is
            // exclusive; setSpan throws if the resource string is shorter than 34 characters.
            ss.setSpan(new EULAClickableSpan(), 18, 34, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            
            TextView textView = (TextView) findViewById(R.id.eulaTitle);
            textView.setTypeface(regularFont);
            textView.setText(ss);
            // Stops a colored highlight from appearing when the span is tapped.
            textView.setHighlightColor(Color.TRANSPARENT);
            // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            setContentView(R.layout.activity_start);
            // Starts the sync here; initialize then runs from onResume because mEULAAccepted is
            // already true.
            loadApplication();
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onRestart() {
        Log.v(TAG, "onRestart()");
        super.onRestart();
        
        // When the main screen has been reset, start over from the EULA check.
        if (mApp.isMainReset()) {
            // Clearing both flags lets showDevices and startMainActivity launch again.
            mStartedDeviceSelectionActivity = false;
            mStartedMainActivity = false;
            hideConnectingDialog();
            // onResume follows and runs initialize if the EULA is accepted.
            handleToS();
        } else {
            // Reads the intent stored by onNewIntent, so the extra from the latest launch is seen.
            if (this.getIntent().getBooleanExtra("DEVICE_ONBOARDED", false)) {
                // Let's force the activity to get the latest zones
                mStartedDeviceSelectionActivity = false;
                mStartedMainActivity = false;
            }
    
            if (mEULAAccepted) {
                showConnectingDialog();
                // look for players or start the wait timer
                checkApplicationState();
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
         // After this getIntent() will return the new intent
         super.onNewIntent(intent);
         // Without setIntent, onRestart would still read the original launch intent.
         setIntent(intent);
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();
        
        // Used to decide whether a zone selection may start the main activity.
        mIsVisible = true;
        if (mEULAAccepted) {
            initialize();
        }
    }
    
    private void initialize() {
        mApp.setStartApp(false);
        mApp.setResetApp(false);
        
        showConnectingDialog();
        
        // Paired with the removal in onStop.
        PlayToManager.getInstance().addOnPlayersListChangedListener(StartActivity.this);
        
        // Skips the check while a timer is pending or after a player was found, so resuming does
        // not restart the wait.
        if (!mFoundPlayer && mWaitForPlayerTimer == null) {
            // look for players or start the wait timer
            checkApplicationState();
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();
        // Stops onZoneSelected from launching the main activity while another activity covers this
        // one.
        mIsVisible = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v(TAG, "onBackPressed()");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v(TAG, "onKeyDown()");
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()");
        
        mIsVisible = false;

        // The listener and timer exist only after acceptance, so nothing is torn down before it.
        if (mEULAAccepted) {
            // Cancelling here means a pending timer cannot open another screen after the activity
            // leaves the foreground.
            stopWaitingForPlayers();
            PlayToManager.getInstance().removeOnPlayersListChangedListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState(Bundle outState)");
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy()");
        super.onDestroy();
        // Dismissing before the window goes away avoids the platform's leaked-window error.
        if (mDialogConnecting != null) {
            mDialogConnecting.dismiss();
        }
    }

    // Accept the license
    public void accept() {
        // Swaps the terms layout for the startup layout before the sync starts.
        setContentView(R.layout.activity_start);
        Log.d(TAG, "Accepted EULA!");
        loadApplication();
        mEULAAccepted = true;
        // commit writes synchronously, so the flag is stored before initialize continues.
        mSettings.edit().putBoolean("eulaAccepted", true).commit();
        // mEULAAccepted is set before this call so that later onStop, onRestart and onResume take
        // the accepted path.
        initialize();
    }
    
    @SuppressLint("ValidFragment")
    @Override
    protected void connectionStateChanged() {
        Log.v(TAG, "connectionStateChanged(boolean isConnected)");
        // After a timer run found no connection, this call restarts the decision and the timer.
        checkApplicationState();
    }
    
    /**
     * Create the connecting dialog
     */
    private void setupConnectingDialog() {
        mDialogConnecting = new Dialog(this);
        mDialogConnecting.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogConnecting.setContentView(R.layout.dialog_connecting);
        // Non-cancelable, so back or outside taps cannot remove it; only this class hides or
        // dismisses it.
        mDialogConnecting.setCancelable(false);
        mDialogConnecting.getWindow().setGravity(Gravity.BOTTOM);
        mDialogConnecting.show();

        mStartTextView = (TextView)mDialogConnecting.findViewById(R.id.startText);
        if (mStartTextView != null) {
            mStartTextView.setText(this.getString(R.string.dialog_init_app));
        }
    }
    
    void showConnectingDialog() {
        // May be called from a non-UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The connecting dialog stays off while the no-WiFi dialog is shown.
                if (!haveNoWifiConnectionDialog()) {
                    if (mDialogConnecting != null) {
                        mDialogConnecting.show();
                    } else {
                        setupConnectingDialog();
                    }
                }
            }
        });
    }
    
    void hideConnectingDialog() {
        // May be called from a non-UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialogConnecting != null) {
                    // hide keeps the instance, so showConnectingDialog can show it again.
                    mDialogConnecting.hide();
                }
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Override to prevent the menu from being created
        return false;
    }

    private void stopWaitingForPlayers() {
        Log.v(TAG, "stopWaitingForPlayers");
        // Timer.cancel drops the task if it has not run yet; nulling the field tells initialize
        // and the zone callbacks that no wait is pending.
        if (mWaitForPlayerTimer != null) {
            mWaitForPlayerTimer.cancel();
            mWaitForPlayerTimer = null;
        }
    }
    
    /**
     * Shows the SelectDeviceActivity unless it is already showing
     * @return always true
     */
    public boolean showDevices() {
        Log.v(TAG, "showDevices()");
        // While the no-WiFi dialog is up nothing is launched, but the method still returns true.
        if (!haveNoWifiConnectionDialog()) {
            synchronized (mStartedDeviceSelectionActivity) {
                // The flag makes repeated calls do nothing until onRestart clears it.
                if (!mStartedDeviceSelectionActivity) {
                    mStartedDeviceSelectionActivity = true;
                    
                    // The devices are not being shown from the settings
                    mApp.setFromSettings(false);
                    final Intent deviceIntent = new Intent(this, SelectDeviceActivity.class);
                    // Uses request code 0, the same one WaitForPlayerTimer uses for the wizard.
                    startActivityForResult(deviceIntent, 0);
                } else {
                    Log.d(TAG, "[StartActivity::showDevices] Devices are already showing");
                }
            }
        }
        return true;
    }

    /**
     * We found a device so we can start the main activity
     */
    public void startMainActivity() {
        Log.v(TAG, "startMainActivity()");
        
        synchronized (mStartedMainActivity) {
            if (!mStartedMainActivity) {
                final Intent mainIntent = new Intent(this, MainNonActionBarActivity.class);
                // Main is launched at most once until the flag is cleared.
                startActivity(mainIntent);
                mStartedMainActivity = true;
            }
        }
        // finish runs even when main was already started, so this activity always closes here.
        finish();
    }
    
    /*To decide if there are zones to start or not*/
    public boolean staticStartup() {
        Log.v(TAG, "staticStartup()");
        
        // Stored so initialize and WaitForPlayerTimer can reuse the result.
        mFoundPlayer = !mApp.getPlayToManager().getAvailableZones().isEmpty();
        Log.d(TAG, "[StartActivity::staticStartup] " +
                (mFoundPlayer ? "Found" : "NO ") + " players");
        if (mFoundPlayer) {
            // Zones present with a current zone opens main. Zones present with no current zone and
            // no no-WiFi dialog opens the device list. Every other case returns false and the
            // caller starts the timer.
            if (mApp.getPlayToManager().getCurrentZone() != null) {
                Log.d(TAG, "[StartActivity::staticStartup] We got the selected zone");
                startMainActivity();
                return true;
            } else if (!haveNoWifiConnectionDialog()) {
                Log.d(TAG, "[StartActivity::staticStartup] We got players, show devices");
                showDevices();
                return true;
            }
        }
        Log.d(TAG, "[StartActivity::staticStartup] end");
        return false;
    }
    
    public void checkApplicationState() {
        Log.v(TAG, "checkApplicationState()");
        
        // A true result means a screen was launched, so no wait timer is needed.
        if (!staticStartup()) {
            checkTimersNeeded();
        }
    }
    
    public void checkTimersNeeded() {
        Log.v(TAG, "checkTimersNeeded()");
        // Timers needed
        stopWaitingForPlayers();
        
        // The previous timer was just cleared, so each call schedules a fresh wait that replaces
        // any pending one.
        if (mWaitForPlayerTimer == null) {
            Log.d(TAG, "[StartActivity::checkTimersNeeded]  There is no startup timer running - Launching timers");
            mWaitForPlayerTimer = new Timer();
            // 10000 ms on a first run, otherwise 5000 ms; the task runs once on the Timer's own
            // thread.
            mWaitForPlayerTimer.schedule(new WaitForPlayerTimer(), (mIsFirstTime ? mWaitForPlayerTimeout : mWaitForLastPlayerTimeout));
        }
    }
    
    private void loadApplication() {
        Log.v(TAG, "loadApplication()");

        // The receiver holds the activity weakly and posts results through mHandler.
        final ApplicationReceiver receiverApplication = new ApplicationReceiver(this, mHandler);

        // ACTION_SYNC with an explicit component, so the service is addressed by class.
        Intent i = new Intent(Intent.ACTION_SYNC, null, this, ApplicationService.class);
        i.putExtra("receiver", receiverApplication);
        // command 1: sync the application
        i.putExtra("command", 1);
        // Results come back through ApplicationReceiver.onReceiveResult.
        startService(i);
    }
    
    @SuppressLint("ValidFragment")
    @Override
    public void onErrorDialogCancelClick(final int mIdDialog) {
        Log.v(TAG, "onErrorDialogCancelClick(final int mIdDialog)");
        // Cancel, OK and Retry all re-run the startup decision; the Settings handler below does
        // nothing.
        checkApplicationState();
    }
    
    @SuppressLint("ValidFragment")
    @Override
    public void onErrorDialogOkClick(final int mIdDialog) {
        Log.v(TAG, "onErrorDialogOkClick(final int mIdDialog)");
        checkApplicationState();
    }
    
    @SuppressLint("ValidFragment")
    @Override
    public void onErrorDialogRetryClick(final int mIdDialog, int mRetryAction) {
        Log.v(TAG, "onErrorDialogRetryClick(final int mIdDialog)");
        checkApplicationState();
    }
    
    @SuppressLint("ValidFragment")
    @Override
    public void onErrorDialogSettingsClick(final int mIdDialog) {
        Log.v(TAG, "onErrorDialogSettingsClick(final int mIdDialog)");
    }
    
    @SuppressLint("ValidFragment")
    @Override
    public void onOrbjetDialogClick(OrbjetContentRequest request, OrbjetCategory orbjetCategoryInit, boolean directFromBrowser) {
    }

    @Override
    public synchronized void onZoneAdded(final Zone zone) {
        Log.d(TAG, "onZoneAdded");
        // The three list callbacks share one rule. Only on a first run, only while the wait timer
        // is pending, and only with at least one zone and no no-WiFi dialog, they cancel the wait
        // and open the device list at once.
        mFoundPlayer = !mApp.getPlayToManager().getAvailableZones().isEmpty();
        if (mIsFirstTime && mFoundPlayer && 
                mWaitForPlayerTimer != null && !haveNoWifiConnectionDialog()) {
            stopWaitingForPlayers();
            showDevices();
        }
    }

    @Override
    public synchronized void onZoneRemoved(final Zone zone) {
        Log.d(TAG, "onZoneRemoved");
        // Same rule as onZoneAdded; a removal can still leave other zones available.
        mFoundPlayer = !mApp.getPlayToManager().getAvailableZones().isEmpty();
        if (mIsFirstTime && mFoundPlayer &&
                mWaitForPlayerTimer != null && !haveNoWifiConnectionDialog()) {
            stopWaitingForPlayers();
            showDevices();
        }
    }
    
    @Override
    public synchronized void onPlayersListChanged(final Zone zone) {
        Log.d(TAG, "onPlayersListChanged");
        // Same shortcut as onZoneAdded, triggered by player list changes.
        mFoundPlayer = !mApp.getPlayToManager().getAvailableZones().isEmpty();
        if (mIsFirstTime && mFoundPlayer &&
                mWaitForPlayerTimer != null && !haveNoWifiConnectionDialog()) {
            stopWaitingForPlayers();
            showDevices();
        }
    }
    
    @Override
    public void onZoneSelected(final Zone zone) {
        Log.d(TAG, "onZoneSelected");
        // Unlike the list callbacks, this ignores the first-run flag and timer state; it needs
        // only visibility and no no-WiFi dialog.
        mFoundPlayer = !mApp.getPlayToManager().getAvailableZones().isEmpty();
        if (!haveNoWifiConnectionDialog()) {
            if (mIsVisible) {
                stopWaitingForPlayers();
                // This also finishes StartActivity.
                startMainActivity();
            }
        }
    }
    
    @Override
    public void onZoneDisplayNameChanged(Zone zone) {
    }
    
    private static class ApplicationReceiver extends ResultReceiver {
        /**
         * Held weakly so a receiver kept by the service does not keep a finished activity alive; a
         * cleared reference drops the result.
         */
        private final WeakReference<StartActivity> mActivity;
        
        public ApplicationReceiver(final Context context, final Handler handler) {
            super(handler);
            mActivity = new WeakReference<StartActivity>((StartActivity)context);
        }
        
        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
            Log.v(TAG, "onReceiveResult(final int resultCode, final Bundle resultData)");
            
            final StartActivity activity = mActivity.get();
            if (activity != null) {
                // 0 when the service sent no command.
                final int command = resultData.getInt("command", 0);
                
                if (Log.isLoggable("Debug", Log.DEBUG)) {
                    Log.d("Debug", TAG + ".onReceiveResult command: " + command + ", resultCode: " + resultCode);
                }
                
                // Results are dropped once the activity is finishing or mIsSaveStateCalled is set.
                if ((!activity.isFinishing()) && (!activity.mIsSaveStateCalled)) {
                    int error;
                    int errorValue;
                    
                    // Only -1 and 3 are handled; other result codes are ignored.
                    switch (resultCode) {
                        // Error
                        case -1:
                            boolean reset = true;
                            boolean recovery = false;
                            
                            String trackErrorString = "/";
                            // Both default to -1 when absent; an error of -1 falls to the
                            // unknown-error branch below.
                            error = resultData.getInt("error", -1);
                            errorValue = resultData.getInt("errorValue", -1);
                            
                            switch (error) {
                                // Connection error
                                case 5:
                                    trackErrorString += "Connection/" + errorValue;
                                    switch (errorValue) {
                                        // An errorValue of 1 shows no dialog at all.
                                        case 1:
                                            break;
                                        case 2:
                                            activity.showErrorDialog(6, activity.getString(R.string.error_dialog_title),
                                                    activity.getString(R.string.error_connection_timeout), false,
                                                    false, reset, recovery, command);
                                            break;
                                        default:
                                            activity.showErrorDialog(6, activity.getString(R.string.error_dialog_title),
                                                    activity.getString(R.string.error_connection_internet), false,
                                                    false, reset, recovery, command);
                                            break;
                                    }
                                    break;
                                // Login password error
                                case 6:
                                    trackErrorString += "LoginPassword/" + errorValue;
                                    // Unlike the other errors, this one passes reset=false and
                                    // recovery=true to showErrorDialog.
                                    reset = false;
                                    recovery = true;
                                    activity.showErrorDialog(6, activity.getString(R.string.error_dialog_title),
                                            activity.getString(R.string.error_authentification), false,
                                            false, reset, recovery, command);
                                    break;
                                default:
                                    trackErrorString += "Unknown/" + errorValue;
                                    reset = true;
                                    recovery = false;
                                    
                                    activity.showErrorDialog(6, activity.getString(R.string.error_dialog_title),
                                            activity.getString(R.string.error_unknown_message_retry), false,
                                            false, reset, recovery, command);
                                    break;
                            }
                            break;
                        // Sync finished
                        case 3:
                            // The connection change listener is added only after a command-1 sync,
                            // and only while visible.
                            if (command == 1) {
                                if (activity.mIsVisible) {
                                    activity.addConnectionChangeListener();
                                }
                            }
                            
                            // Runs for every finished result, whatever the command.
                            activity.checkApplicationState();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Scheduled once by checkTimersNeeded and run on the Timer's background thread. The field
     * still refers to it after it fires, so initialize skips checkApplicationState until
     * stopWaitingForPlayers clears it.
     */
    public class WaitForPlayerTimer extends TimerTask {
        @Override
        public void run() {
            // Branches in order: players found opens the device list; no connection waits for
            // connectionStateChanged to restart; a first run opens the wizard; otherwise an empty
            // device list opens.
            if (mFoundPlayer && !haveNoWifiConnectionDialog()) {
                showDevices();
            } else if (!isConnected()) {
                Log.d(TAG, "[WaitForPlayerTimer::run] No Connection. We will restart the timers when it is back.");
            } else if (mIsFirstTime) {
                Log.d(TAG, "[[WaitForPlayerTimer::run] start wizard");
                final Intent wizard = new Intent(StartActivity.this, WizardActivity.class);
                startActivityForResult(wizard, 0);
            } else {
                Log.e(TAG, "[[WaitForPlayerTimer::run] Let's show the empty device screen");
                // Also reached with players found when the no-WiFi dialog blocked the first
                // branch; this repeated check then opens nothing.
                if (!haveNoWifiConnectionDialog()) {
                    showDevices();
                }
            }
        }
    }
    
    /**
     * Opens the same terms screen as the view-terms button.
     */
    class EULAClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View textView) {
            Log.d(TAG, "Terms of service clicked");
            startActivity(new Intent(StartActivity.this, TermsOfServiceDialogActivity.class));
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link colour with a fixed colour parsed from the hex string and
            // drops the underline.
            ds.setColor(Color.parseColor("#404041"));
            ds.setUnderlineText(false);
        };
    }
}
