/*
 * Base for player screens that shows a progress bar while PlayToManager is preparing. onCreate
 * stores the application. initialize then runs once, from onCreateView or onResume, after the
 * application reports isInit. onResume registers this fragment as a player-state listener and
 * onPause removes it. While registered, a state change for the current zone is posted to the
 * progress bar to show or hide it.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;

public abstract class AbsPlayerFragment extends Fragment implements PlayToManager.OnPlayerStateChangedListener {

    public static final String TAG = "AbsPlayerFragment";

    protected PlayToManager mPlayToManager;

    /**
     * Set true in setupView and onResume and false in onPause. Updates and posted callbacks are
     * ignored while it is false.
     */
    protected boolean mIsViewCreated = false;

    protected ProgressBar mProgressView;

    /**
     * Keeps initialize to a single run even though two lifecycle paths can call it.
     */
    private boolean mInitialized = false;

    protected AllPlayApplication mApp = null;

    protected void initialize() {
        // A retained instance survives configuration changes, so mInitialized and mPlayToManager
        // carry over.
        setRetainInstance(true);
        mPlayToManager = mApp.getPlayToManager();
        mInitialized = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);

        mApp = (AllPlayApplication) getActivity().getApplicationContext();
    }

    /**
     * Takes a layout id, unlike the framework's onCreateView. If the application is not yet
     * initialized, the view is returned without setupView or updateView.
     */
    public View onCreateView(int layoutId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView(int layoutId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(layoutId, container, false);

        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }

            setupView(view);
            updateView();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "onActivityCreated(Bundle savedInstanceState)");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach(Activity activity)");
        Log.v(TAG, "ActivityTitle = " + activity.getTitle());
        Log.v(TAG, "ActivityClassName = " + activity.getLocalClassName());
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");

        super.onResume();
        // Registers the listener only once the application is initialized; onPause guards removal
        // on mPlayToManager being set.
        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }
            mIsViewCreated = true;

            mPlayToManager.addOnPlayerStateChangedListener(this);
        }
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();

        mIsViewCreated = false;

        if (mPlayToManager != null) {
            mPlayToManager.removeOnPlayerStateChangedListener(this);
        }
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        super.onDestroy();
    }

    protected void setupView(View view) {
        Log.v(TAG, "setupView(View view)");
        mProgressView = (ProgressBar) view.findViewById(R.id.progress);
        // Only ever shows the bar here. Hiding it happens in setLoading.
        if (mPlayToManager != null && mPlayToManager.isPreparing() && mProgressView != null) {
            mProgressView.setVisibility(View.VISIBLE);
        }
        mIsViewCreated = true;
    }

    protected void updateView() {
        Log.v(TAG, "updateView()");
        if (!isRemoving() && mIsViewCreated && mProgressView != null && mPlayToManager != null) {
            if (mPlayToManager.isPreparing()) {
                mProgressView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onPlayerStateChanged(Zone zone) {
        // Ignores changes for zones other than the current one. isPreparing is read now, and
        // setLoading is posted to the bar's thread. The run rechecks the flags because the
        // fragment may pause or be removed before the post executes.
        if (mIsViewCreated && !isRemoving() && mProgressView != null && mPlayToManager != null
                && mPlayToManager.getCurrentZone() != null && mPlayToManager.getCurrentZone().equals(zone)) {
            final boolean load = mPlayToManager.isPreparing();
            mProgressView.post(new Runnable() {

                public void run() {
                    if (!isRemoving() && mIsViewCreated) {
                        setLoading(load);
                    }
                }
            });
        }
    }

    protected void setLoading(boolean isLoading) {
        Log.v(TAG, "setLoading(" + isLoading + ")");
        if (isLoading) {
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            mProgressView.setVisibility(View.GONE);
        }
    }

}
