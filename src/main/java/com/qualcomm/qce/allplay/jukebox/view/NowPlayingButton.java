package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;

import com.qualcomm.qce.allplay.jukebox.R;

/**
 * The main bar's button that switches between the now playing screen and the playlist. Its
 * state is the screen shown: in state 0 (now playing) it offers the playlist, with a warning when
 * the playlist has items that failed to play; in state 1 (playlist) it offers the now playing
 * screen, with the current item's art when there is one.
 */
public class NowPlayingButton extends ImageButton {

    /** Internal component tag to be used for logging */
    private static final String TAG = "NowPlayingButton";

    private static final int STATE_NOW_PLAYING = 0;
    private static final int STATE_PLAYLIST = 1;

    private int mState = STATE_NOW_PLAYING;

    private boolean mPlaylistError = false;

    private Bitmap mThumb = null;

    public NowPlayingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NowPlayingButton(Context context) {
        super(context);
    }

    /**
     * The raw stored value: 0 is now playing, 1 is playlist.
     */
    public int getActualState() {
        return mState;
    }

    /**
     * Sets the state (0 or 1) and whether the playlist has errors, and updates the image.
     */
    public void setState(int state, boolean playlistError) {
        Log.v(TAG, "setState(int state, boolean playlistError)");
        // Any int is stored. Only 1 draws the playlist state; every other value draws as state 0.
        mState = state;
        mPlaylistError = playlistError;
        refreshDrawable();
    }

    /**
     * Switches to the other state.
     */
    public void switchState(boolean playlistError) {
        // Any state other than 0 switches to 0; for example 1 becomes 0, and so does 5.
        setState(mState == STATE_NOW_PLAYING ? STATE_PLAYLIST : STATE_NOW_PLAYING, playlistError);
    }

    /**
     * Sets the art of the current item, or null for none; shown in the playlist state.
     */
    public void setThumb(Bitmap thumb) {
        mThumb = thumb;
        refreshDrawable();
    }

    private void refreshDrawable() {
        if (mState == STATE_PLAYLIST) {
            // A thumb replaces the default art; setThumb(null) brings back the plain thumbnail
            // icon.
            if (mThumb != null) {
                setImageBitmap(mThumb);
            } else {
                setImageResource(R.drawable.btn_now_playing_icon_thumbnail);
            }
        } else {
            // The error flag is used only in state 0. In state 1 it is kept until the button
            // switches back.
            setImageResource(mPlaylistError ? R.drawable.btn_now_playing_icon_list_warning : R.drawable.btn_now_playing_icon_list);
        }
    }
}
