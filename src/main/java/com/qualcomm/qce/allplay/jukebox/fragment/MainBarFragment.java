/*
 * Shows the bar with the pick-device and now-playing buttons and keeps both in step with the
 * PlayToManager singleton. Setup waits until the application reports isInit(), and whichever of
 * onCreate, onCreateView or onResume first sees that runs initialize() once. While resumed, the
 * fragment is registered for player-list, playback-error and playlist events, and each of these
 * calls updateView(). Clicks go to the host activity through OnActionListener. Button updates from
 * other threads are posted to the UI thread and checked again there against mIsViewCreated.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.MainActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.view.NowPlayingButton;
import com.qualcomm.qce.allplay.jukebox.view.PickDeviceView;

public class MainBarFragment extends Fragment 
implements 
	View.OnClickListener, 
	PlayToManager.OnPlayersListChangedListener,
	PlayToManager.OnCurrentZonePlaybackErrorListener,
	PlayToManager.OnPlaylistChangedListener
{   
    private static final String TAG = "MainBarFragment";
    /**
     * True only while the fragment is resumed and both buttons have been found. Every UI update
     * checks it before posting and again when the posted code runs.
     */
    private boolean mIsViewCreated = false;
    /**
     * Records that initialize() has run, so the three lifecycle methods that may call it do not
     * repeat it.
     */
    private boolean mInitialized = false;
    private AllPlayApplication mApp = null;

    private NowPlayingButton mNowPlayingButton;
    private PickDeviceView mPickDeviceButton;

    private OnActionListener mActionListener;    
    /**
     * The host activity must implement this. onAttach casts the activity and fails with
     * ClassCastException if it does not.
     */
    public interface OnActionListener {
        public void onPickDeviceClick();
        public void onNowPlayingClick(int buttonState);
    }
    
    private PlayToManager mPlayToManager;    
    
    private void initialize() {
    	// Keeps this instance, with mPlayToManager and the flags, across activity re-creation
    	// instead of building a new fragment.
    	setRetainInstance(true);

    	mPlayToManager = PlayToManager.getInstance();

    	mInitialized = true;
    }
    
    // ************************************
    // fragment life-cycle methods
    // ************************************
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        mApp = (AllPlayApplication)getActivity().getApplicationContext();
        if(mApp.isInit()) {
        	initialize();
        }        
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_main_bar, container, false);
        // If the application is not ready yet, the inflated view is returned without wired
        // buttons. onResume later calls setupView on getView() once isInit() is true.
        if(mApp.isInit()) {
            if(!mInitialized) {
            	initialize();
            }   
        	setupView(rootView);
        }
        return rootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "onActivityCreated(Bundle savedInstanceState)");
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();
        // Listeners are added only when initialized. onPause removes them only once
        // mPlayToManager has been set.
        if(mApp.isInit()) {
            if(!mInitialized) {
            	initialize();
            }
	        mPlayToManager.addOnPlayersListChangedListener(this);
	        mPlayToManager.addOnCurrentZonePlaybackErrorListener(this);
	        mPlayToManager.addOnPlaylistChangedListener(this);
	        // Covers the case where the view was created before the application was ready, so the
	        // buttons were never looked up.
	        if(mNowPlayingButton == null && getView() != null) {
	        	setupView(getView());
	        }
	        // onPause cleared the flag, so it is restored here from whether the buttons exist.
	        mIsViewCreated = mNowPlayingButton != null;
	        updateView();
        }        
    }
    
    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();
        // Cleared before unregistering so that runnables already posted, and any late updateView
        // calls, return without touching the buttons.
        mIsViewCreated = false;
        // mPlayToManager is still null if the application was never ready, and then nothing was
        // registered.
        if(mPlayToManager != null) {
            mPlayToManager.removeOnPlayersListChangedListener(this);
            mPlayToManager.removeOnCurrentZonePlaybackErrorListener(this);
            mPlayToManager.removeOnPlaylistChangedListener(this);
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach(Activity activity)");
        super.onAttach(activity);
        try {
        	mActionListener = (OnActionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnActionListener");
        }
    }
    
    // ************************************
    // button handling methods
    // ************************************
    
    /**
     * Click handlers for MainBarFragment
     */
    @Override
    public void onClick(final View v) {
        Log.v(TAG, "onClick(final View v");
        switch (v.getId())
        {
			case R.id.pick_device_button:
				// The pick-device action is forwarded only while MainActivity's mIsSaveStateCalled
				// flag is false. The cast assumes the host is a MainActivity.
				if(!((MainActivity)getActivity()).mIsSaveStateCalled)
					mActionListener.onPickDeviceClick();
				break;
				
			case R.id.now_playing_button:
                // The button switches state first, taking whether the playlist holds an error, and
                // the listener then receives the state that results.
                mNowPlayingButton.switchState(mPlayToManager.isPlaylistContainsError());
				mActionListener.onNowPlayingClick(mNowPlayingButton.getActualState());
				break;
        }
    }
    
    // ************************************
    // action button UI manipulation
    // ************************************
    
    public void notifyPlayerStateChange(final Bitmap thumb) {
        Log.v(TAG, "notifyPlayerStateChange(final int newState)");
        // Checked here and again inside the runnable, because the fragment may pause or start
        // removal between posting and running.
        if(isRemoving() || !mIsViewCreated) return;
        mNowPlayingButton.post(new Runnable() {
           @Override
           public void run() {
              if(isRemoving() || !mIsViewCreated) return;
   	          mNowPlayingButton.setThumb(thumb);
           }
        });
    }
    
    /**
     * May be called from any thread. The new state is applied on the button's UI thread together
     * with the current playlist error flag.
     */
    public void setNowPlayingButtonState(final int newState) {
        Log.v(TAG, "setNowPlayingButtonState(): newState: " + newState);
        if(isRemoving() || !mIsViewCreated) return;
        mNowPlayingButton.post(new Runnable() {
           @Override
           public void run() {
              if(isRemoving() || !mIsViewCreated) return;
   	          mNowPlayingButton.setState(newState, mPlayToManager.isPlaylistContainsError());
           }
        });
    }
    
    public int getNowPlayingButtonState() {
        Log.v(TAG, "getNowPlayingButtonState()");
    	// Reads the button directly, so setupView must have run or mNowPlayingButton is null.
    	return mNowPlayingButton.getActualState();
    }
    
    // ************************************
    // hierarchy management
    // ************************************
    
    private void setupView(final View view) {
        Log.v(TAG, "setupView(final View view)");
    	// The fragment_main_bar layout must contain both ids, or the listener calls below fail on
    	// null.
    	mNowPlayingButton = (NowPlayingButton) view.findViewById(R.id.now_playing_button);
    	mPickDeviceButton = (PickDeviceView) view.findViewById(R.id.pick_device_button);
        mIsViewCreated = true;
        mNowPlayingButton.setOnClickListener(this);
        mPickDeviceButton.setOnClickListener(this);
    }

    // ************************************
    // AllPlay SDK listeners
    // ************************************
  
    private void updateView() {
        Log.v(TAG, "updateView()");
        if(isRemoving() || !mIsViewCreated) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPickDeviceButton.setZone(mPlayToManager.getCurrentZone());
                if (getNowPlayingButtonState() == 0) {
    		    	setNowPlayingButtonState(0);
    		    }
            }
        });
    }
    
    // ************************************
    // AllPlay SDK listeners - Management
    // ************************************
    
    @Override
    public void onZoneAdded(Zone zone) {}

    /**
     * Zone additions and removals are ignored here. The bar refreshes through
     * onPlayersListChanged, onZoneSelected and display-name changes.
     */
    @Override
    public void onZoneRemoved(Zone zone) {}
  
	/**
	 * Like the other handled events, this only calls updateView(), which moves to the UI thread
	 * and checks mIsViewCreated first.
	 */
	@Override
	public void onPlayersListChanged(Zone zone) {
		updateView();
	}

	@Override
	public void onZoneSelected(Zone zone) {
		updateView();
	}

	@Override
	public void onZoneDisplayNameChanged(Zone zone) {
		updateView();
	}
    
    // ************************************
    // AllPlay SDK listeners - Playback Errors
    // ************************************
    
	@Override
	public void onPlaybackError(int id, com.qualcomm.qce.allplay.controllersdk.Error error, String mediaUri) {
	    // A playback error can change the error flag that updateView() passes to the now-playing
	    // button.
	    Log.v(TAG, "onPlaybackError");
	    updateView();
	}

	@Override
	public void onPlaylistChanged(Zone zone) {
		updateView();
	}
    
	/**
	 * Changes to the current or next index do not alter the bar, so both are no-ops.
	 */
	@Override
	public void onPlaylistCurrentIndexChanged(Zone zone, int id) {}

	@Override
	public void onPlaylistNextIndexChanged(Zone zone, int id) {}

	@Override
	public void onPlaybackErrorListChanged(int id) {
		updateView();
	}

}
