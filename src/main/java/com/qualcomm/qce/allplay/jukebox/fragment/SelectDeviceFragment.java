/*
 * Shows the available zones as a selectable list and lets the user select one, pause or stop all
 * playback, open grouping, or go to onboarding. On resume the fragment registers with the
 * application's PlayToManager for player events, and each of these events leads to update(). On
 * the UI thread, update() rebuilds the adapter from getAvailableZones() and refreshes the
 * pause-all button. Tapping a row that is not the current zone stores it in mZoneClicked and
 * starts SelectDeviceAsyncTask. The task shows a progress dialog, calls setCurrentZone in the
 * background, then either shows an error alert or notifies the host through
 * OnFinishSelectDeviceListener. Setup waits until the application reports isInit(), so the
 * lifecycle methods check that first.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.BaseActivity;
import com.qualcomm.qce.allplay.jukebox.activity.GroupDevicesActivity;
import com.qualcomm.qce.allplay.jukebox.activity.OnboardeeListActivity;
import com.qualcomm.qce.allplay.jukebox.activity.SelectDeviceActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.ImageDownloader;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The host activity must implement PlayToManager.OnPlayerActionListener and
 * OnFinishSelectDeviceListener, which onAttach checks. Click handlers and the selection task also
 * cast it to SelectDeviceActivity.
 */
