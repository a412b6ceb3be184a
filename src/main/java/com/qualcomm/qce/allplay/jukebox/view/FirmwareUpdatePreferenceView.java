/*
 * Settings row that opens the firmware upgrade screen when its name text or its update icon is
 * tapped. The constructors keep the context as a SettingsActivity when it is one and set the row's
 * whole layout. onBindView attaches this object as the click listener to both views each time the
 * row is bound, and onClick forwards either tap to the activity.
 */
package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.SettingsActivity;

/**
 * Custom preference view that starts the firmware upgrade screen when clicked.
 * <p>
 * <strong>See also: </strong>
 * {@link SettingsActivity}
 */
public class FirmwareUpdatePreferenceView extends Preference implements View.OnClickListener {

    /**
     * Stays null when the preference is created with any other context, and then taps do nothing.
     */
    private SettingsActivity mActivity;

    public FirmwareUpdatePreferenceView(Context context, AttributeSet attr) {
        super(context, attr);
        if (context instanceof SettingsActivity) {
            mActivity = (SettingsActivity) context;
        }
        setLayoutResource(R.layout.list_item_firmware_update_setting);
    }

    public FirmwareUpdatePreferenceView(Context context) {
        super(context);
        if (context instanceof SettingsActivity) {
            mActivity = (SettingsActivity) context;
        }
        setLayoutResource(R.layout.list_item_firmware_update_setting);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView textView = (TextView) view.findViewById(R.id.firmware_preference_name);
        // The null checks let the row tolerate a layout that lacks either view; a missing view
        // simply gets no listener.
        if (textView != null) {
            textView.setOnClickListener(this);
        }
        ImageButton button = (ImageButton) view.findViewById(R.id.update_icon);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mActivity != null) {
            switch (v.getId()) {
                case R.id.firmware_preference_name:
                case R.id.update_icon: {
                    mActivity.startFirmwareUpgradeActivity();
                    break;
                }
            }
        }
    }
}
