/*
 * Main activity variant for devices without an action bar. Creation adds a log line before the
 * base onCreate, and both full-screen hooks only log.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.os.Bundle;
import android.util.Log;

/**
 * Main JukeBox activity for Devices which doesn't supports ActionBar.
 * 
 */
public class MainNonActionBarActivity extends MainActivity {
    private static final String TAG = "MainNonActionBarActivity";
    
    // --------------------------------------------------
    // Lifecycle
    // --------------------------------------------------
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);    
    }
    
    /**
     * Hiding or showing for full screen changes nothing here beyond a log entry.
     */
    @Override
    protected void onHideForFullScreen() {
        Log.v(TAG, "onHideForFullScreen()");
    }
    
    @Override
    protected void onShowForFullScreen() {
        Log.v(TAG, "onShowForFullScreen()");
    }    
}
