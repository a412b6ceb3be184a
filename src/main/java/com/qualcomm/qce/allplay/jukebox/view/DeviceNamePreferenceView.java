/*
 * Edits a device name in a dialog and keeps its OK button disabled while the text is empty or only
 * whitespace. The dialog text comes from showPreferenceDialog, which passes a name and sets a
 * one-shot flag, or otherwise from the current summary. onBindView registers this class as the
 * edit field's text watcher, and showDialog fetches the positive button that onTextChanged enables
 * or disables.
 */
package com.qualcomm.qce.allplay.jukebox.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * AllPlay specific preference view showing a device name. 
 */
public class DeviceNamePreferenceView extends EditTextPreference implements TextWatcher {

	/**
	 * One-shot flag that stops showDialog from overwriting the name just passed to
	 * showPreferenceDialog with the summary. showDialog clears it.
	 */
	private boolean mShownManually = false;
	private Button mPositiveButton;
	private EditText mEditText;

	public DeviceNamePreferenceView(Context context) {
		super(context);
	} /** End of constructor */

	public DeviceNamePreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	} /** End of constructor */

	public DeviceNamePreferenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	} /** End of constructor */

	public void showPreferenceDialog(String deviceName) {
		setText(deviceName);
		mShownManually = true;

		showDialog(null);
	} /** End of showPreferenceDialog */

	@Override
 	protected void onBindView(View view) {
		super.onBindView(view);

		mEditText = getEditText();
		if (null != mEditText ) {
			mEditText.addTextChangedListener(this);
		}
	} /** End of onBindView */
	
	@Override
	protected void showDialog(Bundle state) {
		if (mShownManually) {
			mShownManually = false;
		}
		else
		{
			setText(getSummary().toString());
		}
		
		super.showDialog(state);
		
		// The button can only be fetched after super.showDialog has created the dialog. Until then
		// onTextChanged does nothing.
		mPositiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		
		if (null != mEditText) {
			// Puts the cursor after the prefilled name so typing adds to its end.
			mEditText.setSelection(mEditText.getText().length());
		}
	} /** End of showDialog */

	@Override
	public void afterTextChanged(Editable enteredPassword) {
	} /** End of afterTextChanged */

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	} /** End of beforeTextChanged */

	@Override
	public void onTextChanged(CharSequence newPassword, int start, int before, int count) {
		if( mPositiveButton != null )
		{
			// "  " trims to empty and disables OK; " Den " trims to "Den" and enables it.
			mPositiveButton.setEnabled( !TextUtils.isEmpty( newPassword ) &&
					!TextUtils.isEmpty(newPassword.toString().trim()));
		}
	} /** End of onTextChanged */
	
} /** End of class DeviceNamePreferenceView */
