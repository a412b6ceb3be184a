/*
 * Shows the group-devices layout and closes itself when the group-devices fragment reports it is
 * done. A static flag shared by all instances marks one as started. onStart finishes a new
 * instance if the flag is already set and otherwise sets it, and onStop clears it. The
 * error-dialog, content-dialog and connection hooks required by the base class do nothing.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.fragment.GroupDevicesFragment;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;

/**
 * Activity used to show the "Group devices" fragment.
 * 
 */
public class GroupDevicesActivity extends BaseActivity  implements GroupDevicesFragment.OnFinishGroupDeviceListener {
    private static final String TAG = "GroupDevicesActivity";
    
    /**
     * True from an instance's onStart until its onStop; it is static so a second started instance
     * can see it.
     */
    private static Boolean sIsActive = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_devices);
    }
    
    @Override
    public void onFinish() {
    	Log.v(TAG, "onFinish()");
    	finish();
    }
    
	@Override
	public void onStart() {
		Log.v(TAG, "onStart()");
		super.onStart();
		
		synchronized (sIsActive) {
        	// Example: if one instance is started and another reaches onStart, the newcomer sees
        	// true and finishes.
        	if (sIsActive)
        		finish();
        	else
	            sIsActive = true;			
		}
	}
	
	@Override
	public void onStop() {
		Log.v(TAG, "onStop()");        
		super.onStop();
		synchronized (sIsActive) {
            sIsActive = false;
		}
	}
    
    //-----------------------------------------------------------------------
    // BaseActivity - Abstract methods
    //-----------------------------------------------------------------------    
    @Override
    protected void connectionStateChanged() {
    }
    
    @Override
    public void onErrorDialogCancelClick(int mIdDialog) {                    
    }
    
    @Override
    public void onErrorDialogSettingsClick(int mIdDialog) {
    }
    
    @Override
    public void onErrorDialogOkClick(int mIdDialog) {
    }
    
    public void onErrorDialogRetryClick(int mIdDialog) {
    }
    
    @Override
    public void onOrbjetDialogClick(OrbjetContentRequest orbjet,
            OrbjetCategory orbjetCategoryInit, boolean isTransfer) {
    }
}
