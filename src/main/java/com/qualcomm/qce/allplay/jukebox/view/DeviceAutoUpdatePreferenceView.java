/*
 * Checkbox preference that shows its checkbox through the device_autoupdate widget layout instead
 * of the default one.
 */
package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.qualcomm.qce.allplay.jukebox.R;

/**
 * 
 * AllPlay specific checkbox preference. 
 * 
 */
public class DeviceAutoUpdatePreferenceView extends CheckBoxPreference {

	@SuppressWarnings("unused")
	private static final String TAG = DeviceAutoUpdatePreferenceView.class.getSimpleName(); 

	/**
	 * Each of the three constructors sets the same widget layout, so the look is the same whether
	 * the preference is inflated from XML or built in code.
	 */
	public DeviceAutoUpdatePreferenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWidgetLayoutResource(R.layout.device_autoupdate);	
	}

	public DeviceAutoUpdatePreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.device_autoupdate);
	}

	public DeviceAutoUpdatePreferenceView(Context context) {
		super(context);
		setWidgetLayoutResource(R.layout.device_autoupdate);
	}
	
}
