/*
 * Builds the settings screen as a tab host with three tabs (devices, tools and about), each
 * running its own activity. A static tab index survives across instances, so reopening the screen
 * restores the last tab. A static self-reference lets child activities call markGoingBack or
 * markGoingToNewPage, and onPause reads those flags to pick a slide animation before clearing
 * them. While resumed, it listens for changes in whether the current player can be interrupted and
 * shows a warning dialog when it cannot. Without an initialized application it sends the user to
 * StartActivity and closes.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TabHost;

import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

/**
 * Settings main Activity, uses tabs with activities inside.
 * 
 */
@SuppressWarnings("deprecation")
public class PreferenceActivity extends TabActivity 
implements 
TabHost.OnTabChangeListener,
PlayToManager.OnCurrentPlayerInterruptibleChangedListener  {
    private static final String TAG = "PreferenceActivity";
    
    /**
     * Set in onCreate and cleared in onDestroy; the static mark methods do nothing while it is
     * null.
     */
    private static PreferenceActivity sInstance = null;
    /**
     * Static, so a new instance reopens on the tab last selected; it starts at 0, the devices tab.
     */
    static int sCurrentTab = 0;
    
    private PlayToManager mPlayToManager;
    private AllPlayApplication mApp = null;
    private AlertDialog mAlertDialog;
    
    private boolean mMarkGoingBack = false; // mark when is going back to previous page. Used for animation purposes.    
    private boolean mMarkGoingToNewPage = false; // mark when user is going to a new page. Used for animation purposes.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the init check, so even an instance that redirects to StartActivity
        // receives mark calls until it is destroyed.
        sInstance = this;
        
        // Load the application
        mApp = (AllPlayApplication) getApplicationContext();
        
        if (mApp.isInit()) {
            // Remove title bar for devices that don't support the new API.
            if (!mApp.useNewAPI()) {
                // Window features have to be requested before setContentView, which is why this
                // comes first.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            
            setContentView(R.layout.settings);
            // Stays null on the uninitialized path, which is why onPause and onResume check it.
            mPlayToManager = mApp.getPlayToManager();
            
            mMarkGoingBack = false;
            mMarkGoingToNewPage = false;
    
            /* TabHost will have Tabs */
            TabHost tabHost = getTabHost();
    
            /* TabSpec used to create a new tab.
             * By using TabSpec only we can able to set content to the tab.
             * By using TabSpec setIndicator() we can set name to the tab. */
    
            /** Tab1 */
            Resources res = getResources(); // Resource object to get Drawables
            Intent intent = new Intent().setClass(this, SettingsActivity.class);
            TabHost.TabSpec spec = tabHost.newTabSpec("devices")
                    .setIndicator(getString(R.string.settings_devices), res.getDrawable(R.drawable.settings_tab_1))
                    .setContent(intent);
            tabHost.addTab(spec);
            
            intent = new Intent().setClass(this, ToolsActivity.class);
            spec = tabHost.newTabSpec("tools")
            .setIndicator(getString(R.string.settings_tools), res.getDrawable(R.drawable.settings_tab_2))
            .setContent(intent);
            tabHost.addTab(spec);
    
            intent = new Intent().setClass(this, AboutActivity.class);
            spec = tabHost.newTabSpec("about")
                    .setIndicator(getString(R.string.settings_about), res.getDrawable(R.drawable.settings_tab_3))
                    .setContent(intent);
            tabHost.addTab(spec);
            
            tabHost.setOnTabChangedListener(this);
    
            // Restores the remembered tab; the listener registered above then records each later
            // switch back into sCurrentTab.
            tabHost.setCurrentTab(sCurrentTab);
        } else {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
    }
    
    @Override
    protected void onPause() {
        // The static mark methods set these flags since the last pause, and the flags choose the
        // transition; with neither set, the default animation is used.
        if (mMarkGoingBack) {
            // Animate in from left and out to right
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);            
        }
        if (mMarkGoingToNewPage) {
            // Animate in from right and out to left
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // Cleared after use so a later pause that nobody marked falls back to the default
        // animation.
        mMarkGoingToNewPage = false;
        mMarkGoingBack = false;
        
        Log.v(TAG, "onPause()");
        super.onPause();
        
        if (mPlayToManager != null) {
            // Listening only between onResume and onPause means no uninterruptible dialog is
            // raised while this screen is paused.
            mPlayToManager.removeOnCurrentPlayerInterruptibleChangedListener(this);
        }
    }
    
    @Override
    protected void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();
        
        if (mPlayToManager != null) {
            mPlayToManager.addOnCurrentPlayerInterruptibleChangedListener(this);
        }
    }
    
    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy()");
        super.onDestroy();  
        mMarkGoingBack = false;
        mMarkGoingToNewPage = false;
        sInstance = null;
    }

    //-----------------------------------------------------------------------
    // TabHost.OnTabChangeListener implementation
    //-----------------------------------------------------------------------
    @Override
    public void onTabChanged(String tabId) {
        // The tabId string is ignored; the index is read from the tab host so it can be fed back
        // to setCurrentTab.
        sCurrentTab = this.getTabHost().getCurrentTab();
    }
    
    static public boolean markGoingBack() {
        Log.v(TAG, "MarkGoingBack()");
        if (sInstance != null) {
            sInstance.mMarkGoingBack = true;
        }
        // Always returns false, whatever the instance state.
        return false;
    }
    
    static public boolean markGoingToNewPage() {
        Log.v(TAG, "MarkGoingToNewPage()");
        if (sInstance != null) {
            sInstance.mMarkGoingToNewPage = true;
        }
        return false;
    }    

    @Override
    public void onCurrentPlayerInterruptibleChanged(final Player player) {
        Log.d(TAG, "onCurrentPlayerInterruptibleChanged()");
        if (!player.isInterruptible()) {            
            // Showing a dialog must happen on the UI thread, so it is posted there.
            runOnUiThread(new Runnable() {                
                @Override
                public void run() {
                    // The dialog is built for the manager's current zone at run time, not from the
                    // player passed to the listener.
                    Utils.showUninterruptibleDialog(0, PreferenceActivity.this, mApp.getPlayToManager().getCurrentZone());                    
                }
            });
        }
    }
}
