/*
 * Runs a player screen's immersive mode and passes playback requests to PlayToManager. Touch, key
 * and trackball input show the main bar, player-control and player-state fragments together.
 * Releasing input restarts a two-second timer on a single-thread scheduler, which later hides
 * those fragments on the UI thread, but only while mAbsState allows hiding. Each listener callback
 * except play() and pause() wraps its request in an AsyncTask subclass that calls PlayToManager
 * off the main thread and may show a progress dialog; on failure most of them refresh the current
 * zone's play state and show an error dialog. The scheduler exists only between onResume and
 * onPause.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.fragment.CustomDialogFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.MainBarFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.PlayerControlFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.PlayerStateFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.PlaylistFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.ZoneVolumeFragment;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.manager.PlaylistManager;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.IOrbjetContent.OrbjetMenuType;
import com.qualcomm.qce.allplay.jukebox.model.Item;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This abstract class manages the immersive mode (auto hide its top and bottom bar
 * when the user is not in interaction with the app) and sends events to PlayToManager.
 */
public abstract class PlayingActivity extends BaseActivity implements PlayToManager.OnPlayerActionListener {
	private static final String TAG = "PlayingActivity";

	/**
	 * Static, so it is shared by every instance of every subclass and can outlive the activity
	 * that opened it; it is the one progress dialog used by pause-all and stop-all requests.
	 */
	protected static CustomDialogFragment sLoadingDialog = null;
	/**
	 * Counts pause-all and stop-all tasks that opened or joined sLoadingDialog and have not
	 * finished yet. Reads and writes happen while synchronized on the activity, together with
	 * sLoadingDialog.
	 */
	protected static int sCommandTaskCount = 0;
	private static final String ALL_PLAYERS_REQUEST_DIALOG_TAG = "allPlayersRequestDialog";

	/**
	 * Delay before the bars hide after the last interaction; launchHideForFullScreen schedules it
	 * in TimeUnit.SECONDS.
	 */
	protected static final int HIDE_FOR_FULLSCREEN_WAIT_SECONDS = 2;

	/**
	 * Created in onResume and shut down in onPause. A shut-down executor cannot accept new tasks,
	 * so onResume replaces it instead of reusing it.
	 */
	protected ScheduledExecutorService mExecutorService; // immersive mode

	/**
	 * Handle to the pending hide. It is cancelled before every reschedule and whenever the bars
	 * are shown, so only the most recently scheduled hide stays pending.
	 */
	protected ScheduledFuture<?> mLaunchHideFuture;

	/**
	 * Called right after the hide transaction is committed, so subclasses can adjust their own
	 * views to the hidden bars.
	 */
	protected abstract void onHideForFullScreen();

	/**
	 * Called while the show transaction is being built and before it is committed.
	 */
	protected abstract void onShowForFullScreen();

	/**
	 * Set in onCreate only when the application reports it is initialised. play(), pause() and
	 * every task dereference it.
	 */
	protected PlayToManager mPlayToManager;
	
	/**
	 * Supplied by subclasses; its canHideForFullScreen flag gates both showing and hiding, and a
	 * null state disables both.
	 */
	protected AbstractState mAbsState;
	
	protected PlayerStateFragment mPlayerStateFragment;
	
	protected PlayerControlFragment mPlayerControlFragment;
	
	protected PlaylistFragment mPlaylistFragment;
	
	protected ZoneVolumeFragment mZoneVolumeFragment;
	
	protected View mMainContainer;
	
	protected MainBarFragment mMainBarFragment;
	

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.v(TAG, "onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);

		// When the application is not initialised, mPlayToManager stays null and onResume starts
		// no scheduler either.
		if(mApp.isInit()) {
			mPlayToManager = mApp.getPlayToManager();
		}
	
	}

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause()");

        super.onPause();

