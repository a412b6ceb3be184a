/*
 * Shows the playback state of the selected zone: the position in the playlist, elapsed time and
 * duration, a seek bar, a loading spinner and shuffle and loop toggles. The manager is read on
 * demand, and its listener callbacks, which are registered in onResume and removed in onPause,
 * trigger refreshes. Most screen changes are posted to the UI thread and re-check that the
 * fragment is not being removed and its views are live before touching them. While the zone plays,
 * a Timer polls the current position once a second. User actions on the toggles go to the hosting
 * activity, and seek bar drags go to the manager.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.view.CheckableImageButton;
import com.qualcomm.qce.allplay.jukebox.view.LoopImageButton;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerStateFragment extends Fragment implements IFragmentVisibility,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        PlayToManager.OnPlayerStateChangedListener,
        PlayToManager.OnPlaylistChangedListener,
        PlayToManager.OnCurrentZoneControlsChangedListener,
        PlayToManager.OnCurrentZoneSelectedListener,
        PlayToManager.OnPlayerInterruptibleChangedListener{

    public static final String TAG = "PlayerStateFragment";
    /**
     * True from setupView or onResume until onPause. Every UI update checks it, so callbacks that
     * arrive while paused leave the views alone.
     */
    private boolean mIsViewCreated = false;

    private PlayToManager mPlayToManager;

    /**
     * Set while the user drags the seek bar. It stops timer and state updates from moving the
     * thumb under the finger.
     */
    private boolean mIsSeekBarTouch;
    /**
     * One-based index shown in the count text, or 0 when the manager reports no current item (-1).
     * For example, manager index 4 is shown as 5.
     */
    private int mCurrentIndex;
    /**
     * Playlist size shown as the second number of the count text.
     */
    private int mTotalItem;

    /**
     * Guards initialize, which can be reached from onCreate, onCreateView or onResume depending on
     * when the application finishes its own setup.
     */
    private boolean mInitialized = false;
    private AllPlayApplication mApp = null;

    /*
     * UI Views
     */
    private TextView mPlaylistCountView ;
    private ProgressBar mLoadingTrack;
    private TextView mElapsedTimeView;
    private TextView mDurationView;
    private SeekBar mSeekBarView;
    /**
     * Scratch buffer reused by formatTime for each conversion. It is shared between the UI thread
     * and the timer thread, so formatTime is synchronized.
     */
    private StringBuilder mRecycle;
    private CheckableImageButton mShuffleView;
    private LoopImageButton mLoopView;
    /**
     * The hosting activity, cast in onAttach. Shuffle and loop clicks are forwarded to it rather
     * than to the manager.
     */
    private PlayToManager.OnPlayerActionListener mOnPlayerActionListener;

    /*
     * Threads
     */
    private Timer mTimer = null;

    private void initialize(){
        // Keeps this instance, with its manager reference and counters, across activity
        // re-creation, so the guard flag stays set.
        this.setRetainInstance(true);

        mPlayToManager = mApp.getPlayToManager();
        mRecycle = new StringBuilder(8);
        mInitialized = true;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        mApp = (AllPlayApplication) getActivity().getApplicationContext();
        // The application may not be ready yet. Initialization is then retried in onCreateView or
        // onResume.
        if (mApp.isInit()){
            initialize();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
        View mRootView;
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.fragment_player_state, container, false);

        // When the application is not ready, the bare layout is returned and the views are wired
        // up later in onResume.
        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }

            // Views must be looked up before updateView, which writes to them.
            setupView(mRootView);
            updateView();
        }
        return mRootView;
    }
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "onActivityCreated(Bundle savedInstanceState)");
        super.onActivityCreated(savedInstanceState);
    }
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();

        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }

            // Covers a view that was inflated while the application was not ready, so setupView
            // was skipped in onCreateView.
            if (mPlaylistCountView == null && getView() != null) {
                setupView(getView());
            }
            mIsViewCreated = true;

            // Listeners are registered here and removed in onPause, so updates only arrive while
            // the fragment is in the foreground.
            mPlayToManager.addOnPlayerStateChangedListener(this);
            mPlayToManager.addOnCurrentZoneControlsChangedListener(this);
            mPlayToManager.addOnPlaylistChangedListener(this);
            mPlayToManager.addOnCurrentZoneSelectedListener(this);
            mPlayToManager.addOnPlayerInterruptibleChangedListener(this);
            mIsSeekBarTouch = false;
            // The counters are re-read because changes made while paused were not delivered.
            mCurrentIndex = (mPlayToManager.getCurrentIndex() == -1) ? 0 : mPlayToManager.getCurrentIndex() + 1;
            mTotalItem = mPlayToManager.getPlaylistSize();
            updateView();
        }
    }
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();

        // remove listener
        // stop thread
        if (mPlayToManager != null) {
            mPlayToManager.removeOnCurrentZoneControlsChangedListener(this);
            mPlayToManager.removeOnPlayerStateChangedListener(this);
            mPlayToManager.removeOnPlaylistChangedListener(this);
            mPlayToManager.removeOnCurrentZoneSelectedListener(this);
            mPlayToManager.removeOnPlayerInterruptibleChangedListener(this);
        }
        // Cleared before the timer stops, so already-posted runnables see it and skip their UI
        // work.
        mIsViewCreated = false;


        stopUpdateSeekBarThread();


    }
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        Log.v(TAG, "onDetach()");
        super.onDetach();
    }
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach(Activity activity)");
        super.onAttach(activity);
        // The activity must implement the action listener. Otherwise attaching fails with a
        // ClassCastException naming the activity.
        try {
            mOnPlayerActionListener = (PlayToManager.OnPlayerActionListener) activity;
        } catch (ClassCastException e){
            throw new ClassCastException((activity.toString())
                    + "must implement OnPlayerActionListener");
        }
    }
    @Override
    public void onShow() {
        Log.v(TAG, "onShow()");
        updateView();
    }
    @Override
    public void onHide() {
        Log.v(TAG, "onHide()");
    }
    /**
     * Finds each control in the inflated layout and attaches this fragment as its listener. It
     * marks the views as live.
     */
    private void setupView(final View view) {
        Log.v(TAG, "setupView(final View view)");
        mPlaylistCountView = (TextView) view.findViewById(R.id.item_number_text);
        mShuffleView = (CheckableImageButton) view.findViewById(R.id.shuffle_button);
        mShuffleView.setOnClickListener(this);

        mLoopView = (LoopImageButton) view.findViewById(R.id.loop_button);
        mLoopView.setOnClickListener(this);

        mElapsedTimeView = (TextView) view.findViewById(R.id.elapsed_time_chrono);
        mDurationView = (TextView) view.findViewById(R.id.duration_time_text);
        mSeekBarView = (SeekBar) view.findViewById(R.id.seek_bar);
        mLoadingTrack = (ProgressBar) view.findViewById(R.id.loading_track);
        mSeekBarView.setOnSeekBarChangeListener(this);
        mIsViewCreated = true;
    }
    @SuppressLint("NewApi")
    private void updateView() {
        if ((!isRemoving()) && mIsViewCreated) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if ((!isRemoving()) && mIsViewCreated) {
                        mPlaylistCountView.setText(getString(R.string.playlist_state_of,
                                Integer.toString(mCurrentIndex),
                                Integer.toString(mTotalItem)));
                        Zone zone = mPlayToManager.getCurrentZone();
                        // With no zone or playlist, the else branch clears the progress and both
                        // toggles instead.
                        if (zone != null && zone.getPlaylist() != null) {
                            // The "WithoutPropagate" setters update the display only, so a refresh
                            // does not send the mode back to the zone through onClick.
                            mShuffleView.setCheckedWithoutPropagateNewState(zone.getPlaylist().getShuffleMode() == ShuffleMode.SHUFFLE);
                            // Loop button states: 0 none, 1 one track, 2 all. onClick maps them
                            // back the same way.
                            if (zone.getPlaylist().getLoopMode() == LoopMode.ALL) {
                                mLoopView.setLoopModeWithoutPropagateNewState(2);
                            } else if (zone.getPlaylist().getLoopMode() == LoopMode.ONE) {
                                mLoopView.setLoopModeWithoutPropagateNewState(1);
                            } else {
                                mLoopView.setLoopModeWithoutPropagateNewState(0);
                            }

                            PlayerState state = zone.getPlayerState();
                            // The spinner shows only when the zone is loading and can still be
                            // controlled.
                            if ((state == PlayerState.TRANSITIONING || state == PlayerState.BUFFERING) && zone.isInterruptible()) {
                                mLoadingTrack.setVisibility(View.VISIBLE);
                            } else {
                                mLoadingTrack.setVisibility(View.GONE);
                            }
                            // getCurrentItem may return null. The resulting NullPointerException
                            // is logged, and the null item is handled again further down.
                            try {
                                updateDuration(mPlayToManager.getCurrentItem().getDuration(), mPlayToManager.getCurrentPosition());
                                // A duration of 0 or less marks a track of unknown length, so
                                // updatePosition also uses the position as the maximum.
                                updatePosition(mPlayToManager.getCurrentPosition(), mPlayToManager.getCurrentItem().getDuration() <= 0);
                            } catch (NullPointerException npe) {
                                Log.e(TAG, "updateView() " + ((mPlayToManager == null) ? "mPlayToManager" : "current item") + " null");
                            }
                            // Controls are only usable while the zone is interruptible
                            boolean activate = zone.isInterruptible();
                            boolean seekActivate = activate && zone.isSeekEnabled();
                            boolean loopActivate = activate && zone.isLoopModeEnabled();
                            boolean shuffleActivate = activate && zone.isShuffleModeEnabled();
                            mSeekBarView.setEnabled(seekActivate);
                            mLoopView.setEnabled(loopActivate);
                            mShuffleView.setEnabled(shuffleActivate);

                            // A SRC_IN filter paints the drawable in the disabled colour, and a
                            // null filter restores its own colours.
                            if (seekActivate) {
                                mSeekBarView.getProgressDrawable().setColorFilter(null);
                            } else {
                                mSeekBarView.getProgressDrawable().setColorFilter(
                                    getResources().getColor(R.color.seek_bar_disabled),
                                    PorterDuff.Mode.SRC_IN);
                            }

                            if (loopActivate) {
                                mLoopView.getDrawable().setColorFilter(null);
                            } else {
                                mLoopView.getDrawable().setColorFilter(
                                    getResources().getColor(R.color.loop_shuffle_disabled),
                                    PorterDuff.Mode.SRC_IN);
                            }

                            if (shuffleActivate) {
                                mShuffleView.getDrawable().setColorFilter(null);
                            } else {
                                mShuffleView.getDrawable().setColorFilter(
                                    getResources().getColor(R.color.loop_shuffle_disabled),
                                    PorterDuff.Mode.SRC_IN);
                            }

                            // Starts the one-second polling timer while playing and stops it in
                            // any other state.
                            updateProgressBar(state == PlayerState.PLAYING);

                            MediaItem item = mPlayToManager.getCurrentItem();
                            if (item == null) {
                                resetProgressBar();
                            }

                        } else {
                            resetProgressBar();
                            mShuffleView.setCheckedWithoutPropagateNewState(false);
                            mLoopView.setLoopModeWithoutPropagateNewState(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the duration with a position of 0, so any duration of 0 or more is applied.
     */
    public void updateDuration(int duration){
        updateDuration(duration, 0);

    }

    /**
     * Updates the duration text and the seek bar maximum only when the position does not exceed
     * the duration. For example, duration 180000 with position 200000 leaves the previous values
     * in place.
     */
    public void updateDuration(int duration, int currentPos){
        if (currentPos <= duration) {
            mDurationView.setText(formatTime(duration));
            mSeekBarView.setMax(duration);
        }
    }

    public void onClick(final View v) {
        Log.v(TAG, "onClick(final View v)");
        switch (v.getId()) {

            case (R.id.shuffle_button): {
                // The button's checked state has already changed by the time the click arrives, so
                // it is sent as the new mode.
                mOnPlayerActionListener.setShuffleMode(mShuffleView.isChecked() ?
                    ShuffleMode.SHUFFLE : ShuffleMode.LINEAR);
                break;
            }
            case (R.id.loop_button): {
                // Reads the state the loop button holds after the click: 0 to NONE, 1 to ONE, 2 to
                // ALL. Any other value sends nothing.
                switch (mLoopView.getLoopMode()) {
                    case 0: {
                        mOnPlayerActionListener.setLoopMode(LoopMode.NONE);
                        break;
                    }
                    case 1: {
                        mOnPlayerActionListener.setLoopMode(LoopMode.ONE);
                        break;
                    }
                    case 2: {
                        mOnPlayerActionListener.setLoopMode(LoopMode.ALL);
                        break;
                    }
                    default:break;

                }
                break;
            }
            default:break;
        }
    }
    /**
     * Clears the progress and shows "0 of size". The text update is posted to the count view's
     * message queue.
     */
    private void reset() {
        Log.v(TAG, "reset()");
        resetProgressBar();
        mCurrentIndex = 0;
        mTotalItem = mPlayToManager.getPlaylistSize();
        mPlaylistCountView.post(new Runnable() {
            @Override
            public void run() {
                if ((!isRemoving()) && mIsViewCreated) {
                    mPlaylistCountView.setText(getString(R.string.playlist_state_of,
                            Integer.toString(mCurrentIndex),
                            Integer.toString(mTotalItem)));
                }
            }
        });

    }
    /**
     * Sets the position to 0 and the maximum to 0, leaving an empty bar with a zero elapsed time.
     */
    private void resetProgressBar() {
        Log.v(TAG, "resetProgressBar()");
        updatePosition(0, true);
        mSeekBarView.setMax(0);
        mSeekBarView.setSecondaryProgress(0);
    }
    /**
     * Create a new instance of this fragment.
     */
    public static PlayerStateFragment newInstance() {
        Log.v(TAG, "newInstance(final int mStackLevel)");
        PlayerStateFragment frag = new PlayerStateFragment();
        return frag;
    }
	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if ((!isRemoving()) && mIsViewCreated) {
            mElapsedTimeView.post(new Runnable() {
                public void run() {
                    if ((!isRemoving()) && mIsViewCreated) {
                        MediaItem item = mPlayToManager.getCurrentItem();
                        if (item != null) {
                            mElapsedTimeView.setText(formatTime(progress));
                        }
                    }
                }
            });
        }

    }
	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeekBarTouch = true;
    }
	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the drag flag is cleared first so polling resumes. The seek is then sent
        // only for tracks with a known positive duration.
        mIsSeekBarTouch = false;
        MediaItem item = mPlayToManager.getCurrentItem();
        if (item != null) {
            int pos = seekBar.getProgress();
            if (item.getDuration() > 0) {
                // For example, with duration 240000, a release at 240000 calls next, and a release
                // at 120000 seeks to 120000.
                if (pos == item.getDuration()) { // dragged to the end: skip to the next track
                    mPlayToManager.next();
                }
                else {
                    mPlayToManager.seek(seekBar.getProgress());
                }
            }
        }
    }
    /**
     * Converts milliseconds to whole seconds and formats them as elapsed time. For example, 125000
     * ms becomes 125 s and shows as "02:05".
     */
    private synchronized String formatTime(long ms) {
        ms = ms / 1000;
        return DateUtils.formatElapsedTime(mRecycle, ms);
    }
    public synchronized void updateProgressBar(boolean playing) {

        Log.v(TAG, "updateProgressBar(isPlaying=" + (playing ? "true" : "false") + ")");

        if (playing) {
            startUpdateSeekBarThread();
        } else {
            stopUpdateSeekBarThread();
        }
    }
    /**
     * Posts the elapsed text and seek bar progress to the UI thread. When setDuration is true, the
     * maximum is also set to the position, so unknown-length tracks show a full bar that grows
     * with time.
     */
    private void updatePosition(final int position, final boolean setDuration) {
        if ((!isRemoving()) && mIsViewCreated) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if ((!isRemoving()) && mIsViewCreated) {
                        mElapsedTimeView.setText(formatTime(position));
                        if (setDuration) {
                            updateDuration(position);
                        }
                        if (!mIsSeekBarTouch) {
                            mSeekBarView.setProgress(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the Timer's background thread once a second. It only reads the manager; all view
     * changes go through updatePosition, which posts them to the UI thread.
     */
    public class UpdateSeekBar extends TimerTask {

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {

            // Polling is skipped when there is no current zone or its state is null.
            PlayerState state = (mPlayToManager.getCurrentZone() == null) ? null : mPlayToManager.getCurrentZone().getPlayerState();
            if (state != null) {
                MediaItem item = mPlayToManager.getCurrentItem();
                if (item != null) {
                    if (!mIsSeekBarTouch) {
                        // tracks without a known duration take the position as duration
                        boolean setDuration = false;
                        // Converted to seconds, so a duration under 1000 ms gives 0 and is treated
                        // as unknown in the same way as 0 or a negative value.
                        int duration = item.getDuration()/1000;
                        if (duration <=0) {
                            setDuration = true;
                        }
                        updatePosition(mPlayToManager.getCurrentPosition(), setDuration);
                    }
                }
            }
        }

    }

    private void startUpdateSeekBarThread() {
        // Stopping first keeps at most one timer, and so one polling thread, running at a time.
        stopUpdateSeekBarThread();
        mTimer = new Timer();
        // No initial delay, then a 1000 ms period, so the position refreshes immediately and every
        // second after that.
        mTimer.schedule(new UpdateSeekBar(), 0, 1000);
    }

    private void stopUpdateSeekBarThread() {
        if (mTimer != null) {
            // A cancelled Timer cannot be reused. The reference is cleared so the next start
            // creates a new one, and a repeated stop does nothing.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onShuffleModeChanged(final ShuffleMode shuffleMode) {
        Log.v(TAG, "onShuffleModeChanged(final boolean shuffleMode)");
        if ((!isRemoving()) && mIsViewCreated && (mPlayToManager != null) && (mPlayToManager.getCurrentZone() != null)) {
            mShuffleView.post(new Runnable() {
                @Override
                public void run() {
                    if ((!isRemoving()) && mIsViewCreated) {
                        // Any mode other than LINEAR shows as checked.
                        mShuffleView.setCheckedWithoutPropagateNewState(shuffleMode != ShuffleMode.LINEAR);
                    }
                }
            });
        }
    }

    @Override
    public void onLoopModeChanged(final LoopMode loopMode) {
        // Maps NONE to 0 and ALL to 2. Every other mode, ONE included, shows as 1.
        if ((!isRemoving()) && mIsViewCreated && ((mPlayToManager != null) && (mPlayToManager.getCurrentZone() != null))) {
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if ((!isRemoving()) && mIsViewCreated) {
                        if (loopMode == LoopMode.ALL) {
                            mLoopView.setLoopModeWithoutPropagateNewState(2);
                        } else if (loopMode == LoopMode.NONE) {
                            mLoopView.setLoopModeWithoutPropagateNewState(0);
                        } else {
                            mLoopView.setLoopModeWithoutPropagateNewState(1);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPlaylistChanged(Zone zone) {
        // Events for zones other than the selected one are ignored, using Zone.equals.
        if ((!isRemoving()) && mIsViewCreated && (mPlayToManager != null) && (mPlayToManager.getCurrentZone() != null) && (mPlayToManager.getCurrentZone().equals(zone))) {
            mTotalItem = mPlayToManager.getPlaylistSize();
            mCurrentIndex = (mPlayToManager.getCurrentIndex() == -1) ? 0 : mPlayToManager.getCurrentIndex() + 1;
            // An emptied playlist resets the progress and count. Otherwise only the "index of
            // size" text changes.
            if (mTotalItem == 0) {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((!isRemoving()) && mIsViewCreated) {
                            reset();
                        }
                    }
                });
            } else {
                mPlaylistCountView.post(new Runnable() {
                    @Override
                    public void run() {
                        if ((!isRemoving()) && mIsViewCreated) {
                            mPlaylistCountView.setText(getString(R.string.playlist_state_of,
                                    Integer.toString(mCurrentIndex),
                                    Integer.toString(mTotalItem)));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPlaylistCurrentIndexChanged(Zone zone, final int index) {
        if ((!isRemoving()) && mIsViewCreated && (mPlayToManager != null) && (mPlayToManager.getCurrentZone() != null) && (mPlayToManager.getCurrentZone().equals(zone))) {
            mTotalItem = mPlayToManager.getPlaylistSize();
            // For an empty playlist the index from the event is not applied, and the previous
            // value stays.
            if (mTotalItem > 0) {
                mCurrentIndex = index + 1;
            }
            mPlaylistCountView.post(new Runnable() {
                @Override
                public void run() {
                    if ((!isRemoving()) && mIsViewCreated) {
                        mPlaylistCountView.setText(getString(R.string.playlist_state_of,
                                Integer.toString(mCurrentIndex),
                                Integer.toString(mTotalItem)));
                    }
                }
            });
        }
    }

    @Override
    public void onPlaylistNextIndexChanged(Zone zone, int index) {
        // Not used in this Fragment
    }

    @Override
    public void onPlayerStateChanged(final Zone zone) {
        Log.d(TAG, "onPlayerStateChagend()");
        // Only the selected zone's state changes are handled. Every branch below posts its work to
        // the UI thread.
        if ((!isRemoving()) && mIsViewCreated && (mPlayToManager != null) && (mPlayToManager.getCurrentZone() != null) && (mPlayToManager.getCurrentZone().equals(zone))) {
            final PlayerState playerState = zone.getPlayerState();
            Log.v(TAG, "onPlayerStateChanged:" + playerState.toString() + " current pos " + mPlayToManager.getCurrentPosition());
            // Playing: re-applies the current item's duration and hides the spinner. The timer is
            // started at the end of the method.
            if (playerState == PlayerState.PLAYING) {
                this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if ((!isRemoving()) && mIsViewCreated) {
                            MediaItem item = mPlayToManager.getCurrentItem();
                            if (item != null) {
                                updateDuration(item.getDuration(), mPlayToManager.getCurrentPosition());
                                mLoadingTrack.setVisibility(View.GONE);
                            }
                        }
                    }
                });

            } else if (playerState == PlayerState.STOPPED) {

                // Stopped: unless the user is dragging, shows the stopped position, or resets
                // everything when the zone has no current item. The spinner is hidden in either
                // case.
                this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if ((!isRemoving()) && mIsViewCreated) {
                            if (!mIsSeekBarTouch) {
                                if ((zone != null) &&
                                        (zone.getPlaylist() != null) &&
                                        (zone.getPlaylist().getCurrentItem() != null)){
                                    MediaItem item = zone.getPlaylist().getCurrentItem();
                                    int duration = item.getDuration()/1000;
                                    // Unknown length: both the duration and the maximum become 0,
                                    // since a position of 0 is not above a duration of 0.
                                    if (duration <=0) {
                                        updateDuration(0);
                                    }
                                    updatePosition(mPlayToManager.getCurrentPosition(), false);
                                } else {
                                    reset();
                                }
                            }
                            mLoadingTrack.setVisibility(View.GONE);
                        }
                    }
                });
            } else if (mPlayToManager.isPreparing()) {
                this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if ((!isRemoving()) && mIsViewCreated) {
                            MediaItem item = mPlayToManager.getCurrentItem();
                            if (item != null) {
                                updateDuration(item.getDuration(), mPlayToManager.getCurrentPosition());
                                mSeekBarView.setSecondaryProgress(0);
                            }
                            mLoadingTrack.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            // Runs for every handled state, so the timer stops on anything but PLAYING, and the
            // full refresh re-checks the spinner and the enabled controls.
            updateProgressBar(playerState == PlayerState.PLAYING);
            updateView();
        }
    }

    @Override
    public void onCurrentZoneSelected(boolean isSubselected) {
        // Another zone was selected, so both counters are re-read from the manager before the full
        // refresh.
        mCurrentIndex =(mPlayToManager.getCurrentIndex() == -1) ? 0 : mPlayToManager.getCurrentIndex() + 1;
        mTotalItem = mPlayToManager.getPlaylistSize();
        updateView();
    }

    @Override
    public void onInterruptibleChanged(final Player player, final boolean interruptible) {
        Log.d(TAG, "onInterruptibleChanged");
        // Only a change on the lead player of the selected zone affects the controls, because
        // updateView reads the interruptible flag from the zone.
        if ((player != null) && (mPlayToManager.getCurrentZone() != null) && (player.equals(mPlayToManager.getCurrentZone().getLeadPlayer()))) {
            updateView();
        }
    }

    @Override
    public void onControlsEnabledChanged() {
        // The zone's seek, loop or shuffle permissions changed. The refresh re-applies the enabled
        // states and the tints.
        updateView();
    }

}
