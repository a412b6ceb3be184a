/*
 * Acts as the process-wide Android Application object that builds, wires and tears down the app's
 * singleton managers and content providers. onCreate stores a static context and, on API 14 and
 * up, registers an activity-lifecycle handler; the heavier setup in initApplication must be called
 * later by other code, and it runs initManagers before sizing the item cap and applying it to the
 * browse menu. reset stops the playback and UPnP managers, unregisters the connectivity receiver
 * and clears the init flag, so initApplication can run again. Simple state flags are read and
 * written under the instance lock, while the lifecycle handler puts PlayToManager into standby
 * whenever every started activity has stopped.
 */
package com.qualcomm.qce.allplay.jukebox.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Toast;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.manager.BrowserManager;
import com.qualcomm.qce.allplay.jukebox.manager.ImageManager;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.manager.PlaylistManager;
import com.qualcomm.qce.allplay.jukebox.manager.WebServerManager;
import com.qualcomm.qce.allplay.jukebox.model.Category;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.SearchCategory;
import com.qualcomm.qce.allplay.jukebox.provider.ContentModelFactory;
import com.qualcomm.qce.allplay.jukebox.provider.ContentProvider;
import com.qualcomm.qce.allplay.jukebox.provider.InputModeProvider;
import com.qualcomm.qce.allplay.jukebox.provider.LocalProvider;
import com.qualcomm.qce.allplay.jukebox.provider.OrbjetProvider;
import com.qualcomm.qce.allplay.jukebox.provider.PlaylistProvider;
import com.qualcomm.qce.allplay.jukebox.service.ConnectionChangeReceiver;
import com.qualcomm.qce.allplay.jukebox.upnp.UPnPProvider;
import com.qualcomm.qce.allplay.jukebox.upnp.jalrevik.JalrevikNetworkServiceException;
import com.qualcomm.qce.allplay.jukebox.upnp.jalrevik.UPnPManager;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

import java.io.IOException;
import java.net.BindException;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * One instance exists per process; activities reach the shared managers through the getters below
 * rather than building their own.
 */
public class AllPlayApplication extends Application {

    /**
     * Overwritten by initApplication from the heap size; until then it holds the default of 1000,
     * which equals the lower bound.
     */
    public static int MAX_ITEMS_IN_MEMORY = 1000;
    private static final int MIN_ITEMS_IN_MEMORY = 1000;

    /**
     * Heap reserved for the rest of the app, subtracted before the per-item budget is worked out.
     */
    final private int APPLICATION_NEEDED_MEMORY = 1024*1024*19; // 19 MB

    private static final String TAG = "AllPlayApplication";

    public static String sPackageName ;

    /**
     * Static handle to this Application, set in onCreate; getContext returns null before that
     * runs.
     */
    private static Context mContext; // This should be used carefully inside the library

    private UPnPManager mUpnpManager;
    private UPnPProvider mUpnpProvider;
    private BrowserManager mBrowserManager;
    /**
     * Volatile because getPlayToManager publishes it with double-checked locking and the lifecycle
     * callbacks read it without taking any lock.
     */
    private volatile PlayToManager mPlayToManager;
    private WebServerManager mWebServerManager;
    private ContentProvider mContentProvider;
    private OrbjetProvider mOrbjetProvider ;
    private PlaylistProvider mPlaylistProvider;
    private ConnectionChangeReceiver mConnectionChangeReceiver;
    private ImageManager mImageManager;
    private ContentModelFactory mContentModelFactory;
    private PlaylistManager mPlaylistManager;
    private Toast mToast;
    /**
     * Becomes true only when initApplication reaches its end, so an exception part-way leaves it
     * false; reset sets it back to false.
     */
    private boolean mIsInit = false;
    private boolean mStartApp = true;
    private boolean mResetApp = false;
    private boolean mMainReset = false;
    private boolean mFromSettings = false;
    private boolean mFromDeviceSettings = false;
    private String mAppVersion;
    private String mAppName;
    private LocalProvider mLocalProvider;
    private InputModeProvider mInputModeProvider;
    /**
     * Final one-byte tag chosen at construction; see generateInstanceId for its range.
     */
    private final byte mInstanceId;

