package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;

/**
 * Custom item view of each device list item to be displayed.
 */
public class PickDeviceView extends LinearLayout {

    /** Internal component tag to be used for logging */
    private static final String TAG = "PickDeviceView";

    /**
     * Both children are found in onFinishInflate, so setZone must not be called before inflation
     * finishes.
     */
    private TextView mText;

    private ImageView mDeviceIcon;

    public PickDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickDeviceView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        Log.v(TAG, "onFinishInflate()");
        super.onFinishInflate();
        mText = (TextView) findViewById(R.id.device_name_text);
        mDeviceIcon = (ImageView) findViewById(R.id.device_icon);
    }

    /**
     * Binds the given zone to the content of this view.
     *
     * @param zone the zone to display
     */
    public void setZone(final Zone zone) {
        // A null zone is ignored and leaves the previous name and icon in place.
        Log.v(TAG, "setZone(final AbsPlayer player)");
        if (zone != null) {
            mText.setText(PlayToManager.getInstance().getZoneDisplayName(zone));

            if(zone.isAudioSupported()) {
                // A zone holding more than one player shows the group icon; one or none shows the
                // single device icon.
                if (zone.getPlayers().size() > 1) {
                    mDeviceIcon.setImageResource(R.drawable.device_icon_audio_group_button);
                } else {
                    mDeviceIcon.setImageResource(R.drawable.device_icon_audio_button);
                }

            } else {
                //Generic Allplay Icon
                mDeviceIcon.setImageResource(R.drawable.device_icon_allplay_button);
            }
        }
    }

}
