/*
 * Settings dialog preference that shows a log-out warning with a warning icon and hands every
 * button press to a listener that the owner supplies through setOnClickListener.
 */
package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.R;

/**
 * Custom dialog to display log out warning.
 */
public class DialogLogoutPreference extends DialogPreference {
    /** Internal component tag to be used for logging */
    private static final String TAG = "DialogLogoutPreference";

    private DialogInterface.OnClickListener mListener;

    public DialogLogoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogIcon(R.drawable.icon_warning);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.v(TAG, "onClick(DialogInterface dialog, int which)");
        // Forwards the press unchanged, with which identifying the button. setOnClickListener must
        // have been called before the dialog can be clicked, since the listener is called
        // directly.
        mListener.onClick(dialog, which);
    }
}
