package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * AllPlay specific preference view that is enabled only when a password is supported. 
 */
public class DeviceSettingsPasswordPreference extends Preference {
	private boolean mIsPasswordSupported = false;

	public DeviceSettingsPasswordPreference(final Context context) {
		super(context);
	} /** End of constructor */

	public DeviceSettingsPasswordPreference(final Context context, AttributeSet attrs) {
		super(context, attrs);
	} /** End of constructor */

	public DeviceSettingsPasswordPreference(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	} /** End of constructor */

	public void setViewEnabled(boolean enableView)
	{
		mIsPasswordSupported = enableView;
		// Triggers a rebind so onBindView applies the new enabled state.
		notifyChanged();
	} /** End of setViewEnabled */

	/* (non-Javadoc)
	 * @see android.preference.Preference#onBindView(android.view.View)
	 */
	@Override
	protected void onBindView( final View v ) {
		super.onBindView(v);
		setViewState(v, mIsPasswordSupported);
	} /** End of onBindView */

	/**
	 * Helper method to set the state of the views and any child views we may have within
	 * this preference. This is used by this class when a password is or is not supported. 
	 * @param v The view to set the state of. 
	 * @param enabled True to set the state of the view to enabled, false otherwise. 
	 */
	private void setViewState( final View v, final boolean enabled ) {
		// Applied to the view and, recursively, to every child, so every nested widget ends up in
		// the same state.
		v.setEnabled(enabled);
		if( v instanceof ViewGroup )
		{
			final ViewGroup vGrp = (ViewGroup)v;

			for( int index = 0; index < vGrp.getChildCount(); index++ )
			{
				setViewState( vGrp.getChildAt(index), enabled );
			} /** End of for */
		} /** End of if */
	} /** End of setViewState */

}
