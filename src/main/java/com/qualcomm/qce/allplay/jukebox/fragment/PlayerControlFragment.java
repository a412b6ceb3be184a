/*
 * Runs the player control bar: home, previous, play/pause and next buttons, plus a zone volume
 * slider that a button shows or hides. Views are refreshed from the current zone of the
 * application's PlayToManager, both on lifecycle calls and when the manager reports player, zone,
 * volume, interruptible or control changes. Those subscriptions are added in onResume and removed
 * in onPause. User actions flow out to the hosting activity's player-action listener, and volume
 * changes go to the manager and to an optional zone-volume listener. Setup waits until the
 * application reports it is initialized, so each lifecycle callback retries it, and most view
 * updates are posted to the UI thread and guarded against removal or an unbound view.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.BaseActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.view.CheckableImageButton;
import com.qualcomm.qce.allplay.jukebox.view.VolumeSeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerControlFragment extends Fragment
        implements PlayToManager.OnPlayerVolumeChangedListener,
        View.OnTouchListener, View.OnClickListener, PlayToManager.OnPlayerStateChangedListener, SeekBar.OnSeekBarChangeListener,
        BaseActivity.OnUserChangePlayerVolumeListener, PlayToManager.OnCurrentZoneSelectedListener, PlayToManager.OnPlayerInterruptibleChangedListener, PlayToManager.OnPlayerVolumeEnabledChangedListener,
        PlayToManager.OnPlayersListChangedListener, PlayToManager.OnCurrentZoneControlsChangedListener {

    /**
     * Callbacks for a companion volume component: changeZoneVolume reports previous, new and
     * maximum volume; drag start and stop report pressed state; when isShown is true,
     * onVolumeChanged asks onPlayerVolumeChanged whether the master slider should refresh.
     */
    public static interface OnZoneVolumeChangedListener {

        public void onZoneVolumeChanged(int previousVolume, int newVolume, int maxVolumeInZone);

        public void onMasterVolumeBarPressed(boolean pressed);

        public boolean onPlayerVolumeChanged(Player player, int volume);

        public boolean isShown();
    }

    /**
     * Optional, taken from the hosting activity only when it implements it, so every call is
     * null-checked; fired when a touch on the slider requests zone volume and when the user hides
     * the volume bar.
     */
    public static interface OnZoneVolumeRequestListener {

        public void onZoneVolumeClicked();

        public void onHideZoneVolume();
    }

    /**
     * Required of the hosting activity; onAttach throws ClassCastException if it is missing.
     */
    public static interface ControlListener {

        public void onHomeClick();
    }

    private static final String TAG = "PlayerControlFragment";
    /**
     * Bundle key holding the volume container's View visibility constant across recreation.
     */
    private static final String KEY_VOLUME_VISIBILITY = "volumeVisibility";
    private PlayToManager mPlayToManager;
    private VolumeSeekBar mVolumeSeek;
    private ImageButton mVolumeButton;
    private View mVolumeView;
    private ImageButton mHomeButton;
    private CheckableImageButton mPlayPauseButton;
    private ImageButton mPreviousButton;
    private ImageButton mNextButton;
    /**
     * One sixth of the zone maximum, used by volumeUp and volumeDown; with max 100 integer
     * division gives 16, so six presses from 0 reach 96 and a seventh is clamped to 100.
     */
    private int mVolumeStep;
    private ControlListener mControlListener;
    private RemoteControlReceiver mRemoteControlReceiver;
    /**
     * True only between view binding or onResume and onPause; every update path checks it so views
     * are touched neither before they are bound nor after pause.
     */
    private boolean mIsViewCreated = false;
    /**
     * Set through setInZone; when true the slider adjusts volume directly even for a zone with
     * several players.
     */
    private boolean mInZone = false;
    private boolean mVolumeDisplayedByUser = false;
    /**
     * Baseline passed as previousVolume to onZoneVolumeChanged; set at drag start, after each
     * change, and from the zone on incoming volume events.
     */
    private int mCurrentVolume;
    private OnZoneVolumeChangedListener mOnZoneVolumeChangedListener;
    private OnZoneVolumeRequestListener mOnZoneVolumeRequestListener;
    private PlayToManager.OnPlayerActionListener mOnPlayerActionListener;
    /**
     * Makes initialize run once per instance; since the instance is retained, configuration
     * changes do not repeat it.
     */
    private boolean mInitialized = false;
    private AllPlayApplication mApp = null;

    /**
     * Needs mApp from onCreate and an initialized application; every callback that uses the
     * manager calls this first if it has not yet run.
     */
    private void initialize(){
        setRetainInstance(true);
        mPlayToManager = mApp.getPlayToManager();
        mRemoteControlReceiver = new RemoteControlReceiver();
        mInitialized = true;
    }

    public boolean isVolumeDisplayedByUser() {
        return mVolumeDisplayedByUser;
    }

    public void setVolumeDisplayedByUser(boolean volumeDisplayedByUser) {
        mVolumeDisplayedByUser = volumeDisplayedByUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        // The application context must be an AllPlayApplication, otherwise the cast throws.
        mApp = (AllPlayApplication) getActivity().getApplicationContext();
        if (mApp.isInit())
            initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG,
                "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_player_control, container, false);
        // If the application is not yet initialized the bare layout is returned, no fields are
        // bound and mIsViewCreated stays false, so the update methods do nothing.
        if (mApp.isInit()){
            if (!mInitialized)
                initialize();
            // Binding has to come before the updates, which dereference the bound views.
            setupView(view);
            updateVolumeView();
            updatePlayPauseButton();
            updatePreviousNextButtons();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "onActivityCreated(Bundle savedInstanceState)");
        super.onActivityCreated(savedInstanceState);
        if (mApp.isInit()){
            if (!mInitialized)
                initialize();
            // Restores the visibility saved by onSaveInstanceState; relies on mVolumeView having
            // been bound in onCreateView under the same condition.
            if (savedInstanceState != null) {
                mVolumeView.setVisibility(savedInstanceState.getInt(PlayerControlFragment.KEY_VOLUME_VISIBILITY));
            }
        }
    }

    @Override
    public void onResume() {

        Log.v(TAG, "onResume()");
        super.onResume();
        if (mApp.isInit()){
            if (!mInitialized)
                initialize();
            // Set before the updates, since onPause cleared it and they would otherwise be
            // skipped.
            mIsViewCreated = true;
            updateVolumeView();
            updatePlayPauseButton();
            updatePreviousNextButtons();
            // The same seven subscriptions are removed in onPause, so events arrive only while the
            // fragment is resumed.
            if (mPlayToManager != null) {
                mPlayToManager.addOnPlayersListChangedListener(this);
                mPlayToManager.addOnPlayerStateChangedListener(this);
                mPlayToManager.addOnPlayerVolumeChangedListener(this);
                mPlayToManager.addOnCurrentZoneSelectedListener(this);
                mPlayToManager.addOnPlayerInterruptibleChangedListener(this);
                mPlayToManager.addOnPlayerVolumeEnabledChangedListener(this);
                mPlayToManager.addOnCurrentZoneControlsChangedListener(this);
            }
            // need to register the receiver after view is created, since onPause may have unregistered the event
            getActivity().registerReceiver(mRemoteControlReceiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        }
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();
        if (mPlayToManager != null) {
            mPlayToManager.removeOnPlayersListChangedListener(this);
            mPlayToManager.removeOnPlayerStateChangedListener(this);
            mPlayToManager.removeOnPlayerVolumeChangedListener(this);
            mPlayToManager.removeOnCurrentZoneSelectedListener(this);
            mPlayToManager.removeOnPlayerInterruptibleChangedListener(this);
            mPlayToManager.removeOnPlayerVolumeEnabledChangedListener(this);
            mPlayToManager.removeOnCurrentZoneControlsChangedListener(this);
        }

        // the receiver may not have been registered
        try {
            // onResume registers only when the application is initialized, so otherwise
            // unregistering throws IllegalArgumentException, which is logged and ignored.
            getActivity().unregisterReceiver(mRemoteControlReceiver);
        } catch(IllegalArgumentException e) {
            Log.e(TAG, "error onPause - unregisterReceiver", e);
        }
        // Cleared last so runnables still queued see it and skip their view work.
        mIsViewCreated = false;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach(Activity activity)");
        super.onAttach(activity);
        try {
            // The optional zone-volume listener is taken with an instanceof check, so only the
            // missing ControlListener can make this block throw.
            mControlListener = (ControlListener) activity;
            if (activity instanceof OnZoneVolumeRequestListener)
                mOnZoneVolumeRequestListener = (OnZoneVolumeRequestListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement ControlListener");
        }

        try {
            // Also required; the previous and next click handlers call it without a null check.
            mOnPlayerActionListener = (PlayToManager.OnPlayerActionListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnPlayerActionListener");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        Log.v(TAG, "onSaveInstanceState(final Bundle outState)");
        // Saved only once views are bound; if the key is absent, getInt returns 0, which equals
        // View.VISIBLE.
        if (mVolumeView != null)
            outState.putInt(PlayerControlFragment.KEY_VOLUME_VISIBILITY, mVolumeView.getVisibility());
        super.onSaveInstanceState(outState);
    }

    public void setOnZoneVolumeChangedListener(OnZoneVolumeChangedListener listener) {
        mOnZoneVolumeChangedListener = listener;
    }

    /**
     * Binds the views, makes this fragment the click listener of the five buttons, picks the
     * slider's listener mode and then marks the view as created.
     */
    private void setupView(final View view) {
        Log.v(TAG, "setupView(final View view)");
        mVolumeView = view.findViewById(R.id.volume_view);
        mVolumeSeek = (VolumeSeekBar) view.findViewById(R.id.seek_volume_bar);
        // Needs mPlayToManager, so initialize must have run before this.
        setVolumeBarListener();
        mHomeButton = (ImageButton) view.findViewById(R.id.home_button);
        mHomeButton.setOnClickListener(this);
        mVolumeButton = (ImageButton) view.findViewById(R.id.volume_button);
        mVolumeButton.setOnClickListener(this);
        mPlayPauseButton = (CheckableImageButton) view.findViewById(R.id.play_pause_button);
        mPlayPauseButton.setOnClickListener(this);
        mPreviousButton = (ImageButton) view.findViewById(R.id.previous_button);
        mPreviousButton.setOnClickListener(this);
        mNextButton = (ImageButton) view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);
        mIsViewCreated = true;
    }

    /**
     * Puts the slider in one of two exclusive modes. Inside a zone view, with no zone, or with at
     * most one player, dragging changes the volume through the SeekBar callbacks. In the remaining
     * case, a multi-player zone outside a zone view, onTouch consumes touches and requests zone
     * volume instead. Clearing the other listener keeps only one mode active.
     */
    private void setVolumeBarListener() {

        final Zone zone = mPlayToManager.getCurrentZone();
        if (mInZone
                || zone == null
                || zone.getPlayers().size() <= 1) {
            mVolumeSeek.setOnSeekBarChangeListener(this);
            mVolumeSeek.setOnTouchListener(null);
        } else if (!mInZone
                && zone.getPlayers().size() > 1) {
            mVolumeSeek.setOnTouchListener(this);
            mVolumeSeek.setOnSeekBarChangeListener(null);
        }
    }

    private void updateVolumeView() {

        Log.v(TAG, "updateVolumeView()");
        if (!isRemoving() && mIsViewCreated) {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (!isRemoving() && mIsViewCreated) {
                        // With no current zone, max, progress and step all become 0, so the volume
                        // keys have no effect, and the enabled state is left as it was.
                        int volume = 0;
                        int volumeMax = 0;
                        final Zone zone = mPlayToManager.getCurrentZone();
                        if (zone != null) {
                            volume = zone.getVolume();
                            volumeMax = zone.getMaxVolume();
                            boolean enabled = zone.isVolumeEnabled();

                            mVolumeSeek.setEnabled(enabled);
                            if (enabled) {
                                mVolumeSeek.getProgressDrawable().setColorFilter(null);
                            } else {
                                // A disabled slider keeps its progress but is tinted with the
                                // disabled colour through SRC_IN.
                                mVolumeSeek.getProgressDrawable().setColorFilter(
                                        getResources().getColor(R.color.seek_bar_disabled),
                                        PorterDuff.Mode.SRC_IN);
                            }
                        }

                        setVolumeBarListener();
                        // Recomputed on every refresh so the step follows the current zone's
                        // maximum.
                        mVolumeStep = volumeMax / 6;
                        // Max is set before progress because SeekBar clamps progress to the
                        // current max; with an old max of 0, setting 40 first would leave the bar
                        // at 0.
                        mVolumeSeek.setMax(volumeMax);
                        mVolumeSeek.setProgress(volume);
                    }
                }
            });
        }
    }

    private void updatePlayPauseButton() {

        if (!isRemoving() && mIsViewCreated) {
            // Posted to the button's message queue, so it runs on the UI thread after pending
            // work.
            mPlayPauseButton.post(new Runnable() {

                @Override
                public void run() {

                    if (!isRemoving() && mIsViewCreated) {
                        Zone zone = mPlayToManager.getCurrentZone();
                        if (zone != null) {

                            boolean enabled = zone.isInterruptible();
                            mPlayPauseButton.setEnabled(enabled);
                            if(!enabled) {
                                mPlayPauseButton.getDrawable().setColorFilter(
                                        getResources().getColor(R.color.control_btn_disabled),
                                        PorterDuff.Mode.SRC_IN);
                            } else {
                                mPlayPauseButton.getDrawable().setColorFilter(null);
                            }

                            // Any other PlayerState leaves the checked state as it was.
                            if (zone.getPlayerState() == PlayerState.PLAYING) {
                                mPlayPauseButton.setCheckedWithoutPropagateNewState(true);
                            } else if (zone.getPlayerState() == PlayerState.PAUSED
                                    || zone.getPlayerState() == PlayerState.STOPPED) {
                                mPlayPauseButton.setCheckedWithoutPropagateNewState(false);
                            }
                        }
                    }
                }
            });
        }
    }

    private void updatePreviousNextButtons() {
        if (!isRemoving() && mIsViewCreated) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (!isRemoving() && mIsViewCreated) {
                        Zone zone = mPlayToManager.getCurrentZone();
                        if (zone != null) {

                            boolean isInterruptable = zone.isInterruptible();
                            // Each button needs an interruptible zone and its own flag; if the
                            // zone is not interruptible, both are disabled even when next is
                            // allowed.
                            boolean isNextEnabled = isInterruptable && zone.isNextEnabled();
                            boolean isPreviousEnabled = isInterruptable && zone.isPreviousEnabled();

                            mNextButton.setEnabled(isNextEnabled);
                            mPreviousButton.setEnabled(isPreviousEnabled);

                            if (isNextEnabled) {
                                mNextButton.getDrawable().setColorFilter(null);
                            } else {
                                mNextButton.getDrawable()
                                        .setColorFilter(
                                                getResources().getColor(R.color.control_btn_disabled),
                                                PorterDuff.Mode.SRC_IN);
                            }

                            if (isPreviousEnabled) {
                                mPreviousButton.getDrawable().setColorFilter(null);
                            } else {
                                mPreviousButton.getDrawable()
                                        .setColorFilter(
                                                getResources().getColor(R.color.control_btn_disabled),
                                                PorterDuff.Mode.SRC_IN);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the flag and reapplies the slider mode 500 ms later; each call creates a new Timer,
     * whose task runs on the Timer's own thread rather than the UI thread.
     */
    public void setInZone(boolean inZone) {
        mInZone = inZone;
        final Timer t = new Timer();
         t.schedule(new TimerTask() {
            @Override
            public void run() {
                setVolumeBarListener();
            }
        }, 500);
    }

    /**
     * Takes a View visibility constant; the call is ignored before views are bound or after pause.
     */
    public void setVolumeBarVisibility(final int visibility) {

        if (!isRemoving() && mIsViewCreated)
            mVolumeView.post(new Runnable() {

                @Override
                public void run() {

                    if (!isRemoving() && mIsViewCreated) {
                        mVolumeView.setVisibility(visibility);
                    }
                }

            });
    }

    //
    // OnClickListener
    //

    @Override
    public void onClick(final View v) {

        Log.v(TAG, "onClick(final View v)");
        // Only the five buttons wired in setupView send clicks here.
        switch (v.getId()) {
            case R.id.home_button: {
                mControlListener.onHomeClick();
            }
            break;

            case R.id.previous_button: {
                mOnPlayerActionListener.previous();
            }
            break;

            case R.id.play_pause_button: {
                if (mOnPlayerActionListener != null) {
                    // The button's checked state at click time picks the action: checked sends
                    // play, unchecked sends pause.
                    if (mPlayPauseButton.isChecked()) {
                        mOnPlayerActionListener.play();
                    } else {
                        mOnPlayerActionListener.pause();
                    }
                }
            }
            break;

            case R.id.next_button: {
                mOnPlayerActionListener.next();
            }
            break;

            case R.id.volume_button: {
                // Showing the bar marks it as opened by the user; hiding it clears that mark and
                // also asks the optional listener to hide zone volume.
                if (mVolumeView.getVisibility() != View.VISIBLE) {
                    mVolumeDisplayedByUser = true;
                    mVolumeView.setVisibility(View.VISIBLE);
                } else {
                    mVolumeDisplayedByUser = false;
                    if (mOnZoneVolumeRequestListener != null)
                        mOnZoneVolumeRequestListener.onHideZoneVolume();
                    mVolumeView.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    //
    // OnTouchListener
    //

    @Override
    public boolean onTouch(final View v, final MotionEvent e) {

        Log.v(TAG, "onTouch(final View v, final MotionEvent e)");
        boolean consumed = false;
        // Only the slider gets this touch listener, and only in the multi-player mode; returning
        // true consumes the event so the SeekBar never moves.
        switch (v.getId()) {
            case R.id.seek_volume_bar: {

                if (mOnZoneVolumeRequestListener != null)
                    mOnZoneVolumeRequestListener.onZoneVolumeClicked();
                consumed = true;
            }
            break;
        }
        return consumed;
    }


    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

        // Only user drags set the volume; the update methods call setProgress programmatically,
        // which reports fromUser false, so they do not echo back to the manager.
        if (fromUser && !isRemoving() && mIsViewCreated) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (!isRemoving() && mIsViewCreated) {
                        // Every intermediate position during a drag sends a volume change, and
                        // onStopTrackingTouch sends the final one again.
                        changeZoneVolume(progress);
                    }
                }
            });
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        Log.v(TAG, "onStartTrackingTouch(SeekBar seekBar)");
        // Seeds the baseline so the first change reported during this drag has the right previous
        // volume.
        mCurrentVolume = seekBar.getProgress();
        if (mOnZoneVolumeChangedListener != null)
            mOnZoneVolumeChangedListener.onMasterVolumeBarPressed(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        Log.v(TAG, "onStopTrackingTouch(SeekBar seekBar)");
        if (!isRemoving() && mIsViewCreated) {
            // Read before posting so the runnable uses the position at release.
            final int progress = seekBar.getProgress();
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (!isRemoving() && mIsViewCreated) {
                        changeZoneVolume(progress);
                    }
                }
            });

            if (mOnZoneVolumeChangedListener != null)
                mOnZoneVolumeChangedListener.onMasterVolumeBarPressed(false);
        }
    }

    /**
     * Changes Zone Volume
     */
    public void changeZoneVolume(final int value) {

        // Public and unguarded; sends the level to the manager, reports the change from the
        // baseline, then moves the baseline. A drag from 30 through 35 to 40 reports (30, 35, max)
        // and then (35, 40, max).
        mPlayToManager.setVolume(value);
        if (mOnZoneVolumeChangedListener != null)
            mOnZoneVolumeChangedListener.onZoneVolumeChanged(mCurrentVolume, value,
                    mVolumeSeek.getMax());

        mCurrentVolume = value;
    }

    /**
     * Increments the volume by a step
     */
    public void volumeUp() throws ContentProviderException {

        Log.v(TAG, "volumeUp()");
        if (!isRemoving() && mIsViewCreated) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (!isRemoving() && mIsViewCreated) {
                        // Based on the slider position, not the zone; from progress 90 with step
                        // 16 and max 100, 106 is clamped to 100.
                        int nextProgress = mVolumeSeek.getProgress() + mVolumeStep;
                        Zone currentZone = mPlayToManager.getCurrentZone();
                        if (currentZone != null && currentZone.isVolumeEnabled()) {
                            // If the progress is greater than the max update with max
                            int max = mVolumeSeek.getMax();
                            if (nextProgress > max)
                                nextProgress = max;
                            changeZoneVolume(nextProgress);
                            // The progress is set programmatically after the change is sent, so
                            // onProgressChanged does not send it a second time.
                            mVolumeSeek.setProgress(nextProgress);
                        }
                    }
                }
            });
        }
    }

    /**
     * Decrements the volume by a step
     */
    public void volumeDown() throws ContentProviderException {

        Log.v(TAG, "volumeDown()");
        if (!isRemoving() && mIsViewCreated) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (!isRemoving() && mIsViewCreated) {
                        // From progress 10 with step 16 the result is -6, which is clamped to 0.
                        int nextProgress = mVolumeSeek.getProgress() - mVolumeStep;
                        Zone currentZone = mPlayToManager.getCurrentZone();
                        if (currentZone != null && currentZone.isVolumeEnabled()) {
                            // If the progress is below the min update with min
                            if (nextProgress < 0) nextProgress = 0;
                            changeZoneVolume(nextProgress);
                            mVolumeSeek.setProgress(nextProgress);
                        }
                    }
                }
            });
        }
    }

    //
    // Events
    //

    @Override
    public void onVolumeChanged(final Player player, int level) {

        Log.v(TAG, "onVolumeChanged(final AbsPlayer player)");
        // Skipped while the slider is pressed, so incoming events do not overwrite a drag in
        // progress.
        if (!isRemoving() && mIsViewCreated && mVolumeSeek.isInTouchMode()) {
            if (player != null) {
                Zone zone = mPlayToManager.getCurrentZone();
                if (zone != null && !mVolumeSeek.isPressed()) {
                    boolean updateVolume = false;
                    // Without a zone-volume listener updateVolume stays false and only the
                    // baseline is updated. With one, a hidden listener means refresh, and a shown
                    // one decides through its return value.
                    if (mOnZoneVolumeChangedListener != null) {
                        updateVolume = !mOnZoneVolumeChangedListener.isShown();
                        if (!updateVolume)
                            updateVolume = mOnZoneVolumeChangedListener.onPlayerVolumeChanged(player, level);
                    }

                    if (updateVolume)
                        updateVolumeView(player, level);

                    // Resyncs the baseline to the zone's real volume so the next reported change
                    // starts from it.
                    mCurrentVolume = zone.getVolume();
                }
            }
        }
    }



    @Override
    public void onCurrentZoneSelected(boolean isInGroup) {
        // A new zone can differ in volume range, interruptibility and enabled controls, so all
        // three views are refreshed.
        updateVolumeView();
        updatePlayPauseButton();
        updatePreviousNextButtons();
    }

    @Override
    public void onShuffleModeChanged(ShuffleMode shuffleMode) {
        // DO Nothing
    }

    @Override
    public void onLoopModeChanged(LoopMode loopMode) {
        // DO Nothing
    }

    @Override
    public void onControlsEnabledChanged() {
        updatePlayPauseButton();
        updatePreviousNextButtons();
    }

    @Override
    public void onInterruptibleChanged(Player player, boolean interruptible) {
        Log.d(TAG, "onInterruptibleChanged");
        if (player != null) {
            Zone currentZone = mPlayToManager.getCurrentZone();
            // Only the current zone's lead player affects the controls, but a change from any
            // player still reapplies the slider mode below.
            if (currentZone != null && player.equals(currentZone.getLeadPlayer())) {
                updatePlayPauseButton();
                updatePreviousNextButtons();
            }
        }
        setVolumeBarListener();
    }

    @Override
    public void onPlayerVolumeEnabledChangedListener(Player player, boolean volumeEnabled) {
        if (player != null) {
            Zone currentZone = mPlayToManager.getCurrentZone();
            if (currentZone != null && player.equals(currentZone.getLeadPlayer())) {
                updateVolumeView();
            }
        }
    }

    /**
     * Updates the play/pause button when the changed zone
     * is the current zone.
     *
     * @param zone the zone changing the state
     */
    @Override
    public void onPlayerStateChanged(Zone zone) {
        if (!isRemoving() && mIsViewCreated) {
            // State changes in zones other than the current one are ignored.
            if (mPlayToManager != null
                    && mPlayToManager.getCurrentZone() != null
                    && mPlayToManager.getCurrentZone().equals(zone))
                updatePlayPauseButton();
        }
    }

    @Override
    public void onPlayersVolumeBarPressed(boolean touched) {
        // Blocks touch on the master slider while a per-player bar is pressed, and restores it on
        // release.
        mVolumeSeek.enableTouch(!touched);
    }


    @Override
    public void onUserChangePlayerVolume(Player player, int volume) {

        // A user drag on the master slider takes priority over this refresh.
        if (player != null && !mVolumeSeek.isPressed())
            updateVolumeView(player, volume);
    }

    /**
     * Unlike the no-argument version, this runs on the caller's thread without the removal or view
     * guards, does not reapply the slider mode or recompute mVolumeStep, and uses the player only
     * as a non-null check.
     */
    private void updateVolumeView(Player player, int volume) {

        Zone currentZone = mPlayToManager.getCurrentZone();
        if (currentZone != null && player != null) {
            boolean enabled = currentZone.isVolumeEnabled();

            mVolumeSeek.setEnabled(enabled);
            if (enabled) {
                mVolumeSeek.getProgressDrawable().setColorFilter(null);
            } else {
                mVolumeSeek.getProgressDrawable().setColorFilter(
                        getResources().getColor(R.color.seek_bar_disabled), android.graphics.PorterDuff.Mode.SRC_IN);
            }

            mVolumeSeek.setMax(currentZone.getMaxVolume());
            mVolumeSeek.setProgress(currentZone.getVolume());
        }
    }


    /**
     * Handles ACTION_MEDIA_BUTTON broadcasts registered in onResume; the four matched key codes
     * are only logged, no player action is taken, and other keys are ignored.
     */
    private class RemoteControlReceiver extends BroadcastReceiver {

        private static final String TAG = "RemoteControlReceiver";

        @Override
        public void onReceive(final Context paramContext, final Intent intent) {

            Log.v(TAG, "onReceive(Context paramContext, Intent intent)");
            final String action = intent.getAction();
            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                // The switch dereferences this KeyEvent directly.
                final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        Log.v(TAG, "KEYCODE_MEDIA_PLAY_PAUSE");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        Log.v(TAG, "KEYCODE_MEDIA_NEXT");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        Log.v(TAG, "KEYCODE_MEDIA_PREVIOUS");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        Log.v(TAG, "KEYCODE_MEDIA_STOP");
                        break;
                }
            }
        }
    }

    @Override
    public void onZoneAdded(Zone zone) {
        final Zone currentZone = mPlayToManager.getCurrentZone();
        // The slider mode depends on the current zone's player count, so membership changes to
        // that zone reapply it; the argument must be non-null, and a null current zone simply
        // fails the equals test.
        if(zone.equals(currentZone))
            setVolumeBarListener();

    }

    @Override
    public void onZoneRemoved(Zone zone) {
        final Zone currentZone = mPlayToManager.getCurrentZone();
        // Same rule as onZoneAdded: only the current zone's changes matter.
        if(zone.equals(currentZone))
            setVolumeBarListener();
    }

    @Override
    public void onZoneSelected(Zone paramPlayerGroup) {
        // DO Nothing
    }

    @Override
    public void onZoneDisplayNameChanged(Zone zone) {
        // DO Nothing
    }

    @Override
    public void onPlayersListChanged(Zone zone) {
        final Zone currentZone = mPlayToManager.getCurrentZone();
        // A changed player list for the current zone can switch the slider between its direct and
        // zone-volume modes.
        if(zone.equals(currentZone))
            setVolumeBarListener();
    }
}