    public AllPlayApplication() {
        super();
        Log.v(TAG, "AllPlayApplication()");
        mInstanceId = generateInstanceId();
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate()");
        super.onCreate();
        // Stored before anything else so code calling getContext during the rest of startup sees a
        // non-null value.
        mContext = this;
        mAppVersion = Utils.getVersionName(this);
        mAppName = getString(R.string.label_app_name);

        // Lifecycle callbacks exist only from API 14, so on older devices the standby toggling in
        // JukeboxLifecycleHandler never happens.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new JukeboxLifecycleHandler());
        }

    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Fetches each singleton and links them: ContentProvider receives the Orbjet, local, playlist,
     * UPnP and input-mode providers, and BrowserManager receives ContentProvider. It is only
     * called from initApplication, so the component getters return whatever was stored by the last
     * run, or null if none has run yet.
     */
    private void initManagers() throws BindException {
        Log.v(TAG, "initManagers()");
        mPlayToManager = PlayToManager.getInstance();
        mPlayToManager.setApp(this);
        mPlaylistManager = PlaylistManager.getInstance();
        mPlaylistManager.setContext(this);
        mImageManager = ImageManager.getInstance();
        // The image cache directory is wiped on each initialisation, so cached artwork never
        // survives a reinit.
        mImageManager.deleteCacheDirectory();
        // WebServerManager gets a fresh instance and its context before PlayToManager starts the
        // web server two lines later; starting it first would use a server with no context.
        mWebServerManager = WebServerManager.resetInstance();
        mWebServerManager.setContext(this);

        mPlayToManager.startWebServer();

        mPlaylistProvider = PlaylistProvider.getInstance();
        mLocalProvider = LocalProvider.getInstance();
        mOrbjetProvider   = OrbjetProvider.getInstance();
        mContentModelFactory = ContentModelFactory.getInstance();
        mContentProvider = ContentProvider.getInstance();
        mContentProvider.setOrbjetProvider(mOrbjetProvider);
        mOrbjetProvider.setContentModelFactory(mContentModelFactory);
        mContentProvider.setLocalProvider(mLocalProvider);
        mContentProvider.setPlaylistProvider(mPlaylistProvider);
        mBrowserManager = BrowserManager.getInstance();
        mBrowserManager.setContentProvider(mContentProvider);
        mUpnpManager = UPnPManager.getInstance(this);
        // UPnPProvider is built over the same UPnPManager that reset later stops.
        mUpnpProvider = UPnPProvider.getInstance(mUpnpManager);
        mContentProvider.setUPnPProvider(mUpnpProvider);
        mInputModeProvider = InputModeProvider.getInstance();
        mContentProvider.setInputModeProvider(mInputModeProvider);
    }

    /**
     * True only from API 11 upward and only on a large-screen device as judged by isTablet.
     */
    public boolean useNewAPI(){
        return android.os.Build.VERSION.SDK_INT > 10 && isTablet();
    }

