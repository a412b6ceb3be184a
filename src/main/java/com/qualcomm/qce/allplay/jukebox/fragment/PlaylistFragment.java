/*
 * Shows the current zone's playlist in a drag-and-sort list whose adapter reports the full
 * playlist size but caches only a 90-item window, which LoadingTask fills from the PlayToManager
 * as scrolling moves the window start. The scroll listener, updatePlaylist and LoadingTask share
 * mStartIndex and mLoading under mLoadingLock, and a finished load chains another when the start
 * moved meanwhile. Edit mode enables dragging and row deletion, both passed to the host's action
 * listener. Saving runs CheckLocalContentTask, a name dialog, an optional replace prompt, then
 * PlayingActivity.savePlaylist. Listeners added in onResume and removed in onPause refresh the
 * list on the UI thread.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.PlaylistData;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.BaseActivity;
import com.qualcomm.qce.allplay.jukebox.activity.PlayingActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.manager.PlaylistManager;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows all tracks in the current player's playlist.
 */
public class PlaylistFragment extends Fragment implements IFragmentVisibility,
        AdapterView.OnItemClickListener, View.OnClickListener,
        PlayToManager.OnPlayerStateChangedListener, PlayToManager.OnPlaylistChangedListener,
        PlayToManager.OnCurrentZonePlaybackErrorListener, PlayToManager.OnCurrentZoneSelectedListener {

    /**
     * Fetches the whole playlist in the background behind a "please wait" dialog and checks
     * whether any item is non-local before opening the save-name dialog. The context given to the
     * constructor must be a BaseActivity, or the cast throws.
     */
    private class CheckLocalContentTask extends PlaylistFragmentTask {

        /**
         * Set from PlaylistManager.haveNonLocalContents; when true, a notice is shown before the
         * save dialog.
         */
        private boolean mHaveNoneLocalContent = false;
        /**
         * Stays NONE on success, becomes the fetch error, or REQUEST when the content check
         * throws; anything but NONE ends in the activity's error dialog.
         */
        private Error mError = Error.NONE;
        private List<MediaItem> mMediaItems = null;

        /**
         * Only a weak reference to the activity is held by the task.
         */
        public CheckLocalContentTask(Context context) {
            mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
        }

        @Override
        protected void onPreExecute() {
            BaseActivity baseActivity = mActivity.get();
            // Skips the dialog when the activity is finishing or has already saved its state,
            // because a fragment transaction committed after that point throws.
            if (baseActivity != null && !baseActivity.isFinishing() &&
                    !baseActivity.isSaveStateCalled()) {
                Fragment loadingDialog = baseActivity.getSupportFragmentManager()
                        .findFragmentByTag("dialog");
                // Shows the progress dialog only when no "dialog" fragment exists or the existing
                // one is already being removed, so a second progress dialog is not stacked on top.
                if (null == loadingDialog || (loadingDialog
                        instanceof CustomDialogFragment && loadingDialog.isRemoving())) {
                    DialogFragment fragment =
                            (DialogFragment) CustomDialogFragment.newProgressIndeterminateInstance(0, null,
                                    baseActivity.getString(R.string.dialog_please_wait),
                                    false);

                    fragment.show(baseActivity.getSupportFragmentManager(),
                            "dialog");
                    // Runs the show transaction now, so the findFragmentByTag("dialog") in
                    // onPostExecute already finds this dialog.
                    baseActivity.getSupportFragmentManager().executePendingTransactions();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Requests every item from index 0 up to the playlist size in one blocking call on the
            // worker thread.
            PlaylistData playlistData = mPlayToManager.getMediaItemsRange(0,
                    mPlayToManager.getPlaylistSize());
            mError = playlistData.error;
            if (mError == Error.NONE) {
                mMediaItems = playlistData.mediaItemList;
                try {
                    mHaveNoneLocalContent = mPlaylistManager.haveNonLocalContents(playlistData.mediaItemList);
                } catch (ContentProviderException e) {
                    mError = Error.REQUEST;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            BaseActivity baseActivity = mActivity.get();
            if (baseActivity != null && !baseActivity.isFinishing()) {
                Fragment loadingDialog = baseActivity.getSupportFragmentManager()
                        .findFragmentByTag("dialog");
                // Removes the progress dialog only while it is still attached; a commit after the
                // activity saved its state throws IllegalStateException, which is logged instead
                // of crashing.
                if (null != loadingDialog && !loadingDialog.isRemoving() &&
                        loadingDialog.isAdded()) {
                    try {
                        FragmentTransaction fragmentTransaction = baseActivity
                                .getSupportFragmentManager().beginTransaction();

                        fragmentTransaction.remove(loadingDialog);
                        fragmentTransaction.commit();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "Tried to remove dialog", e);
                    }
                }
                // With no error, a playlist holding non-local items first shows a notice whose OK
                // button opens the save dialog; an all-local list opens the save dialog directly,
                // and an empty list shows nothing.
                if (mError == Error.NONE && mMediaItems != null) {
                    if (mHaveNoneLocalContent) {
                        AlertDialog.Builder nonLocalContentDialog =
                                new AlertDialog.Builder(getActivity());

                        nonLocalContentDialog.setMessage(
                                getString(R.string.playlist_non_local_content_message));
                        nonLocalContentDialog.setPositiveButton(getString(R.string.alert_dialog_ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        createSavePlaylistDialog(mMediaItems);
                                    }
                                });
                        nonLocalContentDialog.show();
                    } else if (mMediaItems.size() > 0) {
                        createSavePlaylistDialog(mMediaItems);
                    }
                } else {
                    // Any failure, including REQUEST from a failed content check, goes to the
                    // activity's error dialog.
                    baseActivity.showErrorDialog(8, mError);
                }
            }
            // Cleared even when the activity is gone, so the next checkLocalContent call can start
            // a fresh check.
            mCheckLocalContentTask = null;
        }
    }

    /**
     * Reports the whole playlist size as its count but holds items only for the window from
     * mDataStartIndex up to, not including, mDataEndIndex; rows outside it get a null item and
     * show a loading spinner until LoadingTask supplies that range.
     */
    private class DataAdapter extends BaseAdapter {

        private static final String TAG = "PlaylistFrag.Adapter";

        /**
         * Cached window of items; setData, getItem and removeIndex synchronize on this list.
         */
        private final List<MediaItem> mData = new ArrayList<MediaItem>();
        private final LayoutInflater mInflater;
        /**
         * Playlist index drawn as the current track: bold text plus a status icon or spinner.
         */
        private int mCurrentIndex;
        private int mDataStartIndex = 0;
        private int mDataEndIndex = 0;
        /**
         * Total playlist size returned by getCount, independent of how many items are cached.
         */
        private int mSize = 0;

        public DataAdapter(Context context, int currentIndex) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mCurrentIndex = currentIndex;
        }

        /**
         * Replaces the cache with a new window. For example setData(30, list of 90) covers
         * positions 30 to 119, so getItem(29) is null and getItem(30) is the first element of the
         * list.
         */
        public void setData(int startIndex, List<MediaItem> data) {
            synchronized (mData) {
                mDataStartIndex = startIndex;
                mDataEndIndex = mDataStartIndex + data.size();
                mData.clear();
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Changes only the reported row count; the cached window is kept as it is.
         */
        public void setSize(int size) {
            mSize = size;
            notifyDataSetChanged();
        }

        public void setCurrentIndex(int currentIndex) {
            mCurrentIndex = currentIndex;
            notifyDataSetChanged();
        }

        public int getCurrentIndex() {
            return mCurrentIndex;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Object getItem(int position) {
            synchronized (mData) {
                // Translates a playlist position into a cache index: with start 30, position 45
                // reads element 15, and positions outside the window give null.
                return (mDataStartIndex <= position && position < mDataEndIndex)
                        ? mData.get(position - mDataStartIndex) : null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Applies a drag-and-drop move to the cache, then reports it to the player. A source
         * inside the window is removed at its offset, a source before the window drops the first
         * cached item instead, and a source past the window removes nothing. The item captured by
         * the drag listener is then inserted at the target offset when that falls within the
         * cache.
         */
        public void moveItem(int index, int target) {

            if (index < mDataEndIndex) {
                mData.remove(index >= mDataStartIndex ? index - mDataStartIndex : 0);
            }
            // A target outside the cached window has no slot to insert into, so only the player
            // is told about the move.
            int insertIndex = target - mDataStartIndex;
            if (insertIndex >= 0 && insertIndex <= mData.size()) {
                mData.add(insertIndex, mMoveItem);
            }
            // Recomputing the end from the list size keeps the window bounds consistent whether or
            // not a removal or an insertion happened.
            mDataEndIndex = mDataStartIndex + mData.size();
            if (mActionListener != null) {
                // Downward moves are reported with target plus one, upward moves unchanged: moving
                // 40 to 45 sends (40, 46), moving 45 to 40 sends (45, 40).
                mActionListener.moveMediaItem(index, index < target ? target + 1 : target);
            }
            notifyDataSetChanged();
        }

        /**
         * Deletes a row from the cache and tells the player only when the row lies inside the
         * window; with window 30 to 119, removing 50 drops cache element 20. mSize is not changed
         * here, so the row count shrinks only when updatePlaylist next calls setSize.
         */
        public void removeIndex(int index) {
            boolean removed = false;

            synchronized (mData) {
                if (mDataStartIndex <= index && index < mDataEndIndex) {
                    mData.remove(index - mDataStartIndex);
                    --mDataEndIndex;
                    removed = true;
                }
            }
            if (removed && mActionListener != null) {
                mActionListener.removeMediaItem(index);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MediaItem item = null;

            // The item is null while its range is not loaded; the row then shows the info spinner
            // instead of a title.
            if (getItem(position) != null) {
                item = (MediaItem) getItem(position);
            }

            if (mInflater != null) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_item_playlist, parent, false);
                }

                TextView idText = (TextView) convertView.findViewById(R.id.id_text);
                ImageView dragView = (ImageView) convertView.findViewById(R.id.drag_handle);
                ImageView currentView = (ImageView) convertView.findViewById(R.id.now_playing_icon);
                ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.delete_item);
                TextView titleText = (TextView) convertView.findViewById(R.id.title_text);
                TextView durationText = (TextView) convertView.findViewById(R.id.duration_text);
                ProgressBar mLoadingTrack = (ProgressBar) convertView
                        .findViewById(R.id.loading_track_playlist);
                ProgressBar mLoadingInfo = (ProgressBar) convertView
                        .findViewById(R.id.loading_track_info);
                RelativeLayout leftSection = (RelativeLayout) convertView
                        .findViewById(R.id.leftSection);
                // Edit mode swaps the number column and the duration for the drag handle and the
                // delete button.
                leftSection.setVisibility(isEditMode() ? View.GONE : View.VISIBLE);
                dragView.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
                deleteButton.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
                durationText.setVisibility(isEditMode() ? View.GONE : View.VISIBLE);

                // The delete listener is attached only in edit mode; a recycled row may keep an
                // older listener, but its button is hidden outside edit mode.
                if (isEditMode()) {
                    deleteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            removeIndex(position);
                        }

                    });
                }
                PlayerState playerState;

                // Without a current zone the rows are drawn as if playback were stopped.
                if (mPlayToManager.getCurrentZone() != null) {
                    playerState = mPlayToManager.getCurrentZone().getPlayerState();
                } else {
                    playerState = PlayerState.STOPPED;
                }
                if (position == mCurrentIndex) {
                    // Make the item bold to show that it is the currently-playing track.
                    idText.setTypeface(Typeface.DEFAULT_BOLD);
                    titleText.setTypeface(Typeface.DEFAULT_BOLD);
                    durationText.setTypeface(Typeface.DEFAULT_BOLD);
                    // While the current track is transitioning or buffering, the spinner takes the
                    // place of the status icon.
                    if (playerState == PlayerState.TRANSITIONING || playerState
                            == PlayerState.BUFFERING) {
                        // Show spinner.
                        mLoadingTrack.setVisibility(View.VISIBLE);
                        currentView.setVisibility(View.GONE);
                    } else {
                        // Remove spinner.
                        mLoadingTrack.setVisibility(View.GONE);
                        titleText.setTextColor(getResources().getColor(R.color.black));
                        durationText.setTextColor(getResources().getColor(R.color.black));
                        // Add arrow icon.
                        currentView.setVisibility(View.VISIBLE);

                        if (playerState == PlayerState.PLAYING || playerState
                                == PlayerState.PAUSED) {
                            currentView.setImageResource(R.drawable.icon_now_playing_arrow);
                            // Once the current track reaches PLAYING or PAUSED, its entry is
                            // removed from the manager's error list.
                            if (mPlayToManager.getPlayListErrorIndexList().contains(position)) {
                                mPlayToManager.removeObjectFromPlaylistErrorList(position);
                            }
                        }
                    }
                } else {
                    // Remove spinner.
                    mLoadingTrack.setVisibility(View.GONE);
                    currentView.setVisibility(View.INVISIBLE);
                    idText.setTypeface(Typeface.DEFAULT);
                    titleText.setTypeface(Typeface.DEFAULT);
                    durationText.setTypeface(Typeface.DEFAULT);
                }
                // Tracks in the manager's error list are drawn red with an exclamation icon
                // outside edit mode; for a current track that is still loading, the icon stays
                // hidden so only the spinner shows.
                if (!isEditMode() && mPlayToManager.getPlayListErrorIndexList()
                        .contains(position)) {
                    titleText.setTextColor(getResources().getColor(R.color.red));
                    durationText.setTextColor(getResources().getColor(R.color.red));
                    currentView.setImageResource(R.drawable.exclamation);
                    if (position == mCurrentIndex && (playerState == PlayerState.TRANSITIONING ||
                            playerState == PlayerState.BUFFERING)) {
                        currentView.setVisibility(View.INVISIBLE);
                    } else {
                        currentView.setVisibility(View.VISIBLE);
                    }
                } else {
                    titleText.setTextColor(getResources().getColor(R.color.black));
                    durationText.setTextColor(getResources().getColor(R.color.black));
                }
                // Rows are numbered from one, so position 0 shows "1".
                idText.setText(Long.toString(position + 1));
                if (item != null) {
                    mLoadingInfo.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    // A non-empty channel name is shown in place of the track title.
                    titleText.setText(TextUtils.isEmpty(item.getChannel())
                            ? item.getTitle() : item.getChannel());
                    String time = "";
                    // The current row takes its duration from the manager's current item; other
                    // rows show a duration only when it is positive, and an empty text otherwise.
                    if (position == mCurrentIndex) {
                        if (mPlayToManager.getCurrentItem() != null) {
                            time = formatTime(mPlayToManager.getCurrentItem().getDuration());
                        }
                    } else {
                        if (item.getDuration() > 0) {
                            time = formatTime(item.getDuration());
                        }
                    }
                    durationText.setText(time);
                } else {
                    mLoadingInfo.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                }

            }
            return convertView;
        }
    }

    /**
     * Common base for the fragment's background tasks, so runTask can start either kind; mActivity
     * is set only by CheckLocalContentTask.
     */
    private abstract class PlaylistFragmentTask extends AsyncTask<Void, Void, Void> {

        protected WeakReference<BaseActivity> mActivity;

        PlaylistFragmentTask() {
            super();
        }
    }

    /**
     * Loads mCount (90) items starting at mIndex into the adapter, and in onPostExecute starts the
     * next load itself if the scroll listener moved mStartIndex while this one ran.
     */
    private class LoadingTask extends PlaylistFragmentTask {

        private int mIndex = 0;
        private PlaylistData mPlaylistData = null;

        LoadingTask(int index) {
            super();
            mIndex = index;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The fetch is skipped when mLoading was cleared before the task ran; mPlaylistData
            // then stays null and onPostExecute treats the result as a REQUEST error.
            boolean loading;
            synchronized (mLoadingLock) {
                loading = mLoading;
            }
            if (loading) {
                Log.e(TAG, "[LoadingTask] mIndex=" + mIndex +
                        ", and loading=" + String.valueOf(loading));
                mPlaylistData = mPlayToManager.getMediaItemsRange(mIndex, mCount);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mLoadingTask = null;
            // REQUEST is the outcome used when no data came back.
            Error error = Error.REQUEST;
            if (mPlaylistData != null) {
                error = mPlaylistData.error;
                Log.e(TAG, "[LoadingTask::onPostExecute] mIndex "  + mIndex +
                        ", start=" + mPlaylistData.start +
                        ", and size=" + mPlaylistData.mediaItemList.size() +
                        " startIndex=" + mStartIndex +
                        " error=" + error);
                if (error == Error.NONE) {
                    // Only a successful result replaces the window; a failed load keeps the
                    // previous cache.
                    mAdapter.setData(mIndex, mPlaylistData.mediaItemList);
                }
            }
            synchronized (mLoadingLock) {
                boolean release = true;
                if (error.equals(Error.NONE)) {
                    // If the requested start differs from the index just loaded, still lies inside
                    // a non-empty playlist and the fragment is visible, a follow-up load starts at
                    // once and mLoading stays true. For example, loading at 30 while a scroll
                    // moves mStartIndex to 60 chains a load at 60.
                    if (isVisible() && mIndex != mStartIndex
                        && mStartIndex < mPlayToManager.getPlaylistSize()
                        && mPlayToManager.getPlaylistSize() > 0) {
                        release = false;
                        mLoading = true;
                        mLoadingTask = new LoadingTask(mStartIndex);
                        runTask(mLoadingTask);
                    }
                } else {
                    // After a failed load the window start falls back to the top of the playlist.
                    mStartIndex = 0;
                }
                if (release) {
                    mLoading = false;
                }
            }
            // Set by updatePlaylist on the first show after a zone change; the list jumps to the
            // playing track once its window has loaded, and the flag is cleared.
            if (mScrollToIndexPlaying) {
                mListView.setSelection(mScrollToIndex);
                mScrollToIndexPlaying = false;
            }
        }

        /**
         * Drops the shared task reference when a cancelled task finishes.
         */
        @Override
        protected void onCancelled(Void param) {
            mLoadingTask = null;
        }
    }

    public static final String TAG = "PlaylistFragment";

    private DataAdapter mAdapter;
    private AllPlayApplication mApp = null;
    private Button mClearButton;
    private boolean mIsViewCreated = false;
    private Button mEditButton;
    private Button mSaveButton;
    private DragSortListView mListView;
    private DragSortController mDragSortController;
    private View mEmpyView;
    private ProgressBar mLoadingBar;
    private boolean mInitialized = false;
    private PlayToManager mPlayToManager;
    private PlaylistManager mPlaylistManager;
    private TextView mNoItemText;
    private PlayToManager.OnSavePlaylistRequestedListener mSavePlaylistRequestedListener;
    /**
     * Set when the user taps a track from the error list; the next playback error then shows a
     * toast instead of refreshing the list.
     */
    private boolean mRetryErrorTrack = false;
    private boolean mEditMode = false;
    /**
     * Prefills the name field once in createSavePlaylistDialog and is then cleared.
     */
    private String mPreviousName = null;

    // Asynchronous loading related
    private PlayToManager.OnPlayerActionListener mActionListener;
    /**
     * First visible position seen by the previous scroll event, compared with the current one to
     * tell the scroll direction.
     */
    private int mLastFirstVisibleItem;
    /**
     * Keeps its last value while the first visible position does not change.
     */
    private boolean mIsScrollingUp;
    /**
     * Guarded by mLoadingLock rather than by itself, because every assignment replaces the boxed
     * object. True from the moment a load is started until a LoadingTask finishes without chaining
     * another.
     */
    private Boolean mLoading = new Boolean(false);
    private final Object mLoadingLock = new Object();
    /**
     * While true, scroll events do not move the window, so the jump to the playing track cannot
     * start competing loads.
     */
    private boolean mScrollToIndexPlaying = false;
    /**
     * Set on zone selection so that the next updatePlaylist positions the window around the
     * playing track.
     */
    private boolean mFirstShow = false;
    private int mScrollToIndex = 0;
    /**
     * First playlist index that the next load should fetch; written by the scroll listener,
     * updatePlaylist and LoadingTask.
     */
    private int mStartIndex = 0;
    /**
     * Window starts are multiples of mOffset (30); mDownOffset (60) sets how far above the first
     * visible row an upward scroll or the first-show jump starts the window, and each load fetches
     * mCount (90) items.
     */
    private final int mOffset = 30;
    private final int mDownOffset = 60;
    private final int mCount = 90;
    /**
     * Playlist size captured by updatePlaylist; the scroll listener stops moving the window down
     * once the window reaches it.
     */
    private int mPlaylistSize = 0;
    private LoadingTask mLoadingTask = null;
    /**
     * Reused buffer for DateUtils.formatElapsedTime in formatTime.
     */
    private StringBuilder mRecycle;
    /**
     * Item being dragged: captured by the drag listener and inserted by moveItem on drop.
     */
    private MediaItem mMoveItem = null;
    /**
     * Non-null while a save check runs, so checkLocalContent does not start a second one.
     */
    private CheckLocalContentTask mCheckLocalContentTask = null;

    /**
     * Binds the managers from the application; setRetainInstance keeps this fragment instance, and
     * so its fields, across activity recreation. Called from onCreate, onCreateView or onResume,
     * whichever first sees the application initialized.
     */
    private void initialize() {
        setRetainInstance(true);
        mPlayToManager = mApp.getPlayToManager();
        mPlaylistManager = mApp.getPlaylistManager();

        mRecycle = new StringBuilder(8);
        mInitialized = true;
    }

    private DragSortListView.DropListener mOnDropListener =
            new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop at the same position changes nothing; mMoveItem is cleared on every drop so
            // the next drag captures its own item.
            if (from != to && mAdapter != null) {
                mAdapter.moveItem(from, to);
            }
            mMoveItem = null;
        }
    };

    private DragSortListView.DragListener mOnDragListener =
            new DragSortListView.DragListener() {
        @Override
        public void drag(int from, int to) {
            // Captures the item only on the first drag callback of a gesture; it is null when the
            // source row lies outside the cached window.
            if (mMoveItem == null) {
                mMoveItem = (MediaItem) mAdapter.getItem(from);
            }
        }
    };

    /**
     * Handle scroll changes to get the visible region
     */
    private AbsListView.OnScrollListener mOnScrollListener =
            new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Only scroll events from the playlist list are handled.
            if (view.getId() == mListView.getId()) {
                final int currentFirstVisibleItem = mListView
                        .getFirstVisiblePosition();
                if (!mScrollToIndexPlaying) {
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        mIsScrollingUp = false;
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        mIsScrollingUp = true;
                    }
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                    final int currentLastVisibleItem = mListView
                            .getLastVisiblePosition();

                    int oldIndex = mStartIndex;
                    int newIndex = oldIndex;
                    // Scrolling down, while the window does not yet reach the end, moves the
                    // window to start one block before the block holding the last visible row:
                    // last visible 75 gives (75 / 30 - 1) * 30 = 30, last visible 100 gives 60.
                    if (!mIsScrollingUp) {
                        if ((oldIndex + mCount) < mPlaylistSize
                                && currentLastVisibleItem > mOffset) {
                            newIndex = Math.abs((currentLastVisibleItem / mOffset) - 1)
                                    * mOffset;
                        }
                    } else {
                        // Scrolling up starts the window about 60 rows above the first visible
                        // row, using integer division: first visible 100 gives ((100 - 60) / 30 +
                        // 1) * 30 = 60, while first visible 0 gives -30, clamped to 0.
                        if (oldIndex > 0) {
                            newIndex = ((currentFirstVisibleItem - mDownOffset)
                                    / mOffset + 1) * mOffset;
                            if (newIndex < 0) {
                                newIndex = 0;
                            }
                        }
                    }
                    // When a load is already running only mStartIndex changes; that LoadingTask
                    // sees the new start in onPostExecute and chains the next load.
                    if (oldIndex != newIndex) {
                        synchronized (mLoadingLock) {
                            mStartIndex = newIndex;
                            if (!mLoading) {
                                mLoading = true;
                                if (mLoadingTask != null) {
                                    mLoadingTask.cancel(true);
                                    mLoadingTask = null;
                                }
                                mLoadingTask = new LoadingTask(mStartIndex);
                                runTask(mLoadingTask);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        // The application supplies the managers; if it is not initialized yet, setup waits for
        // onCreateView or onResume.
        mApp = (AllPlayApplication) getActivity().getApplicationContext();

        if (mApp.isInit()) {
            initialize();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, "
                + "Bundle savedInstanceState)");

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        // Before the application is initialized only the bare layout is returned and mListView
        // stays null, so setupView and updatePlaylist do nothing.
        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }
            mListView = (DragSortListView) view.findViewById(R.id.playlist_list_view);
            mDragSortController = new DragSortController(mListView);
            mDragSortController.setDragHandleId(R.id.drag_handle);
            mListView.setFloatViewManager(mDragSortController);
            mListView.setOnTouchListener(mDragSortController);
            // Dragging stays off until changeToEditMode turns it on, and the controller starts
            // drags only from the drag handle view.
            mListView.setDragEnabled(false);
            mListView.setDropListener(mOnDropListener);
            mListView.setDragListener(mOnDragListener);
            // The empty view is inflated on its own and attached beside the list in setupView.
            mEmpyView = inflater.inflate(R.layout.list_no_item, null, false);
            mNoItemText = (TextView) mEmpyView.findViewById(R.id.no_item_text);
            mLoadingBar = (ProgressBar) mEmpyView.findViewById(R.id.loading_progress);
            mLoadingBar.setVisibility(View.GONE);
            mClearButton = (Button) view.findViewById(R.id.clear_button);
            mClearButton.setOnClickListener(this);
            mEditButton = (Button) view.findViewById(R.id.edit_button);
            mEditButton.setOnClickListener(this);
            mSaveButton = (Button) view.findViewById(R.id.save_button);
            mSaveButton.setOnClickListener(this);
            mIsViewCreated = true;
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "onActivityCreated(Bundle savedInstanceState)");

        super.onActivityCreated(savedInstanceState);
        setupView();
    }

    /**
     * The host activity must implement both OnPlayerActionListener and
     * OnSavePlaylistRequestedListener; otherwise attaching fails with a ClassCastException naming
     * the missing interface.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach(Activity activity)");

        super.onAttach(activity);
        try {
            mActionListener = (PlayToManager.OnPlayerActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnActionListener");
        }
        try {
            mSavePlaylistRequestedListener = (PlayToManager.OnSavePlaylistRequestedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnSavePlaylistRequestedListener");
        }
    }

    /**
     * The clear button opens a confirmation only for a non-empty playlist in an interruptible
     * zone, replacing any existing "dialog" fragment in the same transaction; otherwise an
     * uninterruptible notice is shown. The save button acts as "done" while in edit mode.
     */
    @Override
    public void onClick(final View v) {
        Log.v(TAG, "onClick(final View v)");
        switch (v.getId()) {
            case R.id.clear_button:
                if (mPlayToManager.getPlaylistSize() > 0) {
                    Zone currentZone = mPlayToManager.getCurrentZone();
                    if (currentZone.isInterruptible()) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment prev = getFragmentManager().findFragmentByTag(
                                "dialog");
                        if (prev != null && !prev.isRemoving() && prev.isAdded()) {
                            try {
                                ft.remove(prev);
                            } catch (IllegalStateException e) {
                                Log.e(TAG, "Tried to remove dialog", e);
                            }
                        }
                        ft.addToBackStack(null);
                        DialogFragment dialog =
                                ActionDialogFragment.newInstance(1);
                        dialog.show(ft, "dialog");
                    } else {
                        Utils.showUninterruptibleDialog(0,
                                getActivity(), mPlayToManager.getCurrentZone());
                    }
                }
                break;
            case R.id.edit_button:
                if (mPlayToManager.getPlaylistSize() > 0) {
                    if (!isEditMode()) {
                        changeToEditMode();
                    }
                }
                break;
            case R.id.save_button:
                if (isEditMode()) {
                    changeToNormalMode();
                } else {
                    if (mSavePlaylistRequestedListener != null) {
                        mSavePlaylistRequestedListener.onSavePlaylistRequested();
                    }
                }
                break;
        }
    }

    /**
     * Starts the save flow; a call while a check is already running is ignored.
     */
    public void checkLocalContent() {
        if (mCheckLocalContentTask == null) {
            mCheckLocalContentTask = new CheckLocalContentTask(getActivity());
            runTask(mCheckLocalContentTask);
        }
    }

    /**
     * Builds the name dialog for saving mediaItems; its save button is disabled when shown and
     * enabled only while the name is non-empty.
     */
    private void createSavePlaylistDialog(final List<MediaItem> mediaItems) {
        /* Instantiate new dialog builder */
        AlertDialog.Builder savePlaylistDialog = new AlertDialog.Builder(getActivity());
        savePlaylistDialog.setTitle(getString(R.string.playlist_new_title));
        savePlaylistDialog.setMessage(getString(R.string.playlist_save_dialog_message));

        /**
         * Set name of input variable to input the name of the playlist
         */
        final EditText input = new EditText(getActivity());
        input.setSingleLine();
        if (mPreviousName != null) {
            input.setText(mPreviousName);
            mPreviousName = null;
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        savePlaylistDialog.setView(input);

        /**
         * If OK pressed, check if the playlist exists comparing the names: If it exists, display
         * AlertDialog to confirm if we want to replace it and follow up depending on answer. Else,
         * we create the playlist.
         */
        savePlaylistDialog.setPositiveButton(getString(R.string.playlist_button_save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Hides the soft keyboard before dismissing so it does not stay open over
                        // the activity.
                        InputMethodManager imm = (InputMethodManager)getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                        getActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                        dialog.dismiss();
                        savePlaylist(input.getText().toString(),mediaItems);
                    }
                });

        /**
         * If cancel pressed, dismiss dialog and do nothing
         */
        savePlaylistDialog.setNegativeButton(getString(R.string.alert_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        InputMethodManager imm = (InputMethodManager)getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                        getActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.dismiss();
                    }
                });

        final AlertDialog playlistDialog = savePlaylistDialog.create();
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done with a non-empty name saves directly; Done returns false so the
                // editor's default handling still runs, and any other action is consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String newName = v.getText().toString();
                    if (newName.length() > 0) {
                        playlistDialog.dismiss();
                        savePlaylist(input.getText().toString(),mediaItems);
                    }
                    return false;
                }
                return true;
            }
        });
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                playlistDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        playlistDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The save button starts disabled until the text watcher sees a non-empty name.
                playlistDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                InputMethodManager imm = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input,InputMethodManager.SHOW_IMPLICIT);
            }
        });
        playlistDialog.show();
    }

    /**
     * Asks before overwriting a playlist of the same name; cancelling reopens the name dialog so
     * another name can be typed. The save itself goes through PlayingActivity and happens only
     * when that activity is the host.
     */
    private void savePlaylist(final String playlistName, final List<MediaItem> mediaItems) {
        if (mPlaylistManager.playlistExists(playlistName)) {
            AlertDialog.Builder existingAlertDialog = new AlertDialog.Builder(getActivity());
            existingAlertDialog.setMessage(
                    getString(R.string.playlist_replace_dialog_message, playlistName));

            existingAlertDialog.setNegativeButton(
                    getString(R.string.alert_dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Back to dialog so the user can rename the playlist
                            createSavePlaylistDialog(mediaItems);
                        }
                    });

            existingAlertDialog.setPositiveButton(
                    getString(R.string.playlist_replace_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (getActivity() instanceof PlayingActivity) {
                                ((PlayingActivity) getActivity()).savePlaylist(playlistName, mediaItems);
                            }
                        }
                    });
            existingAlertDialog.show();
        } else {
            // Playlist does not exist. Create a new one
            if (getActivity() instanceof PlayingActivity) {
                ((PlayingActivity) getActivity()).savePlaylist(playlistName, mediaItems);
            }
        }
    }

    /**
     * Clears the playlist through the host's action listener unless the activity is gone or
     * finishing, and drops any pending retry flag.
     */
    public void onCleanConfirmed() {
        Log.v(TAG, "onCleanConfirmed()");
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                mActionListener.clearPlaylist();
                mRetryErrorTrack = false;
            }
        }
    }

    /**
     * invalidateViews rebinds the visible rows so handles and delete buttons disappear; fast
     * scroll returns and updateButtons re-enables edit when rows exist.
     */
    private void changeToNormalMode() {
        mEditButton.setText(getString(R.string.playlist_button_edit));
        mEditMode = false;
        mSaveButton.setText(getString(R.string.playlist_button_save));
        mListView.invalidateViews();
        mListView.setDragEnabled(false);
        mClearButton.setVisibility(View.VISIBLE);
        mListView.setFastScrollEnabled(true);
        updateButtons();
    }

    /**
     * Fast scroll is turned off while dragging is possible, and the clear button is hidden.
     */
    private void changeToEditMode() {
        mListView.setDragEnabled(true);
        mListView.setFastScrollEnabled(false);
        mEditMode = true;
        mSaveButton.setText(getString(R.string.playlist_button_done));
        mListView.invalidateViews();
        mClearButton.setVisibility(View.INVISIBLE);
        updateButtons();
    }

    private boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Registers for player, playlist, playback-error and zone callbacks and reloads the list;
     * setting mIsViewCreated here lets those callbacks update the view.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();
        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }
            mIsViewCreated = true;
            mPlayToManager.addOnPlayerStateChangedListener(this);
            mPlayToManager.addOnPlaylistChangedListener(this);
            mPlayToManager.addOnCurrentZonePlaybackErrorListener(this);
            mPlayToManager.addOnCurrentZoneSelectedListener(this);
            updatePlaylist(false);
        }
    }

    /**
     * Removes the callbacks added in onResume; clearing mIsViewCreated makes callbacks already
     * posted to the UI thread skip their work.
     */
    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");
        super.onPause();
        if (mPlayToManager != null) {
            mPlayToManager.removeOnPlayerStateChangedListener(this);
            mPlayToManager.removeOnPlaylistChangedListener(this);
            mPlayToManager.removeOnCurrentZonePlaybackErrorListener(this);
            mPlayToManager.removeOnCurrentZoneSelectedListener(this);
        }
        mIsViewCreated = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState(Bundle outState)");
        super.onSaveInstanceState(outState);
    }

    /**
     * Ignored in edit mode. In an interruptible zone, tapping the current track resumes it when
     * paused, restarts it when stopped and does nothing in other states; tapping another track
     * highlights it at once and plays it. Tapping a track from the error list sets
     * mRetryErrorTrack.
     */
    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.v(TAG, "onItemClick(AdapterView<?> parent, View view, int position, long id)");

        if (!mEditMode) {
            if (mPlayToManager.getPlayListErrorIndexList().contains(position)) {
                mRetryErrorTrack = true;
            }
            Zone currentZone = mPlayToManager.getCurrentZone();
            if (currentZone.isInterruptible()) {
                if (mAdapter.getCurrentIndex() == position) {
                    PlayerState playerState = mPlayToManager.getCurrentZone()
                            .getPlayerState();
                    if (playerState == PlayerState.PAUSED) {
                        mActionListener.play();
                    } else if (playerState == PlayerState.STOPPED) {
                        // re-tap on the same item
                        mAdapter.setCurrentIndex(position);
                        mActionListener.playAtIndex(position);
                    }
                } else {
                    mAdapter.setCurrentIndex(position);
                    mActionListener.playAtIndex(position);
                }
            } else {
                Utils.showUninterruptibleDialog(1,
                        getActivity(), mPlayToManager.getCurrentZone());
            }
        }
    }

    /**
     * Refreshes the list on the UI thread when the fragment becomes visible and its view is live.
     */
    @Override
    public void onShow() {
        Log.v(TAG, "onShow()");
        if (!isRemoving() && mIsViewCreated && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updatePlaylist(false);
                }
            });
        }
    }

    /**
     * Becoming hidden always drops edit mode when the view is live.
     */
    @Override
    public void onHide() {
        Log.v(TAG, "onHide()");
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isRemoving() && mIsViewCreated) {
                    changeToNormalMode();
                }
            }
        });

    }

    /**
     * Attaches the empty view to the list's parent and creates the adapter with the manager's
     * current index, or 0 without a zone; returns early when onCreateView did not build the list.
     */
    private void setupView() {
        Log.v(TAG, "setupView()");
        if (mListView == null) {
            return;
        }
        mListView.setOnItemClickListener(this);
        mEmpyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup)mListView.getParent()).addView(mEmpyView);
        mListView.setEmptyView(mEmpyView);
        mNoItemText.setText(R.string.playlist_no_media);
        if (mPlayToManager.getPlaylistSize() == 0) {
            mNoItemText.setVisibility(View.VISIBLE);
        } else {
            mNoItemText.setVisibility(View.INVISIBLE);
        }
        mAdapter = new DataAdapter(getActivity(), (mPlayToManager.getCurrentZone() != null)
                ? mPlayToManager.getCurrentIndex() : 0);

        mListView.setAdapter(mAdapter);
    }

    /**
     * Starts a task only while it is PENDING, since an AsyncTask can run once. From API 11 the
     * thread pool executor is used so the fragment's tasks can run in parallel rather than one at
     * a time.
     */
    @SuppressLint("NewApi")
    private void runTask(PlaylistFragmentTask task) {
        if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
            if (Build.VERSION.SDK_INT >= 11/* Build.VERSION_CODES.HONEYCOMB */) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            } else {
                task.execute(new Void[0]);
            }
        }
    }

    /**
     * Resets the adapter to the manager's playlist size and restarts loading from mStartIndex,
     * which falls back to 0 when changed is true or the start lies past the end.
     */
    private void updatePlaylist(boolean changed) {
        if (mListView != null && mAdapter != null) {
            final int playlistSize = mPlayToManager.getPlaylistSize();
            synchronized (mLoadingLock) {
                // The scroll listener is detached during the reset so scroll callbacks cannot
                // start another load, and is reattached once the new task has started.
                mListView.setOnScrollListener(null);
                mPlaylistSize = playlistSize;
                mAdapter.setSize(mPlaylistSize);
                if (mLoadingTask != null) {
                    mLoadingTask.cancel(true);
                    mLoadingTask = null;
                }
                // check validity of startIndex
                if (changed || mStartIndex >= mPlaylistSize) {
                    mStartIndex = 0;
                }

                mScrollToIndexPlaying = false;
                // First show after a zone change: the window starts about 60 rows above the
                // playing track, so index 150 gives ((150 - 60) / 30 + 1) * 30 = 120, covering 120
                // to 209, and index 20 gives 0; the list then scrolls to the track once loaded.
                if (!isEditMode() && mFirstShow) {
                    mFirstShow = false;
                    final int indexPlaying = mPlayToManager.getCurrentIndex();
                    mStartIndex = ((indexPlaying - mDownOffset) / mOffset + 1) * mOffset;
                    if (mStartIndex < 0) {
                        mStartIndex = 0;
                    }
                    mScrollToIndexPlaying = true;
                    mScrollToIndex = indexPlaying;
                }

                mLoading = true;
                mLoadingTask = new LoadingTask(mStartIndex);
                runTask(mLoadingTask);
                mListView.setOnScrollListener(mOnScrollListener);
            }
            updateView();
        }
    }

    /**
     * Refreshes highlighting, the empty-list text and the buttons without reloading items; an
     * empty playlist forces normal mode.
     */
    private void updateView() {
        final int playListSize = mPlayToManager.getPlaylistSize();
        if (playListSize == 0) {
            changeToNormalMode();
        }
        if (mPlayToManager.getCurrentZone() != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.setCurrentIndex(mPlayToManager.getCurrentIndex());
        }
        mNoItemText.setVisibility(mAdapter.getCount() == 0 ? View
                .VISIBLE : View.GONE);
        updateButtons();
    }

    /**
     * Buttons are enabled only when the adapter has rows, and edit stays disabled while already in
     * edit mode.
     */
    private void updateButtons() {
        if (mAdapter != null) {
            int size = mAdapter.getCount();
            mEditButton.setEnabled(!isEditMode()?size > 0:false);
            mClearButton.setEnabled(size > 0);
            mSaveButton.setEnabled(size > 0);
        }
    }

    /**
     * Converts milliseconds to whole seconds for DateUtils, e.g. 185000 becomes 185 seconds;
     * synchronized because every call shares mRecycle.
     */
    private synchronized String formatTime(long time) {
        return DateUtils.formatElapsedTime(mRecycle, time / 1000);
    }

    /**
     * Only changes to the current zone trigger a reload, which is posted to the UI thread since it
     * touches views.
     */
    @Override
    public void onPlaylistChanged(final Zone zone) {
        if (!isRemoving() && mIsViewCreated && mPlayToManager != null
                && mPlayToManager.getCurrentZone() != null
                && mPlayToManager.getCurrentZone().equals(zone)) {
            // The playlist was updated.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updatePlaylist(false);
                }
            });
        }
    }

    @Override
    public void onPlaylistCurrentIndexChanged(final Zone zone, int index) {
        // Do nothing
    }

    /**
     * Player state changes for the current zone only refresh the rows; the check is repeated on
     * the UI thread because the fragment may have paused since the post.
     */
    @Override
    public void onPlayerStateChanged(final Zone zone) {
        if (!isRemoving() && mIsViewCreated
                && mPlayToManager != null
                && mPlayToManager.getCurrentZone() != null
                && mPlayToManager.getCurrentZone().equals(zone)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isRemoving() && mIsViewCreated) {
                        updateView();
                    }
                }
            });
        }
    }

    @Override
    public void onPlaylistNextIndexChanged(Zone zone, int index) {
        // Do Nothing
    }

    /**
     * After the user tapped an error track, the next error is shown as a toast with the current
     * item's title and the flag is cleared; other errors just refresh the rows so their error
     * marks appear.
     */
    @Override
    public void onPlaybackError(final int index, final Error error, final String errorDetailString) {
        Log.v(TAG, "onPlaybackError");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRemoving() && mIsViewCreated) {
                    if (mRetryErrorTrack) {
                        final MediaItem item = mPlayToManager.getCurrentItem();
                        if (index >= 0) {
                            if (item != null) {
                                mApp.showPlayBackErrorToast(item.getTitle(), error, errorDetailString);
                            }
                        }
                        mRetryErrorTrack = false;
                    } else {
                        updateView();
                    }
                }
            }
        });
    }

    /**
     * A new zone leaves edit mode and reloads from the start; mFirstShow makes that reload jump to
     * the playing track.
     */
    @Override
    public void onCurrentZoneSelected(final boolean isGroup) {
        Log.v(TAG, "onCurrentZoneSelected");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRemoving() && mIsViewCreated) {
                    changeToNormalMode();
                    mFirstShow = true;
                    updatePlaylist(true);
                }
            }
        });
    }

    @Override
    public void onPlaybackErrorListChanged(int errorListSize) {
        // Do nothing
    }
}
