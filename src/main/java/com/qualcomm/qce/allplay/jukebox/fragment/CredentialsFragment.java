package com.qualcomm.qce.allplay.jukebox.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.ScanInfo;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.adapter.ScanInfoDataAdapter;
import com.qualcomm.qce.allplay.jukebox.adapter.SecurityAdapter;

import java.lang.reflect.Field;
import java.util.List;

/**
 * UI Fragment to Set Credentials for a Device
 *
 * @see com.qualcomm.qce.allplay.jukebox.fragment.OnboardeeFragment
 */

public class CredentialsFragment extends OnboardeeFragment implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
	private static final String TAG = CredentialsFragment.class.getSimpleName();

	private Spinner mSelectWifiNetworkSpinner;
	private Spinner mSelectSecuritySpinner;
	private ScanInfoDataAdapter mAdapter;
	private EditText mSelectedWifiNetwork;
	private EditText mPasswordTextView;
	private CheckBox mShowPasswordCheckBox;

	private ScanInfo mScanInfo;
	private Device mDevice;

	// Used in determining whether or not the user selected the spinner (or not)
	private boolean mUserSelect = false;

	/**
	 * Returns a new instance of the CredentialsFragment.
	 */
	public static CredentialsFragment newInstance(String title) {
		CredentialsFragment fragment = new CredentialsFragment();
		setFragmentArguments(fragment, title);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		Log.v(TAG, "onCreateView");

		super.onCreateView(inflater, container, savedInstanceState);

		mDevice = mPlayToManager.getConnectedDevice();

		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_network_credentials, null);

		mSelectedWifiNetwork = (EditText) rootView.findViewById(R.id.credential_ssid_text);

		// Set a black cursor drawable for the SSID EditText through reflection.
		try {
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(mSelectedWifiNetwork, R.drawable.black_cursor);
		} catch (Exception ignored) {
		}

		// The title comes from mTitle, which the superclass fills from the arguments set in
		// newInstance.
		mTitleTextView = (TextView) rootView.findViewById(R.id.title_text);
		mTitleTextView.setText(mTitle);

		mSelectWifiNetworkSpinner = (Spinner) rootView.findViewById(R.id.credential_ssid_spinner);

		List<ScanInfo> scanInfoList = null;
		if (mDevice != null) {
			scanInfoList = mDevice.getScanInfoList();
		}

		if (scanInfoList != null) {
			// The "Other Network" entry is appended to the device's own list, so it is always last
			// in the spinner and is matched by its display string, not by a flag.
			scanInfoList.add(createOtherNetworkScanInfo(scanInfoList));
		}

		// scanInfoList stays null when no device is connected or it returns no list; the adapter
		// then gets null.
		mAdapter = new ScanInfoDataAdapter( getActivity(), scanInfoList);

		mSelectWifiNetworkSpinner.setAdapter(mAdapter);
		mSelectWifiNetworkSpinner.setOnTouchListener(this);
		mSelectWifiNetworkSpinner.setOnItemSelectedListener(this);

		// If the scanInfo object in PlayToManager object is not NULL,
		// the same needs to be selected for the device onboarding.
		ScanInfo scanInfo = mPlayToManager.getScanInfo();
		if (scanInfo != null) {
			int selectedItemIndex = getIndex(mSelectWifiNetworkSpinner,scanInfo);
			// Passing false selects without animation. onItemSelected still fires, but mUserSelect
			// is false, so no unsupported-security warning is shown for a restored choice.
			mSelectWifiNetworkSpinner.setSelection(selectedItemIndex, false);
		}

		// Fill the Security Spinner with the supported security types
		mSelectSecuritySpinner = (Spinner) rootView.findViewById(R.id.credential_ssid_security_spinner);
		SecurityAdapter adapter = new SecurityAdapter(getActivity());
	    String [] securityArray = getResources().getStringArray(R.array.network_security_array);
		adapter.setData(securityArray);
		mSelectSecuritySpinner.setAdapter(adapter );

		mPasswordTextView = (EditText) rootView.findViewById(R.id.credential_password_editText);

		// Set a black cursor drawable for the Password EditText through reflection.
		try {
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(mPasswordTextView, R.drawable.black_cursor);
		} catch (Exception ignored) {
		}

		mShowPasswordCheckBox = (CheckBox) rootView
				.findViewById(R.id.credential_show_password_text);

		if (mShowPasswordCheckBox != null) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Resources r = getResources();
				// Adds 4dp of left padding between the box and its label; on a density of 2.0 this
				// is 8.0px, rounded to 8 by adding 0.5 before the cast.
				float px = 4 * (r.getDisplayMetrics().density);
				mShowPasswordCheckBox.setPadding(
						mShowPasswordCheckBox.getPaddingLeft()
								+ (int) (px + 0.5f),
						mShowPasswordCheckBox.getPaddingTop(),
						mShowPasswordCheckBox.getPaddingRight(),
						mShowPasswordCheckBox.getPaddingBottom());
			}

			mShowPasswordCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {


							if (mPasswordTextView != null) {

								mPasswordTextView
										.setTransformationMethod(!isChecked ? PasswordTransformationMethod
												.getInstance()
												: HideReturnsTransformationMethod
														.getInstance());
								// Changing the transformation moves the cursor, so it is put back
								// at the end of the text.
								mPasswordTextView.setSelection(mPasswordTextView.length());
							}
						}

					});
		}

		Button nextButton = (Button) rootView
				.findViewById(R.id.credential_next_button);
		nextButton.setOnClickListener(this);

		return rootView;
	}

	/**
	 * Create a ScanInfo object to "Other Network" option
	 * @param scanInfoList - list of ScanInfo objects
	 * @return - created ScanInfo object
	 */
	private ScanInfo createOtherNetworkScanInfo(List<ScanInfo> scanInfoList) {
		ScanInfo otherNetwork = new ScanInfo();
		otherNetwork.SSID = getString(R.string.credential_other_network);

		return otherNetwork;
	}

	/**
	 * Returns the index of the spinner for the previously selected SSID
	 * @param selectWifiNetworkSpinner - networks to hold results
	 * @param scanInfo - Wifi info of the network
	 * @return index of the selected network
	 */
	private int getIndex(Spinner selectWifiNetworkSpinner, ScanInfo scanInfo) {
		// Falls back to 0, the first network, when no SSID matches.
		int index = 0;
		for (int i=0;i<selectWifiNetworkSpinner.getCount();i++){
			ScanInfo item = ((ScanInfo)selectWifiNetworkSpinner.getItemAtPosition(i));
			// SSIDs are compared ignoring case, so two networks differing only in case resolve to
			// the first one listed.
			if (item.SSID.equalsIgnoreCase(scanInfo.SSID)){
				index = i;
				break;
			}
		}
		return index;
	}

	private ScanInfo.AuthType getSelectedSecurity() {
		// Any label that is not WEP, WPA or WPA2, including a null selection, maps to OPEN.
		ScanInfo.AuthType selectedAuth = ScanInfo.AuthType.OPEN; // default

		String selectedSecuity = (String) mSelectSecuritySpinner.getSelectedItem();

		if (selectedSecuity != null) {
			 if (selectedSecuity.equals(getActivity().getString(R.string.security_wep))) {
				selectedAuth = ScanInfo.AuthType.WEP;

			} else if (selectedSecuity.equals(getActivity().getString(R.string.security_wpa))) {
				selectedAuth = ScanInfo.AuthType.WPA_AUTO;

			} else if (selectedSecuity.equals(getActivity().getString(R.string.security_wpa2))) {
				selectedAuth = ScanInfo.AuthType.WPA2_AUTO;
			}
		}
		return selectedAuth;
	}

	/**
	 * Callback's user of invalid auth type, to display Error Message.
	 *
	 * @param ssid
	 *            - of Wireless Network
	 * @param security
	 *            - type
	 */
	private void sendMessageWithInvalidAuth(String ssid, String security) {

		// A null ssid means the security came from the "Other Network" spinner, so the message
		// names only the security type.
		if (ssid != null) {
			mListener.errorOnInvalidAuthType(getString(R.string.securitykey_invalid_error_message, ssid,
					security));
		} else {

			mListener.errorOnInvalidAuthType(getString(R.string.securitykey_notsupported_error_message,
					security));

		}

	}

	/**
	 * Change the view for when the user taps the drop down to show the list of
	 * names.
	 *
	 * @param view
	 */
	private void modifyView(View view) {

		if (view != null) {

			view.setBackgroundColor(Color.TRANSPARENT);

			View bottomTextViewClosed = view
					.findViewById(R.id.bottom_view);

			if (bottomTextViewClosed != null) {
				bottomTextViewClosed.setVisibility(View.GONE);
			}

		}
	}

	private boolean isSSIDOtherNetwork() {
		// Depends on mScanInfo having been set by onItemSelected; the selected row's SSID is
		// compared with the "Other Network" label, ignoring case.
		return mScanInfo.SSID.equalsIgnoreCase(getString(R.string.credential_other_network));
	}

	/**
	 * Click events for the buttons
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.credential_next_button:
				ScanInfo scanInfo = new ScanInfo();
				boolean isHiddenNetwork = false;

				if (mScanInfo == null) {
					break;
				}

				// For a scanned network the auth type is kept as reported by the device; "Other
				// Network" replaces it below with the user's choice.
				scanInfo.authType = mScanInfo.authType;

				if (isSSIDOtherNetwork()) {
					if (TextUtils.isEmpty(mSelectedWifiNetwork.getText()
							.toString())) {

						mListener.errorOnEmptyCredentials();
						break;
					}

					isHiddenNetwork = true;
					scanInfo.SSID = mSelectedWifiNetwork.getText().toString();
					scanInfo.authType = getSelectedSecurity();
				} else {
					scanInfo.SSID = mScanInfo.SSID;
				}

				// WEP and every WPA (not WPA2) variant are refused before any connection attempt,
				// matching the warnings in onItemSelected.
				if (scanInfo.authType == ScanInfo.AuthType.WEP) {
					sendMessageWithInvalidAuth(scanInfo.SSID,
							getString(R.string.security_wep));
					break;

				} else if ((scanInfo.authType == ScanInfo.AuthType.WPA_AUTO)
						|| (scanInfo.authType == ScanInfo.AuthType.WPA_CCMP)
						|| (scanInfo.authType == ScanInfo.AuthType.WPA_TKIP)) {

					sendMessageWithInvalidAuth(scanInfo.SSID,
							getString(R.string.security_wpa));
					break;

				} else if ((scanInfo.authType != ScanInfo.AuthType.OPEN)
						&& (TextUtils.isEmpty(mPasswordTextView.getText()
						.toString()))) {

					mListener.errorOnEmptyCredentials();
					break;
				}

				scanInfo.isHiddenNetwork = isHiddenNetwork;

				// The chosen network is stored before connecting, so on reopening this screen
				// onCreateView can select it again.
				mPlayToManager.setScanInfo(scanInfo);
				mListener.connectDeviceToNetwork(mPasswordTextView.getText()
						.toString()); // pwd can be empty

				// Manually take down the soft key input
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive() && getActivity().getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), 0);

				}
				// Also keeps the keyboard from reappearing when the window regains focus.
				getActivity()
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				break;

			default:
				break;
		}
	}

	@Override
	public void onItemSelected(final AdapterView<?> adapterView, View view, int position, long id) {
		Log.d(TAG, "[onItemSelected]");

        // Both spinners share this listener, so both selected views are restyled whichever one
        // fired.
        modifyView(mSelectWifiNetworkSpinner.getSelectedView());
		modifyView(mSelectSecuritySpinner.getSelectedView());

		// Get selected network
		mScanInfo = (ScanInfo) mSelectWifiNetworkSpinner.getSelectedItem();

		// Reset between selections
		mPasswordTextView.setText("");
		mPasswordTextView.setHint(getString(R.string.credential_hint_password));

		// SSID text and security spinner are only shown for "Other Network"
		int securityVisibility = View.GONE;
		if (isSSIDOtherNetwork()) {
			securityVisibility = View.VISIBLE;
		}

		mSelectedWifiNetwork.setVisibility(securityVisibility);
		mSelectSecuritySpinner.setVisibility(securityVisibility);

		// Move focus to the SSID field for "Other Network", otherwise to the password field.
		if (securityVisibility == View.VISIBLE) {
			mSelectedWifiNetwork.requestFocus();
		} else{
			mPasswordTextView.requestFocus();
			mSelectedWifiNetwork.setText(""); // Reset user typed in box
		}

		// Check Security to show the password field or not
		// first check AuthType
		int showPassword = mScanInfo.authType == ScanInfo.AuthType.OPEN ? View.INVISIBLE : View.VISIBLE;

		// For "Other Network" the chosen security decides
		if(isSSIDOtherNetwork()){
			// Check if this is open or not
			showPassword = getSelectedSecurity() == ScanInfo.AuthType.OPEN ? View.GONE : View.VISIBLE;

			// Set event handler for the "Other Network" spinner item
			if (adapterView.getAdapter() instanceof ScanInfoDataAdapter &&
			    mSelectSecuritySpinner.getOnItemSelectedListener() == null) {
				mSelectSecuritySpinner.setOnItemSelectedListener(this);
				mSelectSecuritySpinner.setOnTouchListener(this);
			}
		}

		mPasswordTextView.setVisibility(showPassword);
		mShowPasswordCheckBox.setVisibility(showPassword);

		// mUserSelect is set only by a touch, so warnings appear only for selections the user made
		// and are consumed by one callback.
		if (mUserSelect) {
			mUserSelect = false;
			// Warn about unsupported WEP/WPA security
			if (isSSIDOtherNetwork()) {
				// For "Other Network" the warning follows only a change in the security spinner,
				// not in the network spinner.
				if (adapterView.getAdapter() instanceof SecurityAdapter) {
					String selectedSecuity = (String) mSelectSecuritySpinner.getSelectedItem();
					if (TextUtils.equals(selectedSecuity, getString(R.string.security_wep))) {
						sendMessageWithInvalidAuth(null, getString(R.string.security_wep));
					} else if(TextUtils.equals(selectedSecuity, getString(R.string.security_wpa))) {
						sendMessageWithInvalidAuth(null, getString(R.string.security_wpa));
					}
				}
			} else {
				// Device Scan List
				ScanInfo.AuthType authType = mScanInfo.authType;
				if (authType == ScanInfo.AuthType.WEP) {
					sendMessageWithInvalidAuth(mScanInfo.SSID,
							getString(R.string.security_wep));

				} else if ((authType == ScanInfo.AuthType.WPA_AUTO)
						|| (authType == ScanInfo.AuthType.WPA_CCMP)
						|| (authType == ScanInfo.AuthType.WPA_TKIP)) {
					sendMessageWithInvalidAuth(mScanInfo.SSID,
							getString(R.string.security_wpa));
				}
			}
		} else {
			Log.d(getClass().getName(), "Ignoring onItemSelected for same position: " + position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		// do nothing
	}

	/**
	 * Determine if user selected the widget
	 *
	 * @param view
	 *            - spinner that was selected
	 * @param event
	 *            - touch event that occurred
	 * @return false, so the event is not consumed
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		mUserSelect = true;
		// Returning false lets the spinner still handle the touch and open its list.
		return false;

	}

}
