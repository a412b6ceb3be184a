package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Checkable;
import android.widget.ImageButton;

import com.qualcomm.qce.allplay.jukebox.R;

/**
 * ImageButton with a checked state, shown through the drawable's state_checked (for instance
 * play/pause or shuffle). A click toggles it, or with the "radio" personality only checks it; the
 * click listener then reads the new state.
 */
public class CheckableImageButton extends ImageButton implements Checkable {

    /** Internal component tag to be used for logging */
    private static final String TAG = "CheckableImageButton";

    /** A click toggles the checked state. */
    private static final int PERSONALITY_CHECK = 0;

    /** A click checks the button; it is unchecked only from code. */
    private static final int PERSONALITY_RADIO = 1;

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean mChecked;

    private int mPersonality = PERSONALITY_CHECK;

    /**
     * Reads is_checked (the initial state) and personality ("check" or "radio") from the layout.
     */
    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableImageButton);
        mChecked = a.getBoolean(R.styleable.CheckableImageButton_is_checked, false);
        // Only 1 means radio. Any other value from the layout behaves as check, since performClick
        // tests only for PERSONALITY_RADIO.
        mPersonality = a.getInt(R.styleable.CheckableImageButton_personality, PERSONALITY_CHECK);
        // A TypedArray must be recycled once its values are read; none are read after this line.
        a.recycle();
    }

    /**
     * Without attributes the button starts unchecked, with the check personality.
     */
    public CheckableImageButton(Context context) {
        super(context);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        Log.v(TAG, "setChecked(boolean checked)");
        if (mChecked != checked) {
            mChecked = checked;
            // Redraws only on a real change. refreshDrawableState calls onCreateDrawableState
            // again, so the drawable picks up the new checked flag.
            refreshDrawableState();
        }
    }

    /**
     * Sets the checked state to show a state that came from elsewhere (the zone), not from the
     * user; no click is performed.
     */
    public void setCheckedWithoutPropagateNewState(boolean checked) {
        setChecked(checked);
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        Log.v(TAG, "performClick()");
        // The state changes before the normal click handling, so any OnClickListener already
        // sees the new state.
        if (mPersonality == PERSONALITY_RADIO) {
            setChecked(true);
        } else {
            toggle();
        }
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, because mergeDrawableStates writes into
        // the array's unused tail; without the +1 a checked button would have no room for the
        // state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
