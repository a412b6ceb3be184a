package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;

/**
 * AllPlay specific preference view showing the app version. 
 */
public class AboutPreference extends Preference {

	/**
	 * All three constructors set the same footer layout, so inflation from XML or from code gives
	 * the same view.
	 */
	public AboutPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource( R.layout.preferences_about_footer );
	} /** End of constructor */

	public AboutPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource( R.layout.preferences_about_footer );
	} /** End of constructor */

	public AboutPreference(final Context context) {
		super(context);
		setLayoutResource( R.layout.preferences_about_footer );
	} /** End of constructor */

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);

		/** Show the app version once the application is initialized. */
		AllPlayApplication app = (AllPlayApplication) getContext().getApplicationContext();
		if( null != app && app.isInit() ) {
			// The view id may be missing from the bound layout, so a null result is checked for.
			TextView allplay_version = (TextView) view.findViewById(R.id.preference_allplay_version);
			if( null != allplay_version ) {
				allplay_version.setText( getContext().getString( R.string.preference_orb_version, app.getAppVersion() ) );
			}
		}
	} /** End of onBindView */
	
} /** End of class AboutPreference */
