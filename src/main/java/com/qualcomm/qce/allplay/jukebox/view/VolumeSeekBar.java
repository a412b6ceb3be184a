package com.qualcomm.qce.allplay.jukebox.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar for a volume whose touches can be blocked for a while, e.g. while another volume bar
 * is held, without disabling it (a disabled bar is drawn greyed).
 */
public class VolumeSeekBar extends SeekBar {

    private boolean mTouchEnabled = true;

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeSeekBar(Context context) {
        super(context);
    }

    /**
     * Lets the bar follow touches again (true) or ignore them (false).
     */
    public void enableTouch(boolean enable) {
        // Only touches are blocked. setProgress and key events still change the value.
        mTouchEnabled = enable;
    }

    /**
     * A blocked bar does not handle the touch; an OnTouchListener still sees it first.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While blocked, super is never called and false is returned. After a blocked ACTION_DOWN
        // the bar receives no more events of that gesture, so enabling touch again takes effect
        // only from the next touch down.
        return mTouchEnabled && super.onTouchEvent(event);
    }
}