    public boolean isTablet() {
        // Both tests mask the screen-size bits of the current configuration; the method returns
        // true when either one matches.
        boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public void initApplication() throws IOException, Resources.NotFoundException, ParserConfigurationException, SAXException, ContentProviderException, JalrevikNetworkServiceException {
        Log.v(TAG, "initApplication()");
        // Managers must exist first, because the lines below use mBrowserManager and the
        // connectivity receiver setup.
        initManagers();

        // Worked example: a 64 MB heap gives (67108864 - 19922944) / 1500 = 31457 items; a 16 MB
        // heap gives a negative result (-2097), which the check below raises to 1000.
        MAX_ITEMS_IN_MEMORY = (int)((Runtime.getRuntime().maxMemory()-APPLICATION_NEEDED_MEMORY)/1500L); // Max items we can keep in memory
        if(MAX_ITEMS_IN_MEMORY < MIN_ITEMS_IN_MEMORY){
            MAX_ITEMS_IN_MEMORY = MIN_ITEMS_IN_MEMORY;
        }


        Log.d(TAG, "AllPlayApplication.initApplication Max memory Available: "
                   + Runtime.getRuntime().maxMemory());

        Log.d(TAG, "AllPlayApplication.initApplication MAX_ITEMS_IN_MEMORY: "
                   + MAX_ITEMS_IN_MEMORY);
        sPackageName = getApplicationContext().getPackageName();

        // The category menu is built only once; on a re-init after reset the existing menu is kept
        // and only its counts are refreshed.
        if(mBrowserManager.menu == null){
            mBrowserManager.setContext(this);
            mBrowserManager.findCategories();
        }
        // Must run after MAX_ITEMS_IN_MEMORY is computed, so every search request gets the new
        // cap.
        recSetCountMax(mBrowserManager.menu);

        mConnectionChangeReceiver = ConnectionChangeReceiver.getInstance();
        // reset unregisters and nulls this receiver, so each successful initApplication registers
        // it again.
        registerReceiver(mConnectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mConnectionChangeReceiver.initConnection(this);

        // getDimension already returns pixels and COMPLEX_UNIT_PX leaves the value unchanged;
        // adding 0.5 before the int cast rounds to the nearest pixel, so 72.6 becomes 73.
        UIConstants.LIST_ITEM_THUMB_DEFAULT_WIDTH = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listItemThumbDefaultWidth), getResources().getDisplayMetrics()) + 0.5f);
        UIConstants.LIST_ITEM_THUMB_DEFAULT_HEIGHT = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listItemThumbDefaultHeight), getResources().getDisplayMetrics()) + 0.5f);
        UIConstants.LIST_ITEM_THUMB_PHOTO_GRID_WIDTH = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listItemThumbPhotoGridWidth), getResources().getDisplayMetrics()) + 0.5f);
        UIConstants.LIST_ITEM_THUMB_PHOTO_GRID_HEIGHT = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listItemThumbPhotoGridHeight), getResources().getDisplayMetrics()) + 0.5f);

        Log.d(TAG, "UIConstants.LIST_ITEM_THUMB_DEFAULT_WIDTH:" + UIConstants.LIST_ITEM_THUMB_DEFAULT_WIDTH);
        Log.d(TAG, "UIConstants.LIST_ITEM_THUMB_DEFAULT_HEIGHT:" + UIConstants.LIST_ITEM_THUMB_DEFAULT_HEIGHT);
        Log.d(TAG, "UIConstants.LIST_ITEM_THUMB_PHOTO_GRID_WIDTH:" + UIConstants.LIST_ITEM_THUMB_PHOTO_GRID_WIDTH);
        Log.d(TAG, "UIConstants.LIST_ITEM_THUMB_PHOTO_HEIGHT:" + UIConstants.LIST_ITEM_THUMB_PHOTO_GRID_HEIGHT);

        mIsInit = true;
        Log.e("TAG", "IsInit = true;");
    }



    /**
     * Expects initManagers to have run, since mPlayToManager and mUpnpManager are used without
     * null checks; each step is guarded so repeated resets only stop what is still running.
     */
    public synchronized void reset() {
        if (mPlayToManager.isStarted()) {
            mPlayToManager.stopManager();
        }


        // A failure while stopping UPnP is logged and ignored so the receiver is still
        // unregistered and the flag still cleared.
        if (mUpnpManager.isRunning()) {
            try {
                mUpnpManager.stop();
            } catch (JalrevikNetworkServiceException e) {
                // Doesn't matter
                Log.e(TAG, "Reset Jalrevik - " + e);
            }
        }

        try {
            if (mConnectionChangeReceiver != null) {
                // Android throws IllegalArgumentException for a receiver that is not registered;
                // nulling the field makes a second reset skip this call entirely.
                unregisterReceiver(mConnectionChangeReceiver);
                mConnectionChangeReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Reset Connection Receiver - ", e);
        }


        mIsInit = false;
    }


    /**
     * This generates a <code>byte</code> integer to try to differentiate different instances of
     * this class.
     */
    public byte getInstanceId(){
        return mInstanceId;
    }

    public String getUniqueAppName(){
        // When ANDROID_ID is null or empty a random UUID is used, so the returned name then
        // differs on every call instead of staying stable.
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        if(deviceId == null || deviceId.length()==0){
            deviceId = UUID.randomUUID().toString();
        }

        return mAppName + "-" + deviceId;

    }

    public synchronized boolean isInit() {
        return mIsInit;
    }

    public synchronized boolean isStartApp() {
        return mStartApp;
    }

    public synchronized void setStartApp(boolean _startApp) {
        mStartApp = _startApp;
    }

    public synchronized boolean isResetApp() {
        return mResetApp;
    }

    public synchronized void setResetApp(boolean _resetApp) {
        mResetApp = _resetApp;
        // reset runs while this method still holds the instance lock, which is reentrant, so no
        // other synchronized accessor can interleave; passing false only clears the flag.
        if(_resetApp)
            reset();
    }

    public synchronized boolean isMainReset() {
        return mMainReset;
    }

    public synchronized void setMainReset(boolean _mainReset) {
        mMainReset = _mainReset;
    }

    public synchronized boolean isFromSettings() {
        return mFromSettings;
    }

    public synchronized void setFromSettings(boolean _fromSettings) {
        mFromSettings = _fromSettings;
    }

    public synchronized boolean isFromDeviceSettings(boolean _fromDeviceSettings) {
        return mFromDeviceSettings;
    }

    public synchronized void setFromDeviceSettings(boolean _fromDeviceSettings) {
        mFromDeviceSettings = _fromDeviceSettings;
    }

    public PlayToManager getPlayToManager() {
        PlayToManager _playToManager = mPlayToManager;
        if(_playToManager == null) {
            // Lazy initialization with double-checked locking on AllPlayApplication.class.
            // The local copy limits reads of the volatile field.

            synchronized(AllPlayApplication.class) {
                _playToManager = mPlayToManager;
                if(_playToManager == null) {
                    _playToManager = PlayToManager.getInstance();
                    mPlayToManager = _playToManager;
                    _playToManager.setApp(this);
                }
            }
        }
        return _playToManager;
    }

    public PlaylistManager getPlaylistManager() {
        PlaylistManager _playlistManager = mPlaylistManager;
        if(_playlistManager == null) {
            // Lazy initialization with double-checked locking on AllPlayApplication.class.

            synchronized(AllPlayApplication.class) {
                _playlistManager = mPlaylistManager;
                if(_playlistManager == null) {
                    _playlistManager = PlaylistManager.getInstance();
                    mPlaylistManager = _playlistManager;
                    _playlistManager.setContext(this);
                }
            }
        }
        return _playlistManager;
    }

    public UPnPManager getUPnPManager() {
        return mUpnpManager;
    }

    public ImageManager getImageManager() {
        return mImageManager;
    }

    public BrowserManager getBrowserManager() {
        return mBrowserManager;
    }

    public ConnectionChangeReceiver getConnectionChangeReceiver() {
        return mConnectionChangeReceiver;
    }

    public WebServerManager getWebServerManager() {
        return mWebServerManager;
    }

    public ContentProvider getContentProvider() {
        return mContentProvider;
    }

    public OrbjetProvider getOrbjectProvider() {
        return mOrbjetProvider;
    }

    public ContentModelFactory getContentModelFactory() {
        return mContentModelFactory;
    }

    public int getMaxItemInMemory() {
        return MAX_ITEMS_IN_MEMORY;
    }

    public String getAppVersion(){
        return mAppVersion;
    }

    /**
     * Depth-first walk: each child Category is visited recursively before its own request count is
     * set, while the root passed in is never checked as a SearchCategory itself.
     */
    private void recSetCountMax(Category categ) {
        for (ContentListItem items : categ.getCategories()) {
            if (items instanceof Category) {
                recSetCountMax((Category) items);
                if (items instanceof SearchCategory) {
                    SearchCategory search = (SearchCategory) items;
                    if (search.getRequest() != null) {
                        // Search requests without a request object are skipped; others are told to
                        // fetch at most the in-memory item cap.
                        search.getRequest().setCount(MAX_ITEMS_IN_MEMORY); // set the max
                    }
                }
            }
        }
    }

    /**
     * Draws one random byte, so the id ranges from -128 to 127 and two instances share a value
     * with odds of 1 in 256.
     */
    private byte generateInstanceId(){
        byte val[] = new byte[1];
        Random r = new Random();
        r.nextBytes(val);
        return val[0];
    }


    public WindowManager.LayoutParams getDialogLayoutParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The dialog takes 90% of the display width, truncated; a 1080-pixel-wide screen gives
        // 972, and height wraps its content.
        params.width = (int) (width * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Builds the message from the title part plus an error-code part, using the variant that
     * includes the description when one is given; error must be non-null because its errorValue is
     * read in both branches.
     */
    public synchronized void showPlayBackErrorToast(String songTitle, com.qualcomm.qce.allplay.controllersdk.Error error, String description ) {
        Log.v(TAG, "showPlayBackErrorToast");
        String errorMsg;

        if (songTitle == null || songTitle.length() == 0) {
            errorMsg = getString(R.string.error_playback_no_title_message);
        } else {
            errorMsg = getString(R.string.error_playback_message, songTitle);
        }

        if (description == null || description.length() == 0) {
            errorMsg += getString(R.string.error_playback_error_code_without_description, error.errorValue);
        } else {
            errorMsg += getString(R.string.error_playback_error_code_with_description, error.errorValue, description);
        }

        // A single Toast is kept and its text replaced, so rapid errors update the visible message
        // instead of queueing a new toast each.
        if (mToast == null) {
            mToast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT);

        } else {
            mToast.setText(errorMsg);
        }

        mToast.show();
    }

    /**
     * Counts activity starts and stops to tell when the whole app has gone to the background, and
     * switches PlayToManager standby on and off to match.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private class JukeboxLifecycleHandler implements Application.ActivityLifecycleCallbacks {

        // Two separate counters; equal values mean the app is in background.
        private int mStarted;
        private int mStopped;

        public void onActivityCreated(Activity a, Bundle b) {

        }

        public void onActivityStarted(Activity a) {
            // Incremented for every activity start and never reset, so the counter only grows
            // while the process lives.
            mStarted++;
        }

        public void onActivityResumed(Activity a) {
            Log.e(TAG, "onActivityResumed");

            // Any resumed activity takes a running PlayToManager out of standby; nothing happens
            // if the manager has not been created or started.
            if (mPlayToManager != null) {
                if (mPlayToManager.isStarted()) {
                    if (mPlayToManager.isStandby()) {
                        mPlayToManager.setStandby(false);
                    }
                }
            }
        }

        public void onActivityPaused(Activity a) {

        }

        public void onActivityStopped(Activity a) {
            // Example: A starts (1,0), B starts (2,0), A stops (2,1) and the app stays foreground;
            // B stops (2,2) and the counts match, so standby is entered.
            mStopped++;
            // If started is equal to stopped, we are in background.
            if (mStarted == mStopped) {
                Log.e(TAG, "Jukebox is in background: " + (mStarted == mStopped));

                if (mPlayToManager != null) {
                    if (mPlayToManager.isStarted()) {
                        if (!mPlayToManager.isStandby()) {
                            mPlayToManager.setStandby(true);
                        }
                    }
                }
            }
        }

        public void onActivitySaveInstanceState(Activity a, Bundle b){

        }

        public void onActivityDestroyed(Activity a){

        }

        public boolean isApplicationInForeground(){
            // A transition from one activity to another can start the new one before the old one
            // stops, so starts briefly run ahead of stops.
            return mStarted > mStopped;
        }
    }

}
