/*
 * Shows one volume bar per player in the current zone and keeps those bars in step with the zone's
 * master volume. onResume/onShow register PlayToManager listeners and call updateList, which on
 * the UI thread rebuilds mPlayersVolumeMap from the current zone and sets a fresh DataAdapter;
 * onPause/onHide remove the listeners. When the master bar moves, onZoneVolumeChanged rescales
 * each stored player volume by the same proportion and pushes it to any visible row. Dragging a
 * row's bar sends the volume to that player and reports it to the activity listener. Setup is
 * deferred until the application reports it is initialized.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.BaseActivity;
import com.qualcomm.qce.allplay.jukebox.activity.MainActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.view.VolumeSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, player-list, zone-volume, volume-enabled and party-mode listener, so all
 * of these callbacks share the fields below.
 */
public class ZoneVolumeFragment extends Fragment implements IFragmentVisibility, View.OnClickListener, PlayToManager.OnPlayersListChangedListener,
		PlayerControlFragment.OnZoneVolumeChangedListener, PlayToManager.OnPlayerVolumeEnabledChangedListener, PlayToManager.OnPlayerPartyModeEnabledChangedListener {
	private final static String TAG = "ZoneVolumeFragment";

	private TextView mTitle;
	private ListView mList;
	private Button mDoneButton;
	private Button mCancelButton;
	private DataAdapter mAdapter;

	// for activity controller interface
	private BaseActivity.OnUserChangePlayerVolumeListener mOnUserChangePlayerVolumeListener;

	// Util
	private AllPlayApplication mApp = null;
	private PlayToManager mPlayToManager;
	/**
	 * True only between updatesOnFragmentVisible and updatesOnFragmentHide, i.e. while listeners
	 * are registered. It gates isActiveFragment rather than tracking whether a view exists.
	 */
	private boolean mIsViewCreated = false;
	/**
	 * Set once by initialize; every entry point checks it, so mPlayToManager and mPlayersVolumeMap
	 * are never used before they exist.
	 */
	private boolean mInitialized = false;
	// current zone
	private Zone mCurrentZone;
	// Player volume map
	private Map<Player, Integer> mPlayersVolumeMap;
	// count of volume bar pressed
	private Integer mVolumeBarPressedCount = 0;

	/**
	 * Runs from whichever of onCreate, onCreateView or onResume first sees the application
	 * initialized.
	 */
	private void initialize() {
		mPlayToManager = mApp.getPlayToManager();
		mPlayersVolumeMap = new HashMap<Player, Integer>();
		mInitialized = true;
	}

	public static ZoneVolumeFragment newInstance() {
		Log.v(TAG, "newInstance()");
		ZoneVolumeFragment fragment = new ZoneVolumeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);

		// prepare controller
		mApp = (AllPlayApplication) getActivity().getApplicationContext();
		// If the application is not ready yet, initialization waits for onCreateView or onResume.
		if (mApp.isInit()) {
			initialize();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_zone_volume, container, false);

		// When the application was not ready here, the widgets stay unbound, and
		// updatesOnFragmentVisible binds them later because mList is still null.
		if (mApp.isInit()) {
			if (!mInitialized) {
				initialize();
			}
			setupView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(TAG, "onActivityCreated(Bundle savedInstanceState)");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.v(TAG, "onAttach(Activity activity)");
		if (Log.isLoggable("ApplicationState", Log.DEBUG)) {
			Log.d("ApplicationState", "ZoneVolumeFragment.onAttach Fragment TAG: " + getTag());
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume()");
		super.onResume();

		if (mApp.isInit()) {
			if (!mInitialized) {
				initialize();
			}
			updatesOnFragmentVisible();
		}
	}

	@Override
	public void onShow() {
		Log.v(TAG, "onShow()");
		updatesOnFragmentVisible();
	}

	private void updatesOnFragmentVisible() {
		if (!mInitialized) {
			return;
		}
		// Binds the widgets late when onCreateView ran before the application was initialized.
		if (mList == null && getView() != null) {
			setupView(getView());
		}
		mIsViewCreated = true;
		// Registering triggers callbacks that may refresh the list, so it comes after
		// mIsViewCreated is set. The updateList call then fills the list immediately.
		mPlayToManager.addOnPlayersListChangedListener(this);
		mPlayToManager.addOnPlayerVolumeEnabledChangedListener(this);
		mPlayToManager.addOnPlayerPartyModeEnabledChangedListener(this);
		updateList();
	}
	
	@Override
	public void onHide() {
		Log.v(TAG, "onHide()");
		updatesOnFragmentHide();
	}

	@Override
	public void onPause() {
		Log.v(TAG, "onPause()");
		super.onPause();

		// when paused, remove the listeners so that no update can
		// happen.
		updatesOnFragmentHide();
	}

	private void updatesOnFragmentHide() {
		// Cleared before the init check, so isActiveFragment turns false even if the fragment
		// never finished initializing.
		mIsViewCreated = false;
		if (!mInitialized) {
			return;
		}
		mPlayToManager.removeOnPlayersListChangedListener(this);
		mPlayToManager.removeOnPlayerVolumeEnabledChangedListener(this);
		mPlayToManager.removeOnPlayerPartyModeEnabledChangedListener(this);
	}

	@Override
	public void onDestroyView() {
		Log.v(TAG, "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy()");
		super.onDestroy();
	}

	private void setupView(final View view) {
		Log.v(TAG, "setupView(final View view)");
		mList = (ListView) view.findViewById(R.id.device_list_view);

		mTitle = (TextView) view.findViewById(R.id.title_text);
		mTitle.setText(getActivity().getString(R.string.volume));

		mCancelButton = (Button) view.findViewById(R.id.cancel_button);
		// INVISIBLE rather than GONE keeps the cancel button's space in the layout while hiding
		// it.
		mCancelButton.setVisibility(View.INVISIBLE);
		mDoneButton = (Button) view.findViewById(R.id.done_button);
		mDoneButton.setOnClickListener(this);
		mDoneButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		Log.v(TAG, "onClick(View view)");

		switch (view.getId()) {
		// Done asks the host, cast to MainActivity, to hide this fragment; any other host type
		// would fail the cast.
		case R.id.done_button:
			((MainActivity) getActivity()).onHideZoneVolumeFragment();
			break;
		default:
			break;
		}
	}

	/**
	 * Update the list view.
	 */
	private void updateList() {
		Log.v(TAG, "updateList()");
		// only update list if it is the active view
		if (isActiveFragment()) {
			// handle update on UI thread
			Activity activity = getActivity();
			// The active check is repeated inside the Runnable because the fragment can be hidden
			// between posting and running.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// only update when it's active
					if (isActiveFragment()) {
						retrievePlayers();
					}
				}
			});
		}
	}

	/**
	 * Retrieve the players under the current zone for the list view.
	 */
	private void retrievePlayers() {
		Log.v(TAG, "retrievePlayers()");
		// Cleared first so players that left the zone drop out. With no current zone, the list and
		// adapter end up empty.
		mPlayersVolumeMap.clear();

		mCurrentZone = mPlayToManager.getCurrentZone();
		List<Player> players = new ArrayList<Player>();
		if (mCurrentZone != null) {
			players = mCurrentZone.getPlayers();
			for (Player player : players) {
				mPlayersVolumeMap.put(player, player.getVolume());
			}
		}

		// The list view to display the audio music devices.
		mAdapter = new DataAdapter(getActivity(), players);
		// A new adapter is set on every refresh, so all rows are rebuilt from the map just filled.
		mList.setAdapter(mAdapter);
	}

	/**
	 * Set on user change player volume listener.
	 * 
	 * @param onUserChangePlayerVolumeListener
	 */
	public void setOnUserChangePlayerVolumeListener(BaseActivity.OnUserChangePlayerVolumeListener onUserChangePlayerVolumeListener) {
		mOnUserChangePlayerVolumeListener = onUserChangePlayerVolumeListener;
	}

	/**
	 * Get holder for player.
	 * 
	 * @param player the player
	 * @return the holder showing the player, or null if none is visible
	 */
	private PlayerHolder getHolderForPlayer(Player player) {
		// getChildAt only indexes rows currently laid out; higher indexes return null and are
		// skipped, so only on-screen players are found.
		for (int i = 0; i < mList.getCount(); i++) {
			View view = mList.getChildAt(i);
			if (view != null && view.getTag() instanceof PlayerHolder) {
				PlayerHolder holder = (PlayerHolder) view.getTag();
				if (holder.getPlayer().equals(player)) {
					return holder;
				}
			}
		}
		return null;
	}

	/**
	 * Tracking volume bar touch.
	 * 
	 * @param toTrack true to track, otherwise false.
	 */
	void volumeBarTouchTracking(boolean toTrack) {
		// Counts volume bars currently being touched. The listener hears only at counts 0 and 1.
		// For example, pressing one bar gives 1 (pressed true); a second bar gives 2 (no call);
		// releasing one gives 1 (true again); releasing the last gives 0 (false).
		synchronized (mVolumeBarPressedCount) {
			if (toTrack) {
				mVolumeBarPressedCount++;
			} else {
				mVolumeBarPressedCount--;
			}
			if (mVolumeBarPressedCount <= 1 && mOnUserChangePlayerVolumeListener != null) {
				mOnUserChangePlayerVolumeListener.onPlayersVolumeBarPressed(mVolumeBarPressedCount > 0);
			}
		}
	}
	
	@Override
	public void onZoneAdded(Zone zone) {
	}

	@Override
	public void onZoneRemoved(Zone zone) {
		Log.d(TAG, "onZoneRemoved");
		if (isActiveFragment()) {
			// Removal of the current zone always hides the fragment; other zones are ignored.
			hideFragment(zone, true);
		}
	}
	
	@Override
	public void onPlayersListChanged(Zone zone) {
		Log.d(TAG, "onPlayersListChanged");
		// hideFragment returns false only for the current zone with two or more players, so
		// changes in other zones do not refresh the list.
		if (isActiveFragment() && !hideFragment(zone, false)) {
			updateList();
		}
	}

	@Override
	public void onZoneSelected(Zone zone) {
	}

	/**
	 * Hide the fragment:
	 * 1. if the current zone has been removed
	 * 2. the number of players < 2 in the current zone
	 * A zone other than the current zone is reported as hidden without hiding anything.
	 * 
	 * @param zone the zone to be checked with current zone
	 * @param isRemove true for zone is removed, false for players are removed.
	 * @return false if the fragment stays shown for the current zone, otherwise true.
	 */
	private boolean hideFragment(Zone zone, boolean isRemove) {
		// Starts true so that any zone other than the current one is reported as hidden without
		// acting.
		boolean hidden = true;
		if (isCurrentZone(zone)) {
			if (isRemove) {
				// hide the fragment when current zone is removed
				((MainActivity) getActivity()).onHideZoneVolumeFragment();
			} else if (zone.getPlayers().size() < 2) {
				Log.d(TAG, "hididng the zone volume with less than 2 players");
				// hide the zone volume if only one player is in the current zone
				((MainActivity) getActivity()).onHideZoneVolumeFragment();
			} else {
				hidden = false;
			}
		}
		
		return hidden;
	}

	/**
	 * It will only update the list when it is active.
	 */
	private boolean isActiveFragment() {
		// Both conditions matter: a fragment being removed may still have mIsViewCreated set.
		return !isRemoving() && mIsViewCreated;
	}
	
	/**
	 * Check if it is the current zone
	 * @param zone the zone to be checked
	 */
	private boolean isCurrentZone(Zone zone) {
		// mCurrentZone is only set by retrievePlayers, so this is false until the list has been
		// loaded once.
		return (mCurrentZone != null) && (mCurrentZone.equals(zone));
	}

	@Override
	public void onZoneVolumeChanged(int fromVolume, int toVolume, int maxZoneVolume) {
		// Ignores master volume moves while this fragment is not on screen.
		if (!isVisible()) {
			return;
		}

		// Skips no-op moves and targets outside 0..maxZoneVolume.
		if (fromVolume == toVolume || toVolume > maxZoneVolume || toVolume < 0) {
			return;
		}

		// When lowering, the ratio is toVolume/fromVolume: 50→25 of 100 gives 0.5, so a player at
		// 40/100 becomes 20. When raising, distances to the top are scaled instead: 50→75 gives
		// (1-0.75)/(1-0.5)=0.5, and a player at 40 has distance 0.6, which becomes 0.3, giving 70.
		// Players reach their max exactly when the zone does.
		double originZoneNormalize = (double) fromVolume / maxZoneVolume;
		double currentZoneNormalize = (double) toVolume / maxZoneVolume;
		double scaleRatio = 0.0;
		if (fromVolume < toVolume) {
			originZoneNormalize = 1 - originZoneNormalize;
			currentZoneNormalize = 1 - currentZoneNormalize;
		}
		// The guard against dividing by zero leaves the ratio at 0.
		if (originZoneNormalize != 0) {
			scaleRatio = currentZoneNormalize / originZoneNormalize;
		}

		Log.d(TAG, "onZoneVolumeChanged from " + fromVolume + " to " + toVolume);
		for (Player player : mPlayersVolumeMap.keySet()) {
			if (player.isVolumeEnabled() && mPlayersVolumeMap.containsKey(player)) {
				int originPlayerVolume = mPlayersVolumeMap.get(player);
				double originPlayerNormalize = (double) originPlayerVolume / player.getMaxVolume();
				if (fromVolume < toVolume) {
					// Flips the player level into distance-from-top when raising, matching the
					// zone values flipped above.
					if (originPlayerNormalize == 1) {
						originPlayerNormalize = 0;
					} else {
						originPlayerNormalize = 1 - originPlayerNormalize;
					}
				}
				originPlayerNormalize *= scaleRatio;
				if (fromVolume < toVolume) {
					// Flips the scaled distance back into a level, so a distance of 0 means full
					// volume.
					if (originPlayerNormalize == 0) {
						originPlayerNormalize = 1;
					} else {
						originPlayerNormalize = 1 - originPlayerNormalize;
					}
				}
				double currentPlayerNormalize = originPlayerNormalize * (double) player.getMaxVolume();
				// Rounds half up to a whole volume step, e.g. 69.5 becomes 70.
				currentPlayerNormalize = Math.floor(0.5 + currentPlayerNormalize);
				int newPlayerVolume = (int) currentPlayerNormalize;

				// Only changed volumes touch the row and the map. Storing the new value makes the
				// next master move scale from it. The row update goes through setProgress with
				// fromUser false, so nothing is sent to the player here.
				if (newPlayerVolume != originPlayerVolume) {
					PlayerHolder holder = getHolderForPlayer(player);
					if (holder != null) {
						holder.updatePlayerVolume(newPlayerVolume);
					}
					mPlayersVolumeMap.put(player, newPlayerVolume);
				}
			}
		}
	}

	@Override
	public void onZoneDisplayNameChanged(Zone zone) {
		updateList();
	}

	@Override
	public void onPlayerVolumeEnabledChangedListener(Player player, boolean retVal) {
		// Checks against the manager's current zone, which can differ from the zone the callback
		// concerns.
		if (isActiveFragment() && !hideFragment(mPlayToManager.getCurrentZone(), false)) {
			updateList();
		}
	}

	@Override
	public boolean onPlayerVolumeChanged(Player player, int volume) {
		// Returns false when hidden, when the player has no visible row, or when that row's bar is
		// being dragged.
		if (isVisible()) {
			PlayerHolder holder = getHolderForPlayer(player);
			if (holder != null) {
				return holder.updatePlayerVolume(volume);
			}
		}

		return false;
	}

	@Override
	public boolean isShown() {
		return isVisible();
	}

	@Override
	public void onMasterVolumeBarPressed(boolean pressed) {
		// While the master bar is pressed, touch is turned off on every visible player bar and
		// turned back on when it is released.
		List<Player> players = mCurrentZone.getPlayers();
		for (Player player : players) {
			PlayerHolder holder = getHolderForPlayer(player);
			if (holder != null) {
				holder.enableTouch(!pressed);
			}
		}
	}
	
	@Override
	public void onPlayerPartyModeEnabledChangedListener(Player player, boolean retVal) {
		if (isActiveFragment() && !hideFragment(mPlayToManager.getCurrentZone(), false)) {
			updateList();
		}
	}


	/**
	 * Holder class of the device information and volume.
	 */
	private class PlayerHolder implements SeekBar.OnSeekBarChangeListener {
		// Player reference.
		private Player mPlayer;

		// Seek bar widget for adjusting volume range
		private ImageView mDeviceIcon;
		private TextView mDeviceName;
		private VolumeSeekBar mDeviceVolumeBar;

		/**
		 * Binds the row's widgets immediately; getView also calls initView again after rebinding a
		 * recycled holder.
		 */
		public PlayerHolder(Player player, View view) {
			mPlayer = player;
			initView(view);
		}

		public void setPlayer(Player player) {
			mPlayer = player;
		}

		public Player getPlayer() {
			return mPlayer;
		}

		/**
		 * Does nothing until both a player and a view are present.
		 */
		public void initView(View view) {
			if (mPlayer != null && view != null) {
				mDeviceIcon = (ImageView) view.findViewById(R.id.device_icon);
				mDeviceName = (TextView) view.findViewById(R.id.device_name);
				mDeviceVolumeBar = (VolumeSeekBar) view.findViewById(R.id.device_volume_bar);
				updateNameAndIconView();
				// The max is set before any progress, so the progress is not clamped against a
				// previous player's range.
				mDeviceVolumeBar.setMax(mPlayer.getMaxVolume());
				updatePlayerVolumeBar();
				mDeviceVolumeBar.setOnSeekBarChangeListener(this);
			}
		}

		public void updateNameAndIconView() {
			mDeviceName.setText(mPlayer.getDisplayName());
			setPlayerIcon(mDeviceIcon);
		}

		@SuppressLint("NewApi")
		private void updatePlayerVolumeBar() {
			boolean isVolumeEnabled = mPlayer.isVolumeEnabled();
			mDeviceVolumeBar.setEnabled(isVolumeEnabled);
			if (isVolumeEnabled) {
				mDeviceVolumeBar.getProgressDrawable().setColorFilter(null);
			} else {
				// Disabled bars get a tinted progress drawable; enabled bars have their filter
				// cleared.
				mDeviceVolumeBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seek_bar_disabled), PorterDuff.Mode.SRC_IN);
			}
		}

		/**
		 * Update the player volume.
		 * 
		 * @param volume
		 * @return false if the volume bar is pressed, otherwise true
		 */
		boolean updatePlayerVolume(int volume) {
			boolean ret = false;

			// Leaves a bar alone while the user drags it, so incoming updates do not fight the
			// touch.
			if (!mDeviceVolumeBar.isPressed()) {
				ret = true;
				// Volume disabled: show the player's own volume
				if (!mPlayer.isVolumeEnabled()) {
					// A disabled player shows and stores its own reported volume, ignoring the
					// value passed in.
					mDeviceVolumeBar.setProgress(mPlayer.getVolume());
					mPlayersVolumeMap.put(mPlayer, mPlayer.getVolume());
				} else {
					mDeviceVolumeBar.setProgress(volume);
					mPlayersVolumeMap.put(mPlayer, volume);
				}
			}

			return ret;
		}

		/**
		 * Set the volume.
		 * 
		 * @param volume.
		 */
		private void setVolume(int volume) {
			// Volume-disabled players are never sent a volume.
			if (mPlayer.isVolumeEnabled()) {
				// update the map first for fast storing
				mPlayersVolumeMap.put(mPlayer, volume);
				// send to controller
				mPlayer.setVolume(volume);
			}
		}

		/**
		 * Set the player icon.
		 * 
		 * @param deviceIcon
		 *            the image view
		 */
		public void setPlayerIcon(ImageView deviceIcon) {
			deviceIcon.setImageResource(R.drawable.device_icon_audio);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags are forwarded; setProgress calls from updatePlayerVolume arrive with
			// fromUser false and stop here.
			if (fromUser) {
				setVolume(progress);
				// inform change to track a new user action
				if (mOnUserChangePlayerVolumeListener != null) {
					mOnUserChangePlayerVolumeListener.onUserChangePlayerVolume(mPlayer, progress);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.v(TAG, "onStartTrackingTouch(SeekBar seekBar: " + seekBar + ")");
			volumeBarTouchTracking(true);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.v(TAG, "onStopTrackingTouch(SeekBar seekBar: " + seekBar + ")");
			// The final position is sent and reported once more on release, even if the last drag
			// event already sent it.
			int progress = seekBar.getProgress();
			setVolume(progress);
			// inform change on the final volume bar position to track 1 complete user action
			if (mOnUserChangePlayerVolumeListener != null) {
				mOnUserChangePlayerVolumeListener.onUserChangePlayerVolume(mPlayer, progress);
			}

			// Decremented after the final report, so the listener hears the volume before the
			// released state.
			volumeBarTouchTracking(false);
		}

		/**
		 * Enable touch over volume bar.
		 * 
		 * @param enable
		 */
		public void enableTouch(boolean enable) {
			mDeviceVolumeBar.enableTouch(enable);
		}
	}

	/**
	 * Data adapter for zone device volume list
	 */
	private class DataAdapter extends BaseAdapter {
		private static final String TAG = "ZoneVolumeFragment.DataAdapter";
		private final List<Player> mData;

		public DataAdapter(Context context, List<Player> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			Log.v(TAG, "getCount()");
			// A null player list counts as empty.
			return (mData != null) ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			Log.v(TAG, "getItem(int position)");
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.v(TAG, "getItemId(int position)");
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v(TAG, "getView(int position, View convertView, ViewGroup parent)");
			// Display a zone using the custom layout
			Player player = mData.get(position);
			PlayerHolder holder;

			// A recycled row is reused only when it carries a PlayerHolder tag; otherwise a fresh
			// row is inflated.
			if (convertView == null || !(convertView.getTag() instanceof PlayerHolder)) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_device_volume, parent, false);
				holder = new PlayerHolder(player, convertView);
			} else {
				holder = (PlayerHolder) convertView.getTag();
				holder.setPlayer(player);
			}

			// Rebinds name, icon, max and enabled state to the player now at this position.
			holder.initView(convertView);
			convertView.setTag(holder);
			// Applies the stored volume; players missing from the map keep whatever progress the
			// bar holds.
			if (mPlayersVolumeMap.containsKey(player)) {
				holder.updatePlayerVolume(mPlayersVolumeMap.get(player));
			}
			return convertView;
		}
	}
	
	/**
	 * Callback type with a single onFinish method.
	 */
	public interface OnFinishSelectDeviceListener{
		public void onFinish();
	};
	
}
