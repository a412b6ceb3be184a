/*
 * Shows a dialog of actions and passes the tapped row to the hosting activity. The rows can be
 * play actions for one item or for "play all", built-in play rows followed by extra menu options,
 * or a single clear or delete confirmation. The static factories pack the settings into the
 * fragment arguments, and initialize() copies them into fields once the application reports it is
 * initialized. That happens in onCreate or, if it was skipped there, in onCreateView. onItemClick
 * dismisses the dialog and casts the activity to one of the two listener interfaces. For play next
 * or play last while repeat-one is on, it first shows an alert offering to turn repeat-one off.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.model.Item;
import com.qualcomm.qce.allplay.jukebox.model.MenuOption;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetMenu;

import java.io.Serializable;

/**
 * The host activity is cast to OnActionDialogClickListener or OnMediaItemClickListener depending
 * on the row clicked, so it must implement whichever interface its rows reach, or the cast throws
 * ClassCastException.
 */
public class ActionDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "ActionDialogFragment";

    // actions
    public static final int ACTION_CLEAN = 1;
    /**
     * Any positive action code switches the dialog into confirmation mode; a missing action
     * argument reads back as 0, which selects the item, menu or play-all modes instead.
     */
    public static final int ACTION_DELETE = 2;

    private static final String KEY_ACTION = "action";
    private static final String KEY_ITEM = "item";
    private static final String KEY_MENU = "menu";
    private static final String KEY_PLAY_ALL = "playAll";
    private static final String KEY_PLAYLIST_NAME = "playlist";
    private static final String KEY_TRACK_NUMBER = "trackNumber";

    // play next action
    private static final int ON_PLAY_NEXT = 0;
    // play last action
    private static final int ON_PLAY_LAST = 1;

    /**
     * These fields mirror the arguments; mAction stays 0 unless a factory stored an action code.
     */
    private int mAction;
    private Item mItem;
    private OrbjetMenu mMenu;
    private boolean mPlayAll;
    /**
     * Set through setPlayNowOnly(); it cuts the built-in play rows down to "play now" only and is
     * never cleared.
     */
    private boolean mPlayNowOnly = false;
    private int mNumberOfTracks = 0;
    private String mPlaylistName = null;
    /**
     * Guards against reading the arguments twice when onCreate has already called initialize().
     */
    private boolean mInitialized = false;
    private AllPlayApplication mApp = null;

    /**
     * A missing track count reads as 0, which later selects the title without a count, and mMenu
     * stays null unless the stored value really is an OrbjetMenu.
     */
    private void initialize() {
        mAction = getArguments().getInt(KEY_ACTION);
        mItem = (Item) getArguments().getSerializable(KEY_ITEM);
        mPlayAll = getArguments().getBoolean(KEY_PLAY_ALL, false);
        mNumberOfTracks = getArguments().getInt(KEY_TRACK_NUMBER);
        mPlaylistName = getArguments().getString(KEY_PLAYLIST_NAME);
        Serializable temp = getArguments().getSerializable(KEY_MENU);
        if (temp instanceof OrbjetMenu) {
            mMenu = (OrbjetMenu) temp;
        }

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        mInitialized = true;
    }

    /**
     * Action-only form, enough for the clear confirmation since it needs no playlist name.
     */
    public static ActionDialogFragment newInstance(final int action) {

        Log.v(TAG, "newInstance(final int action)");
        ActionDialogFragment frag = new ActionDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_ACTION, action);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Play-all is stored as false, so this dialog offers play now, next and last for the item.
     */
    public static ActionDialogFragment newInstance(final Item item) {

        Log.v(TAG, "newInstance(final MediaItem item)");
        ActionDialogFragment frag = new ActionDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEM, item);
        args.putBoolean(KEY_PLAY_ALL, false);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Play-all is not stored and reads back as false; the menu's type decides how many built-in
     * play rows come before its own options.
     */
    public static ActionDialogFragment newInstance(final Item item, final OrbjetMenu menu) {

        Log.v(TAG, "newInstance(final MediaItem item, final OrbjetMenu menu)");
        ActionDialogFragment frag = new ActionDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_ITEM, item);
        args.putSerializable(KEY_MENU, menu);
        frag.setArguments(args);

        return frag;
    }

    /**
     * The playlist name is handed back unchanged through onDeleteConfirmed when the first row is
     * tapped.
     */
    public static ActionDialogFragment newInstance(final int action, final String playlistName) {

        Log.v(TAG, "newInstance(final int action)");
        ActionDialogFragment frag = new ActionDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_ACTION, action);
        args.putString(KEY_PLAYLIST_NAME, playlistName);
        frag.setArguments(args);

        return frag;
    }

    /**
     * No item is stored, so the title falls to the play-all text, with trackNumber shown only when
     * it is above 0; the same count is passed to the play-all next and last callbacks.
     */
    public static ActionDialogFragment newInstancePlayAll(final int trackNumber) {

        Log.v(TAG, "newInstancePlayAll()");
        ActionDialogFragment frag = new ActionDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_PLAY_ALL, true);
        args.putInt(KEY_TRACK_NUMBER, trackNumber);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Rebinds an already shown dialog to a new item; before the view exists it does nothing, and
     * the fields are not updated either.
     */
    public void updateActionDialog(final Item item, final boolean isPlayAll) {

        Log.v(TAG, "updateActionDialog(final Item item, final boolean isPlayAll)");
        View v = getView();
        if (v != null) {

            mItem = item;
            mPlayAll = isPlayAll;
            String[] options = setDialogViewForItem(item, isPlayAll, v);

            // set listview adapter
            ListView lv = (ListView) v.findViewById(R.id.dialog_action_list);
            setListViewAdapter(options, lv);
        }

    }

    /**
     * Returns the row labels with "play now" at index 0, which matches case 0 in onItemClick.
     * Example: with no item, play-all on and 12 tracks, the title is play_all_with_count formatted
     * with 12.
     */
    private String[] setDialogViewForItem(final Item item, final boolean isPlayAll, View v) {
        String[] options;

        if (item != null) {
            ((TextView) v.findViewById(R.id.dialog_action_title)).setText(item.getTitle());
        } else if (mPlayAll) {
            //show playall track number
            ((TextView) v.findViewById(R.id.dialog_action_title)).setText(mNumberOfTracks <= 0 ? getString(R.string.play_all) : getString(R.string.play_all_with_count, mNumberOfTracks));
        } else {
            ((TextView) v.findViewById(R.id.dialog_action_title)).setText(getString(R.string.play));
        }
        // Three rows for a single item and one row for play-all; onCreateView passes mPlayNowOnly
        // here, so play-now-only also gives one row.
        if (!isPlayAll) {
            options = new String[3];
            options[1] = getString(R.string.dialog_play_next);
            options[2] = getString(R.string.dialog_play_last);
        } else {
            options = new String[1];
        }

        options[0] = getString(R.string.dialog_play_now);
        return options;
    }

    /**
     * The fragment itself is the click listener, so every row, including the cancel footer,
     * arrives in onItemClick.
     */
    private void setListViewAdapter(String[] options, ListView lv) {

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), R.layout.list_item_action_dialog, R.id.data_label, options);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    /**
     * mApp is cached here because onCreateView and the repeat-one checks read it later.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        Log.v(TAG, "onCreate(final Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        mApp = (AllPlayApplication) getActivity().getApplicationContext();
        if (mApp.isInit()) {
            initialize();
        }
    }

    /**
     * If the application is not initialized yet, the layout is returned without a list adapter, so
     * no rows are shown.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {


        Log.v(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");
        super.onCreateView(inflater,container,savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_action, container, false);
        if (mApp.isInit()) {
            // Covers the case where the application became initialized after onCreate ran.
            if (!mInitialized) {
                initialize();
            }
            String[] options;
            ListView lv = (ListView) v.findViewById(R.id.dialog_action_list);
            // The cancel row is added as a selectable list footer, so its position comes right
            // after the options; onItemClick recognises it by its view id and not by its position.
            View cancelOption = inflater.inflate(R.layout.list_item_action_dialog_cancel, null);
            lv.addFooterView(cancelOption, null, true);
            ((LinearLayout) v.findViewById(R.id.footer_view)).setVisibility(View.GONE);
            // The action code takes priority over a menu or an item.
            if (mAction > 0) {
                switch (mAction) {
                    case ACTION_CLEAN:
                        ((TextView) v.findViewById(R.id.dialog_action_title)).setText(getString(R.string.action_clear_title));
                        options = new String[] { getString(R.string.action_clear) };
                        break;
                    case ACTION_DELETE:
                        ((TextView) v.findViewById(R.id.dialog_action_title)).setText(getString(R.string.action_delete_title));
                        options = new String[] { getString(R.string.action_delete) };
                        break;
                    default:
                        options = null;
                        break;
                }
            } else if (mMenu != null) {
                if (mItem != null) {
                    ((TextView) v.findViewById(R.id.dialog_action_title)).setText(mItem.getTitle());
                } else {
                    ((TextView) v.findViewById(R.id.dialog_action_title)).setText(getString(R.string.play_all));
                }
                // Built-in play rows come first and menu option titles follow. Example: a
                // default-type menu with two options gives 3 + 2 = 5 rows, and the titles sit at
                // indices 3 and 4. onItemClick subtracts the same getMenuSize() to map a row back
                // to its option.
                int initOptionSize = getMenuSize();
                int size = (mMenu.getOptions() != null) ? mMenu.getOptions().size() : 0;
                options = new String[size + initOptionSize];
                if (initOptionSize > 0) {
                    options[0] = getString(R.string.dialog_play_now);
                }
                if (initOptionSize > 1) {
                    options[1] = getString(R.string.dialog_play_next);
                }
                if (initOptionSize > 2) {
                    options[2] = getString(R.string.dialog_play_last);
                }
                if (mMenu.getOptions() != null) {
                    for (int i = initOptionSize; i < initOptionSize + size; i++) {
                        options[i] = mMenu.getOptions().get(i - initOptionSize).getTitle();
                    }
                }
            } else {

                // With no action and no menu, the rows come from the item or play-all settings.
                options = setDialogViewForItem(mItem, mPlayNowOnly, v);

            }

            setListViewAdapter(options, lv);
        }
        return v;
    }

    /**
     * Must be called before the view is created, because both getMenuSize() and the row count read
     * the flag while onCreateView runs.
     */
    public void setPlayNowOnly() {

        mPlayNowOnly = true;
    }

    public boolean getPlayNowOnly() {

        return mPlayNowOnly;
    }

    /**
     * Counts the built-in play rows that come before the menu options: 0 for no menu, an empty
     * type or any unlisted type, 1 for play-now type, and 3 for default type (or 1 when
     * play-now-only is set).
     */
    public int getMenuSize() {

        int ret = 0;
        if (mMenu == null) {
            ret = 0;
        } else {
            switch (mMenu.getType()) {
                case kOrbjetMenuTypeEmpty:
                    ret = 0;
                    break;
                case kOrbjetMenuTypeDefault:
                    if (mPlayNowOnly) {
                        ret = 1;
                    } else {
                        ret = 3;
                    }
                    break;
                case kOrbjetMenuTypePlayNow:
                    ret = 1;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * The dialog is dismissed before the click is dispatched. In confirmation mode only index 0
     * confirms; for delete, any other index, such as the cancel footer at 1, reports a
     * cancellation.
     */
    @Override
    public void onItemClick(final AdapterView<?> av, final View view, final int index, final long id) {

        Log.v(TAG, "onItemClick(final AdapterView<?> av, final View view, final int index, final long rowId)");
        dismiss();

        if (mAction > 0) {
            switch (mAction) {
                case ACTION_CLEAN:
                    if (index == 0) {
                        OnActionDialogClickListener listener = (OnActionDialogClickListener) getActivity();
                        listener.onCleanConfirmed();
                    }
                    break;
                case ACTION_DELETE:
                    OnActionDialogClickListener listener = (OnActionDialogClickListener) getActivity();
                    if (index == 0) {
                        listener.onDeleteConfirmed(mPlaylistName);
                    } else {
                        listener.onDeleteCancelled();
                    }
                    break;
                default:
                    break;
            }
        } else {

            // The cancel footer ends the handling here, without any callback.
            if (view.getId() != R.id.cancel_option) {
                int initSize = getMenuSize();

                // Rows at or beyond the built-in count map to menu options by subtracting that
                // count.
                if (mMenu != null && index >= initSize) {
                    MenuOption menuOption = mMenu.getOptions().get(index - initSize);

                    String url = menuOption.getUrl();
                    // A URL without a query gets "?" and one that already has a query gets "&", so
                    // the receiver can append parameters directly.
                    url = url + (url.contains("?") ? "&" : "?");
                    OrbjetContentRequest orbjetMenu = new OrbjetContentRequest(menuOption.getId(), url);
                    OnActionDialogClickListener listener = (OnActionDialogClickListener) getActivity();
                    listener.onOrbjetOptionMenuClick(orbjetMenu);

                } else {
                    // Only ContentProviderException from the callbacks is caught and logged; a
                    // failed listener cast is not caught.
                    try {
                        OnMediaItemClickListener listener = (OnMediaItemClickListener) getActivity();
                        if (mPlayAll) {
                            switch (index) {
                                case 0:
                                    // The menu type is passed on, or null when there is no menu.
                                    listener.onPlayAllNowClicked(mMenu != null ? mMenu.getType() : null);
                                    break;
                                case 1:
                                    // When repeat-one is on, queuing is deferred to the alert; a
                                    // null item there means play-all.
                                    if (isPlayerRepeatOneOn()) {
                                        askToTurnOffRepeatAndPlay(listener, null, ON_PLAY_NEXT);
                                    } else {
                                        listener.onPlayAllNextClicked(mNumberOfTracks);
                                    }
                                    break;
                                case 2:
                                    if (isPlayerRepeatOneOn()) {
                                        askToTurnOffRepeatAndPlay(listener, null, ON_PLAY_LAST);
                                    } else {
                                        listener.onPlayAllLastClicked(mNumberOfTracks);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (index) {
                                case 0:
                                    listener.onPlayNowClicked(mItem, mMenu != null ? mMenu.getType() : null);
                                    break;
                                case 1:
                                    if (isPlayerRepeatOneOn()) {
                                        askToTurnOffRepeatAndPlay(listener, mItem, ON_PLAY_NEXT);
                                    } else {
                                        listener.onPlayNextClicked(mItem);
                                    }
                                    break;
                                case 2:
                                    if (isPlayerRepeatOneOn()) {
                                        askToTurnOffRepeatAndPlay(listener, mItem, ON_PLAY_LAST);
                                    } else {
                                        listener.onPlayLastClicked(mItem);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (ContentProviderException e) {
                        Log.e(TAG, "Error:", e);
                    }
                }
            }
        }
    }

    /**
     * Reports false when no PlayToManager is available, so the play callbacks are called directly.
     */
    private boolean isPlayerRepeatOneOn() {
        PlayToManager manager = mApp.getPlayToManager();
        return (manager != null ? manager.isRepeatOneOn() : false);
    }

    /**
     * Any action other than next or last returns without showing anything; the positive button is
     * labelled with the action's own name, and cancel just closes the alert.
     */
    private void askToTurnOffRepeatAndPlay(OnMediaItemClickListener listener, Item item, int action) {
        int message, title;
        if (action == ON_PLAY_NEXT) {
            message = R.string.dialog_play_next_turn_off_repeat_one_message;
            title = R.string.dialog_play_next;
        } else if (action == ON_PLAY_LAST) {
            message = R.string.dialog_play_last_turn_off_repeat_one_message;
            title = R.string.dialog_play_last;
        } else {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_controller).setTitle("").setMessage(message);
        builder.setPositiveButton(title, new DialogTurnOffRepeatAndPlayListener(listener, item, action));
        builder.setNegativeButton(R.string.alert_dialog_cancel, null);
        builder.show();
    }

    /**
     * Used for the confirmation results and for menu option clicks.
     */
    public interface OnActionDialogClickListener {
        public void onDeleteConfirmed(final String playlistName);

        public void onDeleteCancelled();

        public void onCleanConfirmed();

        public void onOrbjetOptionMenuClick(final OrbjetContentRequest request);
    }

    /**
     * Kept as an inner class so that onClick can reach mApp and the outer mNumberOfTracks. Its
     * mAction holds an ON_PLAY_ value rather than an ACTION_ code, and its mItem shadows the outer
     * one.
     */
    private final class DialogTurnOffRepeatAndPlayListener implements DialogInterface.OnClickListener {

        private final OnMediaItemClickListener mListener;
        private final Item mItem;
        private final int mAction;

        public DialogTurnOffRepeatAndPlayListener(OnMediaItemClickListener listener, Item item, int action) {
            mListener = listener;
            mItem = item;
            mAction = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Repeat-one is turned off before the queue call; if the listener or the manager is
            // missing, the click does nothing.
            if (mListener != null) {
                PlayToManager manager = mApp.getPlayToManager();
                if (manager != null) {
                    manager.turnOffRepeatOne();
                    switch (mAction) {
                    case ON_PLAY_NEXT: {
                        // A null item means this alert came from a play-all row, so the play-all
                        // callback is used with the outer track count.
                        if (mItem != null) {
                            try {
                                mListener.onPlayNextClicked(mItem);
                            } catch (ContentProviderException e) {
                                Log.e(TAG, "Error Play Next:", e);
                            }
                        } else {
                            try {
                                mListener.onPlayAllNextClicked(mNumberOfTracks);
                            } catch (ContentProviderException e) {
                                Log.e(TAG, "Error Play All Next:", e);
                            }
                        }
                    }
                        break;
                    case ON_PLAY_LAST: {
                        if (mItem != null) {
                            try {
                                mListener.onPlayLastClicked(mItem);
                            } catch (ContentProviderException e) {
                                Log.e(TAG, "Error Play Last:", e);
                            }
                        } else {
                            try {
                                mListener.onPlayAllLastClicked(mNumberOfTracks);
                            } catch (ContentProviderException e) {
                                Log.e(TAG, "Error Play All Last:", e);
                            }
                        }
                    }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

}
