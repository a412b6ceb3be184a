/*
 * Shows the About settings page, built from an XML preferences resource, or starts StartActivity
 * and closes if the application is not yet initialized. Once loaded, clicking the terms-of-service
 * or legal preference makes the other one unselectable for one second. A single Timer runs these
 * delays, and its tasks post back to the UI thread to restore the preference. Pressing back flags
 * the hosting PreferenceActivity so its next pause plays the slide-back animation.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;

import java.util.Timer;
import java.util.TimerTask;

public class AboutActivity extends android.preference.PreferenceActivity {
    private static final String TAG = "AboutActivity";
    
    private AllPlayApplication mApp = null;
    
    // timer and time during which the other preference stays unselectable after a click
    private static final int TIME_PREFERENCE_UNSELECTABLE = 1000; // preference become unselectable in ms
    /**
     * Created only on the initialized path. updateView treats null as nothing loaded and returns,
     * and both click listeners schedule their tasks on this one timer.
     */
    private Timer mRestoreSelectablePreferenceTimer = null;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);

        // Load the application
        mApp = (AllPlayApplication) getApplicationContext();
        
        if (mApp.isInit()) {
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.about_preferences);            
            // The timer must exist before updateView runs, or updateView returns without attaching
            // the click listeners.
            mRestoreSelectablePreferenceTimer = new Timer();                               
            updateView(); 
        } else {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
    }
    
    @Override
    protected void onStart() {
        Log.v(TAG, "onStart()");
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        Log.v(TAG, "onStop()");
        super.onStop();
    }
    
    @Override
    public void onBackPressed() {
        // Sets a flag on the live PreferenceActivity so its onPause slides in from the left; it
        // does nothing if no instance is registered.
        PreferenceActivity.markGoingBack();
        super.onBackPressed();
    }
    
    // ************************************************************
    // Inner functions
    // ************************************************************
    @SuppressWarnings("deprecation")
    private void updateView() {
        if (mRestoreSelectablePreferenceTimer == null) {
            return;
        }
       
        final Preference tosPreference = (Preference) findPreference(getString(R.string.tos_key));
        final Preference legalPreference = (Preference) findPreference(getString(R.string.preference_legal_key));
        
        // If either key is missing from the loaded XML, no listeners are attached and both
        // preferences stay selectable.
        if ((tosPreference == null) || (legalPreference == null)) {
            return;
        }
        
        // Clicking one of the two preferences makes the other one unselectable for a short time

        tosPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Example: a click at 0 ms disables the legal preference until the task fires at
                // about 1000 ms. A second click in that time schedules another task, and the first
                // task to fire re-enables it.
                legalPreference.setSelectable(false);
                // Set timer to set preference selectable again
                mRestoreSelectablePreferenceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {                        
                        // A TimerTask runs on the timer's background thread, so the view change is
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                legalPreference.setSelectable(true);
                            }
                        });                        
                    }
                }, TIME_PREFERENCE_UNSELECTABLE);
            // Returning false leaves the click unhandled, so the preference's default click
            // behavior still runs.
            return false;
        }
        });
        
        legalPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Mirrors the terms-of-service listener, disabling the terms preference for
                // TIME_PREFERENCE_UNSELECTABLE ms.
                tosPreference.setSelectable(false);
                // Set timer to set preference selectable again
                mRestoreSelectablePreferenceTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {                        
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tosPreference.setSelectable(true);
                            }
                        });                        
                    }
                }, TIME_PREFERENCE_UNSELECTABLE);
            return false;
        }
        });   
    }   
}
