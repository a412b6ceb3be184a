/*
 * Shows a device's wifi quality as a bar icon inside a settings preference row. Each constructor
 * installs the device_wifi widget layout. setDevice stores the device, and onBindView reads its
 * quality whenever the row's view is bound and picks one of six bar drawables for the wifibar
 * image.
 */
package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.jukebox.R;

/**
 * Custom preference view to display wifi indicator icon.
 * <p>Project: AllPlay
 */
public class DeviceWifiPreferenceView extends Preference {

    /** Internal component tag to be used for logging */
    private static final String TAG = "DeviceWifiPreferenceView";

    /**
     * Null until setDevice is called; while it is null, onBindView leaves the wifibar image as the
     * layout defines it.
     */
    private Device mDevice;

    public DeviceWifiPreferenceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.device_wifi);
    }

    public DeviceWifiPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.device_wifi);
    }

    public DeviceWifiPreferenceView(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.device_wifi);
    }

    /**
     * Set the specified device corresponding to this view.
     *
     * @param device the device whose wifi quality is shown
     */
    public void setDevice(Device device) {
        Log.v(TAG, "setDevice");
        // Only stores the reference and does not rebind, so the icon changes the next time the
        // row's view is bound.
        mDevice = device;
    }

    @Override
    protected void onBindView(View view) {
        Log.v(TAG, "onBindView");
        super.onBindView(view);
        if (null != mDevice) {
            ImageView wifibar = (ImageView) view.findViewById(R.id.wifibar);
            // Quality is read again on every bind, not cached. Values 1 to 5 pick the icon with
            // that many bars; any other value, such as 0, -1 or 7, falls to the zero-bar icon.
            switch (mDevice.getWifiQuality()) {
            case 5:
                wifibar.setImageResource(R.drawable.icon_bars_5);
                break;
            case 4:
                wifibar.setImageResource(R.drawable.icon_bars_4);
                break;
            case 3:
                wifibar.setImageResource(R.drawable.icon_bars_3);
                break;
            case 2:
                wifibar.setImageResource(R.drawable.icon_bars_2);
                break;
            case 1:
                wifibar.setImageResource(R.drawable.icon_bars_1);
                break;
            default:
                wifibar.setImageResource(R.drawable.icon_bars_0);
                break;
            }
        }
    }
}
