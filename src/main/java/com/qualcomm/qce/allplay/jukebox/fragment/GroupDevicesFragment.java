package com.qualcomm.qce.allplay.jukebox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.BaseActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This Fragment class displays a list of devices that can be grouped
 */
public class GroupDevicesFragment extends Fragment
implements
PlayToManager.OnPlayerStateChangedListener, AdapterView.OnItemClickListener, PlayToManager.OnPlayersListChangedListener,
View.OnClickListener, PlayToManager.OnZoneIDChangedListener, PlayToManager.OnPlayerPartyModeEnabledChangedListener
{
    /**
     * Private tag for the class
     */
    private static final String TAG = "GroupDevicesFragment";

    // UI fields
    private ListView mList;
    private TextView mTitle;
    private LinearLayout mInstructionLayout;
    private TextView mInstruction;
    private Button mCancelButton;
    private Button mDoneButton;
    private Button mClearAllButton;
    private Button mSelectAllButton;

    /**
     * A handle to the PlayToManager
     */
    private PlayToManager mPlayToManager;
    /**
     * A list of Player objects
     */
    private List<Player> mPlayers;
    /**
     * Players the user has checked for the zone; this set is what the Done button hands to the
     * zone task, so it is the selection being edited, not a mirror of the zone.
     */
    private Set<Player> mPlayersInZone;

    /**
     * Resolved again on every list refresh from the "zoneID" intent extra; stays null when the
     * extra is missing or matches no available zone.
     */
    private Zone mSelectedZone = null;

    private DataAdapter mAdapter;

    private static final String GROUP_ZONE_DIALOG_TAG = "groupZoneDialog";

    /**
     * A boolean used to signal if the view is created
     */
    private boolean mIsViewCreated = false;
    /**
     * A boolean used to signal if manipulating Zones
     */
    private boolean mCommitingChanges = false;
    /**
     * A boolean used to signal if the list has been updated
     */
    private Boolean mListUpdated = false;
    /**
     * A boolean used to signal if this has been initialized
     */
    private boolean mInitialized = false;

    /*
     * A listener for the fragment
     */
    private OnFinishGroupDeviceListener mFinishListener;

    /**
     * A handle to the application
     */
    private AllPlayApplication mApp = null;

    /**
     * This method is called to initialize this fragment.
     */
    private void initialize()
    {
        // Requires mApp to be set and initialized; every lifecycle path that calls this first
        // checks mApp.isInit().
        mPlayToManager = mApp.getPlayToManager();
        mPlayers = new ArrayList<Player>();
        mPlayersInZone = new HashSet<Player>();
        // Guards against running initialize() twice, since onCreate, onCreateView and onResume may
        // each reach it.
        mInitialized = true;
    }

    /**
     * This method creates and returns an instance of this fragment
     * @return Fragment
     */
    static GroupDevicesFragment newInstance()
    {
        Log.v(TAG, "newInstance()");
        GroupDevicesFragment f = new GroupDevicesFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        mApp = (AllPlayApplication)getActivity().getApplicationContext();
        // When the application is not yet initialized the fragment stays uninitialized here and
        // retries in onCreateView and onResume.
        if (mApp.isInit())
        {
            initialize();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // this method is called when the fragment view is created
        Log.v(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
        super.onCreateView(inflater, container, savedInstanceState);
        // inflate the view based on the fragment_group_devices.xml to display on the screen
        View v = inflater.inflate(R.layout.fragment_group_devices, container, false);

        // Without an initialized application no views are looked up here, so the mList and button
        // fields stay null until onResume sets up the view.
        if (mApp.isInit())
        {
            // if the fragment is created, but not initialized, do the work to initialize it.
            if (!mInitialized)
            {
                initialize();
            }

            // setup the view, buttons, list, etc...
            setupView(v);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.v(TAG, "onActivityCreated(Bundle savedInstanceState)");
        // called by Android framework - do not call manually
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        Log.v(TAG, "onAttach(Activity activity)");

        // For debugging to see what fragments are attached to the activity.
        if (Log.isLoggable("ApplicationState", Log.DEBUG))
        {
            Log.d("ApplicationState", TAG + ".onAttach Fragment TAG: " + this.getTag());
        }

        // This always goes at the top of this method.
        super.onAttach(activity);

        // This fragment implements an interface that the activity must implement to use this fragment.
        // It defines the method onFinish() - this verifies the activity implements the interface.
        try
        {
            // Stored so the zone task can report completion to the hosting activity.
            mFinishListener = (OnFinishGroupDeviceListener)activity;
        }
        catch (ClassCastException e)
        {
            // if not, throw a ClassCastException.
            throw new ClassCastException(activity.toString() + "must implement OnFinishSelectDeviceListener");
        }
    }

    @Override
    public void onResume()
    {
        Log.v(TAG, "onResume()");
        super.onResume();
        // Listeners are only registered when initialized, and onPause only removes them once
        // the fragment has been initialized.
        if (mApp.isInit())
        {
            // if this was the first time the fragment had been put on the screen,
            // then initialization needs to be done.
            if (!mInitialized)
            {
                initialize();
            }

            // the view may have been created before the application was initialized.
            if (mList == null && getView() != null)
            {
                setupView(getView());
            }
    
            // do any pre-processing that needs to be done before this fragment becomes visible.
            // we are up and running with valid arguments
            mIsViewCreated = true;

            // add any perform callbacks.
            mPlayToManager.addOnPlayersListChangedListener(this);
            mPlayToManager.addOnPlayerStateChangedListener(this);
            mPlayToManager.addOnZoneIDChangedListener(this);
            mPlayToManager.addOnPlayerPartyModeEnabledChangedListener(this);
            // update the display with current data.
            updateList();
        }
    }

    @Override
    public void onPause()
    {
        Log.v(TAG, "onPause()");
        super.onPause();

        // remove any callbacks - very important to do - we donot want keep
        // getting callbacks if we do not need them.
        if (mInitialized)
        {
            mPlayToManager.removeOnPlayersListChangedListener(this);
            mPlayToManager.removeOnPlayerStateChangedListener(this);
            mPlayToManager.removeOnZoneIDChangedListener(this);
            mPlayToManager.removeOnPlayerPartyModeEnabledChangedListener(this);
        }
        // Clearing this makes callbacks still in flight skip list updates and activity finishing.
        mIsViewCreated = false;
    }

    @Override
    public void onDestroyView()
    {
        Log.v(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        Log.v(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * This method sets up the view
     * @param view the inflated view for this fragment
     */
    private void setupView(final View view)
    {
        Log.v(TAG, "setupView(final View view)");
        // get references to UI objects
        mList = (ListView) view.findViewById(R.id.device_list_view);
        mTitle = (TextView) view.findViewById(R.id.title_text);
        mInstructionLayout = (LinearLayout) view.findViewById(R.id.group_device_instruction_layout);
        mInstruction = (TextView) view.findViewById(R.id.group_device_instruction);
        mCancelButton = (Button) view.findViewById(R.id.cancel_button);
        mDoneButton = (Button) view.findViewById(R.id.done_button);
        mClearAllButton = (Button) view.findViewById(R.id.left_button);
        mSelectAllButton = (Button) view.findViewById(R.id.right_button);

        // Placeholder text until retrievePlayers sets the real instruction from the selected zone.
        mInstruction.setText(getString(R.string.group_device_instruction, ""));
        mClearAllButton.setText(getString(R.string.group_device_option_clear_all_button));
        mSelectAllButton.setText(getString(R.string.group_device_option_select_all_button));
        mTitle.setText(R.string.select_device_group);

        // enable and display the done button
        mDoneButton.setVisibility(View.VISIBLE);

        // add a listener to the cancel, done, left, and right buttons.
        mCancelButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);
        mClearAllButton.setOnClickListener(this);
        mSelectAllButton.setOnClickListener(this);

        mInstructionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized void onClick(View view)
    {
        Log.v(TAG, "onClick(View view)");
        // Once a commit has started all buttons are ignored, so the selection cannot change while
        // the zone task reads it.
        if (!mCommitingChanges)
        {
            switch (view.getId())
            {
                // cancel button clicked.
                case R.id.cancel_button:
                {
                    // cancel should display the group list page.
                    getActivity().onBackPressed();
                    break;
                }

                // done button clicked
                case R.id.done_button:
                {
                    // commit changes to the zone and display the group list page.
                    commitChanges();
                    break;
                }
                case R.id.left_button: // clear all button clicked
                {
                    // remove devices for zone
                    mPlayersInZone.clear();
                    // Marks the selection as user-edited so the next refresh does not refill it
                    // from the zone's current players.
                    synchronized (mListUpdated)
                    {
                        mListUpdated = true;
                    }
                    ((DataAdapter) mList.getAdapter()).notifyDataSetChanged();
                    break;
                }
                case R.id.right_button: // select all  button clicked
                {
                    // add all devices to zone
                    mPlayersInZone.addAll(mPlayers);
                    // Same as clear all: the user's selection must survive later list refreshes.
                    synchronized (mListUpdated)
                    {
                        mListUpdated = true;
                    }
                    ((DataAdapter) mList.getAdapter()).notifyDataSetChanged();
                    break;
                }
                default:
                {
                    // any cases not accounted for here.
                    break;
                }
            }
        }
    }

    /**
     * This method commits the changes to the zone.
     */
    @SuppressLint("NewApi")
    private void commitChanges()
    {
        Log.v(TAG, "commitChanges()");
        // Set before the task starts so updateList, finishActivity and onClick stop acting; it is
        // never reset here, so the fragment is finished after a commit.
        mCommitingChanges = true;
        // create an async task to commit changes to the zone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            new ZoneTask(getActivity(), mPlayersInZone, mSelectedZone, mFinishListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
        }
        else
        {
            new ZoneTask(getActivity(), mPlayersInZone, mSelectedZone, mFinishListener).execute();
        }
    }

    /**
     * This method updates the list of retrieved players
     */
    private void updateList()
    {
        Log.v(TAG, "updateList()");
        // check if fragment is being removed and is created, then update the list
        if (!isRemoving() && mIsViewCreated && !mCommitingChanges)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isRemoving() && mIsViewCreated && !mCommitingChanges)
                    {
                        retrievePlayers();
                        // A new adapter is built on each refresh; it copies mPlayers so later
                        // reassignments of mPlayers do not change what is shown.
                        mAdapter = new DataAdapter(getActivity(), mPlayers);
                        mList.setOnScrollListener(mAdapter);
                        mList.setAdapter(mAdapter);
                        mList.setOnItemClickListener(GroupDevicesFragment.this);
                    }
                }
            });
        }
    }

    /**
     * This method retrieves the list of players
     */
    private void retrievePlayers()
    {
        Log.v(TAG, "retrievePlayers()");
        // get the current list of zones
        List<Zone> zoneList = mPlayToManager.getAvailableZones();
        // Only party-mode-enabled players are offered, and the selection is later trimmed to this
        // list.
        mPlayers = mPlayToManager.getPartyModeEnabledPlayers();

        // get a reference to the selected zone.
        String zoneID = getActivity().getIntent().getStringExtra("zoneID");
        mSelectedZone = null;
        if (zoneID != null)
        {
            for (Zone zone : zoneList)
            {
                if (zoneID.equals(zone.getID()))
                {
                    mSelectedZone = zone;
                    break;
                }
            }
        }

        // set the default title of the selection page when this list is created.
        mInstruction.setText(getString(R.string.group_device_instruction_default));
        if (mSelectedZone != null)
        {
            // add the devices on the current zone to the set of devices in the zone.
            synchronized (mListUpdated)
            {
                // The zone's players seed the selection only until the user edits it; after that
                // refreshes keep the user's choices.
                if (!mListUpdated)
                {
                    mPlayersInZone.addAll(mSelectedZone.getPlayers());
                }
            }

            // remove any devices that are not included in the list of retrieved players in this page.
            Player selPlayer = null;
            // The iterator's remove is used because removing from the set while looping with
            // for-each would throw ConcurrentModificationException.
            for (Iterator<Player> it = mPlayersInZone.iterator();  it.hasNext();)
            {
                selPlayer = it.next();
                if (!mPlayers.contains(selPlayer))
                {
                    it.remove();
                }
            }

            // set the instruction text to include what the selected zone is playing.
            MediaItem item = null;
            Playlist pl = mSelectedZone.getPlaylist();
            if (pl != null)
            {
                item = pl.getCurrentItem();
            }
            if (item != null)
            {
                String title = item.getTitle();
                String artist = item.getArtist();
                // For example, title "Song" with artist "Band" becomes "Song - Band"; an empty or
                // null artist leaves the title alone.
                if (artist != null && artist.length() > 0)
                {
                    title += " - " + artist;
                }

                // A line-in item with no title gets a source display name and the zone name
                // instead of an empty title; getContentSource must not return null here.
                if (item.getContentSource().equalsIgnoreCase("linein") && title.isEmpty())
                {
                    title = Utils.getExternalSourceDisplayName(item.getContentSource(), getActivity());
                    mInstruction.setText(getString(R.string.group_device_instruction_linein, title, mSelectedZone.getDisplayName()));
                }
                else
                {
                    mInstruction.setText(getString(R.string.group_device_instruction, title));                    
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // check if the fragment is attached to the activity.
        if (getActivity() != null && !getActivity().isFinishing())
        {
            Player selPlayer = (Player) parent.getItemAtPosition(position);

            CheckedTextView device = (CheckedTextView) view.findViewById(R.id.device_name);
            // The row's check mark and the selection set are toggled together so they stay in step
            // without a full redraw.
            if (device.isChecked())
            {
                device.setChecked(false);
                mPlayersInZone.remove(selPlayer);
            }
            else
            {
                device.setChecked(true);
                mPlayersInZone.add(selPlayer);
            }
            synchronized (mListUpdated)
            {
                // Marks the selection as user-edited so later refreshes keep it.
                mListUpdated = true;
            }
        }
    }

    @Override
    public void onZoneAdded(Zone zone)
    {
        // check if the zone is added, which required an update to the list.
        updateList();
    }

    @Override
    public void onZoneRemoved(Zone zone)
    {
        // Go back if the zone being removed is ours OR if there is no one left to party link to
        String zoneID = getActivity().getIntent().getStringExtra("zoneID");
        // Leaving is required when the zone being edited disappears, since there is nothing left
        // to edit.
        if ( (null != zone) && (null != zone.getID()) && (zone.getID().equals(zoneID)) )
        {
            finishActivity();
        }
        else
        {
            List<Player> partyModePlayers = mPlayToManager.getPartyModeEnabledPlayers();
            // With one or no party-mode players there is nothing to group with.
            if ( partyModePlayers.size() <= 1 )
            {
                finishActivity();
            }
            else
            {
                updateList();
            }
        }
    }

    /*
     * This method finished the activity and returns to the Select Group Zone page.
     */
    private void finishActivity()
    {
        // if we get here, dump current activity and go back to select a group of player zone page.
        if (!this.isRemoving() && mIsViewCreated && !mCommitingChanges)
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                activity.finish();
            }
        }
    }

    /**
     * This class represents an Async Task to commit changes to the zone on another Thread.
     */
    private class ZoneTask extends AsyncTask<Void, Void, Boolean>
    {
    	private static final String TAG = "ZoneTask";
        /**
         * A weak reference keeps a running task from holding the activity alive after it is
         * closed.
         */
        private final WeakReference<BaseActivity> mActivity;
        /**
         * This is the fragment's own set, not a copy; onClick ignores input while committing so it
         * does not change during the task.
         */
        private Set<Player> mSelectedPlayers;
        private Zone mEditZone;
        private OnFinishGroupDeviceListener mFinishListener;
        
        /**
         * This is the constructor for the ZoneTask object
         * @param context
         * @param selectedPlayers
         * @param editZone
         * @param listener
         */
        public ZoneTask(Context context, Set<Player> selectedPlayers, Zone editZone, OnFinishGroupDeviceListener listener)
        {
            // we need a reference to the activity
            this.mActivity = new WeakReference<BaseActivity>((BaseActivity)context);
            
            // set the selected player and selected zone values using the arguments
            // passed in to the task
            this.mSelectedPlayers = selectedPlayers;
            this.mEditZone = editZone;
            this.mFinishListener = listener;
        }

        @Override
        protected void onPreExecute()
        {
        	Log.v(TAG, "onPreExecute()");

            // show the progress dialog while the zone is changed
            BaseActivity activity = this.mActivity.get();
            // Showing a dialog after the state is saved would throw, so the dialog is skipped in
            // that case.
            if (activity != null && !activity.isFinishing() && !activity.isSaveStateCalled())
            {
                // check if the dialog is created before
                CustomDialogFragment dialog = (CustomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(GROUP_ZONE_DIALOG_TAG);
                // Reuses a dialog that survived, for example across recreation, instead of
                // stacking a second one.
                if (dialog == null || dialog.isRemoving())
                {
                    // otherwise create it and display it
                    dialog = CustomDialogFragment.newProgressIndeterminateInstance(0, null,
                                activity.getString(R.string.dialog_progress_grouping_players), false);
                    dialog.show(activity.getSupportFragmentManager(), GROUP_ZONE_DIALOG_TAG);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... v)
        {
            Boolean successful = false;
            BaseActivity activity = this.mActivity.get();
            // If the activity is gone the zone is not changed and false is returned.
            if (activity != null && !activity.isFinishing())
            {
                // go manipulate the zones - manipulate the zone
                mPlayToManager.manipulateZone(this.mEditZone, this.mSelectedPlayers);
                // update the success flag
                successful = true;
            }
            return successful;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            BaseActivity activity = this.mActivity.get();
            if (activity != null && !activity.isFinishing())
            {
                // check if the dialog is created before
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(GROUP_ZONE_DIALOG_TAG);
                // Only an attached dialog that is not already being removed is removed, to avoid a
                // second removal.
                if (fragment != null && !fragment.isRemoving() && fragment.isAdded())
                {
                    // if so, remove the dialog
                    try
                    {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.remove(fragment);
                        // commit() throws IllegalStateException after the activity state is saved;
                        // that case is logged and the listener is still called.
                        ft.commit();
                    }
                    catch (IllegalStateException e)
                    {
                        Log.e(TAG, "Tried to remove dialog", e);
                    }
                }

                // call the listener
                this.mFinishListener.onFinish();
            }
        }
    }

    /**
     *  This class is used to populate a list view by injecting items into a UI list object.
     */
    private class DataAdapter extends BaseAdapter implements AbsListView.OnScrollListener
    {
        /**
         * Private tag for the class
         */
        private static final String TAG = "GroupDevicesFragment.DataAdapter";

        /**
         * This variable is a list of players to be displayed on the list
         */
        private final List<Player> mData;

        /**
         * This variable keeps the inflater to reduce the overhead of
         * inflating the views per item.
         */
        private final LayoutInflater mInflater;

        /**
         * This constructor is used to create this
         * @param context : the context that this object is created in
         * @param values : the list of Player objects to be inserted into the list.
         */
        public DataAdapter(final Context context, final List<Player> values)
        {
            // get the system service LAYOUT_INFLATER_SERVICE used to inflate the item views.
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // create a new list object, this is so we do not keep the link to
            // the list passed in.
            this.mData = new ArrayList<Player>(values);
        }

        @Override
        public int getCount()
        {
            // The null check cannot trigger, since the constructor always creates the list.
            return this.mData != null ? this.mData.size() : 0;
        }

        @Override
        public Object getItem(final int position)
        {
            return this.mData.get(position);
        }

        @Override
        public long getItemId(final int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            // this will get the view (item) and place into the view (list)
            Holder holder;
            if (convertView == null)
            {
                // this line creates the view object for the item
                convertView = this.mInflater.inflate(R.layout.list_item_action_check_dialog, null, false);
                // this line creates a new Holder object
                holder = new Holder();
                // this line gets the UI item - text field and puts into the holder object.
                holder.deviceName = (CheckedTextView) convertView.findViewById(R.id.device_name);
                // this line connects the holder to the view object
                convertView.setTag(holder);
            }
            else
            {
                // if the view is not null, then get the holder that contains the data UI items
                // and reuse the view.
                holder = (Holder) convertView.getTag();
            }

            // this stores the selected player
            Player player = this.mData.get(position);
            // this sets the device name text to the friendly name of the player object
            holder.deviceName.setText(player.getDisplayName());
            // The check mark is read from the shared selection set, so recycled rows show the
            // right state.
            holder.deviceName.setChecked(mPlayersInZone.contains(player));
            return convertView;
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
        {
            // not setup for use right now.
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState)
        {
            // not setup for use right now.
        }
    }

    /**
     * This static class is here to reduce clutter in the code and to hold single items.
     */
    static final class Holder
    {
        /**
         * This variable is used to hold the CheckedTextView object
         */
        public CheckedTextView deviceName;
    }

    @Override
    public void onPlayersListChanged(Zone zone)
    {
        updateList();
    }

    @Override
    public void onZoneSelected(Zone zone)
    {
        // not used by the Fragment.
    }

    @Override
    public void onPlayerStateChanged(Zone zone)
    {
        // not used by the Fragment.
    }

    /**
     * This interface is used to enforce the implementation of the onFinish() method by the activity.
     */
    public interface OnFinishGroupDeviceListener
    {
        void onFinish();
    }

    @Override
    public void onZoneDisplayNameChanged(Zone zone)
    {
        updateList();
    }

    @Override
    public void onZoneIDChanged(Zone zone, String oldZoneID)
    {
        // If the selected zone changed its ID, update the intent so the selected zone is still
        // followed, then retrieve the player list and zone information with updateList.
        String selectedZoneID = getActivity().getIntent().getStringExtra("zoneID");
        // Keeps following the same zone after its ID changes; oldZoneID must not be null.
        if (oldZoneID.equals(selectedZoneID))
        {
            getActivity().getIntent().putExtra("zoneID", zone.getID());
        }
        updateList();
    }

    @Override
    public void onPlayerPartyModeEnabledChangedListener(Player player, boolean isPartyModeEnabled)
    {
        // See notes above in onZoneRemoved()
        List<Player> partyModePlayers = mPlayToManager.getPartyModeEnabledPlayers();
        // Same rule as onZoneRemoved: with one or no party-mode players there is nothing to group.
        if (partyModePlayers.size() <= 1)
        {
            finishActivity();
        }
        else
        {
            Zone playerZone = mPlayToManager.getZoneFromPlayerID(player.getID());
            String zoneID = getActivity().getIntent().getStringExtra("zoneID");
            // A change in a player of the zone being edited ends the editing session.
            if ( (null != playerZone) && (null != playerZone.getID()) && (playerZone.getID().equals(zoneID)) )
            {
                finishActivity();
            }
            else
            {
                updateList();
            }
        }
    }
}
