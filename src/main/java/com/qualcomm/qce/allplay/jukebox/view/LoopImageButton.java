package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.qualcomm.qce.allplay.jukebox.R;

/**
 * Customized ImageButton for all kind of playback. It will broadcast the
 * selected loop mode if set.
 */
public class LoopImageButton extends ImageButton {

    /** Internal component tag to be used for logging */
    private static final String TAG = "LoopImageButton";

    /** No loop mode, do not repeat playlist or pieces of media when completed. */
    public static final int LOOP_NONE = 0;

    /**
     * Loop selected piece of media, upon completion begin playback of the same
     * piece again.
     */
    public static final int LOOP_ONE = 1;

    /**
     * Loop list, upon completion restart playing the first piece of media in
     * list.
     */
    public static final int LOOP_ALL = 2;

    /** Loop mode. */
    private int mLoopMode;

    /** Listen for loop mode changed. */
    private OnLoopChangeListener mOnLoopChangeListener;

    /**
     * Guards against re-entry: if a listener calls setLoopMode during onLoopChanged, the nested
     * change updates the icon but is not broadcast again.
     */
    private boolean mBroadcasting;

    public LoopImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopImageButton(Context context) {
        super(context);
    }

    /**
     * Gets the current loop mode.
     */
    public int getLoopMode() {
        return mLoopMode;
    }

    /**
     * Sets the current loop mode.
     * @param loopMode loop mode
     */
    public void setLoopMode(int loopMode) {
        Log.v(TAG, "setLoopMode(int loopMode)");
        // Setting the current mode again is a no-op, so no redundant callback fires.
        if (mLoopMode != loopMode) {
            mLoopMode = loopMode;
            refreshDrawable();
            if (!mBroadcasting) {
                mBroadcasting = true;

                if (mOnLoopChangeListener != null) {
                    mOnLoopChangeListener.onLoopChanged(this, mLoopMode);
                }

                mBroadcasting = false;
            }
        }
    }

    /**
     * Sets loop mode without broadcasting the new loop to listeners
     *
     * @param loopMode loop mode
     */
    public void setLoopModeWithoutPropagateNewState(int loopMode) {
        // Used to mirror state that came from elsewhere, so listeners are not told about a change
        // they caused.
        Log.v(TAG, "setState(int state)");
        if (mLoopMode != loopMode) {
            mLoopMode = loopMode;
            refreshDrawable();
        }
    }

    private void refreshDrawable() {
        Log.v(TAG, "refreshDrawable()");
        // Unknown modes keep whatever image is currently shown.
        switch (mLoopMode) {
            case LOOP_NONE:
                setImageResource(R.drawable.repeat_button);
                break;
            case LOOP_ONE:
                setImageResource(R.drawable.repeat_one_button);
                break;
            case LOOP_ALL:
                setImageResource(R.drawable.repeat_all_button);
                break;
            default:
                break;
        }

    }

    @Override
    protected void drawableStateChanged() {
        Log.v(TAG, "drawableStateChanged()");
        super.drawableStateChanged();
    }

    @Override
    public boolean performClick() {
        Log.v(TAG, "performClick()");
        // Each click cycles NONE to ALL to ONE and back to NONE, and notifies the listener through
        // setLoopMode.
        switch (mLoopMode) {
            case LOOP_ALL:
                setLoopMode(LOOP_ONE);
                break;
            case LOOP_NONE:
                setLoopMode(LOOP_ALL);
                break;
            case LOOP_ONE:
                setLoopMode(LOOP_NONE);
                break;
            default:
                break;
        }
        // The mode changes before the normal click handling, so any OnClickListener already sees
        // the new mode.
        return super.performClick();
    }

    /**
     * Sets the OnLoopChangeListener which will be called when the loop
     * mode is changed.
     * @param onLooper A reference to OnLoopChangeListener
     */
    public void setOnLoopChangeListener(OnLoopChangeListener onLooper) {
        mOnLoopChangeListener = onLooper;
    }

    /**
     * A callback which will be called when the looper mode changed.
     *
     */
    public interface OnLoopChangeListener {
        /**
         * The loop button has a new loop mode.
         *
         * @param loopButton View changed
         * @param newLoopMode The new loop mode value of loopButton.
         */
        void onLoopChanged(LoopImageButton loopButton, int newLoopMode);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.state = mLoopMode;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        // Restoring goes through setLoopMode, so a restored mode that differs from the current one
        // is broadcast to the listener.
        super.onRestoreInstanceState(ss.getSuperState());
        setLoopMode(ss.state);
        requestLayout();
    }

    public static class SavedState extends View.BaseSavedState {
        int state;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Written with writeValue as a boxed Integer, so it is read back the same way and
            // unboxed.
            state = (Integer)in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(state);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                           = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
