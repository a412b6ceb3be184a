/*
 * Fragment that browses a tree of content models: it loads a request in the background, shows the
 * result as a list or grid, and routes clicks to play actions, dialogs or the host activity. The
 * request, the response and the previous ones are all kept in a parcelable BrowserState held in
 * the inherited mState, which survives back-stack and recreation. A click or navigation call swaps
 * the request, bumps the loader id and calls startLoader. The DataLoader then runs the request in
 * the background, and onLoadFinished stores the response and calls updateList. updateList turns
 * the response into rows, adds a Play All row when media is present, and refreshes the title bar
 * buttons to match. Edit mode, used for reordering or trimming a saved playlist, turns on drag
 * sorting and turns off item clicks and fast scroll.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.BaseActivity;
import com.qualcomm.qce.allplay.jukebox.activity.MainActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.app.UIConstants;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.exception.OutOfMemoryException;
import com.qualcomm.qce.allplay.jukebox.manager.BrowserManager;
import com.qualcomm.qce.allplay.jukebox.manager.ImageDownloader;
import com.qualcomm.qce.allplay.jukebox.model.AbsSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.AbsSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.AvailableServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.ButtonDescription;
import com.qualcomm.qce.allplay.jukebox.model.Category;
import com.qualcomm.qce.allplay.jukebox.model.ContentList;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.DataList;
import com.qualcomm.qce.allplay.jukebox.model.EditServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.IContentAction;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.IOrbjetContent;
import com.qualcomm.qce.allplay.jukebox.model.InputModeCategory;
import com.qualcomm.qce.allplay.jukebox.model.InputModeItem;
import com.qualcomm.qce.allplay.jukebox.model.Item;
import com.qualcomm.qce.allplay.jukebox.model.ListButtonDescription;
import com.qualcomm.qce.allplay.jukebox.model.LoadDataResult;
import com.qualcomm.qce.allplay.jukebox.model.LocalMediaItem;
import com.qualcomm.qce.allplay.jukebox.model.LocalMediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.MediaGroup;
import com.qualcomm.qce.allplay.jukebox.model.MediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentForm;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentList;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentMessage;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentStream;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetServicesCategory;
import com.qualcomm.qce.allplay.jukebox.model.PlayAllItem;
import com.qualcomm.qce.allplay.jukebox.model.PlaylistSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.PlaylistSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.ServicesRequest;
import com.qualcomm.qce.allplay.jukebox.upnp.UPnPMediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;
import com.qualcomm.qce.allplay.jukebox.view.DataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that manage the different requests that can be asked to the browser.
 */
public class BrowserFragment extends AbsBrowserFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        DataAdapter.OnDataAdapterUpdateListener {

    /**
     * Used both as the log tag and, through the fragment's own TAG, in log lines that report the
     * fragment tag.
     */
    public static final String TAG = "BrowserFragment";

    /**
     * The hosting activity, cast in onAttach; every navigation, dialog and playlist action is
     * handed to it.
     */
    private OnBrowseListener mOnBrowseListener = null;
    private DataAdapter mAdapter;
    private AbsListView mAbsListView;
    private ImageDownloader mImageDownloader;
    /**
     * Receives load errors from onLoadFinished. It is created in initialize, which runs from
     * lifecycle callbacks, so its messages are handled on the UI thread where it may touch views.
     */
    private Handler mErrorLoadingHandler;

    private View mSeeAllView;
    private ImageButton mSearchButton;
    private TextView mTitle;
    private ProgressBar mLoadingBar;
    private Button mEditButton;
    private Button mCancelButton;
    private Button mDoneButton;
    private Button mAddButton;
    private Button mBrowsePreviousButton;
    private Button mBrowseNextButton;
    private Button mLeftButton;
    private Button mRightButton;
    private Button mPlaylistEditButton;
    private Button mPlaylistDeleteButton;

    private LinearLayout mBrowserLayout;
    private GridView mGridView;
    private DragSortListView mListView;
    /**
     * Estimated number of grid columns, computed once in initialize. onGlobalLayout uses it as one
     * extra row of image requests.
     */
    private int mGridNumberColumn;
    private View mEmptyView;
    private TextView mNoItemText;

    /**
     * Time of the last accepted item click, in elapsedRealtime milliseconds. onItemClick uses it
     * to drop a second click within one second.
     */
    private long mLastClickTime = 0;
    /**
     * When true, the adapter is built in edit mode, drag sorting is enabled, fast scroll is off,
     * and onItemClick ignores clicks.
     */
    private boolean mEditMode = false;
    /**
     * Guards initialize so the image downloader, the error handler and the column count are built
     * only once, whichever lifecycle callback reaches it first.
     */
    private boolean mInitialized = false;
    private AllPlayApplication mApp = null;

    private DragSortController mDragSortController;

    // Intent that are a state of the fragment and are saved and recovered when
    // it goes in and out of the backstack
    private static final String KEY_STATE = "BrowserFragment";

    // Intents that are only used when the fragment is created or recreated of
    // itself
    // and are not required to recreate the fragment when it returns to the top
    // of the backstack
    private static final String KEY_CONTENT_MODEL = "contentModel";
    /**
     * Argument keys read once in onActivityCreated when there is no saved state; after that the
     * values live in BrowserState.
     */
    private static final String KEY_ADD_TO_BACKSTACK = "addToBackStack";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ORBJET_CATEGORY_INIT = "orbjetCategoryInit";
    private static final String KEY_ORBJET_USER_SERVICES_IDS = "userServicesIds";
    private static final String KEY_EDIT_MODE = "editMode";

