/*
 * Lists devices that are not yet configured and passes the one the user taps to the onboarding
 * listener. onAttach creates the adapter before onCreateView binds it to the list. onResume
 * registers for device-list events, chooses the empty-list text from the location permission state
 * and refreshes the list, and onPause unregisters. Each device event calls update(), which reads
 * getUnconfiguredDevices() again on the UI thread.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.ConnectionState;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.OnboardeeListActivity;
import com.qualcomm.qce.allplay.jukebox.adapter.PlayerDataAdapter;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;

import java.util.List;

public class OnboardeeListFragment extends OnboardeeFragment
    implements PlayToManager.OnDeviceListChangedListener, AdapterView.OnItemClickListener {

    protected static final String TAG = "OnboardeeListFragment";

    private OnboardeeListActivity mActivity;
    private PlayerDataAdapter mAdapter;
    private ListView mListView;
    private TextView mEmptyViewText;
    private View mEmptyView;
    private TextView mOnboardeeListTitle;
    /**
     * True only between onResume and onPause, so device events outside that window do not touch
     * the list.
     */
    private boolean mIsViewCreated = false;

    public static Fragment newInstance()
    {
        return new OnboardeeListFragment();
    }

    public OnboardeeListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
		
        View rootView = inflater.inflate(R.layout.fragment_onboardee_list, container, false);

        mTitleTextView = (TextView) rootView.findViewById(R.id.title_text);
		mTitleTextView.setText(R.string.onboardee_list_title);
        
        mOnboardeeListTitle = (TextView) rootView.findViewById(R.id.onboardee_list_title);

		// Inflated without a parent and then added to the list layout. setEmptyView only switches
		// visibility, so the view must already be in the hierarchy.
		mEmptyView = inflater.inflate(R.layout.list_users_no_item, null, false);
        mEmptyViewText = (TextView) mEmptyView.findViewById(R.id.no_user_text);
        mEmptyViewText.setText(R.string.onboardee_list_no_device_found);
        // The layout params are set by hand because inflating with a null parent drops the ones
        // from the layout file.
        mEmptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout mListLayout = (LinearLayout)rootView.findViewById(R.id.onboardee_list_view_layout);
		mListLayout.addView(mEmptyView);

        mListView = (ListView) rootView.findViewById(R.id.onboardee_list_view);
        mListView.setEmptyView(mEmptyView);
        // onAttach runs before onCreateView, so the adapter already exists here.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
		
		return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        mAdapter = new PlayerDataAdapter(activity);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();

		mIsViewCreated = true;
        mPlayToManager.addOnDeviceListChangedListener(this);
        // Resets the default text first, so a permission or location message from an earlier
        // resume disappears once that condition is gone.
        mEmptyViewText.setText(R.string.onboardee_list_no_device_found);
        // On API 23 and above, a missing coarse-location permission shows a request for that
        // permission. If permission is granted but both GPS and network location are off, the text
        // asks to enable location instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            LocationManager lm = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mEmptyViewText.setText(R.string.enable_location_permission);
            } else if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                mEmptyViewText.setText(R.string.enable_location_setting);
            }
        }

        update();
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();

        // Matches the registration in onResume, so no device callbacks arrive while paused.
        mPlayToManager.removeOnDeviceListChangedListener(this);
		mIsViewCreated = false;
    }

    public void update() {
        Log.d(TAG, "update");
        // Checked here and again inside the runnable, because the fragment may pause between
        // posting and running.
        if(isRemoving() || !mIsViewCreated) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isRemoving() || !mIsViewCreated) return;
                updateList();
            }

        });
    }

    protected void updateList() {
        Log.d(TAG, "updateList");
        List<Device> items = mPlayToManager.getUnconfiguredDevices();
        // The list header is hidden when there are no devices. For example, with zero devices it
        // is GONE and only the empty view shows.
        mOnboardeeListTitle.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
        mAdapter.setData(items);
    }

    @Override
    public void onDeviceAdded(Device device) {
        Log.v(TAG, "onDeviceAdded device : " + device.getDisplayName());
        update();
    }

    @Override
    public void onDeviceRemoved(Device device) {
        Log.d(TAG, "onDeviceRemoved");
        update();
    }

    @Override
    public void onDeviceDisplayNameChanged(Device device) {
        Log.d(TAG, "onDeviceDisplayNameChanged device : " + device.getDisplayName());
        update();
    }

    @Override
    public void onDeviceConnectionStateChanged(Device device, ConnectionState connectionState) {
        // Connection state changes are only logged and do not refresh the list.
        Log.d(TAG, "onDeviceConnectionStateChanged device : " + device.getDisplayName() + " connectiong state : " + connectionState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // A null item from the adapter is logged and the click is ignored.
        Device device = (Device)mAdapter.getItem(position);
        if (device == null) {
            Log.d(TAG, "device is null");
        } else {
            mListener.deviceToOnboardSelected(device);
        }
    }
}
