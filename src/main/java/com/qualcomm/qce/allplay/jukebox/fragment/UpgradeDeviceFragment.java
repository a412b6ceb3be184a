/*
 * Lists AllPlay speaker devices with their firmware state and lets the user start firmware updates
 * for one device or for all of them. Data comes from the application's PlayToManager:
 * retrieveDevices merges connected and updating devices, sorts them by display name and binds them
 * to a DataAdapter whose rows show status, progress and a click handler. Manager callbacks
 * registered in onResume and removed in onPause call update(), which rebuilds the list on the UI
 * thread. The two confirmation flows share mFirwareUpdateDialog, so only one dialog can be open at
 * a time.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.ConnectionState;
import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.ImageDownloader;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible to update device -> fimreware when user click on OK button.
 *
 */
public class UpgradeDeviceFragment extends Fragment implements
        PlayToManager.OnDeviceListChangedListener,
        View.OnClickListener,
        PlayToManager.OnDeviceUpdatingRemovedListener,
        PlayToManager.OnDeviceUpdateAvailableListener,
        PlayToManager.OnDeviceUpdateStatusChangedListener {

    /**
     * Recreated by every retrieveDevices call; stays null until the first refresh.
     */
    private DataAdapter mAdapter;
    private ImageDownloader mImageDownloader;
    private View mEmptyView;
    private ListView mList;
    private Button mCloseButton;
    private Button mUpdateAllButton;
    private static final String TAG = "UpgradeDeviceFragment";
    /**
     * Devices in sorted display-name order; backs the adapter and is cleared and refilled on each
     * refresh rather than replaced.
     */
    private List<Device> mDeviceList;
    /**
     * Sorted display names built next to mDeviceList; index i names device i when every sorted
     * name finds its device.
     */
    private List<String> mDevicesNameList;
    private PlayToManager mPlayToManager;
    /**
     * True only between onResume (with a bound list) and onPause; update() and updateDataSet() do
     * nothing while it is false.
     */
    private boolean mIsViewCreated = false;
    /**
     * Set once initialize() has fetched the manager; onPause relies on it so it never touches a
     * null mPlayToManager.
     */
    private boolean mInitialized = false;
    private AllPlayApplication mApp = null;
    private TextView mUpdateStateText;
    /**
     * The one open confirmation dialog, or null when none is shown; both the update-all and
     * per-device flows test it before building another.
     */
    AlertDialog mFirwareUpdateDialog = null;
    /**
     * Device whose single-device dialog is open; a non-null value blocks other rows from opening a
     * dialog.
     */
    private Device mSelectedDevice = null;
    /**
     * Create a new instance of UpgradeDeviceFragment.
     */
    static UpgradeDeviceFragment newInstance() {
        Log.v(TAG, "newInstance()");
        // An empty argument bundle is attached, so getArguments() is non-null for this fragment.
        UpgradeDeviceFragment fragment = new UpgradeDeviceFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void initialize() {
        // Requires the application to be initialized; callers check mApp.isInit() first.
        mPlayToManager = mApp.getPlayToManager();

        mImageDownloader = new ImageDownloader();
        mInitialized = true;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);

        // The cast assumes the process Application is an AllPlayApplication; any other class
        // throws ClassCastException here.
        mApp = (AllPlayApplication) getActivity().getApplicationContext();

        // If the application is not ready yet, initialization is retried in onCreateView and
        // onResume.
        if (mApp.isInit()) {
            initialize();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.v(TAG,
                "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_upgrade_device, container, false);

        // When the application is not initialized the bare layout is returned with nothing bound,
        // so mList stays null and onResume leaves mIsViewCreated false.
        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }

            mList = (ListView) view.findViewById(R.id.device_list_view);

            mCloseButton = (Button)view.findViewById(R.id.done_button);
            mCloseButton.setOnClickListener(this);

            mUpdateAllButton = (Button)view.findViewById(R.id.update_all_button);
            mUpdateAllButton.setOnClickListener(this);
            // Starts disabled; retrieveDevices enables it only when the manager reports that some
            // device has a firmware update.
            mUpdateAllButton.setEnabled(false);

            final View footerView = inflater.inflate(R.layout.list_item_footer_upgrade_device, container, false);

            mUpdateStateText = (TextView) footerView.findViewById(R.id.update_state_text);

            // Set no selection item available.
            mEmptyView = inflater.inflate(R.layout.list_users_no_item, null, false);
            ((TextView) mEmptyView.findViewById(R.id.no_user_text)).setText(R.string.dialog_devicelist_no_device_found);
            // The empty view fills its parent and is added to the layout so the list can toggle
            // its visibility when the adapter has no rows.
            mEmptyView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            LinearLayout mListLayout = (LinearLayout) view.findViewById(R.id.device_list_view_layout);
            mListLayout.addView(mEmptyView);

            // Bind the empty view.
            mList.setEmptyView(mEmptyView);

            // Bind the scroll listener and the footer.
            mList.setOnScrollListener(mAdapter);
            // The footer carries mUpdateStateText; it is added before retrieveDevices sets the
            // adapter.
            mList.addFooterView(footerView);

            //Retrieves devices and populate in sorted order
            retrieveDevices();
        }

        return view;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "onActivityCreated(Bundle savedInstanceState)");
        super.onActivityCreated(savedInstanceState);

    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach(Activity activity)");
        if (Log.isLoggable("ApplicationState", Log.DEBUG)) {
            Log.d("ApplicationState",
                    "UpgradeDeviceFragment.onAttach Fragment TAG: "
                    + this.getTag());
        }
        super.onAttach(activity);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {

        Log.v(TAG, "onResume()");
        super.onResume();

        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }
            // Marks the view as usable only if onCreateView actually bound the list.
            mIsViewCreated = mList != null;
            // Listeners live only while resumed; onPause removes exactly these four.
            mPlayToManager.addOnDeviceListChangedListener(this);
            // Add listeners for firmware update notifications.
            mPlayToManager.addOnDeviceUpdatingRemovedListener(this);
            mPlayToManager.addOnDeviceUpdateAvailable(this);
            mPlayToManager.addOnDeviceUpdateStatusChangedListener(this);

            // Restarts image loading that onPause paused.
            mImageDownloader.resume(getActivity());

            // Refreshes once on resume, since events that arrived while paused were not received.
            update();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();

        // Guard needed because mPlayToManager and mImageDownloader are null if initialize() never
        // ran.
        if (mInitialized) {
            mPlayToManager.removeOnDeviceListChangedListener(this);
            // Remove listeners for firmware update notifications.
            mPlayToManager.removeOnDeviceUpdatingRemovedListener(this);
            mPlayToManager.removeOnDeviceUpdateAvailable(this);
            mPlayToManager.removeOnDeviceUpdateStatusChangedListener(this);

            // Cleared so callbacks still in flight skip their refresh.
            mIsViewCreated = false;

            // Pause the image downloader.
            mImageDownloader.pause();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView()");
        super.onDestroyView();

        // Null when the application was never initialized.
        if (mImageDownloader != null) {
            mImageDownloader.release();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        Log.v(TAG, "onClick(View view)");
        final int id = v.getId();

        switch (id) {
            // Done leaves the screen through the activity's normal back handling.
            case R.id.done_button:
                getActivity().onBackPressed();
                break;
            // Opens the confirmation dialog for updating every device that has new firmware.
            case R.id.update_all_button:
                updateAllDevices();
                break;
            default:
        }
    }

    private void updateAllDevices() {
        Log.v(TAG, "updateAllDevices()");
        // Ignores the click while any firmware dialog is open, including a single-device one.
        if (mFirwareUpdateDialog == null) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_controller)
                    .setTitle(getString(R.string.dialog_firmware_update_title))
                    .setMessage(getString(R.string.dialog_firmware_update_all_message));

            dialog.setPositiveButton(getString(R.string.firmware_activity_update_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            Log.v(TAG, "onClick(final DialogInterface dialog, final int whichButton)");
                            // Starts an update for each listed device whose haveNewFirmware() is
                            // true and shows the shared state text for each one started.
                            if (mDeviceList != null && !mDeviceList.isEmpty()) {
                                for (Device aDevice : mDeviceList) {
                                    if (aDevice.haveNewFirmware()) {
                                        mPlayToManager.performFirmwareUpdate(aDevice);
                                        // Make the state text visible
                                        mUpdateStateText.setVisibility(View.VISIBLE);
                                        mUpdateStateText.setText(getString(R.string.update_all_player_state_text));
                                        // Detaches the empty view so the list stops switching it
                                        // while updates run.
                                        mList.setEmptyView(null);
                                    }
                                }

                                //Now close this dialog
                                mFirwareUpdateDialog.dismiss();
                                // Clearing the field lets the next click build a fresh dialog.
                                mFirwareUpdateDialog = null;
                            }
                        }
                    });

            // Cancel closes the dialog without starting any update.
            dialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mFirwareUpdateDialog != null) {
                        mFirwareUpdateDialog.dismiss();
                        mFirwareUpdateDialog = null;
                    }
                }
            });

            mFirwareUpdateDialog = dialog.create();
            // Not cancelable, so the dialog only closes through a button or dismissUpgradeDialog,
            // which keeps the field reset in step with the dialog.
            mFirwareUpdateDialog.setCancelable(false);
            mFirwareUpdateDialog.show();
        }
    }

    /**
     * Unique device identifier and as well as the display name is retrieved.
     * To display name in the sorted order, sort operation is performed.
     * After it, device id is used to fetch the device instance.
     */
    private void retrieveDevices() {
        Log.v(TAG, "retrieveDevices()");
        // The same list instances are reused, so the adapter and mDevicesNameList keep their
        // references between refreshes.
        if (mDeviceList != null) {
            mDeviceList.clear();

            mDevicesNameList.clear();
        } else {
            mDeviceList = new ArrayList<Device>();
            mDevicesNameList = new ArrayList<String>();
        }

        /*
         * Create map containing device ID and device name pair to make
         * operation based on device ID. Compare device ID with Map, and
         * get the entry using it. This mechanism will allow to match device ID
         * and display name.
         */
        Map<String, String> deviceIdNameMap = new HashMap<String, String>();

        // Keys by device ID; a later put for the same ID overwrites the earlier name.
        for (Device device : mPlayToManager.getAllDevices() ) {
            deviceIdNameMap.put(device.getID(), device.getDisplayName());
        }

        for (Device device : mPlayToManager.getUpdatingDevices()) {
            // Names of updating devices come from a parallel list: the device's index in
            // getUpdatingDevices() picks its name, so an updating device also present in
            // getAllDevices ends up with the updating name.
            String updatingDeviceName = mPlayToManager.getUpdatingDeviceNames().get(mPlayToManager.getUpdatingDevices().indexOf(device));
            deviceIdNameMap.put(device.getID(), updatingDeviceName);
        }

        //Sort display names
        mDevicesNameList.addAll(deviceIdNameMap.values());
        // Natural String order, which is case-sensitive: "Zone" sorts before "attic".
        Collections.sort(mDevicesNameList);

        //Now create the list in sorted order
        List<Device> allDevicesList = new ArrayList<Device>();
        // Search pool for turning IDs back into Device objects; connected devices come first, so
        // they win when an ID appears in both lists.
        allDevicesList.addAll(mPlayToManager.getAllDevices());
        allDevicesList.addAll(mPlayToManager.getUpdatingDevices());

        // Maps each sorted name back to a device ID by scanning the map for the first entry with
        // that name.
        for (String deviceNameSorted : mDevicesNameList) {
            String deviceID = null;

            //compare each device name with unique key
            for (Map.Entry<String, String> entry : deviceIdNameMap.entrySet()) {
                if (deviceNameSorted.equals(entry.getValue())) {
                    deviceID = entry.getKey();
                    break;
                }
            }

            if (deviceID != null) {
                //remove this entry from existing map
                deviceIdNameMap.remove(deviceID);

                Device deviceObject = null;

                //search for this key in list
                for (Device device: allDevicesList) {
                    //match device key from the list
                    if (deviceID.equals(device.getID())) {
                        // First device in the pool with this ID is taken.
                        deviceObject = device;
                        break;
                    }
                }

                if (deviceObject != null) {
                    mDeviceList.add(deviceObject);
                    //remove this entry from list
                    allDevicesList.remove(deviceObject);
                }
            }
        }

        // A new adapter is bound on each refresh instead of notifying the old one.
        mAdapter = new DataAdapter(getActivity(), mDeviceList);
        mList.setAdapter(mAdapter);
        // Enabled state follows the manager's overall flag, not the rows in this list.
        mUpdateAllButton.setEnabled(mPlayToManager.getDevicesHaveFirmwareUpdate());
    }

    /**
     * Listen for notifications when a device is added.
     *
     * @param device The added device
     *
     */
    @Override
    public void onDeviceAdded(final Device device) {
        Log.d(TAG, "onDeviceAdded");
        // Wraps the single new device in a one-element list for the manager's firmware check.
        final List<Device> devices = Arrays
                .asList(new Device[] { device });

        mPlayToManager.checkForFirmwareUpdate(devices);
        update();
    }

    private void dismissUpgradeDialog() {
        // Posted to the UI thread because manager callbacks may arrive on another thread.
        if ((mFirwareUpdateDialog != null) && (mFirwareUpdateDialog.isShowing())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because a dialog button may already have
                    // closed and cleared it.
                    if (mFirwareUpdateDialog != null) {
                        mFirwareUpdateDialog.dismiss();
                        mFirwareUpdateDialog = null;
                        mSelectedDevice = null;
                    }
                }
            });
        }
    }

    private void checkDeviceAndDismissDialog() {
        // Closes any open dialog once no device has an update, or once the selected device is no
        // longer known to the manager.
        if (!mPlayToManager.getDevicesHaveFirmwareUpdate()) {
            dismissUpgradeDialog();
        } else if (mSelectedDevice != null) {
            if (mPlayToManager.getDevice(mSelectedDevice.getID()) == null) {
                dismissUpgradeDialog();
            }
        }
    }

    /**
     * Listen for notifications when a device is removed.
     *
     * @param device The removed device
     *
     */
    @Override
    public void onDeviceRemoved(final Device device) {
        Log.d(TAG, "onDeviceRemoved");
        checkDeviceAndDismissDialog();
        update();
    }

    /**
     * Handler called when a device's connection state changes.
     *
    * @param device The device whose connection state is changed.
    * @param connState The current connection state of the device.
    * Source: AllPlay SDK
     */
    @Override
    public void onDeviceConnectionStateChanged(Device device, ConnectionState connState) {
    }

    void update() {
        // Checked before posting and again inside the runnable, because the fragment may be
        // removed or paused between posting and running.
        if (!isRemoving()) {
            if (mIsViewCreated) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRemoving()) {
                            if (mIsViewCreated) {
                                // Full rebuild: re-reads devices, re-sorts and binds a new
                                // adapter.
                                retrieveDevices();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Redraws existing rows on the UI thread without re-reading or re-sorting devices; uses the
     * same double check as update().
     */
    void updateDataSet() {

        if (!isRemoving()) {
            if (mIsViewCreated) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRemoving()) {
                            if (mIsViewCreated) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Row views shared by holder types; getView fills every field on each bind.
     */
    abstract class DeviceHolder {
        public TextView dataLabel;
        public ImageView deviceUpdateIcon;
        public ProgressBar loadingFirmware;
    }

    /**
     * getView reuses a recycled row only when its tag is this type.
     */
    final class SimpleDeviceHolder extends DeviceHolder {

        public ImageView deviceIcon;
        public TextView deviceName;
    }

    /**
     * Listen for notifications when a connected device's display name is changed.
     *
     * @param device is device which device name is changed
     * Source: AllPlay SDK
     */
    @Override
    public void onDeviceDisplayNameChanged(Device device) {
        // Only redraws rows, so the sorted order and the name list stay as they were until the
        // next full refresh.
        updateDataSet();
    }

    /**
     * Handler called when an updating device is removed.
     * @param deviceId which deviceId is removed.
     * Source: AllPlay SDK
     */
    @Override
    public void onDeviceUpdatingRemoved(Device deviceId) {
        Log.d(TAG, "onDeviceUpdatingRemoved");
        // A device dropped out of updating state, so the list is rebuilt.
        update();
    }

    /**
     * Handler called when an update is available.
     * @param device which device on update is available.
     * Source: AllPlay SDK
     */
    @Override
    public void onDeviceUpdateAvailable(Device device) {
        Log.d(TAG, "onDeviceUpdateAvailable");
        update();
    }

    /**
     * Handler called when the firmware update status for a device is changed.
     *
     * @param deviceName The device whose firmware update status is changed.
     * @param updateStatus Can be one of UpdateStatus.SUCCESSFUL,
     * UpdateStatus.FAILED, UpdateStatus.LOW_BATTERY, or UpdateStatus.UPDATING
     * Source: AllPlay SDK
     */
    @Override
    public void onDeviceUpdateStatusChanged(String deviceName, UpdateStatus updateStatus) {
        Log.d(TAG, "onDeviceUpdateStatusChanged" + updateStatus);
        // Every status except SUCCESSFUL triggers a rebuild.
        if (updateStatus != UpdateStatus.SUCCESSFUL) {
            // Update only if there is some error in updation
            update();
        }
    }

    /**
     * Handler called when the firmware update progress for a device changes.
     *
     * @param deviceName The device whose firmware update progress changed.
     * @param progress From 0.0-100.0.
     * Source: AllPlay SDK
     */
    @Override
    public void onDeviceUpdateProgressChanged(String deviceName, double progress) {
        Log.d(TAG, "onDeviceUpdateProgressChanged");
        // Each progress tick rebuilds the whole list so the row progress bar is redrawn.
        update();
    }

    /**
     * Handler called whenever a device indicates a physical reboot is required in order to complete
     * firmware update.
     * @param deviceName The device for which physical reboot is required.
     * Source: AllPlay SDK
     */
    @Override
    public void onDeviceUpdatePhysicalRebootRequired(String deviceName) {
        Log.d(TAG, "onDeviceUpdatePhysicalRebootRequired");
        // Rebuild lets the row show the physical-reboot message.
        update();
    }

    /**
    * This interface responsible to keep close the upgrade device fragment.
    *
    */
    public interface OnFinishSelectDeviceListener {
        /**
         * Single callback with no arguments for implementers of this interface.
         */
        public void onFinish();
    }

    /**
    * This interface responsible to update the relevant state.
    *
    */
    public interface OnCommandToDeviceListener {
        public void commandToDevice(int command);
    }

    /**
     * Adapter over the sorted device list; it also pauses the image downloader while the list is
     * flinging.
     */
    private class DataAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        private final LayoutInflater mInflater;
        /**
         * Same list object as mDeviceList, so clearing that list empties this adapter too.
         */
        private final List<Device> mData;

        private static final String TAG = "UpgradeDeviceFragment.DataAdapter";
        private final Context mContext;

        public DataAdapter(final Context context, final List<Device> data) {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mData = data;
            mContext = context;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // A null list yields zero rows, which makes the list show its empty view.
            return mData != null ? mData.size() : 0;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            Log.v(TAG, "getItem(int position)");
            return mData.get(position);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            Log.v(TAG, "getItemId(int position)");
            // Uses the row position as the ID, so IDs are not stable across refreshes.
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position comes from the list, which only asks for rows below getCount().
            final Device device = (Device) mData.get(position);
            SimpleDeviceHolder holder;

            // Inflate a new view if necessary.
            if (convertView != null && convertView.getTag() instanceof SimpleDeviceHolder) {
                holder = (SimpleDeviceHolder) convertView.getTag();
                // Hides the bar left over from the previous binding; the matching bar is looked up
                // again below.
                holder.loadingFirmware.setVisibility(View.GONE);
            } else {
                holder = new SimpleDeviceHolder();
                // Inflated without a parent; the ListView supplies the layout parameters when it
                // adds the row.
                convertView = mInflater.inflate(
                        R.layout.list_item_firmwareupdate_device, null, false);
            }

            // Views are looked up again on every bind, whether the row is new or recycled.
            holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            holder.dataLabel = (TextView) convertView.findViewById(R.id.data_label);
            holder.deviceUpdateIcon = (ImageView) convertView.findViewById(R.id.update_icon);

            // Devices that report progress get the determinate bar; others get the spinner.
            boolean isProgressSupported = device.isFirmwareUpdateProgressSupported();
            if (isProgressSupported) {
                holder.loadingFirmware = (ProgressBar) convertView.findViewById(R.id.firmware_progress_bar);
            } else {
                holder.loadingFirmware = (ProgressBar) convertView.findViewById(R.id.loading_firmware);
            }

            // The tag lets this row be recognised and reused later.
            convertView.setTag(holder);

            //device name
            holder.deviceName.setText(device.getDisplayName().isEmpty() ? mDevicesNameList.get(position) : device.getDisplayName());

            //reset update icon, progress and enabled state
            holder.deviceUpdateIcon.setVisibility(View.GONE);
            // Recycled rows keep their old state, so visibility and enabled flags are reset before
            // the status cases apply.
            holder.loadingFirmware.setVisibility(View.GONE);
            holder.dataLabel.setEnabled(true);
            holder.deviceIcon.setEnabled(true);
            holder.deviceName.setEnabled(true);
            // Rows are disabled by default; only the update-available case below makes one
            // clickable.
            convertView.setEnabled(false);
            UpdateStatus updateStatus = device.getUpdateStatus();
            // Clickable only when the device is idle and has new firmware; the listener carries
            // this row's device.
            if ((updateStatus == UpdateStatus.NONE) && device.haveNewFirmware()) {
                convertView.setEnabled(true);
                convertView.setOnClickListener(new OnDeviceClickedListener(device));
                holder.deviceUpdateIcon.setVisibility(View.VISIBLE);
                holder.dataLabel.setText(getString(R.string.firmware_update_available));
            } else if (updateStatus == UpdateStatus.SUCCESSFUL && device.isPhysicalRebootRequired()) {
                // A successful update that still needs a manual reboot shows the icon and the
                // reboot message, and the row stays disabled.
                holder.deviceUpdateIcon.setVisibility(View.VISIBLE);
                holder.dataLabel.setText(getString(R.string.firmware_update_physical_reboot_required));
            } else {
                // Low battery, updating, a successful update with no reboot needed, and any other
                // status all dim the row's text and icon.
                if (updateStatus == UpdateStatus.LOW_BATTERY) {
                    holder.dataLabel.setText(getString(R.string.firmware_update_low_battery));
                } else if (updateStatus == UpdateStatus.UPDATING || updateStatus == UpdateStatus.SUCCESSFUL) {
                    holder.dataLabel.setText(getString(R.string.firmware_update_in_progress_message));
                    holder.loadingFirmware.setVisibility(View.VISIBLE);
                    if (isProgressSupported) {
                        // Progress is truncated to an int, so 42.9 shows as 42.
                        holder.loadingFirmware.setProgress((int)device.getFirmwareUpdateProgress());
                    }
                } else {
                    holder.dataLabel.setText(getString(R.string.firmware_uptodate));
                }

                holder.dataLabel.setEnabled(false);
                holder.deviceIcon.setEnabled(false);
                holder.deviceName.setEnabled(false);
            }

            // Hide the state text when no device is in updating state.
            if ((updateStatus == UpdateStatus.UPDATING) || mPlayToManager.getDevicesInUpdatingState()) {
                // This row shows the state text if it is updating; it hides it only when no device
                // in the manager is updating; otherwise its visibility is left as it was.
                if (updateStatus == UpdateStatus.UPDATING) {
                    mUpdateStateText.setVisibility(View.VISIBLE);
                }
            } else {
                mUpdateStateText.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Shows the firmware update confirmation dialog for the clicked device.
         *
         */
        class OnDeviceClickedListener implements View.OnClickListener {

            /**
             * Device of the row that was bound to this listener.
             */
            private final Device mDevice;

            public OnDeviceClickedListener(final Device device) {
                mDevice = device;
            }

            @Override
            public void onClick(View v) {
                Log.v(TAG, "onClick(View v)");
                // A click does nothing while a device is selected or any firmware dialog is open.
                if(mSelectedDevice == null) {
                    if (mFirwareUpdateDialog == null) {
                        mSelectedDevice = mDevice;
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_controller)
                                .setTitle(getString(R.string.dialog_firmware_update_title))
                                .setMessage(getString(R.string.firmware_will_update, mDevice.getDisplayName()));

                        dialog.setPositiveButton(getString(R.string.firmware_activity_update_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        Log.v(TAG, "onClick(final DialogInterface dialog, final int whichButton)");
                                        // Starts this device's update, shows the single-device
                                        // state text and clears the selection before closing the
                                        // dialog.
                                        mPlayToManager.performFirmwareUpdate(mDevice);
                                        //Make the state text visible
                                        mUpdateStateText.setVisibility(View.VISIBLE);
                                        mUpdateStateText.setText(getString(R.string.update_state_text));
                                        mList.setEmptyView(null);
                                        mSelectedDevice = null;
                                        //Now close this dialog
                                        if (mFirwareUpdateDialog != null) {
                                            mFirwareUpdateDialog.dismiss();
                                            mFirwareUpdateDialog = null;
                                        }
                                    }
                                });

                        dialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel clears the selection so another row can open a dialog.
                                mSelectedDevice = null;
                                if (mFirwareUpdateDialog != null) {
                                    mFirwareUpdateDialog.dismiss();
                                    mFirwareUpdateDialog = null;
                                }
                            }
                        });

                        mFirwareUpdateDialog = dialog.create();
                        // Not cancelable, so the selection and dialog fields are cleared only by
                        // the buttons or dismissUpgradeDialog.
                        mFirwareUpdateDialog.setCancelable(false);
                        mFirwareUpdateDialog.show();
                    }
                }
            }

        }

        /*
         * (non-Javadoc)
         * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        /*
         * (non-Javadoc)
         * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {


            // Image loading pauses during a fling and resumes for idle or touch scrolling.
            if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState)
            {
                mImageDownloader.pause();
            } else {
                // idle state usually has work to do. Call resume().
                mImageDownloader.resume(mContext);
            }

        }

    }

}
