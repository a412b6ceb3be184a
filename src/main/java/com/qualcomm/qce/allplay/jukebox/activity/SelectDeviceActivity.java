/*
 * Hosts the device-selection fragment and will not let the user back out until a zone is current.
 * onCreate inflates the layout and looks up the fragment only when the application is initialised;
 * otherwise it finishes at once. On a back press with no current zone, it shows a dialog that must
 * be answered, and keeps a handle to it so that dismissBackPressedDialog can close it from
 * outside. The fragment's onFinish callback closes the activity, and error-dialog retries are
 * passed back to the fragment to rerun its tasks.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.fragment.SelectDeviceFragment;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

public class SelectDeviceActivity extends PlayingActivity implements SelectDeviceFragment.OnFinishSelectDeviceListener{

	private static final String TAG = "SelectDeviceActivity";

	/**
	 * Set only in the initialised branch of onCreate, so it stays null when the activity finishes
	 * early.
	 */
	private SelectDeviceFragment mSelectDeviceFragment;
	/**
	 * Non-null from the moment the back-press dialog is shown until its positive button is pressed
	 * or dismissBackPressedDialog closes it; the quit button leaves it set, because the activity
	 * finishes anyway.
	 */
	private AlertDialog mBackPressedDialog = null;

	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// Listeners
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	@Override
	protected void onShowForFullScreen() {
	}

	@Override
	protected void onHideForFullScreen() {
	}
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// Override Methods
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.v(TAG, "onCreate(Bundle savedInstanceState)");

		super.onCreate(savedInstanceState);
		// mApp is inherited from PlayingActivity; when it is not initialised, nothing is inflated
		// and the activity closes immediately.
		if (mApp.isInit()){
			setContentView(R.layout.activity_select_device);
			// The fragment is declared in the layout itself, so it is fetched by id rather than
			// added in code.
			mSelectDeviceFragment = (SelectDeviceFragment) getSupportFragmentManager().findFragmentById(R.id.select_device_frag);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Log.v(TAG, "onBackPressed()");

		// Back is intercepted only while no zone is current; once one is chosen, the default back
		// behaviour applies.
		if (mApp.getPlayToManager().getCurrentZone() == null) {
			Utils.dismissAlertDialog();
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon_controller).setTitle(getString(R.string.dialog_pick_device_title)).setMessage(getString(R.string.dialog_pick_device));
			dialog.setNegativeButton(R.string.alert_dialog_quit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Result code 2002 is handed to the launching activity before this one closes.
					setResult(2002);
					finish();
				}
			}
			);
			// The positive button only clears the stored reference; the dialog closes through
			// normal AlertDialog button handling and leaves the user on the selection screen.
			dialog.setPositiveButton(R.string.alert_dialog_choose_player, onBackPressedPositiveButtonClickListener);
			// Being non-cancelable, the dialog ignores the back key and outside touches, so one of
			// the two buttons must be chosen.
			dialog.setCancelable(false);
			mBackPressedDialog = dialog.show();

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void connectionStateChanged() {
	}
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// On Orbjet Dialog Listener Methods
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void onOrbjetDialogClick(OrbjetContentRequest request, OrbjetCategory orbjetCategoryInit, boolean directFromBrowser) {
	}

	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// On Error Dialog Listener Methods
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void onErrorDialogOkClick(int mIdDialog) {
	}

	@Override
	public void onErrorDialogCancelClick(int mIdDialog) {
	}

	@Override
	public void onErrorDialogRetryClick(int mIdDialog, int mRetryAction) {
		// Retry codes other than 9, 10 and 11 fall through and do nothing; for example, 11 reruns
		// launchStopAll on the fragment.
		switch (mRetryAction) {
			case 9:
				// relaunch player selection
				mSelectDeviceFragment.launchSelectPlayerTask();
				break;
			case 10:
				// relaunch pause all
				mSelectDeviceFragment.launchPauseAll();
				break;

			case 11:
				// relaunch stop all
				mSelectDeviceFragment.launchStopAll();
				break;
		}
	}

	@Override
	public void onErrorDialogSettingsClick(int mIdDialog) {
	}

	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// On Finish SelectDevice Listeners Methods
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void onFinish() {
		Log.v(TAG, "onFinish()");
		// Closes the activity without setting a result, unlike the quit path of the back-press
		// dialog.
		finish();

	}

	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////

	private DialogInterface.OnClickListener onBackPressedPositiveButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Clearing the reference means a later dismissBackPressedDialog call finds nothing to
			// close.
			mBackPressedDialog = null;
		}
	};

	/**
	 * The isShowing check skips a dialog that has already closed, and the field is reset so a
	 * second call does nothing.
	 */
	public void dismissBackPressedDialog() {
		if ((mBackPressedDialog != null) && mBackPressedDialog.isShowing()) {
			mBackPressedDialog.dismiss();
			mBackPressedDialog = null;
		}
	}

}
