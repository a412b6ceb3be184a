package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;

/**
 * Preference view that stands in for the device list when it is empty, with a
 * message telling why (no Wi-Fi, no device found).
 */
public class EmptyDeviceListPreferenceView extends Preference {

	private final String mMessage;

	public EmptyDeviceListPreferenceView(Context context, String message) {
		super(context);
		mMessage = message;
		setLayoutResource(R.layout.list_item_empty_device_list);
		// Only a message: the row cannot be selected.
		setSelectable(false);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		final TextView text = (TextView) view.findViewById(R.id.empty_text);
		// If the bound layout has no empty_text view, the message is not shown and binding still
		// succeeds.
		if (null != text) {
			text.setText(mMessage);
		}
	}
}