public class SelectDeviceFragment extends Fragment implements PlayToManager.OnPlayersListChangedListener, View.OnClickListener,
		PlayToManager.OnPlayerStateChangedListener, PlayToManager.OnPlayerInterruptibleChangedListener,
		PlayToManager.OnPlayerPartyModeEnabledChangedListener, PlayToManager.OnZoneIDChangedListener {

	private static final String TAG = "SelectDeviceFragment";

	/**
	 * Fragment-manager tag shared by onPreExecute and onPostExecute, so a later task reuses a
	 * dialog already shown instead of adding another, and the finished task can find the dialog
	 * again to remove it.
	 */
	private static final String SELECT_PLAYER_DIALOG_TAG = "selectPlayerDialog";

	/**
	 * True only between onResume and onPause, once the app is initialized. update(),
	 * updateDataSet() and updatePauseAndStopAllButtons() do nothing while it is false, so events
	 * arriving while paused never touch views.
	 */
	private boolean mIsViewCreated = false;
	/**
	 * Guards initialize() against running twice, since onCreate, onCreateView and onResume may
	 * each call it depending on when the application finished its own setup.
	 */
	private boolean mInitialized = false;

	private ListView mList;
	private Button mDoneButton;
	private Button mPauseAllButton;
	private Button mCancelButton;
	private View mEmptyView;

	/**
	 * Snapshot from getAvailableZones(), replaced on every retrievePlayers() call; both the
	 * adapter and the pause-all count read it.
	 */
	private List<Zone> mZones;
	private DataAdapter mAdapter;
	private ImageDownloader mImageDownloader;

	private PlayToManager mPlayToManager;
	private PlayToManager.OnPlayerActionListener mOnPlayerActionListener;
	private OnFinishSelectDeviceListener mFinishListener;
	
	/**
	 * Zone last tapped that was not already current; launchSelectPlayerTask() does nothing while
	 * it is null.
	 */
	private Zone mZoneClicked;
	
	// ******************************************************
	// *
	// * CONSTRUCTOR
	// *
	// ******************************************************

	private AllPlayApplication mApp = null;

	/**
	 * The attached Bundle carries no values; the fragment reads no arguments.
	 */
	static SelectDeviceFragment newInstance() {
		Log.v(TAG, "newInstance()");

		final SelectDeviceFragment f = new SelectDeviceFragment();

		final Bundle args = new Bundle();

		f.setArguments(args);

		return f;
	}

	/**
	 * Needs mApp, so it can only run after onCreate. Each run creates a fresh ImageDownloader,
	 * which is why mInitialized prevents repeats.
	 */
	private void initialize() {
		// get PlayToManager object
		mPlayToManager = mApp.getPlayToManager();

		mImageDownloader = new ImageDownloader();

		mInitialized = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);

		// Everything else in the fragment depends on mApp being set here, including the selection
		// task's constructor.
		mApp = (AllPlayApplication) getActivity().getApplicationContext();

		// If the application is not ready yet, setup is deferred to onCreateView or onResume.
		if (mApp.isInit()) initialize();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
		super.onCreateView(inflater, container, savedInstanceState);
        View view;
		view = inflater.inflate(R.layout.fragment_select_device, container, false);

		// When the application is not initialized, the bare layout is returned unwired and mList
		// stays null, so retrievePlayers() returns early.
		if (mApp.isInit()) {
			if (!mInitialized) initialize();

			// Create the list fragment's layout
			mList = (ListView) view.findViewById(R.id.device_list_view);

			mCancelButton = (Button) view.findViewById(R.id.cancel_button);
			mDoneButton = (Button) view.findViewById(R.id.done_button);
			//set the text for done button
			mDoneButton.setText(getString(R.string.select_device_setup_player));

			mPauseAllButton = (Button) view.findViewById(R.id.left_button);
			//Set the text for pause all button
			mPauseAllButton.setText(getString(R.string.select_device_option_pause_all_button));

			mCancelButton.setOnClickListener(this);
			mDoneButton.setOnClickListener(this);
			mPauseAllButton.setOnClickListener(this);
			// The right button has no field; its clicks reach launchStopAll() through onClick.
			view.findViewById(R.id.right_button).setOnClickListener(this);

			// The View for when the list is empty
			mEmptyView = inflater.inflate(R.layout.list_users_no_item, null, false);
			((TextView) mEmptyView.findViewById(R.id.no_user_text)).setText(R.string.dialog_devicelist_no_device_found);
			// The empty view fills its parent and is added to the list's container, because
			// ListView.setEmptyView only toggles the visibility of a view that is already in the
			// hierarchy.
			final LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mEmptyView.setLayoutParams(emptyParams);
			final LinearLayout mListLayout = (LinearLayout) view.findViewById(R.id.device_list_view_layout);
			mListLayout.addView(mEmptyView);
			mList.setEmptyView(mEmptyView);

			mList.setOnScrollListener(mAdapter);

			mDoneButton.setVisibility(View.VISIBLE);
			// Fills the list at once. mIsViewCreated is still false here, so the pause-all refresh
			// inside is skipped until onResume calls update().
			retrievePlayers();
		}

		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		Log.v(TAG, "onActivityCreated(Bundle savedInstanceState)");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		Log.v(TAG, "onAttach(Activity activity)");

		if (Log.isLoggable("ApplicationState", Log.DEBUG)) {
			Log.d("ApplicationState", "SelectDeviceFragment.onAttach Fragment TAG: " + getTag());
		}

		super.onAttach(activity);
		try {
			// Both casts must succeed, so a host missing either interface fails here with a
			// ClassCastException rather than later on a click or when selection finishes.
			mOnPlayerActionListener = (PlayToManager.OnPlayerActionListener) activity;
			mFinishListener = (OnFinishSelectDeviceListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnFinishSelectDeviceListener");
		}

	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume()");
		super.onResume();

		if (mApp.isInit()) {
			if (!mInitialized) initialize();
			// Set before registering listeners and calling update(), because update() has no
			// effect while this flag is false.
			mIsViewCreated = true;

			// Register notification listeners
			mPlayToManager.addOnPlayersListChangedListener(this);
			mPlayToManager.addOnPlayerStateChangedListener(this);
			mPlayToManager.addOnPlayerInterruptibleChangedListener(this);
			mPlayToManager.addOnPlayerPartyModeEnabledChangedListener(this);

			// Restarts image downloads that onPause paused.
			mImageDownloader.resume(getActivity());

			// Rebuilds the list from the current zones, since events that arrived while paused
			// were ignored.
			update();
		}
	}

	@Override
	public void onPause() {
		Log.v(TAG, "onPause()");
		super.onPause();

		// Without initialization no listeners were registered and mPlayToManager and
		// mImageDownloader are still null.
		if (!mInitialized) return;

		// Remove notification listeners
		mPlayToManager.removeOnPlayersListChangedListener(this);
		mPlayToManager.removeOnPlayerStateChangedListener(this);
		mPlayToManager.removeOnPlayerInterruptibleChangedListener(this);
		mPlayToManager.removeOnPlayerPartyModeEnabledChangedListener(this);

		// Cleared so runnables already posted to the UI thread find the flag false and skip
		// touching the views.
		mIsViewCreated = false;

		mImageDownloader.pause();
	}

	@Override
	public void onDestroyView() {
		Log.v(TAG, "onDestroyView()");

		super.onDestroyView();

		// The null check covers a fragment whose initialize() never ran because the application
		// never finished its setup.
		if (mImageDownloader != null) mImageDownloader.release();
	}
	
	@Override
	public void onDestroy() {
	    Log.v(TAG, "onDestroy()");
	    super.onDestroy();
	    try {
	        // Asks Utils to dismiss its alert dialog; the catch logs an IllegalArgumentException
	        // instead of letting it escape onDestroy.
	        Utils.dismissAlertDialog();
	    } catch (IllegalArgumentException e) {
	        Log.e(TAG, "IllegalArgumentException: Error dismissing uninterruptible dialog");
	    }
	}


	// ******************************************************
	// *
	// * UI CALLBACKS
	// *
	// ******************************************************

	@Override
	public void onClick(View view) {
		Log.v(TAG, "onClick(View view)");

		// Dispatches by view id: left pauses all, right stops all, cancel goes back, and done
		// opens onboarding.
		switch (view.getId()) {

			case R.id.left_button:
				launchPauseAll();
				break;

			case R.id.right_button:
				launchStopAll();
				break;
				
			case R.id.cancel_button:
				// Navigation is skipped once the host has saved its state; the cast assumes the
				// host is a SelectDeviceActivity.
				if(!((SelectDeviceActivity)getActivity()).mIsSaveStateCalled) {
                getActivity().onBackPressed();

				}
				break;

			case R.id.done_button:
				if(!((SelectDeviceActivity)getActivity()).mIsSaveStateCalled) {
					startActivity(new Intent(((SelectDeviceActivity) getActivity()), OnboardeeListActivity.class));
				}
				break;
			default:
				break;
		}
	}

	private void retrievePlayers() {
		Log.v(TAG, "retrievePlayers()");

		// mList is only set in onCreateView when the app is initialized; without it there is
		// nothing to fill.
		if (mList == null) return;

		// Each call replaces mZones and builds a new adapter instead of notifying the old one, so
		// the rows always reflect this latest list.
		mZones = mPlayToManager.getAvailableZones();
		Log.d(TAG, "Players: " + mZones.size());

		mAdapter = new DataAdapter(getActivity(), mZones);
		mList.setAdapter(mAdapter);

		updatePauseAndStopAllButtons();
	}

	/**
	 * Only the pause-all button's enabled state is recomputed; the right button is not changed
	 * here.
	 */
	private void updatePauseAndStopAllButtons() {
		Log.v(TAG, "updatePauseAndStopAllButtons()");

		// Checked twice, before posting and again inside the runnable, because the fragment may be
		// paused or removed between the two.
		if (!isRemoving() && mIsViewCreated) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (mZones != null) {

						// Counts zones that are both interruptible and PLAYING, skipping null
						// entries. Example: one zone playing and interruptible, one playing but
						// not interruptible, and one paused give a count of 1, so the button is
						// enabled; with no such zone it is disabled.
						int zoneCount = 0;
						for (Zone z : mZones) {
							if (z != null) {

								if (z.isInterruptible()) {
									if (z.getPlayerState() == PlayerState.PLAYING) {
										zoneCount++;
									}
								}
							}
						}

						final boolean pause = (zoneCount > 0);

						if (!isRemoving() && mIsViewCreated) {
							mPauseAllButton.setEnabled(pause);
						}
					}
				}
			});
		}
	}

	// Select the clicked zone in the background
	@SuppressLint("NewApi")
	public void launchSelectPlayerTask() {
		Log.v(TAG, "launchSelectPlayerTask()");

		// Nothing happens without an attached, non-finishing activity and a clicked zone.
		if ((getActivity() != null) && !getActivity().isFinishing() && (mZoneClicked != null)) {
			// From API level 11, AsyncTask.execute runs tasks one at a time, so the thread-pool
			// executor is named explicitly there; older versions use plain execute().
			if (Build.VERSION.SDK_INT >= 11) {
				new SelectDeviceAsyncTask(getActivity(), mZoneClicked, mFinishListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			} else {
				new SelectDeviceAsyncTask(getActivity(), mZoneClicked, mFinishListener).execute();
			}
		}
	}

	// SelectDeviceAsyncTask
	// This class will asynchronously run the task of selecting the zone and it
	// will take care of
	// showing a spinner while the task is running. It will also handle
	// displaying an error if the selection failed
	protected class SelectDeviceAsyncTask extends AsyncTask<Void, Void, Throwable> {
		final private static String TAG = "SelectDeviceAsyncTask";
		/**
		 * Set in onPreExecute only when this task showed a new dialog. Zero means the
		 * minimum-duration wait in doInBackground is skipped.
		 */
		private long mStartTime = 0;

		private final OnFinishSelectDeviceListener mFinishListener;
		private final PlayToManager mPlayToManager;
		/**
		 * Held weakly so the running task does not keep the activity alive; every phase checks for
		 * null and finishing before using it.
		 */
		private final WeakReference<SelectDeviceActivity> mActivity;

		private final Zone mZone;

		public SelectDeviceAsyncTask(final Context context, final Zone zone,final OnFinishSelectDeviceListener pFinishListener) {
			this.mActivity = new WeakReference<SelectDeviceActivity>((SelectDeviceActivity) context);
			this.mZone = zone;
			// Taken from the enclosing fragment's mApp rather than its mPlayToManager field.
			this.mPlayToManager = mApp.getPlayToManager();
			this.mFinishListener = pFinishListener;
		}

		@Override
		protected void onPreExecute() {
			Log.v(TAG, "onPreExecute()");

			final BaseActivity activity = this.mActivity.get();

			// Checks isSaveStateCalled because showing a dialog fragment after the state is saved
			// makes the fragment manager throw IllegalStateException.
			if (activity != null && !activity.isFinishing()&& !activity.isSaveStateCalled()) {

				CustomDialogFragment progress = (CustomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SELECT_PLAYER_DIALOG_TAG);

				// Reuses a dialog already shown under the same tag. Only a newly shown dialog
				// starts the timer.
				if (progress == null || progress.isRemoving()) {
					progress = CustomDialogFragment.newProgressIndeterminateInstance(0, null, activity.getString(R.string.dialog_progress_selecting_player), false);

					progress.show(activity.getSupportFragmentManager(), SELECT_PLAYER_DIALOG_TAG);

					mStartTime = System.currentTimeMillis();
				}
			} else {
				Log.d(TAG, "[onPreExecute] activity is null or finishing");
			}
		}

		@Override
		protected Throwable doInBackground(final Void... paramArrayOfParams) {
			Log.v(TAG, "doInBackground(Void... paramArrayOfParams)");

			try {
				final Activity activity = this.mActivity.get();

				// If the activity is gone or finishing, the zone is not changed and no error is
				// returned.
				if ((activity != null) && !activity.isFinishing()) {
					this.mPlayToManager.setCurrentZone(mZone, true);
				}
			} catch (final Throwable t) {
				Log.e(TAG, "SelectDeviceAsyncTask", t);
				return t;
			}

			// Always show the spinner for a minimum of time
			// so that the click is validated by the user
			if (mStartTime > 0) {
				// remainingTime holds the time elapsed since the dialog appeared. Example: if
				// setCurrentZone returns after 300 ms, the thread sleeps 700 ms to reach the 1000
				// ms minimum; after 1200 ms there is no sleep.
				final long remainingTime = System.currentTimeMillis() - mStartTime;
				final long minimumDuration = 1000;

				if (remainingTime < minimumDuration) {
					try {
						// An interruption only cuts the wait short; the result stays null, meaning
						// success.
						Thread.sleep(minimumDuration - remainingTime);
					} catch (final InterruptedException e) {
						// Do nothing
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Throwable result) {
			Log.v(TAG, "onPostExecute(Boolean result)");

			final SelectDeviceActivity activity = this.mActivity.get();

			if (activity != null && !activity.isFinishing()) {

				// Looked up by tag rather than kept in a field, because onPreExecute may have
				// reused an existing dialog or shown none.
				final Fragment progress = activity.getSupportFragmentManager().findFragmentByTag(SELECT_PLAYER_DIALOG_TAG);

				// Removed only while still attached and not already being removed. A commit after
				// the state is saved throws IllegalStateException, which is logged instead of
				// crashing.
				if (progress != null && !progress.isRemoving() && progress.isAdded()) {
					try {
						final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
						transaction.remove(progress);
						transaction.commit();
					} catch (final IllegalStateException e) {
						Log.e(TAG, "Tried to remove dialog", e);
					}
				} else {
					Log.d(TAG, "[onPostExecute] select player dialog not found.");
				}

				// A non-null result is the Throwable from setCurrentZone. The user then sees an
				// alert naming the zone and the host is not notified; on success the host's
				// onFinish is called.
				if (result != null) {
					// Show an alert dialog
					final AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity.get()).setIcon(R.drawable.icon_controller).setMessage("Unable to Select " + mZone.getDisplayName());
					dialog.setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int whichButton) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				else {
					mFinishListener.onFinish();
				}

			} else {
				Log.d(TAG, "[onPostExecute] activity is null or finishing");
			}
		}
	}

	/**
	 * Forwards to the host's OnPlayerActionListener, which onAttach guarantees; skipped while the
	 * activity is missing or finishing.
	 */
	public void launchPauseAll() {
		if ((getActivity() != null) && !getActivity().isFinishing()) mOnPlayerActionListener.pauseAll();
	}

	/**
	 * Same guard as launchPauseAll, forwarding to stopAll().
	 */
	public void launchStopAll() {
		if ((getActivity() != null) && !getActivity().isFinishing()) mOnPlayerActionListener.stopAll();
	}

	// ******************************************************
	// * PlayToManager Event Listeners
	// *
	// ******************************************************

	@Override
	public void onZoneAdded(Zone zone) {
		// Zone additions and removals lead to a full rebuild through update().
		update();
	}

	@Override
	public void onZoneRemoved(Zone zone) {
		update();
	}

	@Override
	public void onZoneSelected(Zone zone) {

	}

	@Override
	public void onPlayersListChanged(Zone zoneChanged) {
		update();
	}

	/**
	 * The rebuild is posted with runOnUiThread so callers need not be on the UI thread. The flags
	 * are checked again inside because onPause may run before the runnable does.
	 */
	void update() {
		if (!isRemoving() && mIsViewCreated) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isRemoving() && mIsViewCreated) {
						retrievePlayers();
					}
				}
			});
		}
	}

	/**
	 * Unlike update(), this keeps the current adapter and zone list and only asks the ListView to
	 * redraw its rows; it assumes the adapter is a DataAdapter.
	 */
	void updateDataSet() {

		if (!isRemoving() && mIsViewCreated) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isRemoving() && mIsViewCreated) {
						((DataAdapter) mList.getAdapter()).notifyDataSetChanged();
					}
				}
			});
		}

	}

	@Override
	public void onPlayerStateChanged(Zone zone) {
		update();
		// The pause-all button depends on playing state, so it is recomputed directly as well.
		updatePauseAndStopAllButtons();
	}

	@Override
	public void onZoneDisplayNameChanged(Zone zone) {
		update();
	}

	@Override
	public void onInterruptibleChanged(Player player, boolean interruptable) {
		// Interruptibility feeds the pause-all count, so the list is rebuilt.
		update();
	}

	@Override
	public void onPlayerPartyModeEnabledChangedListener(Player player, boolean partyModeEnabled) {
		// Party mode decides the group button's colours and click behaviour in getView, so the
		// rows are rebuilt.
		update();
	}

	// ******************************************************
	// *
	// * DATA ADAPTER CLASS
	// *
	// ******************************************************
	private class DataAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

		private final static String TAG = "SelectDeviceFragment.DataAdapter";
		private final LayoutInflater mInflater;
		private final Context mContext;
		/**
		 * Holds the list passed in, the same object as mZones at creation, not a copy.
		 */
		private final List<Zone> mData;

		public DataAdapter(final Context context, final List<Zone> data) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = data;
			mContext = context;
		}

		// ******************************************************
		// * OnScrollListener Callback
		// *
		// ******************************************************

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Do nothing
		}

		// ******************************************************
		// * OnScrollListener Callback
		// *
		// ******************************************************

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// If the List is scrolling we pause the download to keep it fast
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mImageDownloader.pause();
			} else {
				mImageDownloader.resume(mContext);
			}
		}

		// ******************************************************
		// * BaseAdapter CALLBACKS
		// *
		// ******************************************************

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows the empty view.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(final int position) {
			Log.v(TAG, "getItem(int position)");
			return mData.get(position);
		}

		@Override
		public long getItemId(final int position) {
			Log.v(TAG, "getItemId(int position)");
			// The position serves as the id, so an id only stays valid until the list is replaced.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			Log.d(TAG, "getView(int position, View convertView, ViewGroup parent)");

			final Zone zone = mData.get(position);

			LinearLayout playersInZoneLayout = null;

			// A zone with more than one player uses the whole-zone layout that lists each player;
			// one player or none uses the single-device layout.
			final boolean isGroup = zone.getPlayers().size() > 1;

			PlayerHolder holder = null;

			if (!isGroup) {
				// A recycled view is reused only if its holder type matches the layout needed;
				// otherwise a fresh one is inflated.
				if (convertView != null && convertView.getTag() instanceof SimplePlayerHolder) {
					// A recycled single row for a zone with no players is hidden and returned
					// unfilled. A freshly inflated row for such a zone is still filled as usual.
					if (zone.getPlayers().size() > 0) {
						holder = (PlayerHolder) convertView.getTag();
					} else {
						convertView.setVisibility(View.GONE);
						return convertView;
					}
				} else {
					holder = new SimplePlayerHolder();
					convertView = mInflater.inflate(R.layout.list_item_device, null, false);
					((SimplePlayerHolder) holder).deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
					((SimplePlayerHolder) holder).deviceName = (TextView) convertView.findViewById(R.id.device_name);
				}
			} else {
				if (convertView != null && convertView.getTag() instanceof ZoneHolder) {
					holder = (PlayerHolder) convertView.getTag();
				} else {
					holder = new ZoneHolder();
					convertView = mInflater.inflate(R.layout.list_item_device_whole_zone, null, false);
				}

				// Player rows inside a group are cleared on each bind, because a recycled group
				// row still holds the players of the zone it showed before.
				playersInZoneLayout = (LinearLayout) convertView.findViewById(R.id.devices_layout);
				playersInZoneLayout.removeAllViews();
			}

			// The shared holder fields are looked up again on every bind, reuse included, and the
			// holder is reattached as the tag.
			holder.dataLabel = (TextView) convertView.findViewById(R.id.data_label);
			holder.groupButton = (Button) convertView.findViewById(R.id.group_button);
			holder.playerStateIcon = (ImageView) convertView.findViewById(R.id.play_pause_button);
			holder.deviceInfoLayout = (LinearLayout) convertView.findViewById(R.id.device_info_layout);

			convertView.setTag(holder);

			if (!isGroup) {
				((SimplePlayerHolder) holder).deviceName.setText(zone.getDisplayName());

				setIcon(zone.isAudioSupported(), ((SimplePlayerHolder) holder).deviceIcon);
			} else {
				String playerName;
				final List<Player> players = zone.getPlayers();

				for (int i = 0; i < players.size(); i++) {
					final Player player = players.get(i);

					final LinearLayout playerLayout = (LinearLayout) mInflater.inflate(R.layout.list_item_device_in_zone, null, false);

					final TextView deviceName = (TextView) playerLayout.findViewById(R.id.device_name);

					playerName = player.getDisplayName();
					deviceName.setText(playerName);

					playersInZoneLayout.addView(playerLayout);
				}

				final ImageView deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				deviceIcon.setImageResource(R.drawable.device_icon_group);
			}

			// Update the party mode button enable/disable state
			if (!zone.isPartyModeEnabled()) {
				// With party mode off, the button background is tinted with a colour filter.
				// Clearing the filter restores the drawable's own colours.
				holder.groupButton.getBackground().setColorFilter(getResources().getColor(R.color.group_btn_disabled), PorterDuff.Mode.SRC_IN);
				holder.groupButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				holder.groupButton.getBackground().setColorFilter(null);
				holder.groupButton.setTextColor(getResources().getColor(R.color.textGrey3));
			}

			holder.groupButton.setVisibility(View.VISIBLE);
			// A new listener is set on every bind so it captures this row's zone.
			holder.groupButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPlayToManager != null) {
						// With party mode off on this zone, the uninterruptible dialog is shown.
						// With party mode on but at most one party-mode player overall, the
						// party-mode dialog is shown. Grouping opens only otherwise, or at once
						// when mPlayToManager is null.
						if (!zone.isPartyModeEnabled()) {
							// Dismiss the Back pressed dialog
							((SelectDeviceActivity) getActivity()).dismissBackPressedDialog();
							Utils.showUninterruptibleDialog(2, getActivity(), zone);
							return;
						} else if (mPlayToManager.getPartyModeEnabledPlayers().size() <= 1) {
							// Dismiss the Back pressed dialog
							((SelectDeviceActivity) getActivity()).dismissBackPressedDialog();
							Utils.showPartyModeDialog(3, getActivity());
							return;
						}
					}
					// start the group selection activity
					startActivity(new Intent(getActivity(), GroupDevicesActivity.class).putExtra("zoneID", zone.getID()));

				}
			});

			MediaItem mediaItem = null;

			// A missing playlist or current item leads to the nothing-playing label below.
			if (zone.getPlaylist() != null) {
				mediaItem = zone.getPlaylist().getCurrentItem();
			}

			if (mediaItem != null) {

				holder.playerStateIcon.setVisibility(View.VISIBLE);
				holder.deviceInfoLayout.setVisibility(View.VISIBLE);

				String displayString = mediaItem.getTitle();
				final String sourceString = mediaItem.getContentSource();

				// If title and source are both recognised as external, only the bracketed source
				// name shows, without a state icon. Otherwise a non-empty title shows, with " -
				// artist" added when an artist exists; failing that, the bracketed source name.
				// Example: title "Song" and artist "Band" show "Song - Band".
				if (Utils.isExternalSource(displayString, getActivity()) && Utils.isExternalSource(sourceString, getActivity())) {
					holder.playerStateIcon.setVisibility(View.GONE);
					holder.dataLabel.setText("[" + Utils.getExternalSourceDisplayName(sourceString, getActivity()) + "]");
				} else if (!TextUtils.isEmpty(displayString)) {
					if (mediaItem.getArtist() != null && mediaItem.getArtist().length() > 0) {
						displayString = displayString + " - " + mediaItem.getArtist();
					}
					holder.dataLabel.setText(displayString);
				} else if (!TextUtils.isEmpty(sourceString)) {
					holder.playerStateIcon.setVisibility(View.GONE);
					holder.dataLabel.setText("[" + Utils.getExternalSourceDisplayName(sourceString, getActivity()) + "]");
				}
				holder.dataLabel.setVisibility(View.VISIBLE);
				// PLAYING, BUFFERING and TRANSITIONING show the play icon, and STOPPED and PAUSED
				// the pause icon; any other state keeps the previous image.
				switch (zone.getPlayerState()) {
					case PLAYING:
					case BUFFERING:
					case TRANSITIONING:
						holder.playerStateIcon.setImageResource(R.drawable.icon_select_device_play);
						break;
					case STOPPED:
					case PAUSED:
						holder.playerStateIcon.setImageResource(R.drawable.icon_select_device_pause);
						break;
					default:
						break;
				}

			} else {
				holder.deviceInfoLayout.setVisibility(View.VISIBLE);

				holder.playerStateIcon.setVisibility(View.GONE);

				holder.dataLabel.setText(getString(R.string.select_device_nothing_playing));

				holder.dataLabel.setVisibility(View.VISIBLE);
				holder.playerStateIcon.setVisibility(View.GONE);
			}

			// Each bind attaches a fresh click listener holding this row's zone.
			convertView.setOnClickListener(new OnZoneClickedListener(zone));

			// The current zone gets a selected background, group or single variant; other rows get
			// the matching plain background.
			convertView.setBackgroundResource(zone.equals(mPlayToManager.getCurrentZone()) ? (isGroup ? R.drawable.background_lisitem_device_whole_zone_selected : R.drawable.background_lisitem_device_selected)
					: (isGroup ? R.drawable.background_lisitem_device_whole_zone : R.drawable.background_lisitem_device));

			return convertView;
		}

		class OnZoneClickedListener implements View.OnClickListener {
			private final Zone mZone;

			public OnZoneClickedListener(final Zone zone) {
				mZone = zone;
			}

			@Override
			public void onClick(final View view) {
				Log.v(TAG, "onClick(View v)");
				// Taps are ignored once the host activity has saved its state.
				if(!((SelectDeviceActivity)getActivity()).mIsSaveStateCalled){
				// Tapping the zone that is already current just goes back; any other zone is
				// stored and selected by the background task.
				if (mZone.equals(mPlayToManager.getCurrentZone())) {
					getActivity().onBackPressed();
				} else {
					mZoneClicked = mZone;
					launchSelectPlayerTask();
				}
				}
			}
		};

		final class SimplePlayerHolder extends PlayerHolder {

			public ImageView deviceIcon;
			public TextView deviceName;
		}

		final class ZoneHolder extends PlayerHolder {

		}

		/**
		 * Fields shared by both row kinds, filled in getView on every bind.
		 */
		abstract class PlayerHolder {

			public TextView dataLabel;
			public ImageView playerStateIcon;
			public Button groupButton;
			public LinearLayout deviceInfoLayout;
		}

		void setIcon(final boolean audio, final ImageView iconView) {
			if (audio) {
				iconView.setImageResource(R.drawable.device_icon_audio);
			} else {
				iconView.setImageResource(R.drawable.device_icon_audio);
			}
		}
	}

    /**
     * A zone id change rebuilds the list like the other zone events.
     */
    @Override
    public void onZoneIDChanged(Zone zone, String id) {
        update();
    }

    // Listener for sending a command to a player
    public interface OnCommandToPlayerListener {
        public void commandToPlayer(final int command);
    }
    
    // Implemented by the hosting activity so it knows when SelectDeviceFragment finished selecting a zone
    public interface OnFinishSelectDeviceListener {
        public void onFinish();
    }
}
