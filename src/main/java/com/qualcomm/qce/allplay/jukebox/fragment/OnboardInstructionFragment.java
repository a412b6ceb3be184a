/*
 * Shows the first onboarding screen: a fixed title and a next button whose click asks the listener
 * to move to the next setup step.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;

public class OnboardInstructionFragment extends OnboardeeFragment {

    private static final String TAG = OnboardInstructionFragment.class.getSimpleName();

    public static OnboardInstructionFragment newInstance()
    {
        return new OnboardInstructionFragment();
    }

    public OnboardInstructionFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        Log.v(TAG, "onCreateView");
        // The base class reads the arguments into fields here. Its returned view is ignored and
        // this layout is used instead.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_setup_instruction, container, false);
		
		mTitleTextView = (TextView) view.findViewById(R.id.title_text);
		mTitleTextView.setText(getString(R.string.setup_title));
		
		Button nextButton = (Button) view.findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);

        return view;
    }
    
    @Override
    public void onClick(View v) {
    	// Only the next button is registered with this handler, so every click here means next.
    	mListener.setupInstructionNextSelected();
    }
}
