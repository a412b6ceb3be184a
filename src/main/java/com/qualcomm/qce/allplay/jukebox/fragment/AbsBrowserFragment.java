/*
 * Base for browse screens. It takes the browser and play-to managers from the application and
 * requires the host activity to act as the click, browse and player-action listener. Data loads
 * through the LoaderManager under mLoaderId, and each refresh increments that id and restarts the
 * loader, so results come back through the subclass's loader callbacks. Two background tasks take
 * the subclass's play content list off the UI thread and count the items PlayToManager will
 * accept. One then starts playback through the activity or shows a warning. The other shows a
 * toast with the count.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.Toast;

import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.BaseActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.BrowserManager;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.IOrbjetContent;
import com.qualcomm.qce.allplay.jukebox.model.LoadDataResult;
import com.qualcomm.qce.allplay.jukebox.view.DataAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsBrowserFragment extends Fragment implements LoaderManager.LoaderCallbacks<LoadDataResult>,
        IFragmentStack {

    /**
     * Has no members of its own; subclasses extend it to keep their browse state as a Parcelable
     * in mState.
     */
    protected abstract static class State implements Parcelable {

    }

    protected static final String TAG = "AbsBrowserFragment";

    /**
     * The id passed to restartLoader. refresh() adds one before every restart, so the first
     * refresh moves from loader 0 to loader 1.
     */
    protected int mLoaderId = 0;

    /**
     * Serializes restartLoader calls in startLoader; onStart and onResume recreate it if it has
     * been set to null.
     */
    protected Object mLoaderManagerLock = new Object();

    protected BrowserManager mBrowserManager;

    protected PlayToManager mPlayToManager;

    protected OnMediaItemClickListener mMediaItemClickListener;

    protected OnBrowseListener mOnBrowseListener;

    protected PlayToManager.OnPlayerActionListener mOnPlayerActionListener;

    protected State mState;

    /**
     * Needs an attached activity whose application context is AllPlayApplication. isPlayNowOnly
     * and both tasks read mPlayToManager, so this must run before them.
     */
    protected void initialize() {
        mPlayToManager = ((AllPlayApplication) getActivity().getApplicationContext()).getPlayToManager();
        mBrowserManager = ((AllPlayApplication) getActivity().getApplicationContext()).getBrowserManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLoaderManagerLock == null) {
            mLoaderManagerLock = new Object();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mLoaderManagerLock == null) {
            mLoaderManagerLock = new Object();
        }
    }

    @Override
    public abstract Loader<LoadDataResult> onCreateLoader(int loaderId, Bundle args);

    @Override
    public abstract void onLoadFinished(Loader<LoadDataResult> loader, LoadDataResult results);

    @Override
    public abstract void onLoaderReset(Loader<LoadDataResult> loader);

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach(Activity activity)");
        super.onAttach(activity);
        try {
            // All three casts must succeed. If the activity lacks any of the interfaces, the
            // failure is rethrown as a ClassCastException carrying the activity's string form.
            mMediaItemClickListener = (OnMediaItemClickListener) activity;
            mOnBrowseListener = (OnBrowseListener) activity;
            mOnPlayerActionListener = (PlayToManager.OnPlayerActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnActionListener");
        }
    }

    public abstract boolean hasToBeRefreshed();

    public abstract void playAllNow(IOrbjetContent.OrbjetMenuType menuType);

    public abstract void playAllNext();

    public abstract void playAllLast();

    public abstract List<ContentListItem> getPlayContentList();

    /**
     * True only when a current zone exists and its playlist is empty or has no playing index. For
     * example, size 3 with index -1 gives true, and index 0 gives false. No zone or no playlist
     * gives false.
     */
    public boolean isPlayNowOnly() {
        Zone zone = mPlayToManager.getCurrentZone();
        if (zone != null) {
            Playlist playlist = zone.getPlaylist();
            if (playlist != null && (playlist.size() == 0 || playlist.getIndexPlaying() < 0)) {
                return true;
            }
        }
        return false;
    }

    public void refresh() {
        Log.v(TAG, "refresh()");
        // The id must change before startLoader so that restartLoader runs under the new id.
        mLoaderId++;
        startLoader();
    }

    protected void startLoader() {
        Log.v(TAG, "startLoader(final boolean reset, final int loaderId)");
        synchronized (mLoaderManagerLock) {
            getLoaderManager().restartLoader(mLoaderId, null, AbsBrowserFragment.this);
        }
    }

    /**
     * Shows a progress dialog, builds the play list in the background and then hides the dialog.
     * When at least one item is supported, it sends the list to the activity's player listener
     * according to mCommand; otherwise it shows a warning.
     */
    protected class PlayAllTask extends AsyncTask<Void, Void, List<ContentListItem>> {

        private static final String TAG = "PlayTask";

        private final WeakReference<BaseActivity> mActivity;

        private final IOrbjetContent.OrbjetMenuType mMenuType;

        private final DataAdapter mAdapter;

        private final int mCommand;

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
         * It stays 0 if the activity was gone.
         */
        private int mSupportedMediaItemNumber = 0;

        public PlayAllTask(Context context, int command, DataAdapter adapter, IOrbjetContent.OrbjetMenuType menuType) {
            // The context must be a BaseActivity or this cast throws. The weak reference lets the
            // activity be collected while the task runs.
            mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
            mMenuType = menuType;
            mCommand = command;
            mAdapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            Log.v(TAG, "onPreExecute()");
            BaseActivity activity = mActivity.get();
            // The dialog is skipped once the activity is finishing or its state has been saved,
            // because fragment transactions after a state save throw IllegalStateException.
            if (activity != null && !activity.isFinishing() && !activity.isSaveStateCalled()) {
                Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
                // Reuses a "dialog" fragment that is already showing. A new one is shown only if
                // none exists or the existing one is being removed.
                if (dialog == null
                        || (dialog instanceof CustomDialogFragment && ((CustomDialogFragment) dialog).isRemoving())) {
                    dialog = CustomDialogFragment.newProgressIndeterminateInstance(0, null,
                            activity.getString(R.string.dialog_progress_loading), false);
                    ((DialogFragment) dialog).show(activity.getSupportFragmentManager(), "dialog");
                }
            }
        }

        @Override
        protected List<ContentListItem> doInBackground(Void... params) {
            Activity activity = mActivity.get();
            List<ContentListItem> items = new ArrayList<ContentListItem>();
            if (activity != null && !activity.isFinishing()) {
                // Runs on the worker thread, so the subclass's getPlayContentList must not touch
                // views.
                items = getPlayContentList();
                // Counts only the items PlayToManager turns into media items. The full list is
                // still what gets returned and played.
                mSupportedMediaItemNumber = mPlayToManager.getMediaItems(items).size();
            }
            return items;
        }

        @Override
        protected void onPostExecute(final List<ContentListItem> items) {
            Log.v(TAG, "onPostExecute(Boolean result)");
            BaseActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                // Hide the dialog
                Fragment loadingDialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
                // Only removes a dialog that is added and not already leaving. A commit after a
                // state save throws, and that is logged rather than rethrown.
                if (loadingDialog != null && !loadingDialog.isRemoving() && loadingDialog.isAdded()) {
                    try {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.remove(loadingDialog);
                        ft.commit();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "Tried to remove dialog", e);
                    }
                }
                // Flushes the removal before the play action or alert, so the progress dialog is
                // gone first.
                activity.getSupportFragmentManager().executePendingTransactions();

                if (mSupportedMediaItemNumber > 0) {
                    // 22 calls playAllNow with the menu type, 23 calls playAllNext and 24 calls
                    // playAllLast. Any other command does nothing.
                    switch (mCommand) {
                        case 22: {
                            mOnPlayerActionListener.playAllNow(items, mMenuType);
                            break;
                        }
                        case 23: {
                            mOnPlayerActionListener.playAllNext(items);
                            break;
                        }
                        case 24: {
                            mOnPlayerActionListener.playAllLast(items);
                            break;
                        }
                    }
                } else {
                    // Shown when none of the items is supported, including when the list was
                    // empty.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setIcon(R.drawable.icon_warning).setTitle(
                            activity.getString(R.string.dialog_unsupported_play_all))
                            .setMessage(activity.getString(R.string.dialog_unsupported_play_all_message));
                    dialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

            }
        }
    }

    /**
     * Counts the supported items in the background and toasts the result. Command 23 selects the
     * "play next" strings; any other value selects "play last".
     */
    protected class ShowPlayAllToastTask extends AsyncTask<Void, Void, Integer> {

        private static final String TAG = "ShowPlayAllToast";

        private final WeakReference<BaseActivity> mActivity;

        private final int mCommand;

        public ShowPlayAllToastTask(Context context, int command) {
            mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
            mCommand = command;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Log.v(TAG, "doInBackground(Void... params)");
            Activity activity = mActivity.get();
            List<ContentListItem> items = new ArrayList<ContentListItem>();
            if (activity != null && !activity.isFinishing()) {
                items = getPlayContentList();
            }
            // If the activity is gone, an empty list is counted here, so the result is whatever
            // getMediaItems returns for no items.
            return mPlayToManager.getMediaItems(items).size();
        }

        @Override
        protected void onPostExecute(final Integer numberOfItems) {
            Log.v(TAG, "onPostExecute(final Integer numberOfItems = " + numberOfItems + ")");
            BaseActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                // A count above 1 uses the plural strings, while 0 and 1 use the single-item
                // strings. The count is the format argument, so 5 fills the plural string with 5.
                if (numberOfItems > 1) {
                    Toast.makeText(
                            mActivity.get(),
                            activity.getString(
                                    mCommand == 23 ? R.string.playlist_will_all_play_next
                                            : R.string.playlist_will_all_play_last, numberOfItems),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            mActivity.get(),
                            activity.getString(
                                    mCommand == 23 ? R.string.playlist_will_all_play_next_singleitem
                                            : R.string.playlist_will_all_play_last_singleitem, numberOfItems),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
