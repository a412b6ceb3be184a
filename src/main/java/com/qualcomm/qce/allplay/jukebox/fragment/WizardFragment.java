/*
 * Shows the setup wizard screen: a title and two buttons whose clicks this fragment handles
 * itself. "Search again" closes the hosting activity. "Setup player" opens the onboardee list
 * activity, flagged as launched from the wizard, with a slide-from-right transition.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.OnboardeeListActivity;

/**
 * This Fragment is to show the instruction and question how the user want to configure ALLPlay device
 * 
 */
public class WizardFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = WizardFragment.class.toString();

	// Variable to display text in top panel.
	private TextView mTitleTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Passing false for attachToRoot leaves adding the view to the container to the fragment
		// manager; the view is only returned here.
		View view = inflater.inflate(R.layout.fragment_wizard, container, false);
		
		// initialize the View
		mTitleTextView = (TextView) view.findViewById(R.id.title_text);
		mTitleTextView.setText(R.string.setup_title_allplay_jukebox);
		
		// Set the click listener for buttons
		Button setupBtn = (Button) view.findViewById(R.id.setup_player_button);
		setupBtn.setOnClickListener(this);
		Button searchAgainBtn = (Button) view.findViewById(R.id.setup_search_again_button);
		searchAgainBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setup_search_again_button:
			// Finishing the host activity closes the wizard and returns to whatever activity
			// started it.
			getActivity().finish();
			break;
		case R.id.setup_player_button:
			Intent intent=new Intent(getActivity(),OnboardeeListActivity.class);
			// The boolean extra lets the receiving activity tell that it was opened from this
			// wizard.
			intent.putExtra("FROM_WIZARD",true);
			getActivity().startActivity(intent);
			// set transition
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		default:
			break;
		}
	}
}
