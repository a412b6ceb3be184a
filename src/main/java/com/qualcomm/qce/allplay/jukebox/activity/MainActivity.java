/*
 * Runs the app's main screen: a stack of browse panes plus playlist, now-playing, player-state,
 * main-bar, control-bar and zone-volume fragments, shown or hidden by OR-ed MASK_ bits that make
 * up each view mode. setNewViewMode turns a mode value into one fragment transaction and records
 * the previous and current modes in State, which is parcelled across restarts. Browsing pushes
 * tagged fragments onto State.contentBrowserStack through addFragmentsStack, and comeBackMode,
 * onPlanToGoHome and loadOrbjetRoot pop them. PlayToManager callbacks are registered in onResume
 * and mostly forwarded to the top browse fragment. Two AsyncTasks update the user's service list
 * in the background and then move the browse stack to a fitting screen.
 */
package com.qualcomm.qce.allplay.jukebox.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.fragment.AbsBrowserFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.ActionDialogFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.BrowserFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.CustomDialogFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.FormFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.IFragmentStack;
import com.qualcomm.qce.allplay.jukebox.fragment.MainBarFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.OnBrowseListener;
import com.qualcomm.qce.allplay.jukebox.fragment.OnMediaItemClickListener;
import com.qualcomm.qce.allplay.jukebox.fragment.PlayerControlFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.PlayerStateFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.PlaylistFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.RemotePlayerFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.SearchFragment;
import com.qualcomm.qce.allplay.jukebox.fragment.ZoneVolumeFragment;
import com.qualcomm.qce.allplay.jukebox.manager.ImageManager;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.manager.PlaylistManager;
import com.qualcomm.qce.allplay.jukebox.model.AvailableOrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.Category;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.EditServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.IOrbjetContent;
import com.qualcomm.qce.allplay.jukebox.model.Item;
import com.qualcomm.qce.allplay.jukebox.model.LocalMediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.LocalSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentForm;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentList;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentMessage;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;
import com.qualcomm.qce.allplay.jukebox.model.ServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.UserOrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.UserServicesUpdateRequest;
import com.qualcomm.qce.allplay.jukebox.provider.IOrbjetProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for the main screen; a subclass must supply onHideForFullScreen. The implemented
 * listener interfaces make this activity the single receiver of browse, playback, dialog and zone
 * events from its fragments and from PlayToManager.
 */
