/*
 * Hosts the firmware upgrade screen on top of the playing-activity base. With an initialized
 * application it inflates the layout and looks up the upgrade-device fragment; otherwise it closes
 * at once. The base-class hooks for full screen, connection changes, error dialogs and content
 * dialogs are left empty. The activity ends when the fragment reports through its finish listener
 * that it is done.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.fragment.UpgradeDeviceFragment;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;

/**
 * Firmware upgrade activity
 */
public class FirmwareUpgradeActivity extends PlayingActivity implements UpgradeDeviceFragment.OnFinishSelectDeviceListener {
    private static final String TAG = "FirmwareUpgradeActivity";

    private UpgradeDeviceFragment mUpgradeDeviceFragment;    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        
        // Without an initialized application there is nothing to show, so the activity finishes
        // instead of loading the layout.
        if (mApp.isInit()) {
            setContentView(R.layout.activity_firmware_upgrade);
            mUpgradeDeviceFragment = (UpgradeDeviceFragment) getSupportFragmentManager().findFragmentById(R.id.upgrade_device_fragment);
        } else {
            finish();
        }   
    }
    
    @Override
    protected void onHideForFullScreen() {
    }

    @Override
    protected void onShowForFullScreen() {
    }

    @Override
    protected void connectionStateChanged() {
    }

    @Override
    public void onErrorDialogOkClick(int mIdDialog) {
    }

    @Override
    public void onErrorDialogCancelClick(int mIdDialog) {
    }

    @Override
    public void onErrorDialogSettingsClick(int mIdDialog) {
    }

    @Override
    public void onOrbjetDialogClick(OrbjetContentRequest orbjet,
            OrbjetCategory orbjetCategoryInit, boolean isTransfer) {
    }
    
    //-----------------------------------------------------------------------
    // UpgradeDeviceFragment.OnFinishSelectDeviceListener
    //-----------------------------------------------------------------------
    @Override
    public void onFinish() { 
        // Called by the upgrade-device fragment through its finish listener; this closes the
        // screen once the fragment is done.
        finish();
    }
}
