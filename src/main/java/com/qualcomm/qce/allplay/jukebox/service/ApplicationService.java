/*
 * Runs numbered app commands on the IntentService worker thread, one intent at a time, and reports
 * progress through an optional ResultReceiver. Each run sends STATUS_STARTED, then runs command 1
 * (initialize the application once) or command 4 (clear stored preferences), and ends with
 * STATUS_FINISHED or STATUS_ERROR. One Bundle holding the command number goes with every status,
 * and gains a return code or error code at the end.
 */
package com.qualcomm.qce.allplay.jukebox.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;

public class ApplicationService extends IntentService {

	public static final String EXTRA_COMMAND = "command";
	public static final String EXTRA_RECEIVER = "receiver";
	public static final String EXTRA_PROGRESSION_MESSAGE = "progression";
	public static final String EXTRA_RETCODE = "retCode";
	public static final String EXTRA_ORB_USER = "orbUser";
	
	private static final String TAG = "ApplicationService";
    
	public static final int NO_ERROR = 0;
	/**
	 * A success code from reset, reported as STATUS_FINISHED with EXTRA_RETCODE rather than as an
	 * error.
	 */
	public static final int RETURN_FINALIZE_RESET = 9;

    /**
     * Sent as the ResultReceiver result code; any detail travels in the bundle.
     */
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_ERROR = -1;

    public final static String EXTRA_ERROR = "error";
    public final static String EXTRA_ERROR_VALUE = "errorValue";
    
    /**
     * Put in the bundle under EXTRA_ERROR when the status is STATUS_ERROR.
     */
    public static final int ERROR_UNKNOW = 1;
    public static final int ERROR_ORB_CASTER = 2;
    public static final int ERROR_MYCAST = 3;
    public static final int ERROR_ORB_VERSION_OLD = 4;
    public static final int ERROR_CONNECTION = 5;
    public static final int ERROR_LOGIN_PASSWORD = 6;
    public static final int ERROR_DISCOVER = 7;
    public static final int ERROR_CONTENTPROVIDER= 8;
    public final static int ERROR_EXTRA_CONNECTION_UNKNOW = 0;
    public final static int ERROR_EXTRA_CONNECTION_MYCAST = 1;
    public final static int ERROR_EXTRA_CONNECTION_TIMEOUT = 2;
    public final static int ERROR_EXTRA_DISCOVER_ORBUSER = 3;

	public final static String EXTRA_ZONE_NAME = "zoneName";
	public final static String EXTRA_PLAYERS_IN_ZONE = "playersInZone";

    public ApplicationService() {
        super("ApplicationService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
    	Log.v(TAG, "onHandleIntent(Intent intent)");
    	
    	// The receiver is optional and every send below checks for it, so without a receiver the
    	// command still runs, just without reports.
    	final ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(EXTRA_RECEIVER);
        // Service Command
        final int command = intent.getIntExtra(EXTRA_COMMAND, -1);
        // Reused for every send so a listener can tell which command each status belongs to; for
        // example, command 4 ends with command=4 and retCode=9.
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_COMMAND, command );
        
        if (receiver != null) receiver.send(STATUS_STARTED, bundle );
        
        if (Log.isLoggable("Debug", Log.DEBUG)) {
            Log.d("Debug", "ApplicationService.onHandleIntent Command:" + command);
        }
        
        // Stays NO_ERROR for command 1 and for unknown or missing commands (-1), so those finish
        // with STATUS_FINISHED.
        int ret = NO_ERROR;

        try {        	
        	switch (command) {
				case 1:
					// initialize the application if not done yet
					final AllPlayApplication appInstance = (AllPlayApplication)getApplicationContext();
					// The isInit check makes a repeated command 1 do nothing once the app is set
					// up.
					if ((appInstance != null) && (!appInstance.isInit())) {
						appInstance.initApplication();
					}
					break;
				case 4:
					ret = reset();
					break;
				default:
					break;
        	}
        	
        	if (receiver != null) {
                if (ret == NO_ERROR) {
                    receiver.send(STATUS_FINISHED, bundle);
                } else if (ret == RETURN_FINALIZE_RESET) {
                    bundle.putInt(EXTRA_RETCODE, ret);
                    receiver.send(STATUS_FINISHED, bundle);
                } else {
                    // Any other nonzero code is passed on as the error value.
                    bundle.putInt(EXTRA_ERROR, ret);
                    receiver.send(STATUS_ERROR, bundle);
                }
            }
        } catch (final ContentProviderException cpe) {   
            // This catch comes before Throwable so content-provider failures keep their own code,
            // ERROR_CONTENTPROVIDER; anything else, Errors included, is reported as ERROR_UNKNOW.
            Log.e(TAG, "Application Service error", cpe);
            bundle.putInt(EXTRA_ERROR, ERROR_CONTENTPROVIDER);
            if (receiver != null) receiver.send(STATUS_ERROR, bundle);
        } catch (Throwable e) {
            Log.e(TAG, "Application Service error", e);
            bundle.putInt(EXTRA_ERROR, ERROR_UNKNOW);
            if (receiver != null) receiver.send(STATUS_ERROR, bundle);
        }
    }

    /**
     * Empties the prefFirstTime, prefPlayer and prefFirmwareUpdate preference files. commit writes
     * synchronously, so each file is cleared on disk before the receiver hears STATUS_FINISHED.
     */
    private int reset() throws ContentProviderException {
    	Log.v(TAG, "reset()");

    	final SharedPreferences settings = getSharedPreferences("prefFirstTime", 0);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	prefEditor.clear();
    	prefEditor.commit();

        final SharedPreferences settingsSettings = getSharedPreferences("prefPlayer", 0);
    	prefEditor = settingsSettings.edit();
        prefEditor.clear();
        prefEditor.commit();
    	
    	final SharedPreferences settingsFirmwareUpdate = getSharedPreferences("prefFirmwareUpdate", 0);
    	prefEditor = settingsFirmwareUpdate.edit();
    	prefEditor.clear().commit();

    	return RETURN_FINALIZE_RESET;
    }
}
