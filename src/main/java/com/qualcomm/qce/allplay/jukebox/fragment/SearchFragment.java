/*
 * Drives a search screen: text typed into the search field is debounced on a single-thread
 * scheduler, then one or more background loaders query the browser manager, and their results are
 * merged into one list with section headers and Play All rows. Each keystroke cancels the pending
 * launch and destroys the current loaders before scheduling a new one. Finished loads are counted
 * down in mLoaderCount so the empty-result toast waits for the last one. Per-loader row counts in
 * mLoaderIds decide where each category's block is inserted, keeping blocks in loader-id order
 * whatever order they finish in. The parcelable State carries the category, results, scroll
 * position and keyboard status across recreation, and onActivityCreated must build it before other
 * callbacks read it.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.BaseActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.exception.OutOfMemoryException;
import com.qualcomm.qce.allplay.jukebox.manager.BrowserManager;
import com.qualcomm.qce.allplay.jukebox.manager.ImageDownloader;
import com.qualcomm.qce.allplay.jukebox.model.AbsSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.AbsSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.Category;
import com.qualcomm.qce.allplay.jukebox.model.ContentList;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.ContentListSection;
import com.qualcomm.qce.allplay.jukebox.model.DataList;
import com.qualcomm.qce.allplay.jukebox.model.IContentAction;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.IOrbjetContent;
import com.qualcomm.qce.allplay.jukebox.model.Item;
import com.qualcomm.qce.allplay.jukebox.model.LoadDataResult;
import com.qualcomm.qce.allplay.jukebox.model.MultiSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentList;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentMessage;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetListSection;
import com.qualcomm.qce.allplay.jukebox.model.PlayAllItem;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;
import com.qualcomm.qce.allplay.jukebox.view.DataAdapter;
import com.qualcomm.qce.allplay.jukebox.view.SearchInputTextFieldView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A fragment that allows users to search.
 */
