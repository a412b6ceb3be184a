/*
 * Shows the last onboarding step, naming the connected device in its instructions and forwarding
 * the two button taps to the onboarding listener.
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

public class SetupCompleteFragment extends OnboardeeFragment {

    private static final String TAG = SetupCompleteFragment.class.getSimpleName();

    /**
     * The title is stored through setFragmentArguments; onCreateView displays mTitle.
     */
    public static SetupCompleteFragment newInstance(String title) {
        SetupCompleteFragment newFragment = new SetupCompleteFragment();

        setFragmentArguments(newFragment, title);

        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        // The instruction text needs the connected device's display name, so mDevice is read
        // before the views are filled.
        mDevice = mPlayToManager.getConnectedDevice();

        // Inflated without a parent, so no container layout params are applied to the root.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_setup_complete, null);

        mTitleTextView = (TextView) contentView.findViewById(R.id.title_text);
        mTitleTextView.setText(mTitle);

        TextView instructionTextView = (TextView) contentView.findViewById(R.id.setup_complete_instruction_text);
        instructionTextView.setText(getString(R.string.setup_complete_instruction, mDevice.getDisplayName()));

        Button doneButton = (Button) contentView.findViewById(R.id.setup_complete_done_button);
        doneButton.setOnClickListener(this);
        Button anotherPlayerButton = (Button) contentView.findViewById(R.id.setup_complete_another_player_button);
        anotherPlayerButton.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler. The view id chooses between finishing and setting up
        // another player, and any other id is ignored.
        switch (view.getId()) {
            case R.id.setup_complete_done_button:
                mListener.setupDone();
                break;
            case R.id.setup_complete_another_player_button:
                mListener.setupAnotherPlayer();
                break;
        }
    }
}