    /**
     * Reorders rows in edit mode. A drop on the same position or with no adapter does nothing;
     * otherwise the adapter moves the row, and savePlaylist later reads that order.
     */
    private DragSortListView.DropListener mOnDropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to && mAdapter != null) {
                mAdapter.moveItem(from, to);
            }
        }
    };

    /**
     * Builds the objects that need an activity but not a view. It is called from onCreate,
     * onCreateView, onActivityCreated or onResume, whichever first sees the application
     * initialized.
     */
    @Override
    protected void initialize() {
        super.initialize();

        mImageDownloader = new ImageDownloader();

        // Create the Handler for receiving loading errors
        // Upon receiving a message, output an error message to the users
        mErrorLoadingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.v(TAG, "mErrorLoadingHandler :: handleMessage(Message msg)");
                // A message that arrives after the fragment is hidden is dropped, so no dialog is
                // shown over another screen.
                if (isVisible()) {
                    ((BaseActivity) getActivity()).showErrorDialogFromException(1, (Exception) msg.obj, 16);
                    // Hide just the progressbar not the whole Layout
                    mLoadingBar.setVisibility(View.GONE);
                    mNoItemText.setText(R.string.list_no_item_found);
                }
            }
        };

        // Compute a default value for the number of columns in the grid
        // depending of the orientation and the image size defined in
        // UIConstants
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // Display.getWidth, getHeight and getOrientation are deprecated, but they are still usable
        // at this API level.
        int width = display.getWidth();
        int height = display.getHeight();

        int orientation = display.getOrientation();
        // Rotation 1 divides the width and rotation 0 the height by the cell width plus 16 pixels.
        // For example, a 720-pixel side with a 104-pixel cell gives 720 / 120 = 6 columns.
        // Rotations 2 and 3 leave the field at its previous value, which is 0 on the first run.
        if (orientation == 1) {
            mGridNumberColumn = width / (UIConstants.LIST_ITEM_THUMB_PHOTO_GRID_WIDTH + 16);
        } else if (orientation == 0) {
            mGridNumberColumn = height / (UIConstants.LIST_ITEM_THUMB_PHOTO_GRID_WIDTH + 16);
        }

        // Set last so that a later lifecycle callback skips a second initialize.
        mInitialized = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");

        // LOG - Trace Application lifecycle
        if (Log.isLoggable("ApplicationState", Log.DEBUG)) {
            Log.d("ApplicationState", TAG
                    + ".onCreate Fragment TAG: " + getTag());
        }

        super.onCreate(savedInstanceState);
        // The application object reports whether the app has finished starting. Each later
        // callback does its work only when isInit is true.
        mApp = (AllPlayApplication) getActivity().getApplicationContext();

        // initialize is skipped here when the app is not ready yet. onCreateView,
        // onActivityCreated and onResume retry it once it is.
        if (mApp.isInit()) {
            initialize();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");

        // LOG - Trace Application lifecycle
        if (Log.isLoggable("ApplicationState", Log.DEBUG)) {
            Log.d("ApplicationState", TAG
                    + ".onDestroy Fragment TAG: " + getTag());
        }

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_browser, container, false);

        // setupView runs only when the app is initialized. Otherwise the view is returned without
        // any widgets wired up.
        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }
            setupView(inflater, v);
        }

        return v;
    }

    /**
     * Looks up and wires every title bar button to this fragment's onClick. It creates the shared
     * empty view and sets up the drag-sort list with dragging off. Which of list or grid is shown
     * is decided later, in setListViewProperties.
     */
    private void setupView(final LayoutInflater inflater, final View v) {
        Log.v(TAG, "setupView(final LayoutInflater inflater, final View view)");

        mBrowserLayout = (LinearLayout) v.findViewById(R.id.browser_layout);

        // This is the "no items / loading items" view
        // It's used as the EmptyView for the ListView Widget
        mEmptyView = inflater.inflate(R.layout.list_no_item, null, false);
        // The empty view serves as both the loading indicator and the no-items message.
        // startLoader switches it to loading text, and updateList or the error handler switches it
        // back.
        mNoItemText = (TextView) mEmptyView.findViewById(R.id.no_item_text);

        mLoadingBar = (ProgressBar) mEmptyView.findViewById(R.id.loading_progress);

        mSearchButton = (ImageButton) v.findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);

        mTitle = (TextView) v.findViewById(R.id.title_text);

        mAddButton = (Button) v.findViewById(R.id.add_orbjet_button);
        mAddButton.setOnClickListener(this);

        mEditButton = (Button) v.findViewById(R.id.edit_orbjet_button);
        mEditButton.setOnClickListener(this);

        mCancelButton = (Button) v.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);

        mDoneButton = (Button) v.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(this);

        mBrowsePreviousButton = (Button) v.findViewById(R.id.browse_previous_button);
        mBrowseNextButton = (Button) v.findViewById(R.id.browse_next_button);
        mBrowsePreviousButton.setOnClickListener(this);
        mBrowseNextButton.setOnClickListener(this);

        // Assign width = to parent width and height = to parent height
        mEmptyView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // The empty view is added to the layout once here. After that, both the grid and the list
        // point to it through setEmptyView.
        mBrowserLayout.addView(mEmptyView);

        // Configure the grid view
        mGridView = (GridView) v.findViewById(R.id.grid_view);

        // Configure the list view
        mListView = (DragSortListView) v.findViewById(R.id.list_view);
        // Dragging starts only from the row view with the drag_handle id. setListViewProperties
        // enables it only while in edit mode.
        mDragSortController = new DragSortController(mListView);
        mDragSortController.setDragHandleId(R.id.drag_handle);
        mListView.setFloatViewManager(mDragSortController);
        mListView.setOnTouchListener(mDragSortController);
        mListView.setDragEnabled(false);
        mListView.setDropListener(mOnDropListener);

        // Configure see all view
        mSeeAllView = v.findViewById(R.id.see_all_line);
        mSeeAllView.setOnClickListener(this);

        // Configure the orbjet list buttons
        mLeftButton = (Button) v.findViewById(R.id.left_button);
        mLeftButton.setOnClickListener(this);

        mRightButton = (Button) v.findViewById(R.id.right_button);
        mRightButton.setOnClickListener(this);

        // Configure playlist buttons
        mPlaylistEditButton = (Button) v.findViewById(R.id.edit_playlist_button);
        mPlaylistEditButton.setOnClickListener(this);

        mPlaylistDeleteButton = (Button) v.findViewById(R.id.delete_playlist_button);
        mPlaylistDeleteButton.setOnClickListener(this);
    }

    /**
     * Decides from the text shown in the title, not from the request. Only the playlists and
     * music-services screens answer true. With no title view or no text, the answer is false.
     */
    public boolean alwaysRefresh() {
        String sTitle = (mTitle != null && mTitle.getText() != null ? mTitle.getText().toString() : null);

        return (getString(R.string.categories_playlists).equals(sTitle)
                || getString(R.string.categories_music_services).equals(sTitle));
    }

    /**
     * Builds or restores the browser state, falls back to the top menu when there is no request,
     * draws the title bar and list, and may jump straight into the audio menu.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v(TAG, "onActivityCreated(Bundle savedInstanceState)");

        // LOG - Trace Application lifecycle
        if (Log.isLoggable("ApplicationState", Log.DEBUG)) {
            Log.d("ApplicationState", TAG
                    + ".onActivityCreated Fragment TAG: " + getTag());
        }

        super.onActivityCreated(savedInstanceState);

        if (mApp.isInit()) {

            if (!mInitialized) {
                initialize();
            }

            if (savedInstanceState != null) {
                // Restoring from a saved bundle takes the whole state, including gotResult. If
                // gotResult is true, setupListView redraws from the stored response instead of
                // loading again.
                mState = (BrowserState) savedInstanceState.getParcelable(BrowserFragment.KEY_STATE);

                if (mState == null) {
                    mState = new BrowserState();
                }
            } else {
                mState = new BrowserState();

                // Extract the arguments from the bundle
                Bundle args = getArguments();

                if (args != null) {
                    ((BrowserState) mState).contentModelRequest = (IContentModel) args.getParcelable(BrowserFragment.KEY_CONTENT_MODEL);
                    ((BrowserState) mState).addToBackStack = args.getBoolean(BrowserFragment.KEY_ADD_TO_BACKSTACK);
                    ((BrowserState) mState).title = args.getString(BrowserFragment.KEY_TITLE);
                    ((BrowserState) mState).userIds = args.getString(BrowserFragment.KEY_ORBJET_USER_SERVICES_IDS);

                    // The orbjet category can arrive as its own argument. If it does not, it is
                    // taken from the request itself when that request is an OrbjetCategory with a
                    // file.
                    Parcelable orbjetInitObj = args.getParcelable(KEY_ORBJET_CATEGORY_INIT);

                    if (orbjetInitObj instanceof OrbjetCategory) {
                        ((BrowserState) mState).orbjetCategoryInit = (OrbjetCategory) orbjetInitObj;
                    }

                    if (((BrowserState) mState).orbjetCategoryInit == null 
                            && ((BrowserState) mState).contentModelRequest instanceof OrbjetCategory
                            && ((OrbjetCategory) ((BrowserState) mState).contentModelRequest).getFile() != null) {
                        ((BrowserState) mState).orbjetCategoryInit = (OrbjetCategory) ((BrowserState) mState).contentModelRequest;
                    }

                    // Edit mode is read only from fresh arguments. A state restored from a bundle
                    // leaves mEditMode at its field default of false.
                    mEditMode = args.getBoolean(KEY_EDIT_MODE, false);
                } else {
                    mEditMode = false;
                }
            }

            // True when this fragment shows the initial menu. Only then may it skip ahead to the
            // audio menu below.
            boolean starting = false;

            // If there is no model request
            if (((BrowserState) mState).contentModelRequest == null) {
                starting = true;
                // Set the Browser Model to the initial Menu
                ((BrowserState) mState).contentModelRequest = mBrowserManager.menu;
            }

            // Detect a home menu without categories and force the request
            // back to the initial menu
            boolean home = (((BrowserState) mState).contentModelRequest instanceof Category
                    && ((Category) ((BrowserState) mState).contentModelRequest).getTitle().equals(
                            getString(R.string.menu_home))
                    && (((Category) ((BrowserState) mState).contentModelRequest).getCategories() == null
                            || ((Category) ((BrowserState) mState).contentModelRequest).getCategories().size() == 0));

            if (home) {
                starting = true;
                ((BrowserState) mState).contentModelRequest = mBrowserManager.menu;
                ((BrowserState) mState).gotResult = false;
            }

            // Update the Search Button, title bar, then ListView
            updateTitleBarView();
            // The title bar goes first so the search and edit buttons match the request before the
            // list, and any load, starts.
            setupListView();

            // When the current zone cannot play video, the starting menu is skipped and the first
            // menu entry is opened at once.
            if (starting && mPlayToManager != null && mPlayToManager.getCurrentZone() != null) {
                if (!mPlayToManager.getCurrentZone().isVideoSupported()) {
                    onSkipToAudioMenu();
                }
            }
        }
    }

    /**
     * Acts only when the host is MainActivity and the list already has rows. It then browses into
     * the first category of the manager's menu without adding to the back stack; the menu must
     * have at least one category.
     */
    public void onSkipToAudioMenu() {
        Log.v(TAG, "onSkipToAudioMenu()");

        if (mOnBrowseListener instanceof MainActivity) {
            if (mAbsListView.getCount() > 0) {
                mOnBrowseListener.onBrowseListItemClicked((ContentListItem) mBrowserManager.menu.getCategories().get(0), false);
            }
        }
    }

    /**
     * Method to update the SearchButton and the Title Bar buttons according to
     * where you are
     */
    private synchronized void updateTitleBarView() {
        Log.v(TAG, "updateTitleBarView()");

        // LOG - Trace Application lifecycle
        if (Log.isLoggable("Debug", Log.DEBUG)) {
            Log.d("Debug", TAG
                    + ".updateTitleBarView Fragment TAG: " + getTag());
        }

        // Update Search Button
        if (mSearchButton != null) {
            // Check to see if the current list has Searchable options
            if ((((BrowserState) mState).contentModelRequest instanceof Category && ((Category) ((BrowserState) mState).contentModelRequest).getSearchCategory() != null)
                    || (((BrowserState) mState).contentModelRequest instanceof OrbjetCategory && ((OrbjetCategory) ((BrowserState) mState).contentModelRequest).getSearchUrl() != null)) {
                mSearchButton.setVisibility(View.VISIBLE);
            } else {
                mSearchButton.setVisibility(View.GONE);
            }
        }

        // Update Title Bar
        if (((BrowserState) mState).title != null) {
            if (mTitle != null) {
                mTitle.setText(((BrowserState) mState).title);
            }
        }

        // Show add and edit buttons
        if (mAddButton != null) {
            mAddButton.setVisibility(((BrowserState) mState).contentModelRequest instanceof OrbjetServicesCategory ? View.VISIBLE : View.GONE);
        }
        if (mEditButton != null) {
            mEditButton.setVisibility(((BrowserState) mState).contentModelRequest instanceof OrbjetServicesCategory ? View.VISIBLE : View.GONE);
        }

        // Remove cancel/done buttons
        if (mCancelButton != null) {
            mCancelButton.setVisibility(View.GONE);
        }
        if (mDoneButton != null) {
            mDoneButton.setVisibility(View.GONE);
        }

        // Previous/Next buttons
        if (mBrowseNextButton != null) {
            mBrowseNextButton.setVisibility(((BrowserState) mState).browseNext ? View.VISIBLE
                    : View.GONE);
        }

        if (mBrowsePreviousButton != null) {
            mBrowsePreviousButton.setVisibility((((BrowserState) mState).browseStartPosition > 0) ? View.VISIBLE
                    : View.GONE);
        }

        // Playlist buttons
        if (mPlaylistEditButton != null) {
            mPlaylistEditButton.setVisibility(View.GONE);
        }
        if (mPlaylistDeleteButton != null) {
            mPlaylistDeleteButton.setVisibility(View.GONE);
        }

        boolean leftButtonDone = false;
        boolean rightButtonDone = false;

        // Buttons sent in an orbjet list go to the left or right slot by location. Top-center
        // shares the left slot and default shares the right. A later button for the same slot
        // overwrites the earlier text and request.
        if (((BrowserState) mState).contentModelResponse instanceof OrbjetContentList) {
            OrbjetContentList list = (OrbjetContentList) ((BrowserState) mState).contentModelResponse;
            if (list.getButtons() != null) {
                for (ButtonDescription btn : list.getButtons()) {
                    if (btn != null && btn instanceof ListButtonDescription) {
                        ListButtonDescription listBtn = (ListButtonDescription) btn;
                        switch (listBtn.getLocation()) {
                        case kOrbjetButtonLocationTopCenter:
                        case kOrbjetButtonLocationTopLeft:
                            if (mLeftButton != null) {
                                mLeftButton.setText(btn.getText());
                                mLeftButton.setVisibility(View.VISIBLE);
                            }
                            ((BrowserState) mState).orbjetContentRequestLeft = new OrbjetContentRequest(
                                    listBtn.getId(), listBtn.getAction());
                            leftButtonDone = true;
                            break;

                        case kOrbjetButtonLocationTopRight:
                        case kOrbjetButtonLocationDefault:
                            if (mRightButton != null) {
                                mRightButton.setText(btn.getText());
                                mRightButton.setVisibility(View.VISIBLE);
                            }
                            ((BrowserState) mState).orbjetContentRequestRight = new OrbjetContentRequest(listBtn.getId(), listBtn.getAction());
                            rightButtonDone = true;
                            break;
                        }
                    }
                }
            }
        }

        // Playlist buttons when browsing a saved playlist
        if (((BrowserState) mState).contentModelRequest instanceof MediaGroup) {
            MediaGroup mediaGroup = (MediaGroup) ((BrowserState) mState).contentModelRequest;
            if (mediaGroup.getRequest() instanceof PlaylistSearchRequest) {
                PlaylistSearchRequest request = (PlaylistSearchRequest) mediaGroup.getRequest();
                // A saved playlist is recognized by an id query parameter in the search URI. A
                // query such as "...?id=7" shows edit and delete, while one with no id leaves them
                // hidden.
                Uri uri = Uri.parse(request.getQ());
                String playlist = uri.getQueryParameter("id");

                if (playlist != null) {
                    if (mPlaylistEditButton != null) {
                        mPlaylistEditButton.setVisibility(View.VISIBLE);
                    }
                    if (mPlaylistDeleteButton != null) {
                        mPlaylistDeleteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // A slot that got no button is hidden, and its request is cleared so that a click cannot
        // send the stale request from the last response.
        if (!leftButtonDone) {
            if (mLeftButton != null) {
                mLeftButton.setVisibility(View.GONE);
            }
            ((BrowserState) mState).orbjetContentRequestLeft = null;
        }

        if (!rightButtonDone) {
            if (mRightButton != null) {
                mRightButton.setVisibility(View.GONE);
            }
            ((BrowserState) mState).orbjetContentRequestRight = null;
        }

    }

    @Override
    public void onLowMemory() {
        Log.w(TAG, "Low memory detected");
        super.onLowMemory();
    }

    /**
     * Only swaps the stored response back to the previous one. Nothing is redrawn until updateList
     * or setupListView runs.
     */
    public void goBackToPrevResponse() {
        if (((BrowserState) mState).prevContentModelResponse != null) {
            ((BrowserState) mState).contentModelResponse = ((BrowserState) mState).prevContentModelResponse;
        }
    }

    /**
     * Method to set up the ListView with whatever is extracted from the
     * ContentModelRequest. The list is then attached to a new DataAdapter and
     * the loader is started if no result was obtained yet.
     */
    private synchronized void setupListView() {
        Log.v(TAG, "setupListView(boolean isGridView, boolean addPlayAll)");

        // mediaViewType 1 keeps the grid. Any other value is rewritten to 5 for a detail orbjet
        // list or to 3 otherwise, and the drag-sort list is used.
        if (((BrowserState) mState).mediaViewType == 1) {
            // Create a new Grid View with the default width value
            mAbsListView = buildNewGridView();
        } else {
            if ((((BrowserState) mState).contentModelResponse instanceof OrbjetContentList) && (((OrbjetContentList) ((BrowserState) mState).contentModelResponse).getViewType() == IOrbjetContent.OrbjetViewType.kOrbjetViewTypeDetail)) {
                ((BrowserState) mState).mediaViewType = 5;
            } else {
                ((BrowserState) mState).mediaViewType = 3;
            }
            mAbsListView = mListView;
        }

        // Rows are first taken from the request itself, such as a category's sub-items. The
        // response, if any, is used only below.
        List<ContentListItem> list = getContentList(((BrowserState) mState).contentModelRequest);
        mAdapter = new DataAdapter(getActivity(), mImageDownloader, list, ((BrowserState) mState).mediaViewType, this, mEditMode);

        mAbsListView.setOnScrollListener(mAdapter);

        if (mAbsListView instanceof DragSortListView) {
            ((DragSortListView) mAbsListView).setAdapter(mAdapter);
        } else if (mAbsListView instanceof GridView) {
            ((GridView) mAbsListView).setAdapter(mAdapter);
        }

        // With no result yet, a background load starts. With a result, the rows come from the
        // stored response when the request gave none, and the saved scroll position is restored.
        if (!((BrowserState) mState).gotResult) {
            startLoader();
        } else {
            // Nothing extracted from the request: rebuild from the response
            if (list.size() == 0) {
                updateList();
            }

            // In case we already have one, let's not forget to restore the
            // previous position.
            mAbsListView.setSelection(((BrowserState) mState).currentListPosition);
        }

        setListViewProperties();
    }

    /**
     * The spacing dimension is already in pixels, so applyDimension with COMPLEX_UNIT_PX returns
     * it unchanged, and the +0.5 rounds it. For example, 7.6 becomes 8. The same value is used for
     * vertical spacing, and the columns stretch to fill the width.
     */
    private GridView buildNewGridView() {
        int gridHorizontalSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.gridPhotoHorizontalSpacing), getResources()
                        .getDisplayMetrics()) + 0.5f);

        mGridView.setNumColumns(GridView.AUTO_FIT);
        mGridView.setColumnWidth(UIConstants.LIST_ITEM_THUMB_PHOTO_GRID_WIDTH);
        mGridView.setHorizontalSpacing(gridHorizontalSpacing);
        mGridView.setVerticalSpacing(gridHorizontalSpacing);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setPadding(8, 0, 8, 0);
        return mGridView;
    }

    /**
     * Rebuilds the adapter for a new result: it chooses grid or list, sets the row view type from
     * the response, and can put a Play All row first. The seeAllItems argument is not read here.
     */
    private void updateListView(List<ContentListItem> list, boolean isGridView, boolean addPlayAll, int seeAllItems) {
        if (isGridView && !(mAbsListView instanceof GridView)) {
            mAbsListView = buildNewGridView();
            ((BrowserState) mState).mediaViewType = 1;
        } else if (!isGridView && !(mAbsListView instanceof ListView)) {
            mAbsListView = mListView;
        }

        if ((((BrowserState) mState).contentModelResponse instanceof OrbjetContentList) && (((OrbjetContentList) ((BrowserState) mState).contentModelResponse).getViewType() == IOrbjetContent.OrbjetViewType.kOrbjetViewTypeDetail)) {
            ((BrowserState) mState).mediaViewType = 5;
        } else {
            ((BrowserState) mState).mediaViewType = 3;
        }

        // Play All is never added in edit mode, so the playlist being edited holds only real rows.
        if (addPlayAll && !mEditMode) {
            int itemCount = 0;
            int unsupportedItems = 0;
            boolean hasCategory = false;

            for (ContentListItem item : list) {
                if (item instanceof Item) {
                    itemCount++;
                    if (!((Item) item).isSupportedFormat()) {
                        unsupportedItems++;
                    }
                } else if (item instanceof Category && !(((BrowserState) mState).contentModelResponse instanceof OrbjetContentList)) {
                    hasCategory = true;

                    if (item instanceof MediaGroup && ((MediaGroup) item).getRequest() instanceof UPnPMediaSearchRequest) {
                        hasCategory = false;
                    }
                }
            }

            // The count is the number of playable items. For example, 10 items with 2 unsupported
            // gives 8. When any counting category is present, the count is -1 because the total is
            // unknown. A row already at the head is updated instead of adding a second one.
            if (itemCount > 0 || hasCategory) {
                // A count of -1 means the number of items is unknown
                if (list.get(0) instanceof PlayAllItem) {
                    PlayAllItem playAll = (PlayAllItem) list.get(0);
                    playAll.setCount(hasCategory ? -1 : itemCount - unsupportedItems);
                } else {
                    PlayAllItem playAll = new PlayAllItem(hasCategory ? -1 : itemCount - unsupportedItems);
                    list.add(0, playAll);
                }
            }
        }

        mAdapter = new DataAdapter(getActivity(), mImageDownloader, list, ((BrowserState) mState).mediaViewType, this, mEditMode);

        if (mAbsListView instanceof DragSortListView) {
            ((DragSortListView) mAbsListView).setAdapter(mAdapter);
        } else if (mAbsListView instanceof GridView) {
            ((GridView) mAbsListView).setAdapter(mAdapter);
        }

        setListViewProperties();
        mAbsListView.setOnScrollListener(mAdapter);
    }

    /**
     * Applies the settings shared by both widgets and hides the one not in use. For the list,
     * dragging follows edit mode.
     */
    private void setListViewProperties() {
        Log.v(TAG, "setListViewProperties()");

        mAbsListView.setFastScrollEnabled(!mEditMode);
        mAbsListView.setOnItemClickListener(this);
        mAbsListView.setOnCreateContextMenuListener(this);
        mAbsListView.setEmptyView(mEmptyView);

        // The visibility must be set after the adapter has been set
        mAbsListView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mAbsListView.setVisibility(View.VISIBLE);

        if (mAbsListView instanceof GridView) {
            mListView.setVisibility(View.GONE);
        } else {
            mGridView.setVisibility(View.GONE);
            mListView.setDragEnabled(mEditMode);
        }

        // Keep the fast scroll visible only when the items don't all fit on
        // screen. Posted so that it runs once the item views have been laid out.
        mAbsListView.post(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                if (Build.VERSION.SDK_INT > 10) {
                    int firstItem = mAbsListView.getFirstVisiblePosition();
                    int lastItem = mAbsListView.getLastVisiblePosition();
                    if (lastItem >= 0) {
                        mAbsListView.setFastScrollAlwaysVisible((lastItem - firstItem + 1) < mAbsListView.getCount());
                    }
                }
            }
        });
    }

    /**
     * Sizes the image downloader's request limit to the visible rows plus a margin, once per
     * listener registration.
     */
    @Override
    public void onGlobalLayout() {
        // For example, first visible 3 and last 12 give a capacity of 10. The list then adds 2 for
        // a total of 12, while the grid adds one row of columns.
        int listViewCapacity = mAbsListView.getLastVisiblePosition()
                - mAbsListView.getFirstVisiblePosition() + 1;

        if (Log.isLoggable("Debug", Log.DEBUG)) {
            Log.d("Debug", TAG +
                    ".onGlobalLayout listViewCapacity = " + listViewCapacity);
        }

        // Before the first layout, both positions are invalid and the difference is 0 or less. The
        // listener stays registered so that a later layout can measure.
        if (listViewCapacity <= 0)
            return; // wait until the thing is properly layed out the 1st time

        if (mAbsListView instanceof GridView) {
            // Add one row to the ListView capacity
            listViewCapacity += mGridNumberColumn;
            if (Log.isLoggable("Debug", Log.DEBUG)) {
                Log.d("Debug", TAG +
                        ".onGlobalLayout listViewCapacity Grid = " + listViewCapacity);
            }
        } else {
            listViewCapacity += 2;
            if (Log.isLoggable("Debug", Log.DEBUG)) {
                Log.d("Debug", TAG +
                        ".onGlobalLayout listViewCapacity List = " + listViewCapacity);
            }
        }

        mAbsListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mImageDownloader.setMaxRequestCapacity(listViewCapacity);
    }

    /**
     * Clears the result and error flags so the next redraw waits for this load, then asks the
     * superclass to start the loader and shows the loading text and spinner. A null or foreign
     * state does nothing.
     */
    @Override
    protected void startLoader() {
        if (mState != null && mState instanceof BrowserState) {
            ((BrowserState) mState).gotResult = false;
            ((BrowserState) mState).error = false;

            super.startLoader();

            ((BrowserState) mState).gotResult = false;
            // Show the loading text and the progress bar
            mNoItemText.setText(R.string.list_item_loading);
            mLoadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to a new request and reloads. The current request is kept as the previous one, for
     * setPrevContentModel and for a message response in onLoadFinished. A null orbjetCategory
     * keeps the existing one.
     */
    public void setNewContentModel(IContentModel request, final OrbjetCategory orbjetCategory) {
        Log.v(TAG, "setNewContentModel(final IContentModel request, final OrbjetCategory orbjetCategory)");

        if (orbjetCategory != null) {
            ((BrowserState) mState).orbjetCategoryInit = orbjetCategory;
        }

        // Keep a copy of the current request, so it can be used as the previous
        // when a new one arrives
        ((BrowserState) mState).prevContentModelRequest = ((BrowserState) mState).contentModelRequest;
        // Update the current request with the new one
        ((BrowserState) mState).contentModelRequest = request;

        // Change the Loader ID
        mLoaderId++;

        // Start Loader
        startLoader();
    }

    public boolean isOrbjetFragment() {
        return ((BrowserState) mState).orbjetCategoryInit != null;
    }
    
    /**
     * True only for an orbjet fragment that has no response yet; a non-orbjet fragment always
     * answers false.
     */
    public boolean noOrbjetResponse() {
        boolean answer = false;
        if (((BrowserState) mState).orbjetCategoryInit != null) {
            answer = ((BrowserState) mState).contentModelResponse == null;
        }
        return answer;
    }
    
    /**
     * For add or edit requests, the answer comes from the services request's type string. For a
     * services category, it comes from the title text containing "Music". Any other case answers
     * false.
     */
    public boolean isAudioRequest() {
        if (isAddServices() || isEditServices()) {
            if (((BrowserState) mState).contentModelRequest instanceof ServicesRequest) {
                return ((ServicesRequest) ((BrowserState) mState).contentModelRequest).getType().contains("audio");
            }
        } else if (((BrowserState) mState).contentModelRequest instanceof OrbjetServicesCategory) {
            String title = ((BrowserState) mState).title;
            if (title != null) {
                return title.contains("Music");
            }
        }
        return false;
    }
    
    public boolean isAddServices() {
        if (mState != null && ((BrowserState) mState) != null) {
            return ((BrowserState) mState).contentModelRequest instanceof AvailableServicesRequest;
        }
        return false;
    }
    
    public boolean isEditServices() {
        if (mState != null && ((BrowserState) mState) != null) {
            return ((BrowserState) mState).contentModelRequest instanceof EditServicesRequest;
        }
        return false;
    }
    
    public String getServiceType() {
        return (((BrowserState) mState).orbjetCategoryInit != null ?
                ((BrowserState) mState).orbjetCategoryInit.getCategoryType() : null);
    }
    
    public String getOrbjetId() {
        return (((BrowserState) mState).orbjetCategoryInit != null ?
                ((BrowserState) mState).orbjetCategoryInit.getId() : null);
    }

    /**
     * Goes back to the previous request when it exists and differs from the current one. In either
     * case the loader id changes and the current request is loaded again.
     */
    public void setPrevContentModel() {
        Log.v(TAG, "setPrevContentModel()");

        if (((BrowserState) mState).prevContentModelRequest != null && !((BrowserState) mState).contentModelRequest.equals(((BrowserState) mState).prevContentModelRequest)) {
            ((BrowserState) mState).contentModelRequest = ((BrowserState) mState).prevContentModelRequest;
        }

        // Change the Loader ID
        mLoaderId++;

        // Start Loader
        startLoader();
    }

    /**
     * Takes a response produced outside the loader, keeps the old one as previous, and redraws
     * from it.
     */
    public void setNewContentResult(IContentModel contentModel) {
        ((BrowserState) mState).prevContentModelResponse = ((BrowserState) mState).contentModelResponse;
        ((BrowserState) mState).contentModelResponse = contentModel;

        updateList();
    }

    /**
     * Destroys only the loader with the current id. The call is posted to the UI thread, and the
     * lock only orders it against other holders of the lock.
     */
    @Override
    public void release() {
        Log.v(TAG, "stopLoading()");

        synchronized (mLoaderManagerLock) {
            // Destroy the current loader on the UI thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoaderManager().destroyLoader(mLoaderId);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Log.v(TAG, "onClick(final View v)");

        switch (v.getId()) {
        // Opens a store search in the market app. When no app handles the market scheme, an error
        // dialog is shown instead.
        case (R.id.see_all_line):
            try {
                Uri uri = Uri.parse("market://search?q=OrbLive");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                BaseActivity activity = (BaseActivity) getActivity();
                activity.showErrorDialog(1,
                        getActivity().getString(R.string.error_dialog_title),
                        getActivity().getString(R.string.error_see_all_task),
                        true, false, true, false,
                        29);
            }
            break;

        case (R.id.left_button):
            mOnBrowseListener.onOrbjetDialogClick(((BrowserState) mState).orbjetContentRequestLeft, ((BrowserState) mState).orbjetCategoryInit, false);
            break;

        case (R.id.right_button):
            mOnBrowseListener.onOrbjetDialogClick(((BrowserState) mState).orbjetContentRequestRight, ((BrowserState) mState).orbjetCategoryInit, false);
            break;

        case (R.id.cancel_button):
            mOnBrowseListener.cancelBrowser();
            break;

        // The add button is visible only for an OrbjetServicesCategory, so the cast below holds
        // while the button is visible. The media type comes from the title keyword, in the order
        // Music, Video, Photo, and stays null if none matches.
        case (R.id.add_orbjet_button):
            String title = ((BrowserState) mState).title;
            if (title != null && ((BrowserState) mState).contentModelRequest != null) {
                String type = null;
                if (title.contains("Music")) {
                    type = "audio";
                } else if (title.contains("Video")) {
                    type = "video";
                } else if (title.contains("Photo")) {
                    type = "photo";
                }

                List<ContentListItem> services = ((OrbjetServicesCategory) ((BrowserState) mState).contentModelRequest).getCategories();
                // Each non-empty id is appended with a comma in front, so ids a and b give ",a,b".
                // With no services, the string stays empty.
                String ids = "";
                for (ContentListItem s : services) {
                    if (s instanceof OrbjetCategory) {
                        String id = ((OrbjetCategory) s).getId();
                        if (id != null && id.length() > 0) {
                            ids = ids + "," + id;
                        }
                    }
                }

                AvailableServicesRequest availableRequest = new AvailableServicesRequest(new OrbjetServicesCategory((OrbjetServicesCategory) ((BrowserState) mState).contentModelRequest), type);
                mOnBrowseListener.onAddOrbjetButtonClicked(availableRequest, ids);
                // Marks the manager for refresh so this list reloads on return.
                // DataLoader.deliverResult clears the flag again.
                mBrowserManager.setToRefresh(true);
            }
            break;

        case (R.id.edit_orbjet_button):
            String title2 = ((BrowserState) mState).title;
            if (title2 != null && ((BrowserState) mState).contentModelRequest != null) {
                String type = null;
                if (title2.contains("Music")) {
                    type = "audio";
                } else if (title2.contains("Video")) {
                    type = "video";
                } else if (title2.contains("Photo")) {
                    type = "photo";
                }
                EditServicesRequest editRequest = new EditServicesRequest(new OrbjetServicesCategory((OrbjetServicesCategory) ((BrowserState) mState).contentModelRequest),
                        type);
                mOnBrowseListener.onEditOrbjetButtonClicked(editRequest);
            }
            break;

        case (R.id.done_button):
            Log.d(TAG, "done button");
            launchRemoveUserService();
            break;

        // An orbjet fragment searches from its root category and any other fragment from the
        // current request. The title is passed along.
        case (R.id.search_button):
            IContentModel model = ((BrowserState) mState).orbjetCategoryInit == null ? ((BrowserState) mState).contentModelRequest : ((BrowserState) mState).orbjetCategoryInit;
            mOnBrowseListener.onSearchButtonClicked(((BrowserState) mState).title, model);
            break;

        // In edit mode this button reads done. An emptied playlist is then deleted, and a
        // non-empty one is saved in its new order. Outside edit mode it deletes the playlist at
        // once.
        case (R.id.delete_playlist_button):
            if (mEditMode) {
                if (mAdapter.getCount() == 0) {
                    mOnBrowseListener.onPlaylistDeleteClicked(((BrowserState) mState).title);
                } else {
                    savePlaylist();
                }
            } else {
                mOnBrowseListener.onPlaylistDeleteClicked(((BrowserState) mState).title);
            }
            break;

        case (R.id.edit_playlist_button):
            if (mEditMode) {
                changeToPlaylistNormalMode();
            } else {
                changeToPlaylistEditMode();
            }

            break;

        // Pages back by one page of the application's maximum size. For example, with a maximum of
        // 100, a start of 150 becomes 50, and 50 becomes -50, which is clamped to 0. The old
        // response is kept as previous, and the current loader is released before the reload.
        case (R.id.browse_previous_button):
            // Dispose buttons
            mBrowseNextButton.setVisibility(View.GONE);
            mBrowsePreviousButton.setVisibility(View.GONE);

            // Dispose the current list
            ((BrowserState) mState).prevContentModelResponse = ((BrowserState) mState).contentModelResponse;
            ((BrowserState) mState).contentModelResponse = null;
            mAdapter.setData(null);
            release();

            // Get previous list
            ((BrowserState) mState).browseStartPosition -= mApp.getMaxItemInMemory();
            if (((BrowserState) mState).browseStartPosition < 0) {
                ((BrowserState) mState).browseStartPosition = 0;
            }

            startLoader();
            break;

        // Pages forward by the same page size, for example from 0 to 100. The next button appears
        // only when the last page was full, as set in updateList.
        case (R.id.browse_next_button):
            // Dispose buttons
            mBrowseNextButton.setVisibility(View.GONE);
            mBrowsePreviousButton.setVisibility(View.GONE);

            // Dispose the current list
            ((BrowserState) mState).prevContentModelResponse = ((BrowserState) mState).contentModelResponse;
            ((BrowserState) mState).contentModelResponse = null;
            mAdapter.setData(null);
            release();

            mAdapter = new DataAdapter(getActivity(), mImageDownloader, null, ((BrowserState) mState).mediaViewType, this, mEditMode);

            // Get next list
            ((BrowserState) mState).browseStartPosition += mApp.getMaxItemInMemory();

            startLoader();
            break;
        }
    }

    /**
     * Enters edit mode. The buttons now read cancel and done, and updateList rebuilds the adapter
     * with edit mode, which also drops the Play All row and enables dragging.
     */
    public void changeToPlaylistEditMode() {
        mEditMode = true;
        mAbsListView.setFastScrollEnabled(!mEditMode);
        mPlaylistEditButton.setText(getString(R.string.playlist_button_cancel));
        mPlaylistDeleteButton.setText(getString(R.string.playlist_button_done));
        updateList();
    }

    /**
     * Leaves edit mode and refreshes, so that unsaved reorders or removals are dropped in favor of
     * the stored playlist.
     */
    public void changeToPlaylistNormalMode() {
        mEditMode = false;
        mAbsListView.setFastScrollEnabled(!mEditMode);
        mPlaylistEditButton.setText(getString(R.string.playlist_button_edit));
        mPlaylistDeleteButton.setText(getString(R.string.playlist_button_delete));

        refresh();
    }

    /**
     * Rebuilds the playlist from the adapter in its current order. Only local media rows with an
     * underlying MediaItem are kept, so any other rows are dropped.
     */
    private void savePlaylist() {
        List<ContentListItem> playlist = mAdapter.getData();
        List<MediaItem> newPlaylist = new ArrayList<MediaItem>();
        for (ContentListItem item : playlist) {
            if (item instanceof LocalMediaItem) {
                LocalMediaItem localMediaItem = (LocalMediaItem) item;
                if (localMediaItem.getMediaItem() != null) {
                    newPlaylist.add(localMediaItem.getMediaItem());
                }
            }
        }

        mOnBrowseListener.onPlaylistDoneClicked(((BrowserState) mState).title,
                newPlaylist);
    }

    /**
     * Clicks the see-all row on behalf of the caller. It does nothing while the activity is
     * finishing or before the view exists.
     */
    public void launchSeeAllItemsClick() {
        Log.v(TAG, "launchSeeAllItemsClick()");

        if (getActivity() != null && !getActivity().isFinishing() && mSeeAllView != null) {
            mSeeAllView.performClick();
        }
    }

    public void launchRemoveUserService() {
        Log.v(TAG, "launchRemoveUserService()");

        if (getActivity() != null && !getActivity().isFinishing()) {
            // The response must be an EditServicesRequest here, because the done button is used
            // only on the edit-services screen.
            mOnBrowseListener.onDoneEditOrbjets((EditServicesRequest) ((BrowserState)mState).contentModelResponse);
        }
    }

    public void launchPlayAllClick() {
        Log.v(TAG, "launchPlayAllClick()");
    }

    /**
     * The three play-all variants differ only in the code passed to PlayAllTask. Only play-now
     * passes the menu type. Each does nothing while the activity is finishing.
     */
    @Override
    public void playAllNow(IOrbjetContent.OrbjetMenuType menuType) {
        Log.v(TAG, "playAllNow()");

        if (getActivity() != null && !getActivity().isFinishing()) {
            new AbsBrowserFragment.PlayAllTask(getActivity(), 22, mAdapter, menuType).execute();
        }
    }

    @Override
    public void playAllNext() {
        Log.v(TAG, "playAllNext()");

        if (getActivity() != null && !getActivity().isFinishing()) {
            new AbsBrowserFragment.PlayAllTask(getActivity(), 23, mAdapter, null).execute();
        }
    }

    @SuppressLint("NewApi")
    public void showPlayAllToast(int playType) {
        Log.v(TAG, "showPlayAllToast()");
        if (getActivity() != null && !getActivity().isFinishing()) {
            ShowPlayAllToastTask showPlayAllToast = new ShowPlayAllToastTask(getActivity(), playType);
            // executeOnExecutor exists only from Honeycomb. With the thread pool, the toast task
            // does not wait behind other tasks on the default executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                showPlayAllToast.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                showPlayAllToast.execute();
            }
        }
    }

    @Override
    public void playAllLast() {
        Log.v(TAG, "playAllLast()");

        if (getActivity() != null && !getActivity().isFinishing()) {
            new AbsBrowserFragment.PlayAllTask(getActivity(), 24, mAdapter, null).execute();
        }
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");

        // The image downloader is resumed only when the app is initialized, because initialize
        // creates it.
        super.onResume();

        if (mApp.isInit()) {
            if (!mInitialized) {
                initialize();
            }

            // Don't enable loading tasks until Activity is shown
            mImageDownloader.resume(getActivity());
        }
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause()");

        // LOG - Trace Application lifecycle
        if (Log.isLoggable("ApplicationState", Log.DEBUG)) {
            Log.d("ApplicationState", TAG
                    + ".onPause Fragment TAG: " + getTag());
        }

        // Pausing the downloader stops image loads while the fragment is not shown. This call
        // assumes initialize has created the downloader.
        super.onPause();

        // Don't enable loading tasks when activity is not shown
        mImageDownloader.pause();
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

        // LOG - Trace Application lifecycle
        if (Log.isLoggable("ApplicationState", Log.DEBUG)) {
            Log.d("ApplicationState", TAG
                    + ".onDestroy Fragment TAG: " + getTag());
        }

        // The loader with the current id is destroyed under the same lock as release, so the two
        // never run at once.
        synchronized (mLoaderManagerLock) {
            getLoaderManager().destroyLoader(mLoaderId);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach(Activity activity)");

        // LOG - Trace Application lifecycle
        if (Log.isLoggable("ApplicationState", Log.DEBUG)) {
            Log.d("ApplicationState", TAG
                    + ".onAttach Fragment TAG: " + getTag());
        }

        super.onAttach(activity);

        // This makes sure that the container activity (MainActivity) has
        // implemented the
        // callback interfaces. If not, it throws an exception
        try {
            // The host must implement OnBrowseListener. Otherwise attaching fails at once rather
            // than at the first click.
            mOnBrowseListener = (OnBrowseListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnActionListener");
        }
    }

    /**
     * To keep the current state
     * 
     * @param outState
     *            the bundle the state is saved into
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState(Bundle outState)");

        // LOG - Trace Application lifecycle
        if (Log.isLoggable("ApplicationState", Log.DEBUG)) {
            Log.d("ApplicationState", TAG
                    + ".onSaveInstanceState Fragment TAG: " + getTag());
        }

        super.onSaveInstanceState(outState);

        // Save the current list view position (only if everything inited)
        if (mState != null) {
            ((BrowserState) mState).currentListPosition = mAbsListView.getFirstVisiblePosition();
            // Save the state object
            outState.putParcelable(BrowserFragment.KEY_STATE, mState);
        }
    }

    /**
     * The loader captures the request, the service ids and the start position when it is created.
     * A later change to them needs a new loader, which is why callers change mLoaderId first.
     */
    public Loader<LoadDataResult> onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader(int id, Bundle args)");

        // LOG - Trace Application lifecycle
        if (Log.isLoggable("Debug", Log.DEBUG)) {
            Log.d("Debug", TAG
                    + ".onCreateLoader Fragment TAG: " + getTag());
        }

        DataLoader loader = new DataLoader(getActivity(), ((BrowserState) mState).contentModelRequest);
        loader.setUserServicesIds(((BrowserState) mState).userIds);
        loader.setStartPosition(((BrowserState) mState).browseStartPosition);

        return loader;
    }

    /**
     * Handles both success and failure. A failure that needs a dialog stops early. Otherwise the
     * response is stored and drawn, except a message response, which is shown as a message while
     * the previous request stays current.
     */
    public void onLoadFinished(Loader<LoadDataResult> loader, LoadDataResult data) {
        Log.v(TAG, "onLoadFinished(Loader<LoadDataResult> loader, LoadDataResult result)");

        // LOG - Trace Application lifecycle
        if (Log.isLoggable("Debug", Log.DEBUG)) {
            Log.d("Debug", TAG
                    + ".onLoadFinished Fragment TAG: " + getTag());
        }

        // Just in case if an error triggered the onLoadFinished
        if (getActivity().isFinishing()) {
            return;
        }

        ((BrowserState) mState).gotResult = true;

        Exception e = data.getException();

        if (e != null) {
            // Error case
            ((BrowserState) mState).error = true;

            boolean needDialog = true;

            if (e instanceof ContentProviderException) {
                ContentProviderException contentProviderException = (ContentProviderException) e;

                // Code 2 is reported in the list itself (storage permission
                // text), so no dialog is needed
                if (contentProviderException.getCode() == 2) {
                    needDialog = false;
                }

                // Any other provider error is shown in a dialog
                else {
                    needDialog = true;
                }
            }

            // Check if we need to show an error dialog
            if (needDialog) {
                ((BrowserState) mState).gotResult = true;
                ((BrowserState) mState).contentModelResponse = null;
                Message message = new Message();
                message.obj = e;
                mErrorLoadingHandler.sendMessage(message);
                return;
            }
        }

        // Remove the loading dialog if it is shown
        new Thread() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                            if (frag != null && !frag.isRemoving() && frag.isAdded()) {
                                FragmentTransaction ft;
                                ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.remove(frag);
                                ft.commit();
                            }
                        } catch (IllegalStateException exc) {
                            // nothing to do
                        }
                    }
                });
            };
        }.start();

        IContentModel model = data.getContentModel();

        if (model instanceof OrbjetContentMessage) {
            ((BrowserState) mState).contentModelRequest = ((BrowserState) mState).prevContentModelRequest;
            displayOrbjetMessage((OrbjetContentMessage) model);
        } else {
            ((BrowserState) mState).prevContentModelResponse = ((BrowserState) mState).contentModelResponse;
            ((BrowserState) mState).contentModelResponse = data.getContentModel();

            // For a playlist request, the empty text is set to the empty-playlist message before
            // updateList. updateList may overwrite it if its own checks match.
            if (((BrowserState) mState).contentModelRequest instanceof MediaGroup) {
                MediaGroup mediaGroup = (MediaGroup) ((BrowserState) mState).contentModelRequest;
                if (mediaGroup.getRequest() instanceof PlaylistSearchRequest) {
                    mNoItemText.setText(R.string.list_empty_playlist);
                    mLoadingBar.setVisibility(View.GONE);
                }
            }

            if (e != null && e instanceof ContentProviderException) {
                ContentProviderException cpe = (ContentProviderException) e;
                if (cpe.getCode() == 2) {
                    mNoItemText.setText(R.string.list_storage_permission);
                }
            }

            updateList();
        }

    }

    /**
     * Only the spinner is hidden. The adapter keeps its rows until the next result replaces them.
     */
    public void onLoaderReset(Loader<LoadDataResult> loader) {
        Log.v(TAG, "onLoaderReset(Loader<LoadDataResult> loader)");

        // LOG - Trace Application lifecycle
        if (Log.isLoggable("Debug", Log.DEBUG)) {
            Log.d("Debug", TAG
                    + ".onLoaderReset Fragment TAG: " + getTag());
        }

        // Hide the progress bar
        mLoadingBar.setVisibility(View.GONE);
    }

    /**
     * Generates and displays the action menu dialog window when an item is
     * clicked
     * 
     * @param av
     *            the parent adapter view
     * @param v
     *            the view clicked
     * @param index
     *            position of the click in the list
     * @param rowId
     *            the id of item in the data set
     */
    @Override
    public synchronized void onItemClick(final AdapterView<?> av, final View v, final int index, final long rowId) {
        Log.v(TAG, "onItemClick(final AdapterView<?> av, final View v, final int index, final long rowId)");
        Log.d(TAG, "Fragment TAG: " + getTag());

        // Clicks are ignored while hidden or in edit mode, so a drag in edit mode never triggers
        // playback or navigation.
        if (!isVisible() || mEditMode) {
            return;
        }

        // Give id to an item list in a local variable
        ContentListItem item = (ContentListItem) av.getItemAtPosition(index);

        // Give the item list view type to a local variable
        int viewType = mAdapter.getItemViewType(index);

        // Ignore clicks repeated within one second
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
            return;
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
        }

        // The branch is chosen by the adapter's view type for the row. Types 1, 3 and 5 are
        // playable items, 2, 7 and 16 browse deeper, 4 and 6 report an unsupported format, and 14
        // is the Play All row.
        switch (viewType) {
        case 0:
            Log.e(TAG, "onItemClick() (WARNING) Default view type for item #" + index + ". Couldn't it be something more specific?");
            break;
        case 1:
        case 3:
        case 5:

            Item mediaItem = (Item) item;
            // Add friendly item to actionDialog
            if ((((BrowserState) mState).contentModelResponse instanceof OrbjetContentList)
                    && (((OrbjetContentList) ((BrowserState) mState).contentModelResponse).getMenu() == null
                    || ((OrbjetContentList) ((BrowserState) mState).contentModelResponse).getMenu().getType() != IOrbjetContent.OrbjetMenuType.kOrbjetMenuTypePlayNow)) {
                if (!isPlayNowOnly()) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Remove the previous if any

                    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                    if (prev != null && !prev.isRemoving() && prev.isAdded()) {
                        try {
                            ft.remove(prev);
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "Tried to remove dialog", e);
                        }
                    }

                    // And add the new action dialog
                    ft.addToBackStack(null);

                    // Create the ActionDialog to add
                    DialogFragment newFragment = ActionDialogFragment.newInstance(
                            (Item) item,
                            ((OrbjetContentList) ((BrowserState) mState).contentModelResponse).getMenu());
                    // Add the newly created actionDialog on top of the stack
                    // and show it
                    newFragment.show(ft, "dialog");
                    break;
                }
            }

            // Do not perform a single press on an item if in playlist mode
            if (((BrowserState) mState).contentModelRequest instanceof MediaGroup) {
                MediaGroup mediaGroup = (MediaGroup) ((BrowserState) mState).contentModelRequest;
                if (mediaGroup.getRequest() instanceof PlaylistSearchRequest) {
                    break;
                }
            }

            // A copy of the item is passed, so the dialog does not share the adapter's row object.
            launchPlayNow(new Item(mediaItem));
            break;
        case 9:
            Category category = (Category) item;
            break;
        case 2:
        case 7:
        case 16:
            // Browsing passes the service ids and the orbjet root, so that the next fragment keeps
            // the same context.
            mOnBrowseListener.onBrowseListItemClicked(item, ((BrowserState) mState).userIds, ((BrowserState) mState).orbjetCategoryInit, true);
            break;
        case 4:
        case 6:
            // When the current zone cannot be interrupted, its dialog is shown instead of the
            // unsupported-format notice. The item title, or an untitled label, fills the message.
            if (!mPlayToManager.getCurrentZone().isInterruptible()) {
                Utils.showUninterruptibleDialog(1,
                        getActivity(), mPlayToManager.getCurrentZone());
                break;
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setIcon(R.drawable.icon_warning)
                    .setTitle(getString(R.string.dialog_unsupported_format))
                    .setMessage(getString(R.string.dialog_unsupported_format_message, (item != null ? item.getTitle() : R.string.dialog_unsupported_format_untitled_track)));
            adb.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            adb.show();
            break;
        case 8:
        case 10:
        case 11:
            break;
        // Removes the tapped row from the adapter's data and rebuilds the adapter from the stored
        // response.
        case 12:
            List<ContentListItem> removeList = mAdapter.getData();
            removeList.remove(index);
            updateList();
            break;
        case 13:
            mOnBrowseListener.onAppSettingsClicked();
            break;
        // The Play All row opens a play dialog only if the zone can be interrupted. A count of 0,
        // meaning every item is unsupported, shows a notice instead. Otherwise the count, which
        // may be -1 for unknown, is passed to the dialog.
        case 14:
            if (mAdapter != null && mAdapter.getData().size() > 0) {
                Item firstItem = null;
                for (ContentListItem i : mAdapter.getData()) {
                    if (i instanceof Item) {
                        firstItem = (Item) i;
                        break;
                    }
                }
                if (mPlayToManager != null
                        && mPlayToManager.getCurrentZone() != null) {
                    final boolean playNowOnly = isPlayNowOnly();

                    if (mPlayToManager.getCurrentZone().isInterruptible()) {
                        if (item instanceof PlayAllItem && ((PlayAllItem) item).getCount() == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setIcon(R.drawable.icon_warning)
                                    .setTitle(getString(R.string.dialog_unsupported_play_all))
                                    .setMessage(getString(R.string.dialog_unsupported_play_all_message));
                            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                            break;
                        }

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // Remove the previous if any

                        Fragment prev = getFragmentManager().findFragmentByTag("playDialog");
                        if (prev != null && !prev.isRemoving() && prev.isAdded()) {
                            try {
                                ft.remove(prev);
                            } catch (IllegalStateException e) {
                                Log.e(TAG, "Tried to remove dialog", e);
                            }
                        }
                        // And add the new action dialog
                        ft.addToBackStack(null);

                        // Create the ActionDialog to add
                        DialogFragment newFragment = ActionDialogFragment.newInstancePlayAll(((PlayAllItem) item).getCount());
                        if (playNowOnly) {
                            ((ActionDialogFragment) newFragment).setPlayNowOnly();
                        }
                        // Add the newly created actionDialog on top of the
                        // stack and show it
                        newFragment.show(ft, "playDialog");
                    } else {
                        Utils.showUninterruptibleDialog(
                                1, getActivity(),
                                mPlayToManager.getCurrentZone());
                    }
                }
            }
            break;
        case 15:
            // The row titled with the music-services string browses into that list, and any other
            // service row is reported by its title.
            String serviceTitle = item.getTitle();
            if (serviceTitle.equalsIgnoreCase(getResources().getString(R.string.categories_music_services))) {
                mOnBrowseListener.onBrowseListItemClicked(item, true);
            } else {
                mOnBrowseListener.onMusicServiceSelected(serviceTitle);
            }
            break;
        case 17:
            InputModeItem inputModeItem = (InputModeItem) item;
            mOnBrowseListener.onInputModeSelected(inputModeItem.getID(), inputModeItem.getInputMode());
            break;
        default:
            Log.e(TAG, "onItemClick() Item # " + index + "Unexpected view type=" + viewType);
            break;
        }
    }
    
    private void launchPlayNow(List<ContentListItem> list) {
        Log.v(TAG, "launchPlayNow(List<ContentListItem> mediaItems)");
    }

    /**
     * Opens the play dialog for one item, or updates the one already showing, so repeated taps do
     * not stack dialogs. A missing zone or item does nothing, and a zone that cannot be
     * interrupted gets its warning dialog.
     */
    private void launchPlayNow(Item mediaItem) {
        Log.v(TAG, "launchPlayNow(MediaItem mediaItem)");
        
        // Check if currentZone is available
        // (mediaItem already created because launched from onItemClick or MediaItemClicked)
        if (mPlayToManager == null || mPlayToManager.getCurrentZone() == null || mediaItem == null) {
            return;
        }
       
        if (mPlayToManager.getCurrentZone().isInterruptible()) {
            // Check if the fragment is running playnow only
            final boolean playNowOnly = isPlayNowOnly();

            // Add the new action dialog
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Remove the previous if any
            Fragment prev = getFragmentManager().findFragmentByTag("playDialog");
            if (prev != null && !prev.isRemoving() && prev.isAdded()) {
                // Already on Play Dialog then just update the mediaItem
                ((ActionDialogFragment) prev).updateActionDialog(mediaItem,
                        playNowOnly);
            } else {
                // Not on PlayDialog, then launch a new one.
                ft.addToBackStack(null);
                DialogFragment newFragment = null;

                // Orbjet lists pass their menu so that the dialog offers that menu's actions.
                // Other sources get the plain dialog.
                if (((BrowserState) mState).contentModelResponse instanceof OrbjetContentList) {
                    // Create the ActionDialog to add
                    newFragment = ActionDialogFragment.newInstance((mediaItem),
                            ((OrbjetContentList) ((BrowserState) mState).contentModelResponse).getMenu());
                } else {
                    // Create the popup without onlinks information (from local
                    // folders)
                    newFragment = ActionDialogFragment.newInstance((mediaItem));
                }
                if (playNowOnly) {
                    ((ActionDialogFragment) newFragment).setPlayNowOnly();
                }
                newFragment.show(ft, "playDialog");
            }
        } else {
            Utils.showUninterruptibleDialog(1,
                    getActivity(), mPlayToManager.getCurrentZone());
        }
    }

    /**
     * Without a content model, onActivityCreated falls back to the manager's top menu.
     */
    public static BrowserFragment newInstance(final boolean addToBackStack, final String title) {
        Log.v(TAG, "newInstance()");

        BrowserFragment b = new BrowserFragment();

        // Supply the arguments
        Bundle bundle = new Bundle();
        bundle.putBoolean(BrowserFragment.KEY_ADD_TO_BACKSTACK, addToBackStack);
        bundle.putString(BrowserFragment.KEY_TITLE, title);
        b.setArguments(bundle);
        return b;
    }

    /**
     * This variant also carries the orbjet root and the initial edit mode. Edit mode is read only
     * from fresh arguments, not after a state restore.
     */
    public static BrowserFragment newInstance(final boolean addToBackStack, final String title,
            final IContentModel contentModel, final OrbjetCategory orbjetCategory, final boolean editMode) {
        Log.v(TAG, "newInstance(final boolean addToBackStack, final String title, final IContentModel contentModel, final OrbjetCategory orbjetCategoryInit, final boolean editMode");

        BrowserFragment b = new BrowserFragment();

        // Supply the arguments
        Bundle bundle = new Bundle();
        bundle.putBoolean(BrowserFragment.KEY_ADD_TO_BACKSTACK, addToBackStack);
        bundle.putString(BrowserFragment.KEY_TITLE, title);
        bundle.putParcelable(BrowserFragment.KEY_CONTENT_MODEL, contentModel);
        bundle.putParcelable(KEY_ORBJET_CATEGORY_INIT, orbjetCategory);
        bundle.putBoolean(KEY_EDIT_MODE, editMode);
        b.setArguments(bundle);
        return b;
    }

    /**
     * This variant carries the user service ids, which are handed to every DataLoader.
     */
    public static BrowserFragment newInstance(final boolean addToBackStack, final String title,
            final IContentModel contentModel, final String userIds, final OrbjetCategory orbjetCategory) {
        Log.v(TAG, "newInstance(final boolean addToBackStack, final String title, final IContentModel contentModel, final String userServicesIds, final OrbjetCategory orbjetCategoryInit");

        BrowserFragment b = new BrowserFragment();

        // Supply the arguments
        Bundle bundle = new Bundle();
        bundle.putBoolean(BrowserFragment.KEY_ADD_TO_BACKSTACK, addToBackStack);
        bundle.putString(BrowserFragment.KEY_TITLE, title);
        bundle.putParcelable(BrowserFragment.KEY_CONTENT_MODEL, contentModel);
        bundle.putString(BrowserFragment.KEY_ORBJET_USER_SERVICES_IDS, userIds);
        bundle.putParcelable(KEY_ORBJET_CATEGORY_INIT, orbjetCategory);
        b.setArguments(bundle);
        return b;
    }

    /**
     * Reloads the current request with the same start position after the user chooses retry.
     */
    public void onErrorDialogRetryClick() {
        Log.v(TAG, "onErrorDialogRetryClick()");
        startLoader();
    }

    /**
     * Extracts the rows from a data list, a category or an edit-services request. Any other model,
     * or a content list without data, gives a new empty list, never null.
     */
    private List<ContentListItem> getContentList(final IContentModel contentModel) {
        Log.v(TAG, "getContentList()");

        if (contentModel instanceof ContentList) {
            DataList dataList = ((ContentList) contentModel).getDataList();
            if (dataList != null) {
                return dataList.getListForDisplay();
            }
        } else if (contentModel instanceof Category) {
            return ((Category) contentModel).getCategoriesForDisplay();
        } else if (contentModel instanceof EditServicesRequest) {
            return ((EditServicesRequest) contentModel).getCategory().getCategories();
        }

        return new ArrayList<ContentListItem>();
    }

    /**
     * Hands the message to the host on the UI thread, along with the orbjet root that produced it.
     */
    private void displayOrbjetMessage(final OrbjetContentMessage message) {
        new Thread() {
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOnBrowseListener.showOrbjetMessage(message, ((BrowserState) mState).orbjetCategoryInit);
                    }
                });
            }
        }.start();
    }

    
    /**
     * Redraws from the stored response. Orbjet messages, forms, requests and streams go to the
     * host or to play actions, posted to the UI thread. Any other response becomes rows, updates
     * paging and the title bar, and rebuilds the adapter.
     */
    @Override
    public synchronized void updateList() {
        Log.v(TAG, "updateList()");
    
        final IContentModel model = ((BrowserState) mState).contentModelResponse;
        if (model instanceof OrbjetContentMessage) {
            final OrbjetContentMessage message = (OrbjetContentMessage) model;
            new Thread() {
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOnBrowseListener.showOrbjetMessage(message, ((BrowserState) mState).orbjetCategoryInit);
                        }
                    });
                }
            }.start();
        } else if (model instanceof OrbjetContentForm) {
            final OrbjetContentForm form = (OrbjetContentForm) (OrbjetContentForm) model;
            new Thread() {
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOnBrowseListener.showOrbjetForm(form, ((BrowserState) mState).orbjetCategoryInit);
                        }
                    });
                }
            }.start();
        } else if (model instanceof OrbjetContentRequest) {
            final OrbjetContentRequest orbjetContentRequest = (OrbjetContentRequest) model;
            new Thread() {
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOnBrowseListener.onOrbjetDialogClick(orbjetContentRequest, ((BrowserState) mState).orbjetCategoryInit, true);
                        }
                    });
                }
            }.start();
        } else if (model instanceof OrbjetContentStream) {
            ((BrowserState) mState).addToBackStack = false;
            new Thread() {
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            launchPlayNow(((OrbjetContentStream) model).getItems());
                        }
                    });
                }
            }.start();
        } else {
            ((BrowserState) mState).addToBackStack = true;
    
            List<ContentListItem> list = getContentList(((BrowserState) mState).contentModelResponse);

            // When the zone has no input selector, only the first input-mode category is removed
            // from the rows.
            if (((BrowserState) mState).contentModelResponse instanceof Category) {
                Zone currentZone = mPlayToManager.getCurrentZone();
                if (currentZone != null && !currentZone.isInputSelectorModeSupported()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) instanceof InputModeCategory) {
                            list.remove(i);
                            break;
                        }
                    }
                }
            }


            ((BrowserState) mState).responseResultSize = list.size();
            // A page exactly the maximum size means more may follow. For example, with a maximum
            // of 500, a response of 500 rows shows next, and one of 499 hides it.
            if (list.size() == mApp.getMaxItemInMemory()) {
                ((BrowserState) mState).browseNext = true;
            } else {
                ((BrowserState) mState).browseNext = false;
            }

            // Use the response title when it has one
            if (((BrowserState) mState).contentModelResponse instanceof OrbjetContentList
                    && ((OrbjetContentList) ((BrowserState) mState).contentModelResponse).getTitle() != null) {
                ((BrowserState) mState).title = ((OrbjetContentList) ((BrowserState) mState).contentModelResponse).getTitle();
            }

            // Update the Search Button and title bar
            updateTitleBarView();

            // An empty result chooses its text in order: an add-photo hint for photo services, the
            // text the orbjet list provides, a no-saved-playlists text, or the generic no-items
            // text. The generic text is used only when no error was reported, so an error text
            // stays.
            if (list.isEmpty()) {
                if (((BrowserState) mState).contentModelRequest instanceof OrbjetServicesCategory
                        && ((OrbjetServicesCategory) ((BrowserState) mState).contentModelRequest).getTitle().toLowerCase().equals("photo services")) {
                    mNoItemText.setText(R.string.add_photo_service);
                } else if (model instanceof OrbjetContentList
                        && ((OrbjetContentList) model).getEmptyText() != null) {
                    mNoItemText.setText(((OrbjetContentList) model).getEmptyText());
                }
                else if (((BrowserState) mState).contentModelRequest instanceof PlaylistSearchCategory) {
                    PlaylistSearchCategory category = (PlaylistSearchCategory) ((BrowserState) mState).contentModelRequest;
                    PlaylistSearchRequest request = category.getRequest();
                    if (request != null) {
                        if (request.getQ().equals("audio/playlist")) {
                            mNoItemText.setText(getString(R.string.list_no_save_playlist_found));
                        }
                    }
                } else {
                    
                    if (!((BrowserState) mState).error) {
                        mNoItemText.setText(getString(R.string.list_no_item_found));
                    }
                }
    
                // We've done loading, stop now no matter what
                mLoadingBar.setVisibility(View.GONE);
    
                // The existing adapter is kept and emptied, so that the empty view shows the
                // chosen text.
                mAdapter.setData(list);
            } else {
                // Should we add the playAll option at the top of the list?
                boolean addPlayAll = false;
                boolean isPhotoUPnPlist = false;
    
                int seeAllItems = 0;
    
                if (!mEditMode) {
    
                    if (list.get(0) instanceof Item) {
                        Item mediaItem = (Item) list.get(0);
                        if ("audio".toLowerCase().contains("photo")) {
                            if (((BrowserState) mState).mediaViewType != 1) {
                                isPhotoUPnPlist = true;
                            }
                        }
                    }
            
                    // Play All is offered when any row is an item or a media group other than a
                    // saved playlist. This is never done in edit mode.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) instanceof Item) {
                            Item item = (Item) list.get(i);
                            addPlayAll = true;
                        } else if (list.get(i) instanceof MediaGroup) {
                            if (!(((MediaGroup) list.get(i)).getRequest() instanceof PlaylistSearchRequest)) {
                                addPlayAll = true;
                            }
                        }
                    }
                }
                updateListView(list, isPhotoUPnPlist, addPlayAll, seeAllItems);
    
                // The toast fires only for a full page, the same case that shows the next button.
                if (list.size() == mApp.getMaxItemInMemory()) {
                    Toast.makeText(getActivity(), R.string.warning_list_too_big,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Read by the host when it places this fragment. updateList sets the value for streams and
     * lists, and setAddToBackStack can override it.
     */
    @Override
    public boolean shouldAddedToBackStack() {
        return ((BrowserState) mState).addToBackStack;
    }

    @Override
    public void setAddToBackStack(boolean addToBackStack) {
        ((BrowserState) mState).addToBackStack = addToBackStack;
    }

    @Override
    public boolean hasToBeRefreshed() {
        return mBrowserManager.needRefresh();
    }

    public String getTitle() {
        return mTitle != null && mTitle.getText() != null ? mTitle.getText().toString() : null;
    }
    
    public String getUserServicesIds() {
        return (mState instanceof BrowserState ? ((BrowserState) mState).userIds : null);
    }

    /**
     * Reacts only to changes of the current zone. In play-now-only mode, an open play dialog is
     * dismissed and removed, unless the zone can be interrupted and the dialog is already
     * play-now-only.
     */
    public void onPlayerStateChanged(final Zone zone) {
        if (zone != null && zone.equals(mPlayToManager.getCurrentZone())) {
            Log.d(TAG, "onPlayerStateChanged");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isPlayNowOnly()) {
                        Fragment prev = getFragmentManager().findFragmentByTag("playDialog");
                        ActionDialogFragment df = (ActionDialogFragment) prev;
                        if (prev != null && !prev.isRemoving()
                                && prev.isAdded() && 
                                !(zone.isInterruptible() && df.getPlayNowOnly())) {
                            df.dismiss();

                            getFragmentManager().beginTransaction().remove(prev).commit();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * The list is refreshed only when it shows input modes, because the selected input may have
     * changed.
     */
    public void onPlayerInputSelectorChanged(Player player) {
        if (isInputSelectorList()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    public void onZoneIDChanged(final Zone zone, final String oldZoneID) {
        if (zone.equals(mPlayToManager.getCurrentZone()) && isInputSelectorList()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * A list counts as an input selector when its first data row is an input-mode item. An empty
     * list or a non-content-list response answers false.
     */
    private boolean isInputSelectorList() {
        if (((BrowserState) mState).contentModelResponse instanceof ContentList) {
            DataList dataList = ((ContentList) ((BrowserState) mState).contentModelResponse).getDataList();
            if (dataList != null) {
                List<ContentListItem> items = dataList.getItems();
                if (items.size() > 0 && items.get(0) instanceof InputModeItem) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * && binds tighter than ||, so the list refreshes for the current zone when it shows the music
     * category, or whenever it is an input-selector list.
     */
    public void onPlayersListChanged(Zone zone) {
        if (zone.equals(mPlayToManager.getCurrentZone())) {
            if (((BrowserState) mState).contentModelResponse instanceof Category
                    && ((BrowserState) mState).title.equals(getString(R.string.categories_music))
                    || isInputSelectorList()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    }

    /*
     * Returns whether or not the adapter's content has at least one MediaGroup
     */
    private boolean haveMediaGroups() {
        // Stops at the first media group found in the adapter's rows.
        boolean haveGroups = false;

        // Check if we have any MediaGroups in the adapter
        for (ContentListItem contentListItem : mAdapter.getData()) {
            if (contentListItem instanceof MediaGroup) {
                haveGroups = true;
                break;
            }
        }

        return haveGroups;
    }

    /**
     * Builds the list for play-all. When the rows are groups, it runs a new ungrouped query so
     * that each group's items are included. Otherwise it copies the item rows already shown. A
     * failed query leaves the list empty.
     */
    @Override
    public List<ContentListItem> getPlayContentList() {
        List<ContentListItem> playContentList = new ArrayList<ContentListItem>();

        // If we have any MediaGroups in the adapter then get all items from each group
        IContentAction playRequest = null;

        if (haveMediaGroups()) {
            // Create a new request from the existing one without the grouping
            AbsSearchRequest existingRequest = ((AbsSearchCategory) ((BrowserState) mState).contentModelRequest).getRequest();

            if (existingRequest instanceof MediaSearchRequest) {
                // The copy drops grouping and resets its fields from the query, so the result is
                // flat items. The original request stays unchanged.
                MediaSearchRequest msRequest = MediaSearchRequest.newInstance((MediaSearchRequest) existingRequest);
                msRequest.setGroupBy("");
                msRequest.setFieldsFromQ();
                playRequest = msRequest;

            }

            else if (existingRequest instanceof LocalMediaSearchRequest) {
                LocalMediaSearchRequest fsRequest = LocalMediaSearchRequest.newInstance((LocalMediaSearchRequest) existingRequest);
                // Append /media to the query to get the items of the groups
                fsRequest.setQ(fsRequest.getQ().concat("/media"));
                playRequest = fsRequest;
            }
        }

        // If there is a request for a groups PlayList then automatically get it
        if (playRequest != null) {
            try {
                // This runs the query on the calling thread.
                IContentModel contentModel = mBrowserManager.getContentResultFromModel(getActivity(),
                        null, playRequest);
                if (contentModel != null) {
                    playContentList.addAll(getContentList(contentModel));
                }
            } catch (ContentProviderException e) {
                Log.e(TAG, "doInBackground " + e);
            }
        }

        // Otherwise get what is already in the Adapter
        else {
            // Only Item rows are copied, each into a new Item, and other rows are skipped.
            for (ContentListItem contentListItem : mAdapter.getData()) {

                if (contentListItem instanceof Item) {
                    Item item = (Item) contentListItem;
                    playContentList.add(new Item(item));
                }
            }
        }

        return playContentList;
    }

    /**
     * A custom Loader that loads an IContentModel in a background thread.
     */
    private static class DataLoader extends AsyncTaskLoader<LoadDataResult> {
        private static final String TAG = "BrowserFragment.DataLoader";
        // Reference to the BrowserManager (used in the background thread to
        // extract the content)
        private final BrowserManager mBrowserManager;
        // The original Model that we are going to "browse into"
        private final IContentModel mBrowseInModel;

        // The loaded data (that we keep locally)
        private LoadDataResult mLoadDataResult;

        private int mStart;
        private String mUserServicesIds;
        

        /**
         * Stores away the application context associated with context. Since
         * Loaders can be used across multiple activities it's dangerous to
         * store the context directly; always use {@link #getContext()} to
         * retrieve the Loader's Context, don't use the constructor argument
         * directly. The Context returned by {@link #getContext} is safe to use
         * across Activity instances.
         * 
         * @param context
         *            used to retrieve the application context.
         */
        public DataLoader(Context context, IContentModel browseInModel) {
            super(context);
            mBrowserManager = BrowserManager.getInstance();
            mBrowseInModel = browseInModel;
        }
        
        public void setUserServicesIds(String userIds) {
            mUserServicesIds = userIds;
        }
        
        public void setStartPosition(int start) {
            mStart = start;
        }

        /**
         * Builds the request from the model, the service ids and the start position, then runs it.
         * Any Exception or OutOfMemoryError is wrapped as the result's exception, so every outcome
         * reaches onLoadFinished instead of failing the thread.
         */
        @Override
        public LoadDataResult loadInBackground() {
            Log.v(TAG, "loadInBackground()");

            LoadDataResult loadDataResult;
            try {
                IContentAction request = mBrowserManager.buildRequest(mBrowseInModel, mUserServicesIds, mStart);
                IContentModel result = mBrowserManager.getContentResultFromModel(getContext(), mBrowseInModel, request);
                mLoadDataResult = new LoadDataResult(result);
                loadDataResult = mLoadDataResult;
            } catch (Exception ex) {
                Log.e(TAG, "exception ", ex);
                // Create a new LoadDataResult using the error exception
                mLoadDataResult = new LoadDataResult(ex);
                loadDataResult = mLoadDataResult;
            } catch (OutOfMemoryError oom) {
                mLoadDataResult = new LoadDataResult(new OutOfMemoryException());
                loadDataResult = mLoadDataResult;
            }

            return loadDataResult;
        }

        /**
         * Called when there is new data to deliver to the client. The super
         * class will take care of delivering it if the loader is started;
         * otherwise, it can only do something if a request is pending.
         */
        @Override
        public void deliverResult(LoadDataResult data) {
            Log.v(TAG, "deliverResult(LoadDataResult data)");

            // The result is passed on only while started. The manager's refresh flag is cleared in
            // either case, so it marks content that has been loaded.
            if (isStarted()) {
                super.deliverResult(data);
            }

            mBrowserManager.setToRefresh(false);
        }

        /**
         * Called when a load has been canceled.
         */
        @Override
        public void onCanceled(LoadDataResult data) {
            Log.v(TAG, "onCanceled(final LoadDataResult data)");
            super.onCanceled(data);

            // A canceled result is not cached, so the next start loads again.
            mLoadDataResult = null;
        }

        /**
         * Handles a request to reset the Loader.
         */
        @Override
        protected void onReset() {
            Log.v(TAG, "onReset()");

            // After the reset the cache is cleared through onStopLoading, so a reused loader
            // always loads again.
            super.onReset();

            // Stop the loading
            onStopLoading();
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            Log.v(TAG, "onStartLoading()");

            // If we already have some results then let's use them
            if (mLoadDataResult != null) {
                deliverResult(mLoadDataResult);
            } else if (takeContentChanged() || mLoadDataResult == null) {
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

            mLoadDataResult = null;
        }

    }

    /**
     * All navigation state for one fragment, saved to a parcel in onSaveInstanceState and read
     * back in onActivityCreated. The constructor must read fields in exactly the order
     * writeToParcel writes them.
     */
    static class BrowserState extends AbsBrowserFragment.State implements Parcelable {
        /** Index of the first element in the list to retrieve. Default 0 */
        public int browseStartPosition = 0;

        /** Number of element in the response */
        public int responseResultSize = 0;

        /** Can ask for the next list element */
        public boolean browseNext = false;

        /** Already gotresult or not */
        public boolean gotResult = false;
        
        /**
         * Read by the host through shouldAddedToBackStack. updateList sets it per response type.
         */
        public boolean addToBackStack = false;

        /**
         * First visible row saved in onSaveInstanceState and restored by setupListView.
         */
        public int currentListPosition = 0;

        // The view type of items to be/being displayed
        public int mediaViewType = 0;

        /**
         * Starts empty, but the arguments may set it to null when the fragment was built without
         * service ids.
         */
        public String userIds = "";
        
        /**
         * Set when a load failed, so updateList keeps an error text instead of the generic
         * no-items text.
         */
        public boolean error = false;

        /**
         * The current request, the one before it, the last response and the one before that. The
         * previous pair supports going back after paging or a message response.
         */
        public IContentModel contentModelRequest;
        public IContentModel prevContentModelRequest;
        public IContentModel contentModelResponse;
        public IContentModel prevContentModelResponse;
        public String title;
        public OrbjetCategory orbjetCategoryInit;
        public OrbjetContentRequest orbjetContentRequestLeft;
        public OrbjetContentRequest orbjetContentRequestRight;

        @SuppressWarnings("rawtypes")
        public static final Parcelable.Creator<BrowserState> CREATOR = new Parcelable.Creator<BrowserState>() {

            @Override
            public BrowserState createFromParcel(Parcel in) {
                return new BrowserState(in);
            }

            @Override
            public BrowserState[] newArray(int size) {
                return new BrowserState[size];
            }
        };
        
        public BrowserState() {
        }

        /**
         * Constructor of the State to recreate it from a Parcelable
         * 
         * @param in
         *            the parcel to read the state from
         */
        private BrowserState(Parcel in) {
            // Fields are read in write order. An exception leaves the remaining fields at their
            // defaults instead of failing the restore.
            try {
                contentModelRequest = (IContentModel) in.readParcelable(getClass().getClassLoader());
                prevContentModelRequest = (IContentModel) in.readParcelable(getClass().getClassLoader());
                contentModelResponse = (IContentModel) in.readParcelable(getClass().getClassLoader());
                prevContentModelResponse = (IContentModel) in.readParcelable(getClass().getClassLoader());
                browseStartPosition = in.readInt();
                responseResultSize = in.readInt();
                // Booleans travel as ints, with 1 for true. Any other value reads as false.
                browseNext = in.readInt() == 1;
                gotResult = in.readInt() == 1;
                addToBackStack = in.readInt() == 1;
                currentListPosition = in.readInt();
                title = in.readString();
                mediaViewType = in.readInt();
                orbjetCategoryInit = (OrbjetCategory) in.readParcelable(getClass().getClassLoader());
                userIds = in.readString();
                orbjetContentRequestLeft = (OrbjetContentRequest) in.readParcelable(getClass().getClassLoader());
                orbjetContentRequestRight = (OrbjetContentRequest) in.readParcelable(getClass().getClassLoader());
                error = in.readInt() == 1;
            } catch (Exception e) {
                Log.v(TAG, "BrowserState " + e);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Null models are written as null parcelables and read back as null.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(contentModelRequest, 0);
            out.writeParcelable(prevContentModelRequest, 0);
            out.writeParcelable(contentModelResponse, 0);
            out.writeParcelable(prevContentModelResponse, 0);
            out.writeInt(browseStartPosition);
            out.writeInt(responseResultSize);
            out.writeInt(browseNext ? 1 : 0);
            out.writeInt(gotResult ? 1 : 0);
            out.writeInt(addToBackStack ? 1 : 0);
            out.writeInt(currentListPosition);
            out.writeString(title);
            out.writeInt(mediaViewType);
            out.writeParcelable(orbjetCategoryInit, 0);
            out.writeString(userIds);
            out.writeParcelable(orbjetContentRequestLeft, 0);
            out.writeParcelable(orbjetContentRequestRight, 0);
            out.writeInt(error ? 1 : 0);
        }
    }


}
