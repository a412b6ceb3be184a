/*
 * A settings screen with one reset entry. If the application is not initialised, it sends the user
 * to StartActivity and closes. Confirming the reset dialog starts ApplicationService with command
 * 4 and an ApplicationReceiver. The receiver shows an error dialog for result code -1, or calls
 * reboot() when result code 3 carries retCode 9. reboot() runs RebootAsyncTask, which shows a
 * progress dialog, sets the reset flags on the application, gives the parent activity result 2001
 * and finishes the parent.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.WindowManager;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.service.ApplicationService;
import com.qualcomm.qce.allplay.jukebox.view.DialogLogoutPreference;

public class ToolsActivity extends android.preference.PreferenceActivity {
	
	private final static String TAG = "ToolsActivity";
		
	private final Handler mHandler = new Handler();
	/**
	 * True from onPause or onSaveInstanceState until the next onStart or onResume; while true,
	 * ApplicationReceiver drops results so no dialog is shown on an activity that is not in front.
	 */
	private boolean mIsSaveStateCalled;
	private AllPlayApplication mApp = null;
	
	/**
	 * Created lazily by showRebootDialog and kept across onPause so onResume can show it again.
	 */
	private ProgressDialog mRebootDialog = null;
	/**
	 * Non-null from reboot() until onPostExecute; it marks a reset in progress and stops a second
	 * task from starting.
	 */
	private RebootAsyncTask mRebootAsyncTask = null;
	private DialogLogoutPreference mDialogLogoutPreference = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);
        mApp = (AllPlayApplication) getApplicationContext();
        
        // Only an initialised application gets the preference screen; otherwise the activity hands
        // over to StartActivity and finishes.
        if (mApp.isInit()) {        
        	addPreferencesFromResource(R.xml.tools_preferences);
        	mIsSaveStateCalled = false;
        }
        else
        {
	    	  Intent intent = new Intent(this, StartActivity.class);
	    	  startActivity(intent);
	    	  finish();
        }

	}

	@Override
	protected void onStart() {
		Log.v(TAG, "onStart()");
		super.onStart();
		mIsSaveStateCalled = false;
	}
	
    @Override
	protected void onResume(){
        Log.v(TAG, "onResume()");
		super.onResume();
		
		mIsSaveStateCalled = false;
		
		updateView();
		
		// A reset still running when the activity comes back gets its progress dialog shown again,
		// since onPause dismissed it; with no task, a leftover dialog is dropped.
		if( null != mRebootAsyncTask) {
			showRebootDialog();
        }
        else if( null != mRebootDialog) {
        	mRebootDialog.dismiss();
        	mRebootDialog = null;
        }
	}

    @Override
	protected void onPause(){
        Log.v(TAG, "onPause()");
		super.onPause();
		mIsSaveStateCalled = true;
		
		// Dismiss only and keep the reference, so onResume can reuse the same dialog.
		if(null != mRebootDialog) {
			mRebootDialog.dismiss();
		}
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState(Bundle outState)");
        mIsSaveStateCalled = true;
        super.onSaveInstanceState(outState);
    }
	
    public void updateView() {
    	Log.v(TAG, "updateView()");
    	
    	 // The preference is looked up by a key equal to the preference_reset string, which also
    	 // serves as its title; the listener gets that key so onClick can match it.
    	 runOnUiThread(new Runnable() {
             public void run() {
            	 String title = getString(R.string.preference_reset);
            	 mDialogLogoutPreference = (DialogLogoutPreference) findPreference(getString(R.string.preference_reset));
            	 mDialogLogoutPreference.setDialogTitle(title);
            	 mDialogLogoutPreference.setTitle(title);
            	 mDialogLogoutPreference.setOnClickListener(new ToolsDialogClickListener(mDialogLogoutPreference.getKey()));
            }
		 });
    }
                
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        Log.v(TAG, "onActivityResult(int requestCode, int resultCode, Intent data)");
        super.onActivityResult(requestCode, resultCode, data);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Result code 2002 marks the application for a restart and closes this screen.
        if(resultCode == 2002) {
        	mApp.setStartApp(true);
        	finish();
        }
    }

    void showRebootDialog() {
        // The dialog cannot be cancelled or closed by touch, so it stays up until onPostExecute or
        // onPause dismisses it.
        if (null == mRebootDialog) {
            mRebootDialog = new ProgressDialog(this);
            mRebootDialog.setMessage(getString(R.string.preference_resetting));
            mRebootDialog.setCancelable(false);
            mRebootDialog.setCanceledOnTouchOutside(false);
        }
        mRebootDialog.show();
    }

	@SuppressLint("NewApi")
    void reboot() {
        Log.i(TAG, "reboot");

        // Skip when the activity is closing or a reset task already exists, so repeated results
        // start at most one task.
        if (!isFinishing() && null == mRebootAsyncTask) {
            mRebootAsyncTask = new RebootAsyncTask();
            // From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR runs the task on the
            // thread pool instead of the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mRebootAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mRebootAsyncTask.execute();
            }
        }
    }

    class RebootAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            showRebootDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Resets the shared tab index to the first tab and raises both reset flags before the
            // parent is given result 2001 and closed.
            PreferenceActivity.sCurrentTab = 0;
            mApp.setMainReset(true);
        	mApp.setResetApp(true);
            getParent().setResult(2001);
            getParent().finish();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
             // onPostExecute clears the task reference so reboot() can run again later.
             if(!isFinishing()) {
                 mRebootDialog.dismiss();
                 mRebootDialog = null;
             }
             mRebootAsyncTask = null;
        }
    }

    
	@Override
	public void onBackPressed() {
		// markGoingBack is called before the default back handling closes the activity.
		PreferenceActivity.markGoingBack();
		super.onBackPressed();
	}
	
	private class ApplicationReceiver extends ResultReceiver {
    	
		public ApplicationReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(final int resultCode, final Bundle resultData) {
			Log.v(TAG, "onReceiveResult(final int resultCode, final Bundle resultData)");
			
			final int command = resultData.getInt("command", 0);
        	if (Log.isLoggable("Debug", Log.DEBUG)) {
        		Log.d("Debug", "ToolsActivity.onReceiveResult command: " + command + ", resultCode: " + resultCode);
        	}
			
			// Results that arrive while the activity is finishing or after its state was saved are
			// ignored.
			if(!isFinishing() && !mIsSaveStateCalled)
			{
		        switch (resultCode) {
		            case -1: {
		            	// Both values read -1 when the bundle lacks them and are only logged.
		            	final int error = resultData.getInt("error", -1);
		            	final int errorValue = resultData.getInt("errorValue", -1);
						Log.e(TAG, "error occured (" + error + "-" + errorValue + ")");

						String message = "";
						// Only command 4, the reset, gets a message; any other command shows the
						// dialog with an empty message.
						switch(command){
			        	case 4:
			        		message = getString(R.string.error_reset);
			        		break;
	        		}
						
			        	AlertDialog dialog = new AlertDialog.Builder(ToolsActivity.this)
			        		.setTitle(getString(R.string.error_dialog_title))  
							.setMessage(message)
			        		.setPositiveButton(getString(R.string.alert_dialog_ok), null)
			        		.setCancelable(false)  
			        		.create();
			        	dialog.show();
			        	
		        		break;
		            }
		            case 3: {
		            	// A missing retCode reads as 0; only 9 starts reboot() and any other value
		            	// is ignored.
		            	final int retCode = resultData.getInt("retCode");
		            	switch (retCode) {

		            	case 9:
		            		reboot();
		            		break;
		            	}
		            	break;
		            }
			    }
			}
		}
    }
	
    private class ToolsDialogClickListener implements DialogInterface.OnClickListener {
    	
    	private final String key;
    	
        public ToolsDialogClickListener(String key) {
        	this.key = key;
		}

		@Override
		@SuppressLint("NewApi")
		public void onClick(DialogInterface dialog, int which) {
			// Only the reset key is handled: the positive button starts the reset command and the
			// negative button does nothing.
			if (key.equals(getString(R.string.preference_reset))) {
				switch (which) {
	            case DialogInterface.BUTTON_POSITIVE:
	            	// Bound to mHandler, so the service's results are delivered on that handler's
	            	// thread.
	            	final ResultReceiver ressourceChoiceReceiver = new ApplicationReceiver(mHandler);
	                final Intent intent = new Intent(Intent.ACTION_SYNC, null, ToolsActivity.this, ApplicationService.class);
	        		intent.putExtra("receiver", ressourceChoiceReceiver);
	    	        intent.putExtra("command", 4);
	    	        startService(intent);
	                break;
	            case DialogInterface.BUTTON_NEGATIVE:
	                break;
				}
			}
		}
    }
}
