/*
 * Shows one player as a settings row with its name, a checkbox marking whether it is in the
 * current zone, and a gear button. A tap on the name or the checkbox makes it the current player
 * in the hosting SettingsActivity, and a tap on the gear opens that player's settings. All three
 * clicks go to onClick, which acts only when the preference was built with a SettingsActivity
 * context.
 */
package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.SettingsActivity;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;

/**
 * AllPlay specific preference view showing a device.
 */
public class DevicePreferenceView extends Preference implements View.OnClickListener {

	private Player mPlayer;
	/**
	 * Stays null when the context is not a SettingsActivity; the row still shows but its clicks do
	 * nothing.
	 */
	private SettingsActivity mActivity;
		
	public DevicePreferenceView(Context context, Player player) {
		super(context);
		
		if(context instanceof SettingsActivity){
			mActivity = (SettingsActivity)context;
		}
		
		mPlayer = player;
		setLayoutResource(R.layout.list_item_device_setting);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		final TextView name = (TextView)view.findViewById(R.id.device_name);
		if( null != name ){
			name.setOnClickListener(this);
			name.setText(mPlayer.getDisplayName());
		}
		
		final CheckBox checkbox = (CheckBox)view.findViewById(R.id.device_checkbox);
		if( null != checkbox ){
			// The checkbox is set checked when the player is in the current zone. It is cleared
			// first so a reused view does not keep an earlier checked state.
			final Zone currentZone = PlayToManager.getInstance().getCurrentZone();
			checkbox.setChecked(false);
			if(currentZone != null){
				if(currentZone.getPlayers().contains(mPlayer)){
					checkbox.setChecked(true);
				}
			}
			checkbox.setOnClickListener(this);
		}
		
		final ImageButton gearIcon = (ImageButton)view.findViewById(R.id.gear_icon);
		if( null != gearIcon){
			gearIcon.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if( null == mActivity ){
		    //NULL - leave
		    return;
		}
		
		switch(v.getId()){
			case R.id.device_name:
			// Falls through, so a tap on the name or the checkbox does the same thing.
			case R.id.device_checkbox:
				mActivity.setCurrentPlayer(mPlayer);
			break;
			// Only the gear opens per-device settings; clicks from views with any other id are
			// ignored.
			case R.id.gear_icon:
				mActivity.showDeviceSettings(mPlayer);
			break;
		}
	}
}
