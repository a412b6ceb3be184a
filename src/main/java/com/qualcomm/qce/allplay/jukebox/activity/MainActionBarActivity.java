/*
 * Main activity variant for devices with an action bar. It adds logging to creation and to both
 * full-screen hooks, and after creation it runs the show-for-full-screen hook once the application
 * is initialized.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.os.Bundle;
import android.util.Log;

/**
 * Main JukeBox activity for Devices which supports ActionBar
 * 
 */
public class MainActionBarActivity extends MainActivity {
    private static final String TAG = "MainActionBarActivity";
    
    //-----------------------------------------------------------------------
    // Lifecycle
    //-----------------------------------------------------------------------
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);     
        
        // Only reached with an initialized application; the hook it calls just logs.
        if (mApp.isInit()) {
            onShowForFullScreen();
        }
    }
    
    @Override
    protected void onHideForFullScreen() {
        Log.v(TAG, "onHideForFullScreen()");
    }
    
    @Override
    protected void onShowForFullScreen() {
        Log.v(TAG, "onShowForFullScreen()");
    }    
}
