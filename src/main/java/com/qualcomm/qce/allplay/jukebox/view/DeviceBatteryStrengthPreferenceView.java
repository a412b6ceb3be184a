/*
 * Shows a device's power state in a preference row, either as a battery progress bar or as a mains
 * power icon. setBatteryUsage stores the mode and level, and onBindView looks up the two child
 * views. Both then call updateView, so values set before the row is bound are applied once it
 * binds, and later values update the bound views directly.
 */
package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.qualcomm.qce.allplay.jukebox.R;

/**
 * AllPlay specific battery view. 
 */
public class DeviceBatteryStrengthPreferenceView extends Preference {

	/**
	 * Null until onBindView finds the views in the bound row.
	 */
	private ProgressBar m_batteryStrengthProgressBar = null;
	private ImageView m_powerSupplyImageView = null;
	private Context m_context = null;
	/**
	 * Starts at -1, which matches none of the mode constants, so updateView leaves the views
	 * untouched until setBatteryUsage supplies a known mode.
	 */
	private int m_mode = -1;
	private int m_batteryStrength = -1;
	/**
	 * Values accepted as the mode argument of setBatteryUsage.
	 */
	public static final int CHARGING = 0;  
	public static final int ON_BATTERY = 1;
	public static final int ON_POWER_SUPPLY = 2;

	public DeviceBatteryStrengthPreferenceView(Context context) {
		super(context);
		setWidgetLayoutResource(R.layout.device_battery_strength_preference_view);
		m_context = context;
	} /** End of constructor */

	public DeviceBatteryStrengthPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.device_battery_strength_preference_view);
		m_context = context;
	} /** End of constructor */

	public DeviceBatteryStrengthPreferenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWidgetLayoutResource(R.layout.device_battery_strength_preference_view);
		m_context = context;
	} /** End of constructor */

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		m_batteryStrengthProgressBar = (ProgressBar) view.findViewById(R.id.battery_strength);
		m_powerSupplyImageView = (ImageView) view.findViewById(R.id.ac_power);

		updateView();
	} /** End of onBindView */

	/** 
	 * Update the battery view. 
	 * @param mode Battery mode.
	 * @param batteryStrength Battery strength.
	 */
	public void setBatteryUsage(int mode, int batteryStrength) {
		m_mode = mode;
		m_batteryStrength = batteryStrength;		

		updateView();
	} /** End of setBatteryUsage */
	
	/**
	 * Update the battery view. 
	 */
	private void updateView() {

		// Before binding there is nothing to update. The stored mode and level are kept and
		// applied by the updateView call in onBindView.
		if (m_batteryStrengthProgressBar == null || 
		    m_powerSupplyImageView == null) {
			return;
		}
		
		// A mode outside the three constants falls through every case and leaves the views as they
		// were.
		switch(m_mode) {
			case CHARGING:
			{
				m_powerSupplyImageView.setVisibility(View.GONE);
				// Charging and battery modes differ only in the background and progress drawables.
				// Both show the bar filled to the stored level and hide the mains icon.
				m_batteryStrengthProgressBar.setBackgroundResource(R.drawable.battery_charging_bgd);
				m_batteryStrengthProgressBar.setProgressDrawable(m_context.
								 				   				   getResources().
								 				   				   getDrawable(R.drawable.device_battery_charging_progressbar_clip));
				m_batteryStrengthProgressBar.setProgress(m_batteryStrength);
				m_batteryStrengthProgressBar.setVisibility(View.VISIBLE);				
			}
				break;
			case ON_BATTERY:
			{
				m_powerSupplyImageView.setVisibility(View.GONE);
				m_batteryStrengthProgressBar.setBackgroundResource(R.drawable.battery_strength_bgd);
				m_batteryStrengthProgressBar.setProgressDrawable(m_context.
								 				   				   getResources().
								 				   				   getDrawable(R.drawable.device_battery_strength_progressbar_clip));
				m_batteryStrengthProgressBar.setProgress(m_batteryStrength);
				m_batteryStrengthProgressBar.setVisibility(View.VISIBLE);
			}
				break;
			case ON_POWER_SUPPLY:
			{
				// On mains power the level is not shown; the bar is hidden and only the icon
				// appears.
				m_batteryStrengthProgressBar.setVisibility(View.GONE);
				m_powerSupplyImageView.setVisibility(View.VISIBLE);	
				m_powerSupplyImageView.setImageDrawable(m_context.
						   								getResources().
						   								getDrawable(R.drawable.battery_ac_power));
			}
				break;
		}
	} /** End of updateView */
	
} /** End of class DeviceBatteryStrengthPreferenceView */