        // Shutdown the ScheduledExecutorService if needed
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            // shutdownNow drops the pending hide and interrupts one that is running, so no hide
            // fires while the activity is paused.
            mExecutorService.shutdownNow();
        }
    }
	
	@Override
	protected void onResume() {
		Log.v(TAG, "onResume()");
		super.onResume();
		if(mApp.isInit()) {
			// An executor shut down in the last onPause would reject schedule(), so a fresh one is
			// created.
			if(mExecutorService == null || mExecutorService.isShutdown()) {
				mExecutorService = Executors.newSingleThreadScheduledExecutor();		
			}
	
			// Starts the countdown on resume, so the bars hide after two seconds without input.
			launchHideForFullScreen();
		}
	}

	@Override
	 public boolean onTouchEvent(MotionEvent event) {
		// An event with action code 1 restarts the hide countdown. A press (ACTION_DOWN) shows the
		// bars and cancels any pending hide. Other actions, such as moves, do neither.
		if (1 == event.getAction()) {
			launchHideForFullScreen();
		}		
		else if(event.getAction() == MotionEvent.ACTION_DOWN) {
			showForFullScreen();
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key release restarts the countdown; onKeyDown has already shown the bars for the
		// press.
		launchHideForFullScreen();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v(TAG, "onKeyDown(final int keyCode, final KeyEvent event)");
		boolean handle = true;
		try {
			// Any key press first brings back the bars, before the key itself is handled.
			showForFullScreen();

			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (mPlayerControlFragment != null && mPlayerControlFragment.isAdded() && !mPlayerControlFragment.isRemoving()) {
					mPlayerControlFragment.volumeDown();
				}
				// Volume keys are always reported as handled, even when the control fragment is
				// absent or being removed, so super.onKeyDown never receives them.
				return handle;
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (mPlayerControlFragment != null && mPlayerControlFragment.isAdded() && !mPlayerControlFragment.isRemoving()) {
					mPlayerControlFragment.volumeUp();
				}
				return handle;
			default:
				break;
			}
			
		} catch (Exception e) {
			// An exception from showing the bars or changing the volume is only logged; the key
			// then falls through to super.onKeyDown.
			Log.e(TAG, "onKeyDown",e);
		}
		handle = super.onKeyDown(keyCode, event);
		return handle;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		Log.v(TAG, "onTrackballEvent(final MotionEvent event)");
		showForFullScreen();
		// Returning false leaves the trackball event unconsumed, so normal dispatch continues.
		return false;
	}

    /**
     * Launch in 2 seconds a Runnable for hiding the action bar.
     */
    protected void launchHideForFullScreen() {
		Log.v(TAG, "launchHideForFullScreen()");
        try {
            if (mLaunchHideFuture != null) {
                // cancel(true) also interrupts a hide that has already started;
                // HideForFullScreenRunnable checks that interrupt flag.
                mLaunchHideFuture.cancel(true);
            }
            
            // No hide is scheduled when the state forbids hiding or no executor exists yet.
            // Example: a tap released at t=0 schedules a hide at t=2s; another release at t=1.5s
            // cancels it and schedules a new hide at t=3.5s.
            if (mAbsState != null && mAbsState.canHideForFullScreen && mExecutorService != null) {
                mLaunchHideFuture = mExecutorService.schedule(new HideForFullScreenRunnable(this), HIDE_FOR_FULLSCREEN_WAIT_SECONDS, TimeUnit.SECONDS);
            }
        } catch (RejectedExecutionException e) {
            // schedule throws this exception once the executor is shut down, for example after
            // onPause; the exception is only logged.
            Log.w(TAG, "HideForFullScreenRunnable has been rejected", e);
        }
    }

    /**
     * Uses fragment transactions to show ActionBar and PlayerControl
     */
    protected void showForFullScreen() {
		Log.v(TAG, "showForFullScreen()");
        // Committing a fragment transaction after the state has been saved throws
        // IllegalStateException, so mIsSaveStateCalled blocks it. The block runs only if at least
        // one of the three fragments is hidden, and it expects all three fragments to be set
        // whenever hiding is allowed.
        if (mAbsState != null && mAbsState.canHideForFullScreen && !mIsSaveStateCalled &&
    		(!mPlayerControlFragment.isVisible() || !mPlayerStateFragment.isVisible() || !mMainBarFragment.isVisible()))
        		{
            
        	// make sure the action bar isn't being faded out
            if(mLaunchHideFuture != null) {
                // Stops a pending hide from undoing this show straight away.
                mLaunchHideFuture.cancel(true);
            }
            
            // Show the various fragments
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if(!mPlayerControlFragment.isVisible()) {
            	ft.show(mPlayerControlFragment);
            }
            if (!mPlayerStateFragment.isVisible()) {
            	ft.show(mPlayerStateFragment);
            	// Gives the state fragment its own notice that it has become visible again.
            	mPlayerStateFragment.onShow();
            }
            if(!mMainBarFragment.isVisible()) {
            	ft.show(mMainBarFragment);
            }
            
            // The subclass hook runs before commit, so its changes take effect together with the
            // fragments being shown.
            onShowForFullScreen();
            
            ft.commit();
        }
    }

    /**
     * Uses fragment transactions to hide various fragments (action bar, player control, player state...)
     */
    private void hideForFullScreen() {
		Log.v(TAG, "hideForFullScreen()");
        // Runs on the UI thread, posted by HideForFullScreenRunnable. It checks the state again
        // because the activity may have started finishing or saved its state since the hide was
        // scheduled.
        if(!isFinishing() && !mIsSaveStateCalled && mAbsState != null && mAbsState.canHideForFullScreen) {
           
        	
        	// Only perform the hiding if at least one of the fragments is showing
        	if(mPlayerControlFragment.isVisible() || mPlayerStateFragment.isVisible() || mMainBarFragment.isVisible()) {
	        	
        		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        	
        		// Hide fragments depending on whether or not they are showing
        		if(mPlayerStateFragment.isVisible()) {
	        		ft.hide(mPlayerStateFragment);
	        	}
        		// setCustomAnimations affects only operations added after it. The player-state
        		// fragment is therefore hidden without the fade, while the control and main bar
        		// fragments fade out.
        		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
	        	if(mPlayerControlFragment.isVisible()) {
	        		ft.hide(mPlayerControlFragment);
	        	}
	        	if(mMainBarFragment.isVisible()) {
	        		ft.hide(mMainBarFragment);
	        	}
	        	
	        	ft.commit();            
	            // The subclass hook runs only when a hide transaction was actually committed.
	            onHideForFullScreen();
        	}
        }
    }
    
    /**
     * Executes the given task if it has not been started yet.
     */
	  @SuppressLint("NewApi")               
    private void runTask( PlayActivityTask task) {
    	if(task != null) {
    		// An AsyncTask can run only once, and starting one that is not PENDING throws. Each
    		// listener method builds a new task, so this check normally passes.
    		if(task.getStatus() == AsyncTask.Status.PENDING) {
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
		            	// From Honeycomb on, execute() runs tasks one after another on a single
		            	// background thread. THREAD_POOL_EXECUTOR lets tasks run concurrently, so
		            	// one slow task, such as SelectInputTask waiting up to 30 seconds, does
		            	// not hold up the others.
		            	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		            }
		            else {
		            	task.execute();
		            }
	  				}
    		} 
    	}
		
	/**
	 * Base class for every request task. It keeps only a weak reference to the activity, so each
	 * UI callback must check get() for null. Subclasses are inner classes and call the outer
	 * activity's mPlayToManager.
	 */
	private abstract class PlayActivityTask extends
			AsyncTask<Void, Void, Error> {
			protected WeakReference<BaseActivity> mActivity;
	}
	
	/**   
    * @param command 
    *            Command to perform.
	 */
	@Override
	public void launchCommand(final int command) {
		// The command number is handed to CommandTask as is; codes missing from its doInBackground
		// switch do nothing and return Error.NONE.
		runTask(new CommandTask(this, command));
	}
	
	@Override
	public void playAtIndex(final int index) {
		// Codes 18 to 24 pick the PlayToManager call in PlayTask.doInBackground. The code passed
		// here must match that switch, otherwise the task returns Error.NONE without doing
		// anything.
		runTask(new PlayTask(this, 18, index));
	}
	
	@Override
	public void playNowWithItem(final Item item, final OrbjetMenuType menuType) {
		runTask(new PlayTask(this, 19, item, menuType));

	}
	
	@Override
	public void playNextWithItem(final Item item) {
		runTask(new PlayTask(this, 20, item, null));
	}
	
	@Override
	public void playLastWithItem(final Item item) {
		runTask(new PlayTask(this, 21, item, null));
	}

	@Override
	public void playAllNow(final List<ContentListItem> contentList, final OrbjetMenuType menuType) {
		runTask(new PlayTask(this, 22, contentList, menuType));
	}
	
	@Override
	public void playAllNext(final List<ContentListItem> contentList ) {
		runTask(new PlayTask(this, 23, contentList, null));
	}
	
	@Override
	public void playAllLast( final List<ContentListItem> contentList ) {
		runTask(new PlayTask(this, 24, contentList, null));
	}
	
	@Override
	public void stopAll() {
		// Code 11 also makes CommandTask.onPreExecute show the shared stopping dialog.
		runTask(new CommandTask(this, 11));
	}

	@Override
	public void pauseAll() {
		// Code 10 also makes CommandTask.onPreExecute show the shared pausing dialog.
		runTask(new CommandTask(this, 10));
	}

	@Override
	public void play() {
		// Runs on the calling thread, without a task, progress dialog or error dialog.
		mPlayToManager.togglePlayPause(true);
	}
	
	
	@Override
	public void pause() {
		mPlayToManager.togglePlayPause(false);
	}

	@Override
	public void stop() {
		// Codes 33, 32 and 31 return PlayToManager's result and show no progress dialog.
		runTask(new CommandTask(this, 33));
	}
	
	@Override
	public void previous() {
		runTask(new CommandTask(this, 32));
	}
	
	@Override
	public void next() {
		runTask(new CommandTask(this, 31));
	}
	


	@Override
	public void setLoopMode(final LoopMode loopMode) {
		runTask(new LoopTask(this, loopMode));
	}

	@Override
	public void setShuffleMode(final ShuffleMode shuffleMode) {
		runTask(new ShuffleTask(this, shuffleMode));
	}

	@Override
	public void clearPlaylist() {
		runTask(new ClearTask(this));
	}
	
	@Override
	public void selectInput(final String playerID, final String input) {
		runTask(new SelectInputTask(this, playerID, input));
	}

	@Override
	public void moveMediaItem(final int from, final int to) {
		runTask(new MoveMediaItemTask(this, from, to));
	}
	
	@Override
	public void removeMediaItem(final int index) {
		runTask(new RemoveMediaItemTask(this, index));
	}

	@Override
	public void savePlaylist(final String playlistName, final List<MediaItem> mediaItems) {
		runTask(new SavePlaylistTask(this, playlistName, mediaItems));
	}
		
	/**
	 * 
	 * Task for a simple command.
	 * 
	 */
	private class CommandTask extends PlayActivityTask {

		private static final String TAG = "CommandTask";
		private final int mCommand;

		public CommandTask(final Context context, final int command) {
			super();
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
			mCommand = command;
		}

		@Override
		protected void onPreExecute() {
			Log.v(TAG, "onPreExecute()");
			
			BaseActivity activity = mActivity.get();
			if(activity != null  && !activity.isFinishing() && !activity.isSaveStateCalled()) {
				// -1 marks commands that show no progress dialog; only codes 10 and 11 pick a
				// message.
				int messageId = -1;
				if(mCommand == 10) {
					messageId = R.string.dialog_progress_pausing_players;
				} else if(mCommand == 11) {
					messageId = R.string.dialog_progress_stopping_players;
				}
				
				if(messageId != -1) {
					synchronized (activity) {
						sCommandTaskCount++;
						// If the shared dialog already exists, this task only joins it by raising
						// the count. A new dialog is shown only when none exists or the current
						// one is being removed. Example: pauseAll then stopAll gives count 2 and
						// one dialog, which keeps the pausing message.
						if(sLoadingDialog == null ||sLoadingDialog.isRemoving() ) {
							sLoadingDialog = CustomDialogFragment.newProgressIndeterminateInstance(0, null,activity.getString(messageId), false);
							sLoadingDialog.show(activity.getSupportFragmentManager(), ALL_PLAYERS_REQUEST_DIALOG_TAG);
						}
					}
				}
				
			}
		}

		@Override
		protected Error doInBackground(final Void... paramArrayOfParams) {
			Log.v(TAG, "doInBackground(Void... paramArrayOfParams)");
			// stopAll and pauseAll return nothing here, so these two codes, and any code not
			// listed, always return Error.NONE.
			switch(mCommand) {
			case 11:
				mPlayToManager.stopAll();
				break;
			case 10:
				mPlayToManager.pauseAll();
				break;
			case 33:
				return mPlayToManager.stop();
			case 31:
				return mPlayToManager.next();
			case 32:	
				return mPlayToManager.previous();
			}
			return Error.NONE;
		}

		@Override
		protected void onPostExecute(final Error result) {
			Log.v(TAG, "onPostExecute(Boolean result)");
			BaseActivity activity = mActivity.get();
			if(activity != null && !activity.isFinishing()) {
				synchronized (activity) {
					// The count drops only while the shared dialog is attached and not being
					// removed. Continuing the example, the first task to finish leaves the count
					// at 1 and keeps the dialog; the second brings it to 0 and removes it.
					if(sLoadingDialog != null && !sLoadingDialog.isRemoving() && sLoadingDialog.isAdded()) {
						sCommandTaskCount--;
						if(sCommandTaskCount == 0) {
							try {
								FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
								ft.remove(sLoadingDialog);
								ft.commit();
								sLoadingDialog = null;
							} catch ( IllegalStateException e) {
								// commit throws IllegalStateException after the state is saved;
								// sLoadingDialog then stays set.
								Log.e(TAG, "Tried to remove dialog", e);
							}
							
							// Runs the removal now instead of on a later pass of the main loop.
							activity.getSupportFragmentManager().executePendingTransactions();
						}
					}
				}
				
				if(result != Error.NONE) {
					// After a failure, the current zone's play state is requested again so the
					// screen matches the player, and then error dialog 8 is shown with the result.
					mPlayToManager.playStateUpdate(mPlayToManager.getCurrentZone());
					activity.showErrorDialog(8, result);
				}
			}
		}
	}

	
	/**
	 * 
	 * This task executes commands with MediaItem(s) as input.
	 * 
	 */
	private class PlayTask extends PlayActivityTask {

		/**
		 * Each constructor fills only the fields its command needs and leaves the rest null or -1.
		 */
		private final Item mItem;
		private final int mCommand;
		private final List<ContentListItem> mList;
		private final OrbjetMenuType mMenuType;
		private final int mIndex;

		private static final String TAG = "PlayTask";

		public PlayTask(final Context context, final int command, final Item item,
				final OrbjetMenuType menuType) {
			super();
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
			mItem = item;
			mCommand = command;
			mList = null;
			mMenuType = menuType;
			mIndex = -1;
		}

		public PlayTask(final Context context, final int command, final List<ContentListItem> contentList,
				final OrbjetMenuType menuType) {
			super();
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
			mItem = null;
			mCommand = command;
			mList = contentList;
			mMenuType = menuType;
			mIndex=-1;
		}
		
		public PlayTask(final Context context, final int command, final int index) {
			super();
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
			mItem = null;
			mCommand = command;
			mList = null;
			mMenuType = null;
			mIndex = index;
		}
		
		@Override
		protected void onPreExecute() {
			Log.v(TAG, "onPreExecute()");
			BaseActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing() && !activity.isSaveStateCalled()) {
				// Tag "dialog" is shared with RemoveMediaItemTask, SelectInputTask and
				// SavePlaylistTask. A new dialog is shown only when none exists or the existing
				// one is leaving; otherwise this task reuses it, and the first task to finish
				// removes it.
				Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
				if(dialog == null || ( dialog instanceof CustomDialogFragment && ((CustomDialogFragment)dialog).isRemoving())) {
					DialogFragment loadingDialog = CustomDialogFragment.newProgressIndeterminateInstance(
							0, null, activity.getString(R.string.dialog_progress_loading), false);
					loadingDialog.show(activity.getSupportFragmentManager(), "dialog");
				}
			}
		}

		@Override
		protected Error doInBackground(final Void... paramArrayOfParams) {
			Error error = Error.NONE;
			// A code that is not listed leaves the error at Error.NONE.
			switch(mCommand) {
			case 19:
				error = mPlayToManager.playNow(mItem, mMenuType);
				break;
			case 20:
				error = mPlayToManager.playNext(mItem);
				break;
			case 21:
				error = mPlayToManager.playLast(mItem);
				break;
			case 22:
				error = mPlayToManager.playAllNow(mList, mMenuType);
				break;
			case 23:
				error = mPlayToManager.playAllNext(mList);
				break;
			case 24:
				error = mPlayToManager.playAllLast(mList);
				break;
			case 18:
				error = mPlayToManager.playAtIndex(mIndex);
				break;

			}
			return error;
		}

		@Override
		protected void onPostExecute(final Error error) {
			Log.v(TAG, "onPostExecute(final Error error)");
			BaseActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing()) {
				Fragment loadingDialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
				if(loadingDialog != null  && !loadingDialog.isRemoving() && loadingDialog.isAdded()) {
					try {
						FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
						ft.remove(loadingDialog);
						ft.commit();
					} catch (IllegalStateException  e){ 
						Log.e(TAG, "Tried to remove dialog", e);
					}
				}					
				
				// Until the removal runs, findFragmentByTag would still return the old dialog, and
				// the next task would then skip showing its own.
				activity.getSupportFragmentManager().executePendingTransactions();
				
				if (error != Error.NONE) {
					mPlayToManager.playStateUpdate(mPlayToManager.getCurrentZone());
					activity.showErrorDialog(8, error);					
				} 
			}
		}
	}


	/*
	 * This task handles shuffle mode command
	 */
	private class ShuffleTask extends PlayActivityTask {

		private final ShuffleMode mShuffleMode;

		private static final String TAG = "ShuffleTask";

		/**
		 * Shuffle task creator
		 * 
		 * @param shuffleMode
		 *            The shuffle mode
		 */
		public ShuffleTask(final Context context, final ShuffleMode shuffleMode) {
			super();
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
			mShuffleMode = shuffleMode;
		}

		@Override
		protected Error doInBackground(final Void... paramArrayOfParams) {
			// This task shows no progress dialog; only a failure is visible to the user.
			return mPlayToManager.setShuffleMode(mShuffleMode);
		}

		@Override
		protected void onPostExecute(final Error error) {
			Log.v(TAG, "onPostExecute(Boolean result)");
			if (error != Error.NONE) {
				BaseActivity activity = mActivity.get();
				if(activity != null && !activity.isFinishing()) {
					mPlayToManager.playStateUpdate(mPlayToManager.getCurrentZone());
					activity.showErrorDialog(8, error);
				}
				
			}
		}
	}
	
	/*
	 * This task handles the playlist loop.
	 */
	private class LoopTask extends PlayActivityTask {
		private final LoopMode mLoopMode;

		private static final String TAG = "LoopTask";

		/**
		 * Loop task creator
		 * 
		 * @param loopMode
		 *            The loop mode
		 */
		public LoopTask(final Context context, final LoopMode loopMode) {
			super();
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
			mLoopMode = loopMode;
		}

		@Override
		protected Error doInBackground(final Void... paramArrayOfParams) {
			return mPlayToManager.setLoopMode(mLoopMode);
		}

		@Override
		protected void onPostExecute(final Error error) {
			Log.v(TAG, "onPostExecute(Boolean result)");
			if (error != Error.NONE) {
				BaseActivity activity = mActivity.get();
				if(activity != null && !activity.isFinishing()) {
					mPlayToManager.playStateUpdate(mPlayToManager.getCurrentZone());
					activity.showErrorDialog(8, error);
				}
			}
		}
	}
	
	/*
	 *  This task handles removeMediaItem commands
	 */
	private class RemoveMediaItemTask extends PlayActivityTask {
		private static final String TAG = "RemoveMediaItemTask";
		private final int mIndex;
		
		/**
		 * Remove MediaItem task creator
		 * 
		 * @param index
		 *            The index of the item to remove
		 */
		public RemoveMediaItemTask(final Context context, int index) {
			super();
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
			mIndex = index;
		}

		@Override
		protected void onPreExecute() {
			
			BaseActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing()  && !activity.isSaveStateCalled()) {
				// Display a loading dialog
				Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
				if(dialog == null || ( dialog instanceof CustomDialogFragment && ((CustomDialogFragment)dialog).isRemoving())) {
					DialogFragment loadingDialog = CustomDialogFragment.newProgressIndeterminateInstance(
							0, null, getString(R.string.deleting_item), false);
					loadingDialog.show(activity.getSupportFragmentManager(), "dialog");
					// Runs the show at once, so the dialog can be found by tag right away and is
					// not shown twice by another task.
					activity.getSupportFragmentManager().executePendingTransactions();
				}
			}
		}

		@Override
		protected Error doInBackground(final Void... paramArrayOfParams) {
			return mPlayToManager.removeMediaItem(mIndex);
		}

		@Override
		protected void onPostExecute(final Error error) {
			Log.v(TAG, "onPostExecute(Boolean result)");
			
			BaseActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing()) {
				Fragment loadingDialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
				if(loadingDialog != null  && !loadingDialog.isRemoving() && loadingDialog.isAdded()) {
					try {
						FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
						ft.remove(loadingDialog);
						ft.commit();
					} catch (IllegalStateException e) {
						Log.e(TAG, "Tried to remove dialog", e);
					}
				}
				activity.getSupportFragmentManager().executePendingTransactions();
				
				// Failure shows error dialog 8 without asking PlayToManager for a play-state
				// update first.
				if (error != Error.NONE) {
					activity.showErrorDialog(8, error);					
				} 
			}
		}
	}

	/*
	 *  This task handles moveMediaItem commands
	 */
	private class MoveMediaItemTask extends PlayActivityTask {
		private static final String TAG = "MoveMediaItemTask";
		private final int mFrom;
		private final int mTo;

		/**
		 * Move MediaItem task creator
		 * 
		 * @param from
		 *            The from index
		 * @param to
		 *            The to index
		 */
		public MoveMediaItemTask(final Context context, final int from, final int to) {
			super();
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
			mFrom = from;
			mTo = to;
		}

		@Override
		protected Error doInBackground(final Void... paramArrayOfParams) {
			// Indexes go to PlayToManager unchecked; any range error comes back only as the
			// returned Error.
			return mPlayToManager.moveMediaItem(mFrom, mTo);
		}

		@Override
		protected void onPostExecute(final Error error) {
			Log.v(TAG, "onPostExecute(Boolean result)");
			if (error != Error.NONE) {
				BaseActivity activity = mActivity.get();
				if(activity != null && !activity.isFinishing()) {
					mPlayToManager.playStateUpdate(mPlayToManager.getCurrentZone());
					activity.showErrorDialog(8, error);
				}
			}
			
		}
	}
	
	/*
	 *  This task handles clearPlaylist commands
	 */
	private class ClearTask extends PlayActivityTask {
		private static final String TAG = "ClearTask";

		/**
		 * Clear task creator
		 */
		public ClearTask(final Context context) {
			super();
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
		}

		@Override
		protected Error doInBackground(final Void... paramArrayOfParams) {
			// Only a non-NONE result reaches the user, through the error dialog in onPostExecute.
			return mPlayToManager.clearPlaylist();
		}

		@Override
		protected void onPostExecute(final Error error) {
			Log.v(TAG, "onPostExecute(Boolean result)");
			
			if (error != Error.NONE) {
				BaseActivity activity = mActivity.get();
				if(activity != null && !activity.isFinishing()) {
					mPlayToManager.playStateUpdate(mPlayToManager.getCurrentZone());
					activity.showErrorDialog(8, error);
				}
			} 
		}
	}

	/*
	 *  This task handles select input on player
	 */
	private class SelectInputTask extends PlayActivityTask implements PlayToManager.OnPlayerInputSelectorChangedListener {
		private static final String TAG = "SelectInputTask";
		private final String mPlayerID;
		private final String mInput;
		/**
		 * Monitor shared by the background thread and the listener callback.
		 */
		private final Object mWaitObject = new Object();
		/**
		 * Written under mWaitObject and checked before waiting, so an input change that arrives
		 * before the wait starts is not lost.
		 */
		private boolean mInputChanged = false;
		
		/**
		 * Select Input task creator
		 * 
		 * @param playerID
		 *            The Player ID
		 * @param input
		 *            The Input
		 */
		public SelectInputTask(final Context context, final String playerID, final String input) {
			super();
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
			mPlayerID = playerID;
			mInput = input;
		}

		@Override
		protected void onPreExecute() {			
			BaseActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing() && !activity.isSaveStateCalled()) {
				// Display a loading dialog
				Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
				if(dialog == null || ( dialog instanceof CustomDialogFragment && ((CustomDialogFragment)dialog).isRemoving())) {
					DialogFragment loadingDialog = CustomDialogFragment.newProgressIndeterminateInstance(
							0, null, activity.getString(R.string.dialog_progress_selecting_input, mInput), false);
					loadingDialog.show(activity.getSupportFragmentManager(), "dialog");
					activity.getSupportFragmentManager().executePendingTransactions();
				}
			}
		}

		@Override
		protected Error doInBackground(final Void... paramArrayOfParams) {			
			Error error = Error.NONE;
			// The listener is registered before selectInput is sent, so the change event cannot
			// arrive unheard. onPostExecute removes it on every path, including the early return.
			mPlayToManager.addOnPlayerInputSelectorChangedListener(this);
			Player mediaPlayer = mPlayToManager.getPlayer(mPlayerID);
			// A missing player or a null or empty input fails with Error.REQUEST before any
			// request is sent.
			if (mediaPlayer != null && (mInput != null) && !mInput.isEmpty()) {
				// Selecting the input that is already active succeeds at once, so onPostExecute
				// still switches to the now-playing view.
				if(mInput.equals(mediaPlayer.getActiveInputSelector())) {
					//trying to select an input that's already selected
					return Error.NONE;
				}
				error = mPlayToManager.selectInput(mPlayerID, mInput);
				if(error == Error.NONE) {
					long startTime = System.currentTimeMillis();
					synchronized(mWaitObject) {
						try {
							// wait for a max of 30 seconds
							if(!mInputChanged) {
								// wait returns on notify, when 30000 ms pass, or spuriously, and
								// the flag is not checked again afterwards.
								mWaitObject.wait(30000);
							}
						} catch(InterruptedException e) {
							Log.e(TAG, "[doInBackground] " + e);
						}
					}
					long timeNow = System.currentTimeMillis();
					// The elapsed time decides the timeout, not mInputChanged. Notified after
					// 29,900 ms gives Error.NONE; a wait that ends at 30,000 ms or later gives
					// Error.REQUEST.
					if(timeNow - startTime >= 30000) {
						// timed out waiting for event
						error = Error.REQUEST;
					}
				}
				
			} else {
				error = Error.REQUEST;
			}
			return error;
		}


		@Override
		protected void onPostExecute(final Error error) {
			// Removed first, even when the activity is gone, so the manager no longer keeps this
			// task as a listener.
			mPlayToManager.removeOnPlayerInputSelectorChangedListener(this);
			
			BaseActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing()) {
				Fragment loadingDialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
				if(loadingDialog != null  && !loadingDialog.isRemoving() && loadingDialog.isAdded()) {
					try {
						FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
						ft.remove(loadingDialog);
						ft.commit();
					} catch (IllegalStateException  e){ 
						Log.e(TAG, "Tried to remove dialog", e);
					}
				}
				
				activity.getSupportFragmentManager().executePendingTransactions();
				
				if (error != Error.NONE) {
					mPlayToManager.playStateUpdate(mPlayToManager.getCurrentZone());
					activity.showErrorDialog(8, error);					
				} else if (activity instanceof MainActivity) {
					((MainActivity) activity).changeToNowPlayingView();
					
				}
			}
		}

		@Override
		public void onPlayerInputSelectorChanged(Player player) {
			// Events from other players are ignored; only the player this task selected can wake
			// the wait.
			if(player.getID().equals(mPlayerID)){
				synchronized(mWaitObject) {
					mInputChanged = true;
					mWaitObject.notify();
				}
			}
		}
	}
 
	private class SavePlaylistTask extends PlayActivityTask {
		/**
		 * Both values are required; doInBackground fails with Error.REQUEST if either is null.
		 */
		private String mPlaylistName = null;
		private List<MediaItem> mMediaItems = null;
		
		public SavePlaylistTask( final Context context, final String playlistName, final List<MediaItem> mediaItems) {
			super();
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
			mPlaylistName = playlistName;
			mMediaItems = mediaItems;
		}
		
		@Override
		protected void onPreExecute() {
			BaseActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing() && !activity.isSaveStateCalled() ) {
				
				
				Fragment loadingDialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
				if(loadingDialog == null || (loadingDialog instanceof CustomDialogFragment && 
												((CustomDialogFragment)loadingDialog).isRemoving())) {
					
					DialogFragment loadingDlg = CustomDialogFragment.newProgressIndeterminateInstance(
							0, null, activity.getString(R.string.playlist_saving_title), false);
					
					
					loadingDlg.show(activity.getSupportFragmentManager(), "dialog");
					
					activity.getSupportFragmentManager().executePendingTransactions();
				}
			}			
		}

		@Override
		protected Error doInBackground(Void... params) {
			Error error = Error.NONE;
			
			if(mPlaylistName != null && mMediaItems != null) {
				try {
					Log.e(TAG, "[SavePlaylistTask::doInBackground] start save playlist");
					// A ContentProviderException while saving is turned into Error.REQUEST.
					PlaylistManager.getInstance().savePlaylist(mPlaylistName, mMediaItems );
					Log.e(TAG, "[SavePlaylistTask::doInBackground] done save playlist");
				} catch( ContentProviderException e ) {
					error = Error.REQUEST; 
				}
			} else {
				error = Error.REQUEST;
			}
			
			
			return error;
		}

		@Override
		protected void onPostExecute(final Error error) {

			BaseActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing()) {
				Fragment loadingDialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
				if(loadingDialog != null  && !loadingDialog.isRemoving() && loadingDialog.isAdded()) {
					try {
						FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
						ft.remove(loadingDialog);
						ft.commit();
					} catch (IllegalStateException  e){ 
						Log.e(TAG, "Tried to remove dialog", e);
					}
				}
				
				activity.getSupportFragmentManager().executePendingTransactions();

				if (error != Error.NONE) {
					activity.showErrorDialog(8, error);	
				} else {
					// On success inside MainActivity, the playlist view returns to its normal
					// mode.
					if(activity instanceof MainActivity) {
						((MainActivity)activity).changePlaylistToNormal();
					}

				}	
			}
		}
	}
	
	/**
	 * A static class with a weak reference, so a pending hide does not keep a destroyed activity
	 * in memory.
	 */
	private static class HideForFullScreenRunnable implements Runnable {
		private final WeakReference<PlayingActivity> mActivity;
		
		public HideForFullScreenRunnable(final Context context) {
			mActivity = new WeakReference<PlayingActivity>((PlayingActivity) context);
		}

		@Override
		public void run() {
			// cancel(true) on the future sets this flag. A hide cancelled after it started does
			// nothing.
			if(!Thread.currentThread().isInterrupted()) {
				final PlayingActivity activity = mActivity.get();
				if(activity != null) {		
					// Fragment transactions must run on the main thread, so the hide is posted
					// there; hideForFullScreen then checks the activity state again.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.hideForFullScreen();
						}
					});
				} 
			}
		}
	}



	/**
	 * Parcelable base for subclass screen state. canHideForFullScreen is written first, as one
	 * int, ahead of any subclass fields.
	 */
	protected abstract static class AbstractState implements Parcelable {
		public boolean canHideForFullScreen;
		
		public AbstractState() {
			// Hiding stays off until a subclass turns it on.
			canHideForFullScreen = false;
		}
		
		protected AbstractState(Parcel in) {
			// Reads the first int of the parcel, so subclass constructors must call this before
			// reading their own fields, in the same order their writeToParcel writes them.
			canHideForFullScreen = in.readInt() == 1;
		}
	
		@Override
		public int describeContents() {
			return 0;
		}
	
		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Writes 1 for true and 0 for false. Subclass overrides must call this first to keep
			// the order the Parcel constructor reads.
			out.writeInt(canHideForFullScreen ? 1 : 0);
		}   
	}
}