public abstract class MainActivity extends PlayingActivity implements
        OnBrowseListener,
        MainBarFragment.OnActionListener,
        OnMediaItemClickListener,
        ActionDialogFragment.OnActionDialogClickListener,
        PlayerControlFragment.OnZoneVolumeRequestListener,
        PlayerControlFragment.ControlListener,
        PlayToManager.OnChangeToNowPlayingViewListener,
        PlayToManager.OnCurrentZoneRemovedListener,
        PlayToManager.OnSavePlaylistRequestedListener,
        PlayToManager.OnPlayerStateChangedListener,
        PlayToManager.OnPlayerInputSelectorChangedListener,
        PlayToManager.OnZoneIDChangedListener,
        PlayToManager.OnPlayersListChangedListener {

    /**
     * Bundle key under which onSaveInstanceState stores State and onCreate reads it back.
     */
    private static final String KEY_STATE = "MainActivity";
    /**
     * Request codes that let onRequestPermissionsResult tell a browse-triggered storage request
     * from a playlist-triggered one.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_STORAGE_BROWSE = 0;
    private static final int MY_PERMISSIONS_REQUEST_READ_STORAGE_PLAYLIST = 1;

    /**
     * Kinds of now-playing content kept in State.actualNowPlaying; this class only ever assigns
     * NOW_PLAYING_REMOTE, while State starts at NOW_PLAYING_AUDIO.
     */
    public final static int NOW_PLAYING_VIDEO = 1;
    public final static int NOW_PLAYING_AUDIO = 2;
    public final static int NOW_PLAYING_PHOTO = 3;
    public final static int NOW_PLAYING_REMOTE = 4;

    /**
     * One bit per fragment or display flag; a view mode is an OR of these, and setNewViewMode
     * shows a fragment exactly when its bit is set.
     */
    public final static int MODE_NO_SCREEN = 0;
    public final static int MASK_FRAG_MAIN_BAR = 	0x0001;
    public final static int MASK_FRAG_CONTROL_BAR = 0x0002;
    public final static int MASK_FRAG_PLAYER_STATE =0x0004;
    public final static int MASK_FRAG_BROWSER = 	0x0008;
    public final static int MASK_FRAG_PLAYLIST = 	0x0010;
    public final static int MASK_FRAG_NOW_PLAYING = 0x0020;
    public final static int MASK_LANDSCAPE = 		0x0040;
    public final static int MASK_FULL_SCREEN = 		0x0080;
    public final static int MASK_FRAG_ZONE_VOLUME = 	0x0100;

    /**
     * Portrait modes. For example the main screen is 0x0001 | 0x0002 | 0x0008 = 0x000B and the
     * now-playing screen is 0x0001 | 0x0002 | 0x0004 | 0x0020 = 0x0027.
     */
    public final static int MODE_MAIN_SCREEN = 	MASK_FRAG_MAIN_BAR 		| MASK_FRAG_CONTROL_BAR | MASK_FRAG_BROWSER;
    public final static int MODE_PLAYLIST_SCREEN = 	MASK_FRAG_MAIN_BAR 		| MASK_FRAG_CONTROL_BAR | MASK_FRAG_PLAYLIST;
    public final static int MODE_NOW_PLAYING_SCREEN = MASK_FRAG_MAIN_BAR 	| MASK_FRAG_CONTROL_BAR | MASK_FRAG_PLAYER_STATE | MASK_FRAG_NOW_PLAYING;
    public final static int MODE_ZONE_VOLUME_SCREEN = MASK_FRAG_CONTROL_BAR | MASK_FRAG_ZONE_VOLUME;
    /**
     * Landscape modes add MASK_LANDSCAPE (0x0040); only the landscape now-playing mode also
     * carries MASK_FULL_SCREEN, giving 0x0027 | 0x0040 | 0x0080 = 0x00E7.
     */
    public final static int MODE_LANDSCAPE_MAIN_SCREEN = MASK_LANDSCAPE | MASK_FRAG_MAIN_BAR | MASK_FRAG_CONTROL_BAR | MASK_FRAG_BROWSER;
    public final static int MODE_LANDSCAPE_PLAYLIST_SCREEN = MASK_LANDSCAPE | MASK_FRAG_MAIN_BAR | MASK_FRAG_CONTROL_BAR | MASK_FRAG_PLAYLIST;
    public final static int MODE_LANDSCAPE_NOW_PLAYING_SCREEN = MASK_FULL_SCREEN | MASK_LANDSCAPE | MASK_FRAG_MAIN_BAR | MASK_FRAG_CONTROL_BAR | MASK_FRAG_PLAYER_STATE | MASK_FRAG_NOW_PLAYING;
    public final static int MODE_LANDSCAPE_ZONE_VOLUME_SCREEN = MASK_LANDSCAPE | MASK_FRAG_CONTROL_BAR | MASK_FRAG_ZONE_VOLUME;

    private final static String TAG = "MainActivity";

	/**
	 * Tag of the now-playing fragment in media_frame; setupNowPlayingFragment looks it up by this
	 * tag to reuse an instance the fragment manager restored.
	 */
	public static final String NOW_PLAYING_TAG = "nowPlayingTag";

    /**
     * Static, so every instance of this activity shares one value; the only write in this class is
     * the reset to false in onResume.
     */
    private static boolean mWhatIsNewAvailable = false;

    /**
     * Same object as the base class's mAbsState, so both classes see one state; it is replaced as
     * a whole only in onCreate.
     */
    private State mState;
    /**
     * Mode values for the current orientation, chosen by convertStateMode; callers pass these, not
     * the MODE_ constants, to setNewViewMode so landscape and portrait stay consistent.
     */
    private int mModeMainScreen = MODE_MAIN_SCREEN;
    private int mModePlaylistScreen = MODE_PLAYLIST_SCREEN;
    private int mModeNowPlayingScreen = MODE_NOW_PLAYING_SCREEN;
    private int mModeZoneVolumeScreen = MODE_ZONE_VOLUME_SCREEN;
    /**
     * Fragment in media_frame shown when MASK_FRAG_NOW_PLAYING is set.
     */
    private Fragment mNowPlayingFragment;
    /**
     * Fragment whose tag is the last entry of contentBrowserStack; it is the browse pane shown or
     * hidden by MASK_FRAG_BROWSER and the target of most forwarded calls.
     */
    private Fragment mBrowserFragment = null;
	private IOrbjetProvider mOrbjetProvider;
	/**
	 * One-shot switch: when true, the next setNewViewMode commits with commitAllowingStateLoss and
	 * clears it.
	 */
	private boolean mAllowStateLoss = false;
    private boolean mIsLandscapeMode;

    /**
     * Item opened last by onBrowseListItemClickedImpl; a second click on the same instance is
     * ignored until comeBackMode clears this field.
     */
    private ContentListItem mCurrentItem = null;

    /**
     * Most recent AddUserServices task, kept so launchAddUserService can rerun it for the same
     * category.
     */
    private AsyncTask<Void, Void, Throwable> lastAddUserServiceTask;

    /**
     * Arguments of a browse click held back while the storage permission dialog is up; onResume
     * replays them once mPermissionResult is true.
     */
    private ContentListItem mPermissionListItem = null;
    private String mPermissionUserServicesIds = null;
    private OrbjetCategory mPermissionOrbjetCategoryInit = null;
    private boolean mPermissionAnimation = false;
    /**
     * Results recorded by onRequestPermissionsResult and consumed by onResume; onStart, onPause,
     * onStop and onDestroy clear them so a stale grant cannot trigger a later replay.
     */
    private boolean mPermissionResult = false;
    private boolean mPermissionPlaylistResult = false;

    @Override
    protected abstract void onHideForFullScreen();

    /**
     * If the application is not initialized, it hands off to StartActivity and finishes. A fresh
     * start builds State in main mode, binds fragments, adds the initial ones and seeds the stack
     * with the root tag; a restore reads State, binds the fragment named by the top tag, hides
     * lower stack entries and reapplies the saved mode.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);

        if(mApp.isInit()) {
            setContentView(R.layout.activity_main);

            mMainContainer = findViewById(R.id.main_container);

            // Store orientation
            mIsLandscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if(Log.isLoggable("ApplicationState", Log.DEBUG)) {
                Log.d("ApplicationState", "MainActivity.onCreate mIsLandscapeMode: " + mIsLandscapeMode);
            }
			// Provider used later by comeBackMode and the service update tasks.
			mOrbjetProvider = mApp.getOrbjectProvider();

            mApp.setMainReset(false);

            if (savedInstanceState == null) {
                mState = new State();
                mAbsState = mState;

                // actualViewMode must be set before setupView and setInitialFragment read its
                // bits; mModeMainScreen still holds the portrait default here, and
                // convertStateMode maps it to the landscape value if needed.
                mState.beforeActualViewMode = mState.actualViewMode;
                mState.actualViewMode = mModeMainScreen;

                setupView(false);
                convertStateMode();
                setInitialFragment();

                // The root entry "BrowserFragment" matches the tag setInitialFragment uses, so
                // index 0 of the stack always names the root browser that comeBackMode and
                // onPlanToGoHome return to.
                mState.contentBrowserStack.clear();
                mState.contentBrowserStack.add("BrowserFragment");
                // Reassigned after convertStateMode so both previous and current mode equal this
                // orientation's main mode; a zone-volume close then returns to the main screen.
                mState.beforeActualViewMode = mState.actualViewMode;
                mState.actualViewMode = mModeMainScreen;
            } else {
                Log.d(TAG, "onCreate Restore mState");

                // The saved mode may belong to the other orientation, for example 0x004B saved in
                // landscape and restored in portrait; convertStateMode below maps it to 0x000B.
                mState = savedInstanceState.getParcelable(KEY_STATE);
                mAbsState = mState;

                setupView(true);
                convertStateMode();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                hidebackStackViewAfterRestart(ft);
                // force is true because actualViewMode already equals the requested mode, and
                // without it setNewViewMode would skip the transaction and the restored fragments
                // would keep their default visibility.
                setNewViewMode(ft, mState.actualViewMode, true);
            }

        } else {
            // App not initialized yet: go through StartActivity
            startActivity(new Intent(MainActivity.this, StartActivity.class));
            finish();
        }
	}


    boolean isWhatIsNewAvailable(){
        return mWhatIsNewAvailable;
    }

	/**
	 * Registers the PlayToManager listeners that onPause removes, then handles a pending reset to
	 * home, closes zone volume when it no longer applies, and replays any permission-gated action
	 * granted while the activity was paused.
	 */
	@Override
	protected void onResume() {
        Log.v(TAG, "onResume()");
		super.onResume();

        if(mApp.isInit()) {
            if (mPlayToManager != null) {
                mPlayToManager.setOnChangeToNowPlayingViewListener(this);
                mPlayToManager.addOnCurrentZoneRemovedListener(this);
                mPlayToManager.addOnPlayerStateChangedListener(this);
                mPlayToManager.addOnPlayersListChangedListener(this);
                mPlayToManager.addOnZoneIDChangedListener(this);
                mPlayToManager.addOnPlayerInputSelectorChangedListener(this);
            }

            mWhatIsNewAvailable = false;

            // A main reset requested through the application returns the browse stack to home
            // without animation.
            if (mApp.isMainReset()) {
                mApp.setMainReset(false);
                comeBackMode(true, false);
            } else if (mPlayToManager != null &&
                    (mPlayToManager.getCurrentZone() == null ||
                            mPlayToManager.getCurrentZone().getPlayers().size() < 2)) {
                onHideZoneVolumeFragment();
            }
            // onRequestPermissionsResult only records the grant; the deferred navigation runs here
            // so its fragment transaction is committed while the activity is resumed.
            if (mPermissionResult && mPermissionListItem != null) {
                onBrowseListItemClickedImpl(mPermissionListItem, mPermissionUserServicesIds, mPermissionOrbjetCategoryInit, mPermissionAnimation);
            }
            // Cleared after use so the same pending click is not replayed on the next resume.
            mPermissionResult = false;
            if (mPermissionPlaylistResult && mPlaylistFragment != null) {
                mPlaylistFragment.checkLocalContent();
            }
            mPermissionPlaylistResult = false;
        }
	}

    /**
     * Search fragments are never refreshed here. An edit-services browser is popped first;
     * comeBackMode reassigns mBrowserFragment, so the refresh then applies to the fragment
     * revealed underneath.
     */
    void refresh()
    {
        Log.v(TAG, "refresh()");
        if(!(mBrowserFragment instanceof SearchFragment) &&
                mBrowserFragment instanceof AbsBrowserFragment) {

            if (mBrowserFragment instanceof BrowserFragment && ((BrowserFragment)mBrowserFragment).isEditServices()) {
                comeBackMode(false, true);
            }
            ((AbsBrowserFragment)mBrowserFragment).refresh();
        }
    }

    /**
     * Decides whether the browse stack should be returned to home, then always refreshes. Remote
     * browsing always goes home. With neither local nor remote browsing, form and search panes go
     * home, and a BrowserFragment goes home when it shows orbjet content or a non-audio request;
     * an audio request, any other pane type, or local-only browsing stays put.
     */
    void checkIfNeedToGoHome()
    {
        Log.v(TAG, "checkIfNeedToGoHome()");
        boolean goHome = mApp.getBrowserManager().isBrowsingRemoteContent();
        if (!goHome && !mApp.getBrowserManager().isBrowsingLocalContent()) {
            if(!(mBrowserFragment instanceof FormFragment || mBrowserFragment instanceof SearchFragment))
            {
                if (mBrowserFragment instanceof BrowserFragment)
                {
                    goHome = ((BrowserFragment)mBrowserFragment).isOrbjetFragment();
                    if(!goHome)
                    {
                        if(!((BrowserFragment)mBrowserFragment).isAudioRequest())
                        {
                            goHome = true;
                        }
                        else
                            goHome = false;
                    }
                }
            }
            else
            {
                goHome = true;
            }
        }
        if (goHome)
            checkRedirectToHome();
        // Runs whether or not a redirect happened; after a redirect it acts on the new top
        // fragment.
        refresh();
    }

    /**
     * Same test as onBackPressed. Home means main mode with only the root in the stack, or two
     * entries when the current zone does not support video, matching checkIfBrowserIsHome which
     * counts two entries as home for such zones.
     */
    public boolean isHome()
    {
        return mState.actualViewMode == mModeMainScreen &&
                (mState.contentBrowserStack.size() == 1 ||
                (mState.contentBrowserStack.size() == 2 &&
                        mPlayToManager != null && mPlayToManager.getCurrentZone() != null &&
                        !mPlayToManager.getCurrentZone().isVideoSupported()));
    }

    /**
     * Acts only when the stack holds two entries: audioMenu can only become true when the size is
     * 2, so the branch condition reduces to the size check. There it goes home when the browser
     * manager asks for a refresh or a menu switch, otherwise pops an edit-services pane.
     */
    public void checkRedirectToHome()
    {
        Log.v(TAG, "checkRedirectToHome()");
        boolean goHome = false;
        boolean audioMenu = false;
        if(mState.contentBrowserStack.size() == 2) {
            audioMenu = true;
            String tag = mState.contentBrowserStack.get(mState.contentBrowserStack.size() - 1);
            Fragment browserFrag = getSupportFragmentManager().findFragmentByTag(tag);
            if (browserFrag instanceof BrowserFragment) {
                String title = ((BrowserFragment)browserFrag).getTitle();
                // Titles are matched case-insensitively by substring, so a title containing
                // "video" or "photo" anywhere counts as a non-audio menu.
                if (title != null && (title.toLowerCase().contains("video") || title.toLowerCase().contains("photo")))
                    audioMenu = false;
            }
        }
        if(audioMenu ||
                mState.contentBrowserStack.size() == 2) {
            if (mApp.getBrowserManager().needRefresh() || mApp.getBrowserManager().needMenuSwitch()) {
                goHome = true;
            }
            if (goHome) {
                // If the browse pane is the visible main screen, onHomeClick pops and shows it;
                // otherwise onPlanToGoHome trims the stack without changing the current view mode.
                if ((mBrowserFragment instanceof AbsBrowserFragment || mBrowserFragment instanceof FormFragment) &&
                        (mState.actualViewMode == mModeMainScreen)) {
                    onHomeClick();
                } else
                    onPlanToGoHome();

                // Categories are fetched on a separate thread so the browser manager's call does
                // not block the UI thread.
                new Thread() {
                    public void run() {
                        mApp.getBrowserManager().getCategories();
                    }
                }.start();
            } else if (mBrowserFragment instanceof BrowserFragment && ((BrowserFragment) mBrowserFragment).isEditServices()) {
                comeBackMode(false, true);
            }
        }
        // The menu-switch flag is cleared on every call, including when the stack size makes the
        // method do nothing else.
        mApp.getBrowserManager().setMenuSwitch(false);
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart()");
        super.onStart();

        // A flag set through the application reopens settings when the activity comes back from
        // them.
        if(mApp.isFromSettings())
        {
            mApp.setFromSettings(false);
            showSettings();
        }

        mPermissionResult = false;
        mPermissionPlaylistResult = false;
    }

	/**
	 * Removes the five add-style listeners registered in onResume; the now-playing view listener
	 * is installed with a setter and is simply set again on the next resume.
	 */
	@Override
	protected void onPause() {
        Log.v(TAG, "onPause()");
		super.onPause();
		if (mPlayToManager != null) {
			mPlayToManager.removeOnCurrentZoneRemovedListener(this);
            mPlayToManager.removeOnPlayerStateChangedListener(this);
            mPlayToManager.removeOnPlayersListChangedListener(this);
            mPlayToManager.removeOnZoneIDChangedListener(this);
            mPlayToManager.removeOnPlayerInputSelectorChangedListener(this);
		}

        mPermissionResult = false;
        mPermissionPlaylistResult = false;
	}

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop()");
        super.onStop();

        mPermissionResult = false;
        mPermissionPlaylistResult = false;
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy()");
        super.onDestroy();

        mPermissionResult = false;
        mPermissionPlaylistResult = false;
        // The image cache directory is removed each time the activity is destroyed, including on
        // configuration changes.
        ImageManager.getInstance().deleteCacheDirectory();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState(Bundle outState)");
		// State is written before calling super so it is in the bundle together with the fragment
		// state the framework saves.
		outState.putParcelable(KEY_STATE, mState);
		super.onSaveInstanceState(outState);
	}

    @Override
    protected void connectionStateChanged() {
        return;
    }

    /**
     * At home (the isHome test), the default back handling runs, the keyboard is hidden and the
     * application's start flag is set; anywhere else back pops one browse level or leaves the
     * current mode through comeBackMode.
     */
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed()");
        if(mState.actualViewMode == mModeMainScreen &&
                    (mState.contentBrowserStack.size() == 1 ||
                    (mState.contentBrowserStack.size() == 2 &&
                            mPlayToManager != null && mPlayToManager.getCurrentZone() != null &&
                            !mPlayToManager.getCurrentZone().isVideoSupported())))
        {
            super.onBackPressed();
            // The keyboard can only be hidden with a window token from the focused view, so
            // nothing is done when no view has focus.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            mApp.setStartApp(true);
        }
        else
        {
            comeBackMode(false, true);
        }
    }
    
    /**
     * After a restore, every stack entry below the top is hidden so only the top browse pane can
     * appear. With three entries, size is 2 and indices 0 and 1 are hidden in the caller's
     * transaction.
     */
    private void hidebackStackViewAfterRestart(FragmentTransaction ft) {
        Log.v(TAG, "hidebackStackViewAfterRestart(final FragmentTransaction ft)");
		int size = mState.contentBrowserStack.size() - 1;
		
		if(size > 0)
		{		
			Fragment browser;
			String tag;
			for(int i = 0; i < size; i++)
			{				
				tag = mState.contentBrowserStack.get(i);
				browser = getSupportFragmentManager().findFragmentByTag(tag);
				
		        // Hide the fragment
		        ft.hide(browser);
			}
		}
	}
    
	/**
	 * Binds the fragments declared in the layout by id and the player-state fragment by tag,
	 * creating the latter and the root browser when absent. On restart the browse pane is the
	 * fragment named by the top stack tag; on a fresh start it is the root tag.
	 */
	private void setupView(boolean restart) {
        Log.v(TAG, "setupView()");
		mPlayerControlFragment = (PlayerControlFragment) getSupportFragmentManager()
                .findFragmentById(R.id.player_control_frag);
    	mZoneVolumeFragment = (ZoneVolumeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.zone_volume_frag);
        mMainBarFragment = (MainBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_bar_frag);
        mPlaylistFragment = (PlaylistFragment) getSupportFragmentManager()
        		.findFragmentById(R.id.playlist_frag);
        mPlayerStateFragment = (PlayerStateFragment) getSupportFragmentManager()
                .findFragmentByTag("PlayerStateFragment");
        if (mPlayerStateFragment == null) {
            mPlayerStateFragment = PlayerStateFragment.newInstance();
        }
        
        // Link the player and zone volume listeners
        mZoneVolumeFragment.setOnUserChangePlayerVolumeListener(mPlayerControlFragment);
        mPlayerControlFragment.setOnZoneVolumeChangedListener(mZoneVolumeFragment);

        // Requires mState to be restored and the stack non-empty, which onCreate ensures before
        // calling.
        if(restart) {
            String tag = mState.contentBrowserStack.get(mState.contentBrowserStack.size()-1);
            mBrowserFragment = getSupportFragmentManager().findFragmentByTag(tag);
        } else {
            mBrowserFragment = getSupportFragmentManager().findFragmentByTag("BrowserFragment");
        }

        if (mBrowserFragment == null) {
            // The default root is created with addToBackStack true, so comeBackMode's skip loops
            // stop at it.
            mBrowserFragment = BrowserFragment.newInstance(true, getString(R.string.browser_title_default));
        }
        setupNowPlayingFragment();
    }
    
    /**
     * A reused fragment keeps the restored actualNowPlaying value; only a newly created
     * RemotePlayerFragment resets it to NOW_PLAYING_REMOTE.
     */
    public void setupNowPlayingFragment() {
        // Reuse the existing now playing fragment; otherwise create one
        mNowPlayingFragment = getSupportFragmentManager().findFragmentByTag(NOW_PLAYING_TAG);
        if (mNowPlayingFragment == null) {
        	mState.actualNowPlaying = NOW_PLAYING_REMOTE;
        	mNowPlayingFragment = RemotePlayerFragment.newInstance();
        }
    }
    
    /**
     * Picks the mode set for the current orientation and translates the stored mode to it. For
     * example a restored 0x004B (landscape main) in portrait becomes mModeMainScreen = 0x000B,
     * with the old value kept in beforeActualViewMode. Values not listed are left unchanged.
     */
    private void convertStateMode(){
        Log.v(TAG, "convertStateMode()");
		if(mIsLandscapeMode) {
			mModeMainScreen = MODE_LANDSCAPE_MAIN_SCREEN;
	    	mModePlaylistScreen = MODE_LANDSCAPE_PLAYLIST_SCREEN;
	    	mModeNowPlayingScreen = MODE_LANDSCAPE_NOW_PLAYING_SCREEN;
            mModeZoneVolumeScreen = MODE_LANDSCAPE_ZONE_VOLUME_SCREEN;
		} else {
			mModeMainScreen = MODE_MAIN_SCREEN;
	    	mModePlaylistScreen = MODE_PLAYLIST_SCREEN;
	    	mModeNowPlayingScreen = MODE_NOW_PLAYING_SCREEN;
            mModeZoneVolumeScreen = MODE_ZONE_VOLUME_SCREEN;
		}
    	
		switch(mState.actualViewMode) {
			case MODE_MAIN_SCREEN:
			case MODE_LANDSCAPE_MAIN_SCREEN:
				mState.beforeActualViewMode = mState.actualViewMode;
				mState.actualViewMode = mModeMainScreen;
			    break;    
			case MODE_PLAYLIST_SCREEN:
			case MODE_LANDSCAPE_PLAYLIST_SCREEN:
				mState.beforeActualViewMode = mState.actualViewMode;
				mState.actualViewMode = mModePlaylistScreen;
			    break;
			case MODE_ZONE_VOLUME_SCREEN:
			case MODE_LANDSCAPE_ZONE_VOLUME_SCREEN:
				mState.beforeActualViewMode = mState.actualViewMode;
				mState.actualViewMode = mModeZoneVolumeScreen;
				break;
			case MODE_NOW_PLAYING_SCREEN:
			case MODE_LANDSCAPE_NOW_PLAYING_SCREEN:
				mState.beforeActualViewMode = mState.actualViewMode;
				mState.actualViewMode = mModeNowPlayingScreen;
				break;
            default:
		}
    }
    
	/**
	 * Builds one transaction from the current mode's bits. Fragments declared in the layout are
	 * only hidden when their bit is clear, while the browser, now-playing and player-state
	 * fragments are added first, and only when not yet added, so a second call does not add
	 * duplicates.
	 */
	private void setInitialFragment()
	{
        Log.v(TAG, "setInitialFragment()");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if((mState.actualViewMode & MASK_FRAG_MAIN_BAR) != MASK_FRAG_MAIN_BAR)
		    ft.hide(mMainBarFragment);
		
		if((mState.actualViewMode & MASK_FRAG_CONTROL_BAR) != MASK_FRAG_CONTROL_BAR)
		    ft.hide(mPlayerControlFragment);
		
		// The root browser is added with replace under the tag "BrowserFragment", the same tag
		// seeded as stack index 0.
		if(!mBrowserFragment.isAdded()) {
        	ft.replace(R.id.browser_frame, mBrowserFragment, 
        			"BrowserFragment");
            if((mState.actualViewMode & MASK_FRAG_BROWSER) != MASK_FRAG_BROWSER)
		    	ft.hide(mBrowserFragment);
        }
		
		if(mNowPlayingFragment != null
				&& !mNowPlayingFragment.isAdded()) {
        	ft.replace(R.id.media_frame, mNowPlayingFragment, NOW_PLAYING_TAG);
            if((mState.actualViewMode & MASK_FRAG_NOW_PLAYING) != MASK_FRAG_NOW_PLAYING)
		    	ft.hide(mNowPlayingFragment);
        }
		
        if(!mPlayerStateFragment.isAdded()) {
        	ft.add(R.id.top_frame, mPlayerStateFragment, "PlayerStateFragment");
            if((mState.actualViewMode & MASK_FRAG_PLAYER_STATE) != MASK_FRAG_PLAYER_STATE) {
            	ft.hide(mPlayerStateFragment);
            	// onHide is called along with ft.hide so the fragment can react to being hidden;
            	// setNewViewMode calls onShow and onHide the same way.
            	mPlayerStateFragment.onHide();
	    	}
        }
        
        if((mState.actualViewMode & MASK_FRAG_PLAYLIST) != MASK_FRAG_PLAYLIST) {
        	ft.hide(mPlaylistFragment);
        	mPlaylistFragment.onHide();
    	}

        if((mState.actualViewMode & MASK_FRAG_ZONE_VOLUME) != MASK_FRAG_ZONE_VOLUME) {
            ft.hide(mZoneVolumeFragment);
            mZoneVolumeFragment.onHide();
        }

        ft.commit();
        // Updates the browser manager's home flag from the stack size once the initial fragments
        // are committed.
        checkIfBrowserIsHome();
  }

    public void onPickDeviceClick() {
        Log.v(TAG, "onPickDeviceClick()");
        // Request code 0; onActivityResult only passes the result to super.
        startActivityForResult(new Intent(this, SelectDeviceActivity.class), 0);
    }

    /**
     * 1 selects the playlist screen and 0 the now-playing screen; any other value is ignored.
     */
    public void onNowPlayingClick(final int newState){
        Log.v(TAG, "onNowPlayingClick(final int newState)");
        if (newState == 1) { // Playlist
            setNewViewMode(null, mModePlaylistScreen, false);
        } else if (newState == 0) { // Now playing
            setNewViewMode(null, mModeNowPlayingScreen, false);
        }
    }

    public void onPlayNowClicked(Item mediaItem, IOrbjetContent.OrbjetMenuType menuType)
            throws ContentProviderException {
        Log.v(TAG, "onPlayNowClicked(MediaItem mediaItem)");
        playNowWithItem(mediaItem, menuType);
    }

    public void onPlayAllNowClicked(IOrbjetContent.OrbjetMenuType menuType)
            throws ContentProviderException {
        Log.v(TAG, "onPlayAllNowClicked()");
        if (mBrowserFragment instanceof AbsBrowserFragment) {
            ((AbsBrowserFragment)mBrowserFragment).playAllNow(menuType);
        }
    }

    /**
     * Queues the item to play next, then shows a toast with its title, or a default title when the
     * title is empty; getTitle must not return null here.
     */
    public void onPlayNextClicked(Item mediaItem) throws ContentProviderException {
        Log.v(TAG, "onPlayNextClicked(MediaItem mediaItem)");
        playNextWithItem(mediaItem);
        final String itemTitle = (mediaItem.getTitle().isEmpty()) ?
            getString(R.string.playlist_default_media_title) : mediaItem.getTitle();
        // runOnUiThread lets this be called from any thread; on the UI thread the toast runs at
        // once.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this,
                        getString(R.string.playlist_will_play_next, itemTitle),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * After queuing all items, a negative count on a BrowserFragment leaves the message to the
     * fragment; otherwise the toast uses the plural text for more than one track and the
     * single-item text for anything else. For example 5 gives the plural text and 1 the single
     * one.
     */
    public void onPlayAllNextClicked(final int numberOfTracks) throws ContentProviderException {
        Log.v(TAG, "onPlayAllNextClicked()");
        if (mBrowserFragment instanceof AbsBrowserFragment) {
            ((AbsBrowserFragment)mBrowserFragment).playAllNext();
            // The numeric argument to showPlayAllToast is passed through as given.
            if (numberOfTracks < 0 && mBrowserFragment instanceof BrowserFragment) {
                ((BrowserFragment) mBrowserFragment).showPlayAllToast(23);
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        String text;
                        if (numberOfTracks > 1) {
                            text = getString(R.string.playlist_will_all_play_next, numberOfTracks);
                        } else {
                            text = getString(R.string.playlist_will_all_play_next_singleitem, numberOfTracks);
                        }
                        Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Same flow as onPlayNextClicked, queuing at the end instead.
     */
    public void onPlayLastClicked(Item mediaItem) throws ContentProviderException {
        Log.v(TAG, "onPlayLastClicked(MediaItem mediaItem)");
        playLastWithItem(mediaItem);
        final String itemTitle = (mediaItem.getTitle().isEmpty()) ?
            getString(R.string.playlist_default_media_title) : mediaItem.getTitle();
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this,
                        getString(R.string.playlist_will_play_last, itemTitle), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Mirror of onPlayAllNextClicked for appending to the end of the queue.
     */
    public void onPlayAllLastClicked(final int numberOfTracks) throws ContentProviderException {
        Log.v(TAG, "onPlayAllLastClicked()");
        if (mBrowserFragment instanceof AbsBrowserFragment) {
            ((AbsBrowserFragment)mBrowserFragment).playAllLast();
            if (numberOfTracks < 0 && mBrowserFragment instanceof BrowserFragment) {
                ((BrowserFragment) mBrowserFragment).showPlayAllToast(24);
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        String text;
                        if (numberOfTracks > 1) {
                            text = getString(R.string.playlist_will_all_play_last, numberOfTracks);
                        } else {
                            text = getString(R.string.playlist_will_all_play_last_singleitem, numberOfTracks);
                        }
                        Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Shorthand without service ids or initial category.
     */
    public void onBrowseListItemClicked(ContentListItem item, boolean animation) {
		onBrowseListItemClicked(item, null, null, animation);
    }

    /**
     * Only a LocalSearchCategory carrying a LocalMediaSearchRequest needs the storage permission,
     * and only on API 23 or later. When it is missing and no rationale is due, the arguments are
     * saved and permission requested; onResume replays them after a grant. When a rationale is
     * due, browsing proceeds without requesting.
     */
    public void onBrowseListItemClicked(ContentListItem item, String userServicesIds, OrbjetCategory orbjetCategoryInit, boolean animation) {
        Log.v(TAG, "onBrowseListItemClicked(ContentListItem item, OrbjetCategory orbjetCategoryInit, String userServicesIds, OrbjetCategory orbjetCategoryInit)");
        if ((item instanceof LocalSearchCategory) && (((LocalSearchCategory)item).getRequest() instanceof LocalMediaSearchRequest)) {
            if(Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    mPermissionAnimation = animation;
                    mPermissionListItem = item;
                    mPermissionOrbjetCategoryInit = orbjetCategoryInit;
                    mPermissionUserServicesIds = userServicesIds;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_STORAGE_BROWSE);
                } else {
                    onBrowseListItemClickedImpl(item, userServicesIds, orbjetCategoryInit, animation);
                }
            } else {
                onBrowseListItemClickedImpl(item, userServicesIds, orbjetCategoryInit, animation);
            }
        } else {
            onBrowseListItemClickedImpl(item, userServicesIds, orbjetCategoryInit, animation);
        }
    }

  /**
   * On API 23 or later without storage permission, it requests permission, or warns when a
   * rationale is due; with permission it asks the playlist fragment to check local content at
   * once. A grant is acted on in onResume through mPermissionPlaylistResult.
   */
  @Override
    public void onSavePlaylistRequested() {
      if (Build.VERSION.SDK_INT >= 23 && (ContextCompat
              .checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
          if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                  Manifest.permission.READ_EXTERNAL_STORAGE)) {
              ActivityCompat.requestPermissions(this,
                      new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                      MY_PERMISSIONS_REQUEST_READ_STORAGE_PLAYLIST);
          } else {
            warnReadStoragePermission();
          }
      } else {
          if (mPlaylistFragment != null) {
              mPlaylistFragment.checkLocalContent();
          }
      }
    }

    /**
     * Only one permission is requested per code, so grantResults[0] is the only result checked. A
     * browse denial drops the saved click so onResume cannot replay it; a playlist denial shows
     * the storage warning.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.v(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_STORAGE_BROWSE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionResult = true;
                } else {
                    mPermissionResult = false;
                    mPermissionAnimation = false;
                    mPermissionListItem = null;
                    mPermissionOrbjetCategoryInit = null;
                    mPermissionUserServicesIds = null;
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_READ_STORAGE_PLAYLIST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionPlaylistResult = true;
                } else {
                    mPermissionPlaylistResult = false;
                    warnReadStoragePermission();
                }
                return;
            }
        }
    }

    /**
     * Plain alert whose single OK button only dismisses it.
     */
    private void warnReadStoragePermission() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon_warning)
                .setTitle(getString(R.string.warning_dialog_title))
                .setMessage(getString(R.string.list_storage_permission));
        dialog.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Clears the saved permission arguments first, so a replayed click runs at most once. A second
     * click on the same item instance is ignored; otherwise a BrowserFragment for the item is
     * pushed with animation as chosen and the home flag is updated.
     */
    public void onBrowseListItemClickedImpl(ContentListItem item, String userServicesIds, OrbjetCategory orbjetCategoryInit, boolean animation) {
        mPermissionAnimation  = false;
        mPermissionListItem = null;
        mPermissionOrbjetCategoryInit = null;
        mPermissionUserServicesIds = null;
        if (item != mCurrentItem) {
            mCurrentItem = item;
            boolean addToBackStack = true;
            // Not adding Orbjet categories to back stack
            if(item instanceof OrbjetCategory) {
                // OrbjetCategory fragments are created with addToBackStack false; comeBackMode's
                // loops remove stack entries whose shouldAddedToBackStack is false instead of
                // stopping at them.
                addToBackStack = false;
            }

            BrowserFragment fragBrowser = BrowserFragment.newInstance(addToBackStack, item.getTitle(), item, userServicesIds, orbjetCategoryInit);
            addFragmentsStack(fragBrowser, true, animation);
            checkIfBrowserIsHome();
        }
    }

    public void onAppSettingsClicked() {
        showSettings();
    }

    /**
     * An OrbjetCategory is searched directly; any other model is cast to Category and its first
     * child category is used, or null when it has none. The search fragment is pushed with
     * animation.
     */
    public void onSearchButtonClicked(String onWhat, IContentModel category) {
        Log.v(TAG, "onSearchButtonClicked(String onWhat)");

        IContentModel searchCategory = null;
        if(category instanceof OrbjetCategory)
            searchCategory = category;
        else {
            Category parentCategory = (Category) category;
            List<ContentListItem> categories = parentCategory.getCategories();
            if(categories != null && categories.size() > 0)
                searchCategory = categories.get(0);
        }

        SearchFragment fragSearch = SearchFragment.newInstance(true, onWhat, searchCategory);
        addFragmentsStack(fragSearch, true, true);
    }

    /**
     * Pushes an add-service browser; passing false as the first argument sets the same flag that
     * onBrowseListItemClickedImpl sets for OrbjetCategory items.
     */
    public void onAddOrbjetButtonClicked(ServicesRequest servicesRequest, String userServicesIds) {
        Log.v(TAG, "onAddOrbjetButtonClicked()");
        BrowserFragment fragBrowser = BrowserFragment.newInstance(false, getString(R.string.browser_title_add_service), servicesRequest, userServicesIds, null);
        addFragmentsStack(fragBrowser, true, true);
    }

    /**
     * Pushes an edit-services browser, which refresh and checkRedirectToHome pop through
     * isEditServices.
     */
    public void onEditOrbjetButtonClicked(ServicesRequest servicesRequest) {
        Log.v(TAG, "onEditOrbjetButtonClicked()");
        BrowserFragment fragBrowser = BrowserFragment.newInstance(false, getString(R.string.browser_title_edit_services), servicesRequest, null, true);
        addFragmentsStack(fragBrowser, true, true);
    }

    public void onDoneEditOrbjets(final EditServicesRequest editServicesRequest) {
        Log.v(TAG, "onDoneEditOrbjets(final EditServicesRequest editServicesRequest)");
        // The update runs in RemoveUserServices, which pops this pane on success.
        new RemoveUserServices(this, editServicesRequest).execute();
    }

    public void launchRemoveUserService(){
        Log.v(TAG, "launchRemoveUserService()");
        if(mBrowserFragment instanceof BrowserFragment)
            ((BrowserFragment)mBrowserFragment).launchRemoveUserService();
    }

    /**
     * Starts a new task for the category of the last one; nothing happens if no add task was ever
     * started.
     */
    public void launchAddUserService() {
        Log.v(TAG, "launchAddUserService()");
        if(lastAddUserServiceTask != null)
            lastAddUserServiceTask = new AddUserServices(this, ((AddUserServices) lastAddUserServiceTask).mOrbjetCategoryInit).execute();
    }

    /**
     * These launch methods forward to the top browse pane only when it has the matching type, and
     * otherwise do nothing.
     */
    public void launchReloadBrowse() {
        Log.v(TAG, "launchReloadBrowse()");
        if(mBrowserFragment instanceof BrowserFragment)
            ((BrowserFragment)mBrowserFragment).onErrorDialogRetryClick();
    }

    public void launchReloadSearch() {
        Log.v(TAG, "launchReloadSearch()");
        if(mBrowserFragment instanceof SearchFragment)
            ((SearchFragment)mBrowserFragment).onErrorDialogRetryClick();
    }

    public void launchSeeAllItemsClick() {
        Log.v(TAG, "launchSeeAllItemsClick()");
        if(mBrowserFragment instanceof BrowserFragment)
            ((BrowserFragment)mBrowserFragment).launchSeeAllItemsClick();
    }

    public void launchPlayAllClick() {
        Log.v(TAG, "launchPlayAllClick()");
        if(mBrowserFragment instanceof BrowserFragment)
            ((BrowserFragment)mBrowserFragment).launchPlayAllClick();
        else if(mBrowserFragment instanceof SearchFragment)
            ((SearchFragment)mBrowserFragment).launchPlayAllClick();
    }

    public void playAllNow() {
        Log.v(TAG, "playAllNow()");
        if(mBrowserFragment instanceof BrowserFragment)
            ((BrowserFragment)mBrowserFragment).playAllNow(null);
        else if(mBrowserFragment instanceof SearchFragment)
            ((SearchFragment)mBrowserFragment).playAllNow(null);
    }

    public void launchSendForm() {
        Log.v(TAG, "launchSendForm()");
        if(mBrowserFragment instanceof FormFragment) {
            ((FormFragment) mBrowserFragment).launchSendForm();
        }
    }

    /**
     * Skipped after onSaveInstanceState, when a commit would fail, or when there is no State. The
     * current top is hidden before mBrowserFragment is reassigned, so the old pane, not the new
     * one, is hidden. The tag is pushed in the same step as the fragment is added, keeping the
     * stack and the fragment manager in step.
     */
    private void addFragmentsStack(final Fragment browser, final boolean hidePrevious, final String browserTag, final boolean animation) {
        if (!mIsSaveStateCalled && mState != null && mState.contentBrowserStack != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (animation) {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            if (hidePrevious) {
                // Hide the fragment
                ft.hide(mBrowserFragment);
            }
            mBrowserFragment = browser;

            if (Log.isLoggable("ApplicationState", Log.DEBUG)) {
                Log.d("ApplicationState", "MainActivity.addFragmentsStack browserTag: " + browserTag);
            }
            ft.add(R.id.browser_frame, mBrowserFragment, browserTag);
            // Add this fragment to the fragments stack
            mState.contentBrowserStack.add(browserTag);

            ft.commit();
        }
    }

    /**
     * Tags come from the stack size before the push: with ["BrowserFragment", "BrowserFragment1"]
     * the next tag is "BrowserFragment2". A null fragment is ignored.
     */
    private void addFragmentsStack(final Fragment browser, final boolean hidePrevious, final boolean animation) {
        if(mState != null) {
            int size = mState.contentBrowserStack.size();
            String browserTag = "BrowserFragment" + size;
            if(browser != null) {
                addFragmentsStack(browser, hidePrevious, browserTag, animation);
            }
        }
    }

    public void onOrbjetOptionMenuClick(OrbjetContentRequest request) {
        Log.v(TAG, "onOrbjetOptionMenuClick(OrbjetContentRequest request)");
        // Menu requests carry no initial category and are not treated as coming directly from the
        // browser.
        onOrbjetDialogClick(request, null, false);
    }

    /**
     * Pops from the top every BrowserFragment that reports isOrbjetFragment, releasing and
     * removing it, until a non-orbjet BrowserFragment, which becomes the browse pane, another
     * fragment type, or an empty stack stops the loop; then shows mBrowserFragment in the same
     * transaction.
     */
    @SuppressWarnings("unused")
    private void loadOrbjetRoot(OrbjetCategory orbjetCategoryInit) {
        Fragment frag;
        BrowserFragment browserFragment;
        int size;
        String tag;
        boolean done = false;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        while (!done) {
            size = mState.contentBrowserStack.size();
            if(size == 0) {
                break;
            }
            tag = mState.contentBrowserStack.get(size-1);
            frag = getSupportFragmentManager().findFragmentByTag(tag);
            if (frag instanceof BrowserFragment) {
                browserFragment = (BrowserFragment) frag;
                if(browserFragment.isOrbjetFragment()) {
                    mState.contentBrowserStack.remove(size-1);
                    if (frag instanceof IFragmentStack) {
                        ((IFragmentStack) frag).release();
                    }
                    ft.remove(frag);
                }
                else
                {
                    mBrowserFragment = browserFragment;
                    done = true;
                }
            }
            else
            {
                done = true;
            }
        }
        ft.show(mBrowserFragment);
        ft.commit();
    }

    public void onOrbjetDialogClick(OrbjetContentRequest request, OrbjetCategory orbjetCategoryInit, boolean directFromBrowser) {
        Log.v(TAG, "onOrbjetDialogClick(final OrbjetContentRequest request, final OrbjetCategory orbjetCategoryInit, final boolean directFromBrowser)");
        String url = request.getUrl();
        if (Log.isLoggable("Debug", Log.DEBUG)) {
            Log.d("Debug", "MainActivity.onOrbjetDialogClick URL: " + url);
        }
        Log.i(TAG, "[onOrbjetDialogClicked] url is " + url);
        if (url.equals("/")) {
            if (Log.isLoggable("Debug", Log.DEBUG)) {
                Log.d("Debug", "MainActivity.onOrbjetDialogClick Url: /");
            }
            if(mBrowserFragment instanceof BrowserFragment) {
                // Orbjet levels are dropped first, then the initial category is reopened without
                // animation using the service ids of the current BrowserFragment.
                loadOrbjetRoot(orbjetCategoryInit);
                onBrowseListItemClicked(orbjetCategoryInit, ((BrowserFragment) mBrowserFragment).getUserServicesIds(), orbjetCategoryInit, false);
            }
        } else if (url.equals("..")) {
            if (Log.isLoggable("Debug", Log.DEBUG)) {
                Log.d("Debug", "MainActivity.onOrbjetDialogClick Url: ..");
            }
            // cancelBrowser pops one level; the revealed pane then returns to its previous
            // content, and if it is not an orbjet pane the category is reopened. The refresh at
            // the end then applies to whichever pane is on top.
            cancelBrowser();
            if(mBrowserFragment instanceof BrowserFragment){
                ((BrowserFragment)mBrowserFragment).setPrevContentModel();
                if(!((BrowserFragment)mBrowserFragment).isOrbjetFragment())
                    onBrowseListItemClicked(orbjetCategoryInit,
                            ((BrowserFragment)mBrowserFragment).getUserServicesIds(),
                            orbjetCategoryInit,
                            false);
            }
            ((AbsBrowserFragment)mBrowserFragment).refresh();
        } else if (url.equals(".")) {
            if (Log.isLoggable("Debug", Log.DEBUG)) {
                Log.d("Debug", "MainActivity.onOrbjetDialogClick Url: .");
            }
            // Reloading shows a loading dialog under the tag "dialog". A request coming directly
            // from the browser pops a level; otherwise the current BrowserFragment restores its
            // previous content model before the refresh.
            DialogFragment loadingDialog = CustomDialogFragment.newProgressIndeterminateInstance(0, null, getString(R.string.dialog_progress_loading), false);
            loadingDialog.show(getSupportFragmentManager(), "dialog");
            if(directFromBrowser)
                cancelBrowser();
            else
                ((BrowserFragment)mBrowserFragment).setPrevContentModel();
            ((AbsBrowserFragment)mBrowserFragment).refresh();
        } else if (url.equals("*")) {
            if (Log.isLoggable("Debug", Log.DEBUG)) {
                Log.d("Debug", "MainActivity.onOrbjetDialogClick Url: *");
            }
            // The task is kept so launchAddUserService can start a new one for the same category.
            // An AsyncTask can only execute once, so a second execute on the same instance throws.
            lastAddUserServiceTask = new AddUserServices(this, orbjetCategoryInit).execute();
        } else if (url.toLowerCase().startsWith("orbctlauth://")) {
            // Authorization URLs are not handled here
        } else if (!url.equals("")) {
            // Any earlier "dialog" fragment is removed first so only one dialog holds that tag; an
            // IllegalStateException from the commit is swallowed and the new dialog is still
            // shown.
            try {
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null && !prev.isRemoving() && prev.isAdded()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(prev);
                    ft.commit();
                }
            } catch (IllegalStateException e) {
            }
            DialogFragment loadingDialog = CustomDialogFragment.newProgressIndeterminateInstance(0, null, getString(R.string.dialog_progress_loading), false);
            loadingDialog.show(getSupportFragmentManager(), "dialog");
            // The request goes to whatever pane is on top: a BrowserFragment loads it as new
            // content, a FormFragment submits it, and any other pane is cast to SearchFragment.
            if (mBrowserFragment instanceof BrowserFragment)
                ((BrowserFragment) mBrowserFragment).setNewContentModel(request, orbjetCategoryInit);
            else if(mBrowserFragment instanceof FormFragment)
                ((FormFragment)mBrowserFragment).launchSendForm(request, orbjetCategoryInit);
            else
                ((SearchFragment)mBrowserFragment).loadOrbjetContentModel(request);
        } else if (mBrowserFragment instanceof BrowserFragment && ((BrowserFragment)mBrowserFragment).noOrbjetResponse()) {
            // With an empty URL and no response, one level is popped, and the category is reopened
            // only if the revealed BrowserFragment also had no response.
            comeBackMode(false, true);
            if (((BrowserFragment)mBrowserFragment).noOrbjetResponse()) {
                onBrowseListItemClicked(orbjetCategoryInit, ((BrowserFragment)mBrowserFragment).getUserServicesIds(), orbjetCategoryInit, false);
            }
        }
    }

    /**
     * Only one form can be on the stack at a time: a fragment already tagged "form" blocks a new
     * one. The form is pushed under the fixed tag "form" rather than a size-based tag.
     */
    public void showOrbjetForm(OrbjetContentForm form, OrbjetCategory orbjetCategoryInit) {
        Log.v(TAG, "showOrbjetForm(final OrbjetContentForm form)");
        if (!mIsSaveStateCalled) {
            getSupportFragmentManager().beginTransaction();
            Fragment frag = getSupportFragmentManager().findFragmentByTag("form");
            if (frag == null) {
                FormFragment formFragment = FormFragment.newOrbjetFormInstance(false, form.getTitle(), form, orbjetCategoryInit);
                addFragmentsStack(formFragment, true, "form", true);
            }
        }
    }

    public void showOrbjetMessage(OrbjetContentMessage orbjetMessage, OrbjetCategory orbjetCategoryInit) {
        Log.v(TAG, "showOrbjetMessage(final OrbjetContentMessage orbjetMessage, final OrbjetCategory orbjetCategoryInit)");
        if (!mIsSaveStateCalled) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null && !prev.isRemoving() && prev.isAdded()) {
                ft.remove(prev);
            }
            // The old dialog is removed in the same transaction that shows the new one, so the
            // swap commits at once.
            CustomDialogFragment.newOrbjetDialogInstance(5, orbjetMessage, orbjetCategoryInit).show(ft, "dialog");
        }
    }

    /**
     * Routes a form result by type: messages become a dialog, forms a form pane, lists a new
     * browser pane, requests go through onOrbjetDialogClick, and any other model pops a level and
     * loads the initial category into the revealed pane, which is cast to BrowserFragment. A null
     * result is only logged.
     */
    public void handleOrbjetFormResult(IContentModel resultModel, OrbjetCategory orbjetCategoryInit) {
        Log.v(TAG, "handleOrbjetFormResult(final IContentModel resultModel, final OrbjetCategory orbjetCategoryInit)");
        if(resultModel != null)
            if (resultModel instanceof OrbjetContentMessage) {
                showOrbjetMessage((OrbjetContentMessage)resultModel, orbjetCategoryInit);
            } else if (resultModel instanceof OrbjetContentForm) {
                showOrbjetForm((OrbjetContentForm)resultModel, orbjetCategoryInit);
            } else if (resultModel instanceof OrbjetContentList) {
                BrowserFragment fragBrowser = BrowserFragment.newInstance(false, getString(R.string.browser_title_add_station), resultModel, null, null);
                addFragmentsStack(fragBrowser, true, true);
            } else if (resultModel instanceof OrbjetContentRequest) {
                onOrbjetDialogClick((OrbjetContentRequest)resultModel, orbjetCategoryInit, false);
            } else {
                comeBackMode(false, true);
                ((BrowserFragment)mBrowserFragment).setNewContentModel(orbjetCategoryInit, orbjetCategoryInit);
            }
        else
            Log.e(TAG, "handleOrbjetFormResult: ResultModel == null");
    }

    @Override
    public void onPlaylistDeleteClicked(String playlistName) {
        Log.d(TAG, "[onPlaylistDeleteClicked]");
        // The activity implements this dialog's listener, whose onDeleteConfirmed and
        // onDeleteCancelled handlers are below.
        DialogFragment newFragment = ActionDialogFragment.newInstance(
                2, playlistName);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

	@Override
	public void onZoneVolumeClicked() {
        Log.v(TAG, "onZoneVolumeClicked()");
	    // The mode switch records the current mode, so closing zone volume returns to it.
	    setNewViewMode(null, mModeZoneVolumeScreen, false);
	}

	@Override
	public void onHideZoneVolume() {
        Log.v(TAG, "onHideZoneVolume()");
        onHideZoneVolumeFragment();
	}

    /**
     * Returns to the mode that was active before the last switch, and only when the zone-volume
     * fragment is visible, so calling it while the fragment is hidden changes nothing.
     */
    public void onHideZoneVolumeFragment() {
        Log.v(TAG, "onHideZoneVolumeFragment()");
        if (mZoneVolumeFragment.isVisible()) {
            setNewViewMode(null, mState.beforeActualViewMode, false);
        }
    }

	/**
	 * Hides the keyboard, then, unless state is saved or the mode is unchanged without force,
	 * shows or hides each fragment by its bit in one transaction, reusing the caller's transaction
	 * so the caller's removals and animations commit with it. Afterwards it updates the
	 * now-playing button, window full-screen flags, the recorded modes and full-screen hiding.
	 */
	private void setNewViewMode(FragmentTransaction ft, final int newMode, final boolean force)
	{
        Log.v(TAG, "setNewViewMode(FragmentTransaction ft, final int newMode, final boolean force, final boolean goingBack)");
        if(Log.isLoggable("ApplicationState", Log.DEBUG)) {
            Log.d("ApplicationState", "MainActivity.setNewViewMode newViewState: " + newMode);
            Log.d("ApplicationState", "MainActivity.setNewViewMode force: " + force);
            Log.d("ApplicationState", "MainActivity.setNewViewMode mIsSaveStateCalled: " + mIsSaveStateCalled);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if(getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // For example, switching from 0x000B to 0x000B without force commits nothing; after
        // onSaveInstanceState nothing is committed even with force.
        if (!mIsSaveStateCalled && (force || mState.actualViewMode != newMode)) 
        {
            if (ft == null) {
                ft = getSupportFragmentManager().beginTransaction();
            }

            if((newMode & MASK_FRAG_MAIN_BAR) ==  MASK_FRAG_MAIN_BAR) {
                ft.show(mMainBarFragment);
            } else {
                ft.hide(mMainBarFragment);
            }
            
            if((newMode & MASK_FRAG_CONTROL_BAR) == MASK_FRAG_CONTROL_BAR) {
            	ft.show(mPlayerControlFragment);
            } else {
                ft.hide(mPlayerControlFragment);
            }
            
            if((newMode & MASK_FRAG_PLAYER_STATE) == MASK_FRAG_PLAYER_STATE) {
            	ft.show(mPlayerStateFragment);
	    	    mPlayerStateFragment.onShow();
	    	} else {
	    		ft.hide(mPlayerStateFragment);
                mPlayerStateFragment.onHide();
	    	}

            if ((newMode & MASK_FRAG_BROWSER) == MASK_FRAG_BROWSER) {
                ft.show(mBrowserFragment);
                // A search pane brings back its keyboard when shown and stores the keyboard status
                // when hidden.
                if(mBrowserFragment instanceof SearchFragment)
                    ((SearchFragment)mBrowserFragment).hideShowKeyboard(true);
                // In browser and playlist modes the volume bar is hidden unless the user opened
                // it; the now-playing and zone-volume modes always show it.
                if(!mPlayerControlFragment.isVolumeDisplayedByUser())
                    mPlayerControlFragment.setVolumeBarVisibility(View.GONE);
            } else {
                ft.hide(mBrowserFragment);
                if(mBrowserFragment instanceof SearchFragment)
                    ((SearchFragment)mBrowserFragment).storeKeyboardStatus();
            }

            if((newMode & MASK_FRAG_PLAYLIST) == MASK_FRAG_PLAYLIST) {
                ft.show(mPlaylistFragment);
                mPlaylistFragment.onShow();
                if(!mPlayerControlFragment.isVolumeDisplayedByUser())
                    mPlayerControlFragment.setVolumeBarVisibility(View.GONE);
            } else {
                ft.hide(mPlaylistFragment);
                mPlaylistFragment.onHide();
            }

            if((newMode & MASK_FRAG_NOW_PLAYING) == MASK_FRAG_NOW_PLAYING) {
                ft.show(mNowPlayingFragment);
                mPlayerControlFragment.setVolumeBarVisibility(View.VISIBLE);
            } else {
                ft.hide(mNowPlayingFragment);
            }

            if((newMode & MASK_FRAG_ZONE_VOLUME) == MASK_FRAG_ZONE_VOLUME) {
                ft.show(mZoneVolumeFragment);
				mZoneVolumeFragment.onShow();
                // setInZone tells the control bar whether the zone-volume view is open, and is set
                // on both branches.
                mPlayerControlFragment.setInZone(true);
                mPlayerControlFragment.setVolumeBarVisibility(View.VISIBLE);
            } else {
                ft.hide(mZoneVolumeFragment);
                mZoneVolumeFragment.onHide();
                mPlayerControlFragment.setInZone(false);
            }

            // commitAllowingStateLoss is used once when mAllowStateLoss is set, and the flag is
            // cleared so later switches use a normal commit.
            if(mAllowStateLoss) {
	        	ft.commitAllowingStateLoss();
	        	mAllowStateLoss = false;
	        }
            else 
            	ft.commit();            

            // Button state 0 goes with the now-playing screen and 1 with the playlist; other modes
            // leave the button as it is.
            if ((newMode & MASK_FRAG_NOW_PLAYING) == MASK_FRAG_NOW_PLAYING &&
                    mMainBarFragment.getNowPlayingButtonState() != 0) {
                mMainBarFragment.setNowPlayingButtonState(0);
            }
            else if((newMode & MASK_FRAG_PLAYLIST) == MASK_FRAG_PLAYLIST &&
                    mMainBarFragment.getNowPlayingButtonState() != 1) {
                mMainBarFragment.setNowPlayingButtonState(1);
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    // Full-screen flags are set when the landscape bit is in actualViewMode and
                    // newMode is the now-playing mode; in every other case the window is forced
                    // out of full screen.
                    if ((mState.actualViewMode & MASK_LANDSCAPE) == MASK_LANDSCAPE
                            && newMode == mModeNowPlayingScreen) {
                        getWindow()
                                .addFlags(
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow()
                                .clearFlags(
                                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    } else {
                        getWindow()
                                .addFlags(
                                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow()
                                .clearFlags(
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            });

            // The previous mode is saved before the update; onHideZoneVolumeFragment goes back to
            // it.
            mState.beforeActualViewMode = mState.actualViewMode;
            mState.actualViewMode = newMode;
            
            // Only the landscape now-playing mode (0x00E7) carries MASK_FULL_SCREEN, so only it
            // enables hiding for full screen through the base class.
            if((newMode & MASK_FRAG_NOW_PLAYING) == MASK_FRAG_NOW_PLAYING &&
            		(mState.actualViewMode & MASK_FULL_SCREEN) == MASK_FULL_SCREEN) {
            	mState.canHideForFullScreen = true;
            	launchHideForFullScreen();
            } else {
            	mState.canHideForFullScreen = false;
            }

        }
	}

    /**
     * Clears mCurrentItem so the same item can be opened again. Unless state is saved, it takes
     * one of three paths: leave a non-main mode or stay at home, pop to the root, or go back one
     * level. It then refreshes if needed, sets the now-playing button and updates the home flag.
     */
    public void comeBackMode(boolean comeBackToHome, boolean animate)
    {
        Log.v(TAG, "comeBackMode(final boolean comeBackToHome)");
        mCurrentItem = null;
        if(!mIsSaveStateCalled && mState != null) {
            int saveState = mState.actualViewMode;
            int size = mState.contentBrowserStack.size();
            boolean audioMenu = true;
            // For a two-entry stack, a top title containing "video" or "photo" marks it as a
            // non-audio menu, as in checkRedirectToHome.
            if(size == 2) {
                String tag = mState.contentBrowserStack.get(mState.contentBrowserStack.size() - 1);
                Fragment browserFrag = getSupportFragmentManager().findFragmentByTag(tag);
                if (browserFrag instanceof BrowserFragment) {
                    String title = ((BrowserFragment)browserFrag).getTitle();
                    if (title != null && (title.toLowerCase().contains("video") || title.toLowerCase().contains("photo")))
                        audioMenu = false;
                }
            }
            String tag = "";
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // First path when not going home from a non-main mode, when only the root is left, or
            // with two entries when the current zone is null or, for a zone without video, the top
            // is an audio menu. && binds tighter than ||, so a null zone takes this path
            // regardless of audioMenu.
            if ((!comeBackToHome && mState.actualViewMode != mModeMainScreen) || (size == 1) ||
                    (size == 2 && mPlayToManager != null &&
                            (mPlayToManager.getCurrentZone() == null || (mPlayToManager.getCurrentZone() != null && !mPlayToManager.getCurrentZone().isVideoSupported()) && audioMenu))) {
                if(Log.isLoggable("ApplicationState", Log.DEBUG)) {
                    Log.d("ApplicationState", "MainActivity.comeBackMode Come back to Home");
                }
                tag = mState.contentBrowserStack.get(mState.contentBrowserStack.size() - 1);
                Fragment browserFrag = getSupportFragmentManager().findFragmentByTag(tag);
                // Drops top entries whose shouldAddedToBackStack is false and stops at the first
                // one kept or at a fragment that is not an IFragmentStack; that fragment becomes
                // the browse pane.
                while(browserFrag instanceof IFragmentStack && !((IFragmentStack)browserFrag).shouldAddedToBackStack()) {
                    if(Log.isLoggable("ApplicationState", Log.DEBUG)) {
                        Log.d("ApplicationState", "MainActivity.comeBackMode Remove tag: " + browserFrag.getTag());
                    }
                    ((IFragmentStack) browserFrag).release();
                    ft.remove(browserFrag);
                    mState.contentBrowserStack.remove(mState.contentBrowserStack.size() - 1);
                    tag = mState.contentBrowserStack.get(mState.contentBrowserStack.size() - 1);
                    browserFrag = getSupportFragmentManager().findFragmentByTag(tag);
                }
                mBrowserFragment = browserFrag;
                // force is false here, so when the activity is already in main mode setNewViewMode
                // does not commit.
                setNewViewMode(ft, mModeMainScreen, false);
            }
            else if((size > 1) && comeBackToHome) {
                if(Log.isLoggable("ApplicationState", Log.DEBUG)) {
                    Log.d("ApplicationState", "MainActivity.comeBackMode comeBackMode (size > 1) && comeBackToHome " + size);
                }
                if(animate)
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                while (size > 1) {
                    tag = mState.contentBrowserStack.remove(size - 1);
                    size--;
                    Fragment browserFrag = getSupportFragmentManager().findFragmentByTag(tag);
                    if (browserFrag instanceof IFragmentStack)
                        ((IFragmentStack)browserFrag).release();
                    ft.remove(browserFrag);
                }
                tag = mState.contentBrowserStack.get(0);
                mBrowserFragment = getSupportFragmentManager().findFragmentByTag(tag);
                setNewViewMode(ft, mModeMainScreen, true);
            }
            else if(size > 1) {
                if(Log.isLoggable("ApplicationState", Log.DEBUG)) {
                    Log.d("ApplicationState", "MainActivity.comeBackMode comeBackMode size > 1: " + size);
                }
                if (animate)
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

                // The id and type of the service being left are read before the pane is removed,
                // for the add-services check below.
                String currentOrbjetId = null;
                String currentOrbjetType = null;
                if (mBrowserFragment instanceof BrowserFragment) {
                    currentOrbjetId = ((BrowserFragment) mBrowserFragment).getOrbjetId();
                    currentOrbjetType = ((BrowserFragment) mBrowserFragment).getServiceType();
                }

                mState.contentBrowserStack.remove(size - 1);
                if (mBrowserFragment instanceof IFragmentStack)
                    ((IFragmentStack)mBrowserFragment).release();
                ft.remove(mBrowserFragment);
                tag = mState.contentBrowserStack.get(mState.contentBrowserStack.size() - 1);
                Fragment browserFrag = getSupportFragmentManager().findFragmentByTag(tag);
                while(browserFrag instanceof IFragmentStack && !((IFragmentStack)browserFrag).shouldAddedToBackStack()) {
                    Log.d(TAG, "comeBackMode getTag: " + browserFrag.getTag());
                    ((IFragmentStack) browserFrag).release();
                    ft.remove(browserFrag);
                    mState.contentBrowserStack.remove(mState.contentBrowserStack.size() - 1);
                    tag = mState.contentBrowserStack.get(mState.contentBrowserStack.size() - 1);
                    browserFrag = getSupportFragmentManager().findFragmentByTag(tag);
                }
                // Skip the "add services" screen if the service just left was already added
                if (browserFrag instanceof BrowserFragment && ((BrowserFragment)browserFrag).isAddServices()) {

                    if (currentOrbjetId != null && currentOrbjetId.length() > 0 && currentOrbjetType != null && currentOrbjetType.length() > 0) {
                        String userServicesIds = null;
                        try {
                            // Any provider failure leaves the ids null, so no extra pane is
                            // popped.
                            userServicesIds = mOrbjetProvider.getUserServicesIds(currentOrbjetType);
                        } catch (Exception ignore) {
                        }

                        if (userServicesIds != null && userServicesIds.length() > 0 && userServicesIds.contains(currentOrbjetId)) {
                            ft.remove(browserFrag);
                            mState.contentBrowserStack.remove(mState.contentBrowserStack.size() - 1);
                            tag = mState.contentBrowserStack.get(mState.contentBrowserStack.size() - 1);
                            browserFrag = getSupportFragmentManager().findFragmentByTag(tag);
                        }
                    }
                }

                mBrowserFragment = browserFrag;
                if(mBrowserFragment instanceof BrowserFragment)
                    ((BrowserFragment)mBrowserFragment).goBackToPrevResponse();
                setNewViewMode(ft, mModeMainScreen, true);
            }

            // Refreshes the new browse pane when the browser manager asks for it or the
            // BrowserFragment always refreshes; the cast assumes an AbsBrowserFragment.
            if (mApp.getBrowserManager().needRefresh() ||
                    (mBrowserFragment instanceof BrowserFragment && ((BrowserFragment)mBrowserFragment).alwaysRefresh())) {
                ((AbsBrowserFragment)mBrowserFragment).refresh();
            }

            // saveState is the mode before the switch: leaving the portrait playlist mode sets the
            // button to 0, any other mode to 1.
            if (saveState == MODE_PLAYLIST_SCREEN)
                mMainBarFragment.setNowPlayingButtonState(0);
            else
                mMainBarFragment.setNowPlayingButtonState(1);

            checkIfBrowserIsHome();
        }
    }
    
    /**
     * The home threshold is 1 stack entry, or 2 for a current zone without video. For example,
     * size 1 with such a zone is below 2, so the BrowserFragment skips on to its audio menu. At
     * home the local, remote and orbjet browsing flags are reset.
     */
    public void checkIfBrowserIsHome()
    {
        Log.v(TAG, "checkIfBrowserIsHome()");
        int size = mState.contentBrowserStack.size();
        int homeScreen = 1;
        if (mPlayToManager != null && mPlayToManager.getCurrentZone() != null && !mPlayToManager.getCurrentZone().isVideoSupported()) {
            homeScreen = 2;
        }
    	mApp.getBrowserManager().setIsHome( size <= homeScreen);

        if (size < homeScreen &&
                mPlayToManager != null && mPlayToManager.getCurrentZone() != null && !mPlayToManager.getCurrentZone().isVideoSupported() &&
                mBrowserFragment instanceof BrowserFragment) {
            ((BrowserFragment)mBrowserFragment).onSkipToAudioMenu();
        }

    	if(mApp.getBrowserManager().isHome())
    	{
    		mApp.getBrowserManager().resetIsBrowsingLocalContent();
    		mApp.getBrowserManager().resetIsBrowsingRemoteContent();
        	mApp.getBrowserManager().resetIsBrowsingOrbjetContent();
    	}
	}

	@Override
	public void changeToNowPlayingView() {
		requireNowPlayingMode();
	}
	
	/**
	 * The save-state and finishing checks are repeated inside the Runnable because it may run
	 * later on the UI thread, after those conditions changed. The now-playing pane is replaced
	 * only when it is not already a RemotePlayerFragment, and force is true because ft was just
	 * created.
	 */
	private void requireNowPlayingMode(){
        Log.v(TAG, "requireNowPlayingMode(int newType)");
		if(!mIsSaveStateCalled && !isFinishing()) {
			runOnUiThread(new Runnable() {
                public void run() {
                	if(!mIsSaveStateCalled && !isFinishing()) {
                		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			        	if(mNowPlayingFragment == null
			        	|| !(mNowPlayingFragment instanceof RemotePlayerFragment)) {
			        		mNowPlayingFragment = RemotePlayerFragment.newInstance();
				        	ft.replace(R.id.media_frame, mNowPlayingFragment, NOW_PLAYING_TAG);
			        	}
			        	
                        mState.actualNowPlaying = NOW_PLAYING_REMOTE;
                        setNewViewMode(ft, mModeNowPlayingScreen, ft != null);
                	}
                }
            });
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult(int requestCode, int resultCode, Intent data)");
        // Passes the result to super without handling any request code here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onHomeClick() {
        Log.v(TAG, "onHomeClick()");
        // Home from the main bar uses the home path of comeBackMode without animation.
        comeBackMode(true, false);
    }

    /**
     * Trims the stack to the root without changing the view mode, so a hidden browse pane is
     * already at home when shown again. A failed commit is logged, and the stack entries stay
     * popped.
     */
    public void onPlanToGoHome()
    {
        Log.v(TAG, "onPlanToGoHome()");
        if(!mIsSaveStateCalled) {
            int size = mState.contentBrowserStack.size();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            while (size > 1) {
                String tag = mState.contentBrowserStack.remove(size - 1);
                size--;
                Fragment browserFrag = getSupportFragmentManager().findFragmentByTag(tag);
                if (browserFrag instanceof IFragmentStack)
                    ((IFragmentStack)browserFrag).release();
                ft.remove(browserFrag);
            }
            try {
                ft.commit();
            } catch (IllegalStateException e) {
                Log.e(TAG, "[MainActivity::onPlanToGoHome] ft.commit()", e);
            }
            String tag = mState.contentBrowserStack.get(0);
            mBrowserFragment = getSupportFragmentManager().findFragmentByTag(tag);
            checkIfBrowserIsHome();
        }
    }

    public void cancelBrowser(){
        Log.v(TAG, "cancelBrowser()");
        // Leaving any browser pane is one animated step back.
        comeBackMode(false, true);
	}
    
	/** AllPlay **/

    public void onMusicServiceSelected(String serviceName) {
        Log.d(TAG, "onMusicServiceSelected - " + serviceName);
        String packageName = null;
        if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_doubletwist))) {
            packageName = "com.doubleTwist.androidPlayer";
        }
        else if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_rhapsody))) {
            packageName = "com.rhapsody";
        }
        else if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_somafm))) {
            packageName = "com.somafm";
        }
        else if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_spotify))) {
            packageName = "com.spotify.music";
        }
        else if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_airaudio))) {
            packageName = "eu.airaudio";
        }
        else if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_allplayradio))) {
            packageName = "com.qualcomm.qce.allplay.radio";
        }
        else if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_aupeo))) {
            packageName = "com.aupeo.AupeoNextGen";
        }
        else if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_astroplayer))) {
            packageName = "com.astroplayer";
        }
        else if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_darfm))) {
            packageName = "com.astroplayerdarfm";
        }
        else if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_ktgenie))) {
            packageName = "com.ktmusic.geniemusic";
        }
        else if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_napster))) {
            packageName = "com.rhapsody.napster";
        }
        else if (serviceName.equalsIgnoreCase(getResources().getString(R.string.categories_music_services_recochoku))) {
            packageName = "jp.recochoku.android.store";
        }
        startNewActivityForMusicService(packageName);
    }

    public void onInputModeSelected(String playerID, String input) {
        selectInput(playerID, input);
    }

    public void onPlaylistDoneClicked(String playlistName, List<MediaItem> mediaItems) {
        Log.d(TAG, "[onPlaylistDoneClicked] media items size  " + mediaItems.size());
        savePlaylist(playlistName, mediaItems);
    }

    /**
     * With a launch intent the app is started in a new task; without one a market details URI for
     * the package is opened.
     */
    private void startNewActivityForMusicService(String packageName) {
        Log.d(TAG, "onMusicServiceSelected - packageName:" + packageName);
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // We found the activity now start the activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // Open the store page of the app
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=" + packageName)));
        }
    }

    /**
     * The error dialog callbacks only log here.
     */
    @Override
    public void onErrorDialogCancelClick(int mIdDialog) {
        Log.v(TAG, "onErrorDialogCancelClick(int mIdDialog)");
    }

    @Override
    public void onErrorDialogOkClick(int mIdDialog) {
        Log.v(TAG, "onErrorDialogOkClick(int mIdDialog)");
    }

    @Override
    public void onErrorDialogSettingsClick(int mIdDialog) {
        Log.v(TAG, "onErrorDialogSettingsClick(final int mIdDialog)");
    }

    @Override
    public void onCleanConfirmed() {
        Log.v(TAG, "onCleanConfirmed()");
        // The playlist fragment performs the clean; it must be bound, which setupView does.
        mPlaylistFragment.onCleanConfirmed();
    }
    /**
     * Deletes the playlist through the PlaylistManager singleton, then goes back one level.
     */
    @Override
    public void onDeleteConfirmed(String playlistName) {
        Log.v(TAG, "onDeleteConfirmed()");

        PlaylistManager manager = PlaylistManager.getInstance();
        manager.deletePlaylist(playlistName);
        comeBackMode(false, true);
    }

    @Override
    public void onDeleteCancelled() {
        // A cancelled delete returns the browser's playlist view to normal mode and refreshes it.
        changePlaylistToNormal();
    }

    public void changePlaylistToNormal() {
        if (mBrowserFragment instanceof BrowserFragment) {
            ((BrowserFragment)mBrowserFragment).changeToPlaylistNormalMode();
        }
        refresh();
    }

    /**
     * On the UI thread, shows a non-cancelable alert naming the last zone, but only when no
     * no-wifi dialog is showing, wifi is available and no such alert is already showing. Any
     * "errorDialog" fragment is removed first. OK closes zone volume, opens the device picker and
     * drops the alert.
     */
    @Override
    public void onCurrentZoneRemoved() {
        if (!mIsSaveStateCalled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!haveNoWifiConnectionDialog() &&  mHasWifi &&
                            (mUnableToRetrievePlayerDialog == null || !mUnableToRetrievePlayerDialog.isShowing())) {
                        // Given the outer check, an existing alert here is not showing; it is
                        // dismissed and dropped so a new one is built with the current zone name.
                        if (mUnableToRetrievePlayerDialog != null) {
                            mUnableToRetrievePlayerDialog.dismiss();
                            mUnableToRetrievePlayerDialog = null;
                        }
                        if (mUnableToRetrievePlayerDialog == null) {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            Fragment prev = getSupportFragmentManager().findFragmentByTag("errorDialog");
                            if (prev != null) {
                                try {
                                    ft.remove(prev);
                                } catch (IllegalStateException e) {
                                    Log.e(TAG, "Tried to remove dialog", e);
                                }
                            }
                            // The transaction is committed even when no "errorDialog" fragment was
                            // found.
                            ft.commit();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this)
                                    .setIcon(R.drawable.icon_controller)
                                    .setTitle(getString(R.string.error_player_removed_title))
                                    .setMessage(getString(R.string.error_player_removed, mPlayToManager.getLastZoneDisplayName()));
                            mUnableToRetrievePlayerDialog = dialog.create();
                            mUnableToRetrievePlayerDialog.setCancelable(false);
                            mUnableToRetrievePlayerDialog.setButton(getString(R.string.alert_dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            onHideZoneVolume();
                                            onPickDeviceClick();
                                            mUnableToRetrievePlayerDialog.dismiss();
                                            mUnableToRetrievePlayerDialog = null;
                                        }
                                    });
                        }
                        mUnableToRetrievePlayerDialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void onZoneAdded(Zone zone) {
        // Do nothing
    }

    @Override
    public void onZoneRemoved(Zone zone) {
        // Do nothing
    }

    @Override
    public void onZoneDisplayNameChanged(Zone zone) {

    }

    @Override
    public void onPlayerStateChanged(Zone zone) {
        // These PlayToManager events are forwarded only when the top browse pane is a
        // BrowserFragment, and are otherwise dropped.
        if(mBrowserFragment instanceof BrowserFragment) {
            ((BrowserFragment)mBrowserFragment).onPlayerStateChanged(zone);
        }
    }

    @Override
    public void onPlayerInputSelectorChanged(Player player) {
        if(mBrowserFragment instanceof BrowserFragment) {
            ((BrowserFragment)mBrowserFragment).onPlayerInputSelectorChanged(player);
        }
    }

    @Override
    public void onZoneIDChanged(Zone zone, String oldZoneID) {
        if(mBrowserFragment instanceof BrowserFragment) {
            ((BrowserFragment)mBrowserFragment).onZoneIDChanged(zone, oldZoneID);
        }
    }

    @Override
    public void onPlayersListChanged(Zone zone) {
        if(mBrowserFragment instanceof BrowserFragment) {
            ((BrowserFragment)mBrowserFragment).onPlayersListChanged(zone);
        }
        if (!zone.equals(mPlayToManager.getCurrentZone())) {
        }
    }

    @Override
    public void onZoneSelected(Zone zone) {
        // Do nothing
    }

    /**
     * Parcelable screen state: previous and current view modes, now-playing kind, a loading flag
     * and the browse stack tags from bottom to top. AbstractState's fields go first through super,
     * and the read order below must match writeToParcel field for field.
     */
    private static class State extends AbstractState {


		public int beforeActualViewMode = MODE_MAIN_SCREEN;
        public int actualViewMode = MODE_MAIN_SCREEN;
        public int actualNowPlaying = NOW_PLAYING_AUDIO;
        public boolean isBrowserLoading = false;
        /**
         * Tags of the browse panes from root (index 0) to top; the last tag names
         * mBrowserFragment.
         */
        public ArrayList<String> contentBrowserStack;

        public State() {
        	contentBrowserStack = new ArrayList<String>();
        }

        @SuppressWarnings("unchecked")
        private State(Parcel in) {
            super(in);
            this.beforeActualViewMode = in.readInt();
            this.actualViewMode = in.readInt();
            this.actualNowPlaying = in.readInt();
            // The boolean travels as an int: 1 for true, 0 for false.
            this.isBrowserLoading = in.readInt() == 1;

            // readArrayList returns a raw list, hence the unchecked suppression on the
            // constructor.
            this.contentBrowserStack = in.readArrayList(getClass().getClassLoader());
        }


        /**
         * Creator required by Parcelable so getParcelable in onCreate can rebuild State.
         */
        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {

            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            public State[] newArray(int size) {
                return new State[size];
            }
        };
        
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(this.beforeActualViewMode);
			dest.writeInt(this.actualViewMode);
            dest.writeInt(this.actualNowPlaying);
			dest.writeInt(this.isBrowserLoading ? 1 : 0);
			dest.writeList(this.contentBrowserStack);
		}
    }


    /**
     * Sends the edited service list in the background behind a progress dialog tagged
     * UPDATE_DIALOG_TAG. A weak reference keeps the task from holding the activity; every step
     * checks it is still alive and not finishing. On success the pane is popped and the revealed
     * BrowserFragment refreshed; on failure an error dialog is shown.
     */
    private static class RemoveUserServices extends AsyncTask<Void, Void, Throwable> {
		private static final String TAG = "RemoveUserServices";
        private static final String UPDATE_DIALOG_TAG = "updateOrbjetDialog";
		private final WeakReference<MainActivity> mActivity;
		private final EditServicesRequest mEditServicesRequest;

		public RemoveUserServices(final Context context, final EditServicesRequest editServicesRequest) {
			// The context must be a MainActivity; anything else fails the cast here.
			mActivity = new WeakReference<MainActivity>((MainActivity)context);
			mEditServicesRequest = editServicesRequest;
		}

		protected void onPreExecute() {
			BaseActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing()) {
    			CustomDialogFragment loadingDialog = (CustomDialogFragment)activity.getSupportFragmentManager().findFragmentByTag(UPDATE_DIALOG_TAG);
    			// A new progress dialog is shown only when none is present or the present one is
    			// being removed, so a repeated run reuses a visible dialog.
    			if (loadingDialog == null || loadingDialog.isRemoving()) {
    				loadingDialog = CustomDialogFragment.newProgressIndeterminateInstance(0, null, 
    						activity.getString(R.string.dialog_progress_orbjet_update_service), false);
    				loadingDialog.show(activity.getSupportFragmentManager(), UPDATE_DIALOG_TAG);
    			}
			}
        }

        /**
         * Errors are returned instead of thrown, so onPostExecute receives them on the UI thread;
         * null means success or a skipped update.
         */
        protected Throwable doInBackground(Void... paramArrayOfParams) {
            Log.v(TAG, "doInBackground(Void... paramArrayOfParams)");
            try {
	        	 MainActivity activity = mActivity.get();
	        	 if (activity != null && !activity.isFinishing()) {
	        		 String type = mEditServicesRequest.getType();
	 				String userServicesIds = mEditServicesRequest.getServicesIds();
	 				UserServicesUpdateRequest updateRequest = new UserServicesUpdateRequest(type, userServicesIds);
	 				activity.mOrbjetProvider.updateUserServices(updateRequest);
	        	 }
	 		} catch (Throwable e) {
	 			Log.e(TAG, "doInBackground", e);
	 			return e;
	 		}
	 		return null;
        }

        protected void onPostExecute(final Throwable exception) {
            Log.v(TAG, "onPostExecute(Boolean result)");
            final MainActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
            	Fragment loadingDialog = activity.getSupportFragmentManager().findFragmentByTag(UPDATE_DIALOG_TAG);
	            if (loadingDialog != null && !loadingDialog.isRemoving() && loadingDialog.isAdded()) {
	            	// Removal of the dialog is skipped after onSaveInstanceState, when a commit
	            	// would fail.
	            	if(!activity.mIsSaveStateCalled) {
                    	try{
                    		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    		ft.remove(loadingDialog);
                    		ft.commit();
                    	}
                    	catch(IllegalStateException e) {
                    		Log.e(TAG, "Tried to remove dialog", e);
                    	}
	            	}
	            }
				if (exception == null) {
					activity.comeBackMode(false, true);
                    // onPostExecute already runs on the UI thread, so this Runnable runs
                    // immediately, after comeBackMode has set the new browse pane, which is cast
                    // to BrowserFragment.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ((BrowserFragment)activity.mBrowserFragment).refresh();
                        }
                    });
				} else {
					activity.showErrorDialogFromException(0, exception, 14);
				}
            }
        }
    }

    /**
     * Adds a category's service to the user's list in the background, behind the same progress
     * dialog tag as RemoveUserServices. On success it clears the sign-in requirement, pops a form
     * pane if one is on top, and reopens the category at the service root.
     */
    private static class AddUserServices extends AsyncTask<Void, Void, Throwable> {
        private static final String TAG = "AddUserServices";
        private static final String UPDATE_DIALOG_TAG = "updateOrbjetDialog";
        private final WeakReference<MainActivity> mActivity;
        /**
         * Not final because onPostExecute replaces it with a UserOrbjetCategory;
         * launchAddUserService reads it from the last task.
         */
        private OrbjetCategory mOrbjetCategoryInit;

        public AddUserServices(final Context context, final OrbjetCategory orbjetCategoryInit) {
            mActivity = new WeakReference<MainActivity>((MainActivity)context);
            mOrbjetCategoryInit = orbjetCategoryInit;
        }

        protected void onPreExecute() {
            BaseActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                CustomDialogFragment loadingDialog = (CustomDialogFragment)activity.getSupportFragmentManager().findFragmentByTag(UPDATE_DIALOG_TAG);
                if (loadingDialog == null || loadingDialog.isRemoving()) {
                    loadingDialog = CustomDialogFragment.newProgressIndeterminateInstance(0, null,
                            activity.getString(R.string.dialog_progress_orbjet_update_service), false);
                    loadingDialog.show(activity.getSupportFragmentManager(), UPDATE_DIALOG_TAG);
                }
            }
        }

        protected Throwable doInBackground(Void... paramArrayOfParams) {
            Log.v(TAG, "doInBackground(Void... paramArrayOfParams)");
            try {
                MainActivity activity = mActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    String type = mOrbjetCategoryInit.getCategoryType();
                    String userServicesIds = activity.mOrbjetProvider.getUserServicesIds(type);
                    // The new id is appended to the current list; for example ids "3,8" and
                    // category id "11" give "3,8,11".
                    UserServicesUpdateRequest updateRequest = new UserServicesUpdateRequest(type, userServicesIds + "," + mOrbjetCategoryInit.getId());
                    activity.mOrbjetProvider.updateUserServices(updateRequest);
                }
            } catch (Throwable e) {
                Log.e(TAG, "doInBackground", e);
                return e;
            }
            return null;
        }

        protected void onPostExecute(final Throwable exception) {
            Log.v(TAG, "onPostExecute(Boolean result)");
            final MainActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                Fragment loadingDialog = activity.getSupportFragmentManager().findFragmentByTag(UPDATE_DIALOG_TAG);
                if (loadingDialog != null && !loadingDialog.isRemoving() && loadingDialog.isAdded()) {
                    try{
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.remove(loadingDialog);
                        ft.commit();
                    }
                    catch(IllegalStateException e) {
                        Log.e(TAG, "Tried to remove dialog", e);
                    }
                }
                if (exception == null) {
                    mOrbjetCategoryInit.setRequiresSignIn(false);
                    // An available category is wrapped as a user category once it is added, and
                    // the wrapped object is what gets reopened.
                    if(mOrbjetCategoryInit instanceof AvailableOrbjetCategory)
                        mOrbjetCategoryInit = new UserOrbjetCategory(mOrbjetCategoryInit);
                    if(activity.mBrowserFragment instanceof FormFragment)
                        activity.comeBackMode(false, true);
                    if (activity.mBrowserFragment instanceof BrowserFragment) {
                        // loadOrbjetRoot pops the orbjet levels and the category is then reopened
                        // on top of the remaining pane, using that pane's service ids.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                            activity.loadOrbjetRoot(mOrbjetCategoryInit);
                            activity.onBrowseListItemClicked(mOrbjetCategoryInit, ((BrowserFragment)activity.mBrowserFragment).getUserServicesIds(), mOrbjetCategoryInit, false);
                            }
                        });
                    }
                } else {
                    // The numeric arguments are passed to the base class's error dialog as given.
                    activity.showErrorDialogFromException(0, exception, 15);
                }
            }
        }
    }
}
