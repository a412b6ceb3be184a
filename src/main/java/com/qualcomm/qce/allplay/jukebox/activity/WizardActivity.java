/*
 * An activity that only sets the activity_wizard layout; every BaseActivity callback it must
 * implement has an empty body.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;

public class WizardActivity extends BaseActivity{
	
	private final static String TAG = WizardActivity.class.toString();
	


	/**
	 * Connection changes, error dialog buttons and Orbjet dialog clicks have no effect in this
	 * activity.
	 */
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
	public void onOrbjetDialogClick(OrbjetContentRequest request,
			OrbjetCategory orbjetCategory, boolean dialogFromBrowser) {
		
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
	}
}
