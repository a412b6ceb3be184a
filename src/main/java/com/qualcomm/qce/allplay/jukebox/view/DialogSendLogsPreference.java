/*
 * Settings dialog preference that warns about sending log files, shows a warning icon, and passes
 * each button press to a listener set by the owner.
 */
package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.R;

/**
 * Custom dialog preference to display warning related to sending log files.
 */
public class DialogSendLogsPreference extends DialogPreference {

    /** Internal component tag to be used for logging */
    private static final String TAG = "DialogSendLogsPreference";
    /**
     * Set through setOnClickListener; it must be in place before the dialog is clicked, because
     * onClick calls it directly.
     */
    private DialogInterface.OnClickListener mListener;

    public DialogSendLogsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogIcon(R.drawable.icon_warning);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.v(TAG, "onClick(DialogInterface dialog, int which)");
        // which carries the button that was pressed, so the listener decides what the positive and
        // negative presses do.
        mListener.onClick(dialog, which);
    }
}