public class SearchFragment extends AbsBrowserFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, TextWatcher, TextView.OnEditorActionListener,
        ViewTreeObserver.OnGlobalLayoutListener, DataAdapter.OnDataAdapterUpdateListener {

    public static final String TAG = "SearchFragment";
    /**
     * Bundle key under which the whole State parcel is saved in onSaveInstanceState and read back
     * in onActivityCreated.
     */
    private static final String KEY_STATE = "SearchFragment";

    /**
     * Argument key that onCreateLoader checks first: a model stored under it makes an
     * OrbjetDataLoader instead of a search loader.
     */
    private static final String KEY_REQUEST_MODEL = "contentModelRequest";
    private static final String KEY_MODEL = "model";
    private static final String KEY_SEARCH_CATEGORY = "searchCategory";
    private static final String KEY_ADD_TO_BACKSTACK = "addToBackStack";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MEDIA_VIEW_TYPE = "mediaViewType";

    /**
     * Debounce delay in milliseconds; each keystroke reschedules the launch, so typing three
     * characters quickly starts a single search 500 ms after the last one.
     */
    private static final long DEFAULT_KEY_SEARCH_DURATION = 500; // half a second

    private static final int PLAY_ALL_VIEW = 2;

    private LinearLayout mSearchLayout;
    private ListView mListView;
    private SearchInputTextFieldView mEditSearchView;
    private ImageButton mSearchButton;
    private DataAdapter mAdapter;

    private OnBrowseListener mBrowserListener;
    /**
     * Built in onActivityCreated, either from the saved bundle or from the arguments; the view and
     * loader callbacks dereference it, so they assume it exists.
     */
    private State mState;
    /**
     * Pending delayed launch; cancelled with interruption before any new launch is scheduled so
     * only the latest text is searched.
     */
    private ScheduledFuture<Integer> mLaunchLoaderFuture;
    /**
     * Single-thread scheduler created in initialize, so delayed launches run one at a time; shut
     * down in onDestroy, after which schedule calls are rejected and logged.
     */
    private ScheduledExecutorService mExecutorService;

    private ImageDownloader mImageDownloader;

    /**
     * Last loader id handed out; ids grow from here, so the first id allocated is 1001, and it is
     * never reset while the fragment lives.
     */
    private int mLoaderIdIndex = 1000;
    // used to keep track of which loaderIds are in use
    private SparseIntArray mLoaderIds = null;
    /**
     * Number of loads started but not yet finished; updateList only shows the no-results toast
     * when this is zero, and onLoaderReset forces it back to zero.
     */
    private int mLoaderCount = 0; // used to keep track of # of loader results come back;

    /**
     * Created in initialize on the calling thread, so error dialogs are shown from that thread's
     * looper rather than from the loader callback.
     */
    private Handler mErrorLoadingHandler;

    /**
     * Guards afterTextChanged: text changes before the state and list exist must not start a
     * search.
     */
    private boolean mActivityCreated = false;
    /**
     * Lets onCreateView and onActivityCreated run initialize later when the application was not
     * ready during onCreate, and keeps it from running twice.
     */
    private boolean mInitialized = false;
    /**
     * Set on the first failed load so that further errors and searches are suppressed until the
     * activity reports no error dialog, or onResume clears it.
     */
    private boolean mHaveException = false;
    private AllPlayApplication mApp = null;

    /**
     * Shared loader behaviour: the result is cached in mLoadDataResult, cleared on stop, reset and
     * cancel, and an abandoned loader is never force-loaded again.
     */
    private abstract static class DataLoader extends AsyncTaskLoader<LoadDataResult> {
        protected LoadDataResult mLoadDataResult;
        protected boolean mIsAbandoned = false;
        protected String mTitle;

        protected final BrowserManager mBrowserManager = BrowserManager.getInstance();

        public DataLoader(Context context) {
            super(context);
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * Results are passed on only while the loader is started; a stopped or reset loader drops
         * them.
         */
        @Override
        public void deliverResult(LoadDataResult data) {
            Log.v(TAG, "deliverResult(LoadDataResult data)");
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        /**
         * A cancelled load leaves nothing cached, so the next start loads again.
         */
        @Override
        public void onCanceled(final LoadDataResult data) {
            Log.v(TAG, "onCanceled(final LoadDataResult data)");
            super.onCanceled(data);

            mLoadDataResult = null;
        }

        /**
         * Reset also stops the loader, which cancels any running task and clears the cached
         * result.
         */
        @Override
        protected void onReset() {
            Log.v(TAG, "onReset()");
            // Ensure the loader is stopped
            super.onReset();
            onStopLoading();

            mLoadDataResult = null;
        }

        /**
         * Only raises the flag; onStartLoading and SearchDataLoader.loadInBackground read it.
         */
        @Override
        protected void onAbandon() {
            Log.v(TAG, "onAbandon()");
            mIsAbandoned = true;
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            Log.v(TAG, "onStartLoading()");
            // Reload unless abandoned, when the content changed or nothing is cached
            if (!mIsAbandoned && (takeContentChanged() || mLoadDataResult == null)) {
                // With no cached result, every start triggers a fresh background load.
                forceLoad();
            }
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            Log.v(TAG, "onStopLoading()");
            // Attempt to cancel the current load task if possible.
            cancelLoad();
            // Clearing the cache here means a later onStartLoading always reloads instead of
            // redelivering an old result.
            mLoadDataResult = null;
        }
    }

    /**
     * Searches one category for a fixed text captured at construction; onCreateLoader builds one
     * per category per search.
     */
    private static class SearchDataLoader extends DataLoader {
        private static final String TAG = "SearchFragment.SearchDataLoader";

        private final String mSearchText;
        private final IContentModel mSearchCategory;

        /**
         * The title is only known for AbsSearchCategory models; for other models getTitle returns
         * null.
         */
        public SearchDataLoader(Context context, IContentModel searchInModel, String searchText) {
            super(context);
            mSearchText = searchText;
            mSearchCategory = searchInModel;
            if (mSearchCategory instanceof AbsSearchCategory<?>) {
                mTitle = ((AbsSearchCategory<?>) mSearchCategory).getTitle();
            }
        }

        /**
         * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
         */
        @Override
        public LoadDataResult loadInBackground() {
            Log.v(TAG, "loadInBackground()");
            // An abandoned loader still has to return a result, so it skips the search and reports
            // an exception instead.
            if (!mIsAbandoned) {
                try {
                    mLoadDataResult = new LoadDataResult(mBrowserManager.searchCategory(
                            getContext(), mSearchCategory, mSearchText));
                } catch (Exception e) {
                    Log.e(TAG, "exception ", e);
                    mLoadDataResult = new LoadDataResult(e);
                } catch (OutOfMemoryError e) {
                    mLoadDataResult = new LoadDataResult(new OutOfMemoryException());
                }

            } else {
                Log.w(TAG, "Loader has been abandoned");
                // in case loader has been abandoned, need to return something so
                // return an exception
                mLoadDataResult = new LoadDataResult(new Exception("Loader abandoned"));
            }

            return mLoadDataResult;
        }
    }

    /**
     * Fetches content for a request model instead of running a text search; started by
     * startOrbjetLoader through onCreateLoader.
     */
    private static class OrbjetDataLoader extends DataLoader {
        private static final String TAG = "SearchFragment.OrbjetDataLoader";

        IContentModel mRequestContentModel;

        public OrbjetDataLoader(Context context, IContentModel requestContentModel) {
            super(context);
            mRequestContentModel = requestContentModel;
        }

        /**
         * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
         */
        @Override
        public LoadDataResult loadInBackground() {
            Log.v(TAG, "loadInBackground()");
            try {

                // Builds the action from the model with an empty string and zero, then resolves it
                // into a content model; any failure is returned inside the result, never thrown.
                IContentAction action = mBrowserManager.buildRequest(mRequestContentModel, "", 0);

                IContentModel result = mBrowserManager.getContentResultFromModel(getContext(),
                        mRequestContentModel, action);

                mLoadDataResult = new LoadDataResult(result);
            } catch (Exception e) {
                Log.e(TAG, "exception ", e);
                mLoadDataResult = new LoadDataResult(e);
            } catch (OutOfMemoryError e) {
                mLoadDataResult = new LoadDataResult(new OutOfMemoryException());
            }

            return mLoadDataResult;
        }
    }

    /**
     * Task scheduled on the ScheduledExecutorService to start the search loaders.
     */
    private class PrepareToLaunchLoaderTask implements Callable<Integer> {

        /**
         * Runs on the scheduler thread after the debounce delay; startLoaders touches the search
         * button's animation and the loader manager, so it is posted to the UI thread.
         */
        @Override
        public Integer call() throws Exception {
            Log.v(TAG, "PrepareToLaunchLoaderTask call");
            // cancel(true) on the future interrupts this thread, so a launch cancelled while
            // running does not post startLoaders.
            if (!Thread.currentThread().isInterrupted()) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        startLoaders();
                    }
                });
            }
            return 0;
        }
    }

    /**
     * This fragment's state that needs to be persisted.
     */
    private static class State implements Parcelable {

        /**
         * Read back by shouldAddedToBackStack; restored from the fragment arguments or the saved
         * parcel.
         */
        public boolean addToBackStack;

        private IContentModel mSearchCategory;
        /**
         * search results of search
         */
        public IContentModel searchResults;

        /**
         * Cache the media view type from caller
         */
        public int mediaViewType;

        public boolean allowInstantSearch;

        public int currentListPosition;

        public boolean keyboardHiddenByUser;

        /**
         * Defaults: instant search on, media view type 3, list at the top, keyboard not hidden by
         * the user, no results yet.
         */
        public State() {
            addToBackStack = false;
            searchResults = null;
            mediaViewType = 3;
            allowInstantSearch = true;
            currentListPosition = 0;
            keyboardHiddenByUser = false;
        }

        /**
         * Fields get the same defaults as the public constructor first, so anything the parcel
         * does not set keeps them.
         */
        private State(Parcel in) {
            addToBackStack = false;
            searchResults = null;
            mediaViewType = 3;
            allowInstantSearch = true;
            currentListPosition = 0;
            keyboardHiddenByUser = false;

            // Reads must follow the exact order writeToParcel writes: back-stack flag, category,
            // results type tag, results, media view type, list position, keyboard flag.
            addToBackStack = in.readInt() == 1;
            mSearchCategory = (IContentModel) in.readSerializable();

            // The tag written by writeToParcel picks the class loader: 0 for OrbjetContentList
            // results, 1 for anything else, including null.
            int type = in.readInt();
            if (type == 0) {
                searchResults = in.readParcelable(OrbjetContentList.class.getClassLoader());
            } else {
                searchResults = in.readParcelable(ContentList.class.getClassLoader());
            }

            mediaViewType = in.readInt();
            // allowInstantSearch is not in the parcel; it is derived again from the restored
            // category, staying true for non-Orbjet categories.
            if (mSearchCategory instanceof OrbjetCategory) {
                allowInstantSearch = ((OrbjetCategory) mSearchCategory).allowInstanceSearch();
            }
            currentListPosition = in.readInt();

            keyboardHiddenByUser = in.readInt() == 1;
        }

        public IContentModel getSearchCategory() {
            return mSearchCategory;
        }

        /**
         * Setting the category is the only place, besides the parcel constructor, that updates
         * allowInstantSearch, so the category should be set through this method.
         */
        public void setSearchCategory(IContentModel searchCategory) {
            mSearchCategory = searchCategory;
            if (mSearchCategory instanceof OrbjetCategory) {
                allowInstantSearch = ((OrbjetCategory) mSearchCategory).allowInstanceSearch();
            }
        }

        public boolean allowInstantSearch() {
            return allowInstantSearch;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes fields in the order State(Parcel) reads them; changing one side without the other
         * corrupts restored state.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(addToBackStack ? 1 : 0);
            dest.writeSerializable(mSearchCategory);

            // Tag lets the reader choose the right class loader for the results parcelable.
            if (searchResults instanceof OrbjetContentList) {
                dest.writeInt(0);
            } else {
                dest.writeInt(1);
            }
            dest.writeParcelable(searchResults, flags);

            dest.writeInt(mediaViewType);
            dest.writeInt(currentListPosition);
            dest.writeInt(keyboardHiddenByUser ? 1 : 0);
        }

        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<SearchFragment.State>() {

            @Override
            public SearchFragment.State createFromParcel(Parcel in) {
                return new SearchFragment.State(in);
            }

            @Override
            public SearchFragment.State[] newArray(int size) {
                return new SearchFragment.State[size];
            }
        };

    }

    @Override
    protected void initialize() {
        super.initialize();

        // One worker thread, so debounced launch tasks never run concurrently.
        mExecutorService = Executors.newScheduledThreadPool(1);
        mImageDownloader = new ImageDownloader();

        // Error messages carry the Exception in msg.obj; the dialog is shown only while the
        // fragment is visible, otherwise the error is dropped.
        mErrorLoadingHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Log.v(TAG, "mErrorLoadingHandler :: handleMessage(Message msg)");
                if (isVisible()) {
                    ((BaseActivity) getActivity()).showErrorDialogFromException(1,
                            ((Exception) msg.obj), 12);
                }
            }
        };

        mInitialized = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        mApp = (AllPlayApplication) getActivity().getApplicationContext();
        // Setup is skipped until the application reports it is initialised; onCreateView and
        // onActivityCreated retry it.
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

        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Views are bound only when the application is ready; otherwise the inflated layout is
        // returned unbound.
        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }
            setupView(view);
        }
        return view;
    }

    /**
     * Binds the search layout, list, clear/search button and text field, and registers this
     * fragment for clicks, text changes and editor actions.
     */
    private void setupView(View view) {
        Log.v(TAG, "setupView(View view)");
        mSearchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
        mListView = (ListView) view.findViewById(R.id.search_list_view);

        mSearchButton = (ImageButton) view.findViewById(R.id.search_input_button);
        mSearchButton.setOnClickListener(this);

        mEditSearchView = (SearchInputTextFieldView) view.findViewById(R.id.search_input);
        mEditSearchView.addTextChangedListener(this);
        mEditSearchView.setOnEditorActionListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "onActivityCreated(Bundle savedInstanceState)");
        super.onActivityCreated(savedInstanceState);
        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }

            // Loader slots are rebuilt empty on each activity creation, while mLoaderIdIndex keeps
            // counting, so new ids never repeat earlier ones.
            mLoaderIds = new SparseIntArray();
            // A saved state wins over the arguments; the arguments are only read for a fresh
            // fragment.
            if (savedInstanceState != null) {
                mState = savedInstanceState.getParcelable(KEY_STATE);
            } else {
                mState = new State();
                Bundle arguments = getArguments();
                if (arguments != null) {
                    mState.addToBackStack = arguments.getBoolean(KEY_ADD_TO_BACKSTACK);
                    // Hint is built from the title argument; updateView may replace it with an
                    // Orbjet category's own hint.
                    mEditSearchView.setHint(getString(R.string.search_hint,
                            arguments.getString(KEY_TITLE)));
                    // Goes through setSearchCategory so allowInstantSearch follows the category.
                    mState.setSearchCategory((IContentModel) arguments.getSerializable(KEY_MODEL));
                    mState.mediaViewType = arguments.getInt(KEY_MEDIA_VIEW_TYPE, 3);
                    storeKeyboardStatus();
                }
            }
            // Set before setupList and updateView so text changes from here on can trigger
            // searches.
            mActivityCreated = true;
            // setupList must run before updateView because updateView calls updateList, which uses
            // mAdapter.
            setupList();

            updateView();
        }
    }

    /**
     * Brings the keyboard up if the field is not active, focuses the field, applies an Orbjet
     * search hint when one exists, and restores saved results and scroll position.
     */
    private void updateView() {
        Log.v(TAG, "updateView()");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput is used only when the field is not already active, so an open keyboard
        // is not toggled closed.
        if (imm.isActive(mEditSearchView) == false) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        }

        mEditSearchView.requestFocus();
        mEditSearchView.setSelected(true);

        if (mState.getSearchCategory() instanceof OrbjetCategory) {
            String hint = ((OrbjetCategory) mState.getSearchCategory()).getSearchHint();
            if (hint != null) {
                mEditSearchView.setHint(hint);
            }
        }
        // Restored results are drawn with bReset true, so no empty-result toast appears during
        // restore.
        if (mState.searchResults != null) {
            updateList(true);
            mListView.setSelection(mState.currentListPosition);
        }
    }

    /**
     * Every text edit restarts the search through redoSearchResults once the activity is created
     * and no error is pending.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Log.v(TAG, "afterTextChanged(Editable s)");
        if (mActivityCreated) {
            // The flag is re-checked against the activity, so once the error dialog is gone typing
            // starts searching again.
            if (mHaveException) {
                mHaveException = ((BaseActivity) getActivity()).haveErrorDialog();
            }
            if (mHaveException == false) {
                redoSearchResults(s.toString());
            }
        }
    }

    /**
     * Before a change to a blank field, the button becomes the clear icon; typing "a" into an
     * empty field shows it.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.v(TAG, "beforeTextChanged(CharSequence s, int start, int count, int after)");
        if (s.toString() != null && s.toString().trim().length() == 0) {
            mSearchButton.setImageResource(R.drawable.x_button);
        }
    }

    /**
     * After a change that leaves the field blank, the button goes back to the magnifying glass;
     * deleting the last character shows it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.v(TAG, "onTextChanged(CharSequence s, int start, int before, int count)");
        if (s.toString() != null && s.toString().trim().length() == 0) {
            mSearchButton.setImageResource(R.drawable.icon_magnifying_glass);
        }
    }

    /**
     * Handles the keyboard's search key: hides the keyboard and remembers the user hid it, then
     * starts a debounced search only for categories without instant search.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.v(TAG, "onEditorAction(TextView v, int actionId, KeyEvent event)");
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm.isActive(mEditSearchView) == true) {
                imm.hideSoftInputFromWindow(mEditSearchView.getWindowToken(), 0);
                // Recorded in both State and the view so hideShowKeyboard and storeKeyboardStatus
                // keep the keyboard hidden on return.
                mState.keyboardHiddenByUser = true;
                mEditSearchView.setKeyboardHidden(true);
            }
            // With instant search on, afterTextChanged has already scheduled a search, so the key
            // only hides the keyboard.
            if (mState.allowInstantSearch == false) {
                if (mHaveException) {
                    mHaveException = ((BaseActivity) getActivity()).haveErrorDialog();
                }
                if (mHaveException == false) {
                    // Cancels the browser search and the pending launch before scheduling a new
                    // one, so at most one launch is pending.
                    if (mLaunchLoaderFuture != null) {
                        mBrowserManager.cancelSearch();
                        mLaunchLoaderFuture.cancel(true);
                    }

                    try {
                        mLaunchLoaderFuture = mExecutorService.schedule(new PrepareToLaunchLoaderTask(),
                                DEFAULT_KEY_SEARCH_DURATION, TimeUnit.MILLISECONDS);
                    } catch (RejectedExecutionException e) {
                        Log.w(TAG, "Too much task rejected", e);
                    }

                } else {
                    // Returning false while an error dialog is shown leaves the editor action to
                    // the default handling.
                    return false;
                }
            }
            handled = true;
        }

        return handled;
    }

    /**
     * Clears the list, cancels the pending launch and any running browser search, destroys every
     * loader, then schedules a new launch only for non-blank text with instant search on; blank or
     * whitespace-only text just leaves the list empty.
     */
    private void redoSearchResults(String searchTerm) {
        resetResultsView();

        if (mLaunchLoaderFuture != null) {
            mBrowserManager.cancelSearch();
            mLaunchLoaderFuture.cancel(true);
        }

        destroyLoaders();

        if (mState.allowInstantSearch && searchTerm != null && searchTerm.trim().length() >= 1) {
            try {
                mLaunchLoaderFuture = mExecutorService.schedule(new PrepareToLaunchLoaderTask(),
                        DEFAULT_KEY_SEARCH_DURATION, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                Log.w(TAG, "Too much task rejected", e);
            }
        }
    }

    /**
     * Starts an OrbjetDataLoader for the given model in loader slot 0, replacing whatever loader
     * had that id.
     */
    public void loadOrbjetContentModel(IContentModel content) {
        Log.v(TAG, "loadOrbjetContentModel(final IContentModel request)");
        mLoaderId++;
        startOrbjetLoader(content);
    }

    private int getLoaderId(int iIndex) {
        // Returns the loader id kept at the given slot, allocating a new id (value -1)
        // when the slot doesn't exist yet. The value of each slot holds the number of
        // rows its loader inserted into the results.
        int iLoaderId;
        if (iIndex >= mLoaderIds.size()) {
            // For an empty array, slot 0 allocates id 1001 and slot 1 allocates 1002; later calls
            // with those slots return the same ids.
            mLoaderIds.append(++mLoaderIdIndex, -1);
            iLoaderId = mLoaderIdIndex;
        } else {
            iLoaderId = mLoaderIds.keyAt(iIndex);
        }
        return iLoaderId;
    }

    /**
     * Called at the start of each launch so insertion offsets from the previous search do not
     * shift the new results.
     */
    private void resetLoaderResults() {

        if (mLoaderIds != null) {
            // Reset the row count of every known loader id to -1
            for (int i = 0; i < mLoaderIds.size(); i++) {
                mLoaderIds.put(mLoaderIds.keyAt(i), -1);
            }
        }
        // Results are cleared here too, so handleMultiSearchCategoryResults starts from a new
        // ContentList.
        mState.searchResults = null;
    }

    /**
     * Slot indexes stay below size, so getLoaderId only looks up existing ids here and never
     * allocates.
     */
    private void destroyLoaders() {
        Log.v(TAG, "destroyLoaders()");
        synchronized (mLoaderManagerLock) {
            if (mLoaderIds != null) {
                for (int i = 0; i < mLoaderIds.size(); i++) {
                    getLoaderManager().destroyLoader(getLoaderId(i));
                }
            }
        }
    }

    /**
     * Abandons rather than destroys: loaders stay registered, but an abandoned loader is not
     * reloaded on start and a SearchDataLoader that has not begun returns an exception instead of
     * searching.
     */
    private void stopLoaders() {
        Log.v(TAG, "stopLoaders()");
        synchronized (mLoaderManagerLock) {
            if (mLoaderIds != null) {
                for (int i = 0; i < mLoaderIds.size(); i++) {
                    Loader<LoadDataResult> loader = getLoaderManager().getLoader(getLoaderId(i));
                    if (loader != null) {
                        loader.abandon();
                    }
                }
            }
        }
        setLoadingView(false);
    }

    /**
     * Passes the request model under KEY_REQUEST_MODEL so onCreateLoader builds an
     * OrbjetDataLoader.
     */
    private void startOrbjetLoader(IContentModel requestContentModel) {
        Log.v(TAG, "startLoaders(final boolean reset, final int loaderId)");

        Bundle args = new Bundle();
        args.putSerializable(KEY_REQUEST_MODEL, requestContentModel);

        synchronized (mLoaderManagerLock) {
            // Always uses slot 0, and restartLoader replaces any existing loader with that id.
            getLoaderManager().restartLoader(getLoaderId(0), args, this);
            mLoaderCount++;
        }
    }

    /**
     * Starts the actual search on the UI thread: resets counts, then restarts one loader per
     * search category, or a single loader, and starts the spinner.
     */
    private void startLoaders() {
        Log.v(TAG, "startLoaders()");

        // Row counts and results must be cleared before any loader is restarted, since results may
        // arrive right after.
        resetLoaderResults();
        mLoaderCount = 0;

        synchronized (mLoaderManagerLock) {
            if (mState.getSearchCategory() instanceof MultiSearchCategory) {
                MultiSearchCategory category = (MultiSearchCategory) mState.getSearchCategory();
                List<ContentListItem> categories = category.getCategories();
                Iterator<ContentListItem> iter = categories.iterator();

                while (iter.hasNext()) {
                    ContentListItem item = iter.next();

                    // Only AbsSearchCategory children get a loader; other children are skipped
                    // without using a slot, so slots stay consecutive.
                    if (item instanceof AbsSearchCategory<?>) {
                        AbsSearchCategory<AbsSearchRequest> cat = (AbsSearchCategory<AbsSearchRequest>) item;

                        Bundle args = new Bundle();
                        args.putSerializable(KEY_SEARCH_CATEGORY, cat);

                        // one loader per search category
                        getLoaderManager().restartLoader(getLoaderId(mLoaderCount), args, this);
                        mLoaderCount++;
                    }
                }
            } else {
                // Null arguments make onCreateLoader search the state's own category.
                getLoaderManager().restartLoader(getLoaderId(0), null, this);
                mLoaderCount++;
            }
        }
        // The spinner is stopped again by updateList, stopLoaders or onLoaderReset.
        setLoadingView(true);
    }

    /**
     * Drawing with bReset true empties the list without the no-results toast.
     */
    private void resetResultsView() {
        Log.v(TAG, "resetResultsView()");
        if (mState != null) {
            mState.searchResults = null;
            updateList(true);
        }
    }

    /**
     * Inserts one category's results into the combined list as a section header followed by its
     * items, placed after the blocks of every lower loader id that has already reported.
     */
    private void handleMultiSearchCategoryResults(final Loader<LoadDataResult> loader,
            final IContentModel results) {

        if (loader == null || results == null) {
            return;
        }

        // Multi-category loaders are expected to return ContentList results; another model type
        // would fail this cast.
        final ContentList contentList = (ContentList) results;
        final int iResultsCount = contentList.getDataList().totalCount();

        // Empty categories add no section and leave their slot at -1, so they take no space in
        // later offsets.
        if (iResultsCount > 0) {
            ((ContentList) results).setTitle(((DataLoader) loader).getTitle());

            ContentListSection section = new ContentListSection();
            if (contentList.getTitle() != null) {
                section.setTitle(contentList.getTitle());
            }

            // Example: ids 1001 to 1003; 1001 returns 4 items and its slot becomes 5; 1003 then
            // gets offset 5; 1002 later returns 2 items, also gets offset 5, and its block is
            // inserted before 1003's, keeping id order.
            int iInsertAt = 0;
            // start from the first mLoader.keyAt(0) up to current (i.e. loader.getId()), since
            // the slots that comes after the current loader id may not have be updated with the
            // count yet.
            for (int iIndex = mLoaderIds.keyAt(0); iIndex <= loader.getId(); iIndex++) {
                // Slots still at -1 have not reported or had no results; ids not in the array read
                // as 0 from SparseIntArray.
                if (mLoaderIds.get(iIndex) != -1) {
                    iInsertAt += mLoaderIds.get(iIndex);
                }
            }

            if (mState.searchResults == null) {
                mState.searchResults = new ContentList();
            }
            DataList resultsDataList = ((ContentList) mState.searchResults).getDataList();

            // insert the section first before inserting the items
            resultsDataList.addItem(iInsertAt, section);

            // insert the array at the position after the section
            resultsDataList.mergeAndInsertDataListAsItems(iInsertAt + 1,
                    contentList.getDataList());

            // Stores the rows this block took, items plus the section header, for later offsets.
            mLoaderIds.put(loader.getId(), contentList.getDataList().totalCount() + 1);
        }
    }

    /**
     * Synchronized so result merges on this fragment do not interleave; for a single category the
     * new results replace the old ones whole.
     */
    private synchronized void updateResultsView(final Loader<LoadDataResult> loader,
            final IContentModel newResults) {
        Log.v(TAG, "updateResultsView(final Loader<LoadDataResult> loader, final IContentModel "
                + "newResults)");
        if (mState != null) {
            if (mState.getSearchCategory() instanceof MultiSearchCategory) {
                handleMultiSearchCategoryResults(loader, newResults);
            } else {
                // Orbjet messages are shown by displayOrbjetMessage and never stored as results.
                if (newResults instanceof OrbjetContentMessage == false) {
                    mState.searchResults = newResults;
                }
            }
            updateList(false);
        }
    }

    /**
     * The clear button only acts when there is text; clearing it fires afterTextChanged with empty
     * text, which clears the list and schedules nothing.
     */
    @Override
    public void onClick(final View v) {
        Log.v(TAG, "onClick(final View v)");
        switch (v.getId()) {
            case R.id.search_input_button:
                if (mEditSearchView.getText().length() > 0) {
                    setLoadingView(false);
                    mSearchButton.setImageResource(R.drawable.icon_magnifying_glass);
                    stopLoaders();
                    // Loaders are abandoned before the text changes so their late results are not
                    // applied to the emptied list.
                    mEditSearchView.setText(null);
                }
                break;
        }
    }

    /**
     * A running rotation on the search button is the loading indicator.
     */
    private void setLoadingView(final boolean isLoading) {
        if (isLoading) {
            Animation rotateAnimation = AnimationUtils
                    .loadAnimation(getActivity(), R.anim.rotate);
            mSearchButton.startAnimation(rotateAnimation);
        } else {
            mSearchButton.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();
        mImageDownloader.resume(getActivity());
        // Clears any error suppression so the search below can run.
        mHaveException = false;

        Editable s = mEditSearchView.getEditableText();
        // Re-runs the search for whatever text the field holds, so returning to the fragment
        // refreshes results.
        redoSearchResults(s.toString());

        hideShowKeyboard(false);
    }

    /**
     * Shows the keyboard unless the user hid it; comingBack forces this even when the fragment is
     * not visible or the field is already active.
     */
    public void hideShowKeyboard(boolean comingBack) {
        if (comingBack || isVisible()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (mState.keyboardHiddenByUser == false && (comingBack || imm.isActive(
                    mEditSearchView) == false)) {
                getActivity().getWindow().setSoftInputMode(
                        LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            } else if (mState.keyboardHiddenByUser) {
                getActivity().getWindow().setSoftInputMode(
                        LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
    }

    /**
     * Hides the keyboard and records its state first, so hideShowKeyboard and a saved state know
     * whether the user had hidden it.
     */
    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive(mEditSearchView) == true) {
            imm.hideSoftInputFromWindow(mEditSearchView.getWindowToken(), 0);
        }
        mImageDownloader.pause();

        storeKeyboardStatus();
        getActivity().getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Copies the view's keyboard flag into State, which is what gets parcelled; needs mState and
     * the search view to exist.
     */
    public void storeKeyboardStatus() {
        mState.keyboardHiddenByUser = mEditSearchView.isKeyboardHidden();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView()");
        super.onDestroyView();
        if (mImageDownloader != null) {
            mImageDownloader.release();
        }
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        destroyLoaders();
        super.onDestroy();
        // Shutdown lets the queued launch finish; later schedule calls throw
        // RejectedExecutionException, which both callers log.
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
    }

    /**
     * The hosting activity must implement OnBrowseListener; otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach(Activity activity)");
        super.onAttach(activity);
        try {
            mBrowserListener = (OnBrowseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnActionListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState(Bundle outState)");
        super.onSaveInstanceState(outState);
        if (mState != null) {
            // The scroll position is taken from the live list at save time and applied again in
            // updateView.
            mState.currentListPosition = mListView.getFirstVisiblePosition();
            storeKeyboardStatus();
            outState.putParcelable(KEY_STATE, mState);
        }
    }

    /**
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
     *      android.os.Bundle)
     */
    @Override
    public Loader<LoadDataResult> onCreateLoader(int id, Bundle args) {
        // Chooses the loader type from the arguments: a request model gives an Orbjet loader,
        // otherwise a search loader for the category in the arguments or in State.
        Log.v(TAG, "onCreateLoader(int id, Bundle args)");
        DataLoader result = null;

        // instanceof also fails when the key is absent, so search arguments fall through to the
        // search branch.
        if ((args != null) && (args.getSerializable(KEY_REQUEST_MODEL) instanceof IContentModel)) {
            result = new OrbjetDataLoader(getActivity(),
                    (IContentModel) args.getSerializable(KEY_REQUEST_MODEL));
        } else {
            IContentModel category;

            // Null arguments come from the single-category launch in startLoaders.
            if (args != null) {
                category = (IContentModel) args.getSerializable(KEY_SEARCH_CATEGORY);
            } else {
                category = mState.getSearchCategory();
            }

            // The search text is read when the loader is created, after the debounce delay, so it
            // reflects the latest typing.
            result = new SearchDataLoader(getActivity(), category, mEditSearchView
                    .getText()
                    .toString());
        }

        return result;
    }

    /**
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader,
     *      java.lang.Object)
     */
    @Override
    public void onLoadFinished(final Loader<LoadDataResult> loader, final LoadDataResult result) {
        // Applies one loader's result: counts it done, closes any "dialog" fragment, then shows an
        // error, an Orbjet message, or merges the results.
        Log.v(TAG, "onLoadFinished(Loader<LoadDataResult> loader, LoadDataResult result)");
        if (!getActivity().isFinishing()) {
            // Decremented before updateList runs, so the last finishing loader can trigger the
            // no-results toast.
            mLoaderCount--;
            // The removal is posted to the UI thread from a new thread; IllegalStateException,
            // such as committing after state is saved, is swallowed.
            new Thread() {

                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Fragment dialog = getActivity().getSupportFragmentManager()
                                        .findFragmentByTag("dialog");

                                if (dialog != null && !dialog.isRemoving() && dialog.isAdded()) {
                                    FragmentTransaction ft = getActivity()
                                            .getSupportFragmentManager()
                                            .beginTransaction();
                                    ft.remove(dialog);
                                    ft.commit();
                                }
                            } catch (IllegalStateException e) {
                            }
                        }
                    });
                }
            }.start();

            // Only the first error is reported; later errors are logged only until mHaveException
            // is cleared.
            Exception ex = result.getException();
            if (ex != null) {
                Log.e(TAG, "Exception when loading content", ex);
                if (mHaveException == false) {
                    mHaveException = true;
                    Message msg = new Message();
                    msg.obj = ex;
                    mErrorLoadingHandler.sendMessage(msg);
                    // Null results end the multi-category merge early or clear single-category
                    // results, then redraw the list.
                    updateResultsView(loader, null);
                }
            } else {
                // we're getting back an orbjet message ?
                if (result.getContentModel() instanceof OrbjetContentMessage) {
                    // An Orbjet message is shown to the user instead of replacing the list.
                    displayOrbjetMessage((OrbjetContentMessage) result.getContentModel());
                } else {
                    updateResultsView(loader, result.getContentModel());
                }
            }
        }
    }

    /**
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<LoadDataResult> loader) {
        Log.v(TAG, "onLoaderReset(Loader<LoadDataResult> loader)");
        // The list and spinner are cleared on the UI thread, and only while the activity is not
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            new Thread() {

                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                resetResultsView();
                                setLoadingView(false);
                            }
                        });
                    }
                }
            }.start();
        }
        // Resets the counter even when the activity is finishing.
        mLoaderCount = 0;
    }

    /**
     * Releasing the fragment destroys every loader it tracks.
     */
    @Override
    public void release() {
        Log.v(TAG, "release()");
        destroyLoaders();
    }

    /**
     * Hides the keyboard, then acts by row type: sections do nothing, media items open an action
     * dialog or play, Play All rows open a play-all dialog, and other rows browse deeper.
     */
    @Override
    public synchronized void onItemClick(final AdapterView<?> av, final View v, final int index,
            final long rowId) {
        Log.v(TAG, "onItemClick(final AdapterView<?> av, final View v, final int index, "
                + "final long rowId)");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive(mEditSearchView) == true) {
            imm.hideSoftInputFromWindow(mEditSearchView.getWindowToken(), 0);
        }

        // Rows are expected to be ContentListItem instances from the adapter.
        ContentListItem item = (ContentListItem) av.getItemAtPosition(index);

        if (item instanceof ContentListSection) {
            // ignore section clicked
        } else if (item instanceof Item) {
            Item mediaItem = (Item) item;
            // Orbjet results with no menu or a non-PlayNow menu show the action dialog with that
            // menu, unless only play-now is allowed.
            if (mState != null && mState.searchResults instanceof OrbjetContentList
                    && (((OrbjetContentList) mState.searchResults).getMenu() == null
                            || !IOrbjetContent.OrbjetMenuType.kOrbjetMenuTypePlayNow
                            .equals(((OrbjetContentList) mState.searchResults).getMenu().getType()))
                    && !isPlayNowOnly()) {
                // we have a menu, so show the dialog
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Create and show the dialog.
                Fragment prev = getFragmentManager().findFragmentByTag("playDialog");
                if (prev != null && !prev.isRemoving() && prev.isAdded()) {
                    try {
                        ft.remove(prev);
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "Tried to remove dialog", e);
                    }
                }
                ft.addToBackStack(null);
                // The dialog is shown with the tag "dialog", which onLoadFinished looks up and
                // removes when the next load completes.
                DialogFragment newFragment = ActionDialogFragment.newInstance((Item) item,
                        ((OrbjetContentList) mState.searchResults).getMenu());
                newFragment.show(ft, "dialog");
            } else {
                // Unsupported formats get a warning dialog with the item title instead of playing.
                if (((Item) item).isSupportedFormat() == false) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.icon_warning)
                            .setTitle(getString(R.string.dialog_unsupported_format))
                            .setMessage(getString(R.string.dialog_unsupported_format_message,
                                    (item != null) ? item.getTitle()
                                            : R.string.dialog_unsupported_format_untitled_track));
                    dialog.setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    launchPlayNow(mediaItem);
                }
            }
        } else if (item instanceof PlayAllItem) {

            // first calculate how many tracks to see how many items we need to play
            if (mAdapter == null || mAdapter.getData().size() <= 0) {
                // Nothing to play without an adapter or rows.
                return;
            }

            Item mediaItem = null;
            // Only checks that at least one playable Item exists; the dialog itself takes the
            // count from the Play All row.
            for (ContentListItem dataItem : mAdapter.getData()) {
                if (dataItem instanceof Item) {
                    mediaItem = (Item) dataItem;
                    break;
                }
            }

            // Play All needs a current zone; without one the click does nothing.
            if (mPlayToManager != null && mPlayToManager.getCurrentZone() != null
                    && mediaItem != null) {
                boolean playNowOnly = isPlayNowOnly();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Create and show the dialog.
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null && !prev.isRemoving() && prev.isAdded()) {
                    try {
                        ft.remove(prev);
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "Tried to remove dialog", e);
                    }
                }
                ft.addToBackStack(null);

                // A count of zero means every item in the list is unsupported, so a warning is
                // shown instead.
                if (item instanceof PlayAllItem && ((PlayAllItem) item).getCount() == 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.icon_warning)
                            .setTitle(getString(R.string.dialog_unsupported_play_all))
                            .setMessage(getString(R.string.dialog_unsupported_play_all_message));
                    dialog.setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    return;
                }

                DialogFragment newFragment = ActionDialogFragment
                        .newInstancePlayAll(((PlayAllItem) item).getCount());
                if (playNowOnly) {
                    ((ActionDialogFragment) newFragment).setPlayNowOnly();
                }

                newFragment.show(ft, "dialog");
            }

        } else {

            // Orbjet categories pass their category and an empty service string so the next screen
            // browses within the same service.
            if (mState != null && mState.getSearchCategory() instanceof OrbjetCategory) {
                // user-configured services are passed as an empty string
                String userConfiguredService = "";

                mBrowserListener.onBrowseListItemClicked(item, userConfiguredService,
                        (OrbjetCategory) mState.getSearchCategory(), true);
            } else {
                // go to a new fragment, which is an AbsBrowserFragment
                mBrowserListener.onBrowseListItemClicked(item, true);
            }
        }
    }

    /**
     * Shows the play-now action dialog for one item, or the uninterruptible-zone dialog when the
     * current zone cannot be interrupted; does nothing without a zone.
     */
    private void launchPlayNow(Item mediaItem) {
        Log.v(TAG, "launchPlayNow(MediaItem mediaItem)");
        if (mPlayToManager != null && mPlayToManager.getCurrentZone() != null
                && mediaItem != null) {
            if (!mPlayToManager.getCurrentZone().isInterruptible()) {
                Utils.showUninterruptibleDialog(1, getActivity(), mPlayToManager.getCurrentZone());
            } else {
                boolean playNowOnly = isPlayNowOnly();

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Create and show the dialog.
                Fragment prev = getFragmentManager().findFragmentByTag("playDialog");
                if (prev != null && !prev.isRemoving() && prev.isAdded()) {
                    try {
                        ft.remove(prev);
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "Tried to remove dialog", e);
                    }
                }
                ft.addToBackStack(null);

                DialogFragment newFragment;

                // Orbjet results carry a menu that the dialog uses; other results use the default
                // actions.
                if (mState != null && mState.searchResults instanceof OrbjetContentList) {
                    newFragment = ActionDialogFragment.newInstance(mediaItem,
                            ((OrbjetContentList) mState.searchResults).getMenu());
                } else {
                    newFragment = ActionDialogFragment.newInstance(mediaItem);
                }

                if (playNowOnly) {
                    ((ActionDialogFragment) newFragment).setPlayNowOnly();
                }

                newFragment.show(ft, "playDialog");
            }
        }
    }

    /**
     * Factory method when instantiating this fragment
     * 
     * @param addToBackStack
     * @param title
     * @param model
     */
    public static SearchFragment newInstance(boolean addToBackStack, String title,
            IContentModel model) {
        Log.v(TAG, "newInstance()");
        // Arguments are read in onActivityCreated only when no saved state exists.
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_ADD_TO_BACKSTACK, addToBackStack);
        bundle.putString(KEY_TITLE, title);
        bundle.putSerializable(KEY_MODEL, model);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Configures the list, adds Play All rows to the current results, attaches a new DataAdapter,
     * and waits for layout to size the image downloader.
     */
    private void setupList() {
        Log.v(TAG, "setupView()");
        mListView.setBackgroundResource(R.color.black_transparent);
        mListView.setOnItemClickListener(this);
        mListView.setOnCreateContextMenuListener(this);

        List<ContentListItem> data = getContentList();
        // Play All rows are added unless the results are an Orbjet list with Play All disabled.
        boolean checkAddPlayAll = true;
        if (mState.searchResults instanceof OrbjetContentList) {
            OrbjetContentList oList = (OrbjetContentList) mState.searchResults;
            if (oList != null) {
                if (oList.getPlayAllEnabled() == true) {
                    checkAddPlayAll = true;
                } else {
                    checkAddPlayAll = false;
                }
            }
        }
        int numItems = 0;
        int unsupportedItems = 0;
        // Counts Item rows across the whole list, including unsupported ones, which are subtracted
        // below.
        if (checkAddPlayAll == true) {
            for (ContentListItem item : data) {
                if (item instanceof Item) {
                    numItems++;
                    if (((Item) item).isSupportedFormat() == false) {
                        unsupportedItems++;
                    }
                }
            }
        }

        // Example: [Section, Item, bad Item, Section, Item] gives 3 items, 1 unsupported; a Play
        // All row with count 2 goes after each section, making 7 rows, and each count covers the
        // whole list, not one section.
        if (numItems > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (i > 0 && data.get(i) instanceof Item) {
                    if (data.get(i - 1) instanceof ContentListSection
                            || data.get(i - 1) instanceof OrbjetListSection) {
                        PlayAllItem playAllItem = new PlayAllItem(numItems - unsupportedItems);
                        data.add(i, playAllItem);
                    } else if (data.get(i - 1) instanceof PlayAllItem) {
                        PlayAllItem playAllItem = (PlayAllItem) data.get(i - 1);
                        playAllItem.setCount(numItems - unsupportedItems);
                    }
                }
            }
        }

        // The adapter is also the scroll listener and receives the image downloader for row
        // images.
        mAdapter = new DataAdapter(getActivity(), mImageDownloader, data, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mAdapter);

        // size the image request capacity once the list is laid out
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Log.v(TAG, "onGlobalLayout()");

        // Example: rows 0 to 7 visible gives 7 - 0 + 3 = 10 image requests.
        int listViewCapacity = mListView.getLastVisiblePosition()
                - mListView.getFirstVisiblePosition() + 3;
        boolean DEBUG = Log.isLoggable("Debug", Log.DEBUG);
        if (DEBUG) {
            Log.d("Debug", "SearchFragment.onGlobalLayout listViewCapacity = " + listViewCapacity);
        }

        // The listener stays until the list has rows, so the capacity is set from a real layout.
        if (mListView.getChildCount() > 0) {
            mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            mImageDownloader.setMaxRequestCapacity(listViewCapacity);
        }
    }

    /**
     * Retry restarts the same loaders with the current text, without the debounce delay.
     */
    public void onErrorDialogRetryClick() {
        Log.v(TAG, "onErrorDialogRetryClick()");
        startLoaders();
    }

    public void processCustomOrbjetAction(IContentModel requestContentModel) {
        Log.v(TAG, "handleCustomOrbjetAction(final IContentModel contentModel)");
        // TODO will need to handle this custom orbjet action
    }

    /**
     * Maps a results model to display rows: a ContentList gives its data list's display rows, a
     * Category its categories; null or anything else gives an empty list.
     */
    private static List<ContentListItem> getContentList(IContentModel content) {
        Log.v(TAG, "getContentList(final IContentModel contentModel)");

        List<ContentListItem> data;
        if (content instanceof ContentList) {
            DataList dataList = ((ContentList) content).getDataList();
            if (dataList != null) {
                data = dataList.getListForDisplay();
                return data;
            }
        } else if (content instanceof Category) {
            return ((Category) content).getCategoriesForDisplay();
        }

        data = new ArrayList<ContentListItem>();
        return data;
    }

    /**
     * Display rows for the current State results; empty when there are none.
     */
    private List<ContentListItem> getContentList() {
        Log.v(TAG, "getContentList()");
        return getContentList(mState.searchResults);
    }

    /**
     * Posts the message to the UI thread through the browse listener; the state's category must be
     * an OrbjetCategory for the cast to succeed.
     */
    private void displayOrbjetMessage(final OrbjetContentMessage message) {
        new Thread() {

            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mOnBrowseListener.showOrbjetMessage(message,
                                (OrbjetCategory) mState.getSearchCategory());
                    }
                });
            }
        }.start();
    }

    /**
     * Redraws the list from State: a blank result turns the background transparent and may toast,
     * otherwise Play All rows are updated; bReset suppresses the toast.
     */
    private void updateList(boolean bReset) {
        Log.v(TAG, "updateView(final boolean bReset)");

        List<ContentListItem> data = getContentList();

        // Empty sections are dropped only to decide whether anything is shown; the adapter still
        // gets the full list.
        List<ContentListItem> displayData = mAdapter.removeEmptySections(data);

        if (displayData == null || displayData.isEmpty() == true) {
            if (Log.isLoggable("Debug", Log.DEBUG)) {
                Log.d("Debug", "SearchFragment.updateList No item found");
            }
            if (getActivity() != null) {
                mListView.setBackgroundColor(
                        getResources().getColor(R.color.black_transparent));
            }
            // The toast appears only for non-empty text, a real result rather than a reset, and
            // when no loaders are still running.
            if (mEditSearchView.getText().length() != 0 && !bReset
                    && mLoaderCount == 0) {
                String emptySearchString = null;

                if (mState != null && mState.searchResults instanceof OrbjetContentList
                        && ((OrbjetContentList) mState.searchResults).getEmptyText() != null) {
                    emptySearchString = ((OrbjetContentList) mState.searchResults).getEmptyText();
                }

                // An Orbjet list's own empty text wins unless it is null or empty.
                if (emptySearchString == null || emptySearchString.length() == 0) {
                    emptySearchString = getString(R.string.search_no_item_found);
                }
                Toast.makeText(getActivity(), emptySearchString, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (Log.isLoggable("Debug", Log.DEBUG)) {
                Log.d("Debug", "SearchFragment.updateList Item found");
            }
            // Same Play All insertion as setupList, applied to each redraw of results.
            boolean checkAddPlayAll = true;
            if (mState.searchResults instanceof OrbjetContentList) {
                OrbjetContentList oList = (OrbjetContentList) mState.searchResults;
                if (oList != null) {
                    if (oList.getPlayAllEnabled() == true) {
                        checkAddPlayAll = true;
                    } else {
                        checkAddPlayAll = false;
                    }
                }
            }
            int numItems = 0;
            int unsupportedItems = 0;
            if (checkAddPlayAll == true) {
                for (ContentListItem item : data) {
                    if (item instanceof Item) {
                        numItems++;
                        if (((Item) item).isSupportedFormat() == false) {
                            unsupportedItems++;
                        }
                    }
                }
            }

            if (numItems > 0) {
                if (numItems > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        if (i > 0 && data.get(i) instanceof Item) {
                            if (data.get(i - 1) instanceof ContentListSection
                                    || data.get(i - 1) instanceof OrbjetListSection) {
                                PlayAllItem playAllItem = new PlayAllItem(
                                        numItems - unsupportedItems);
                                data.add(i, playAllItem);

                            } else if (data.get(i - 1) instanceof PlayAllItem) {
                                PlayAllItem playAllItem = (PlayAllItem) data.get(i - 1);
                                playAllItem.setCount(numItems - unsupportedItems);
                            }
                        }
                    }
                }
            }
            if (getActivity() != null) {
                mListView.setBackgroundColor(getResources().getColor(R.color.backgroundDefault));
            }

        }
        // Data is set in both branches, and the spinner always stops here.
        mAdapter.setData(data);
        setLoadingView(false);
    }

    /*
     * @see com.qualcomm.qce.allplay.jukebox.fragment.AbsMediaFragment#shouldAddedToBackStack()
     */
    @Override
    public boolean shouldAddedToBackStack() {
        return mState.addToBackStack;
    }

    /*
     * @see
     * com.qualcomm.qce.allplay.jukebox.fragment.AbsMediaFragment#setAddToBackStack(boolean)
     */
    @Override
    public void setAddToBackStack(boolean addToBackStack) {
        mState.addToBackStack = addToBackStack;
    }

    /*
     * @see com.qualcomm.qce.allplay.jukebox.fragment.AbsMediaFragment#hasToBeRefreshed()
     */
    @Override
    public boolean hasToBeRefreshed() {
        return false;
    }

    /*
     * @see com.qualcomm.qce.allplay.jukebox.fragment.AbsMediaFragment#updateList()
     */
    @Override
    public void updateList() {
        // Currently nothing to do
    }

    public void launchPlayAllClick() {
        Log.v(TAG, "launchPlayAllClick()");
    }

    /**
     * Runs the shared play-all task over the adapter rows; the menu argument is not used. The
     * three play-all methods differ only in the code passed.
     */
    @Override
    public void playAllNow(IOrbjetContent.OrbjetMenuType menu) {
        Log.v(TAG, "playAllNow()");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        new AbsBrowserFragment.PlayAllTask(getActivity(), 22, mAdapter, null).execute();
    }

    @Override
    public void playAllNext() {
        Log.v(TAG, "playAllNext()");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        new AbsBrowserFragment.PlayAllTask(getActivity(), 23, mAdapter, null).execute();
    }

    @Override
    public void playAllLast() {
        Log.v(TAG, "playAllLast()");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        new AbsBrowserFragment.PlayAllTask(getActivity(), 24, mAdapter, null).execute();
    }

    /**
     * Only Item rows are returned; sections and Play All rows are left out.
     */
    @Override
    public List<ContentListItem> getPlayContentList() {
        List<ContentListItem> data = new ArrayList<ContentListItem>();
        for (ContentListItem item : mAdapter.getData()) {
            if (item instanceof Item) {
                data.add(item);
            }
        }
        return data;
    }
}
