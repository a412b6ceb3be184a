/*
 * Onboarding step that asks for a new display name for the device: it shows the connected device's
 * current name, puts it in an edit field as a hint, and opens the soft keyboard on that field. The
 * Next button hides the keyboard and hands the typed text to mListener.setDisplayName. The device,
 * title, manager and listener come from the base OnboardeeFragment, filled by setFragmentArguments
 * and the base onCreateView.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;

import java.lang.reflect.Field;

/**
 *
 * Onboard Display Name Fragment
 * Allows user to pick a display name for the new device being onboarded.
 *
 *
 */

public class DisplayNameFragment extends OnboardeeFragment{

    private static final String TAG = DisplayNameFragment.class.getSimpleName();

    private EditText mDisplayNameTextView;

    /**
     * Factory method for this fragment.
     *
     * @return A new instance of fragment DisplayNameFragment
     */
    public static DisplayNameFragment newInstance(String title) {
        DisplayNameFragment dn = new DisplayNameFragment();
        setFragmentArguments(dn, title);
        return dn;
    }

    public DisplayNameFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        // The connected device must be non-null, since its name is read for both the label and the
        // hint below.
        mDevice = mPlayToManager.getConnectedDevice();

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_display_name, null);

        mTitleTextView = (TextView) view.findViewById(R.id.title_text);
        mTitleTextView.setText(mTitle);

        TextView playerNameTextView = (TextView) view.findViewById(R.id.player_name);
        if (playerNameTextView != null) {
            playerNameTextView.setText(getString(R.string.player_name, mDevice.getDisplayName()));
        }


        mDisplayNameTextView = (EditText) view.findViewById(R.id.display_name);

        if (mDisplayNameTextView != null) {
            try {
                // Set a black cursor drawable through reflection
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(mDisplayNameTextView, R.drawable.black_cursor);
            } catch (Exception e) {
            }
            mDisplayNameTextView.requestFocus();
            // Only a hint: if the user types nothing, onClick passes an empty string, not this
            // name.
            mDisplayNameTextView.setHint(mDevice.getDisplayName());

            // Posted so the keyboard is requested after the view is attached and focused;
            // showSoftInput on a view not yet in a window has no effect.
            mDisplayNameTextView.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mDisplayNameTextView, InputMethodManager.SHOW_FORCED);
                }
            });
        }

        Button nextButton = (Button) view.findViewById(R.id.display_name_next_button);
        // The fragment itself handles the click, so onClick below serves only this button.
        nextButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard first, then sets the window to keep it hidden, so it does not come
        // back on the next step.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive() && getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Sends the raw field text with no trimming or empty check.
        mListener.setDisplayName(mDisplayNameTextView.getText().toString());
    }

}
