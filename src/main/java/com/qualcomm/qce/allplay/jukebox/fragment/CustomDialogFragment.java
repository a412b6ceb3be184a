/*
 * Builds one of three dialog kinds (indeterminate progress, an error alert with fixed buttons, or
 * an "orbjet" alert with buttons supplied by a message) from values stored in the fragment's
 * arguments Bundle. The static factories fill that Bundle; initialize() copies it into fields once
 * the application reports itself initialized, from onCreate or else from onCreateDialog.
 * onCreateDialog then switches on the stored type, falling back to an empty AlertDialog. Every
 * button click dismisses the dialog and reports to the host activity, cast to BaseActivity,
 * passing mIdDialog so the activity can tell which dialog answered; updateMessage rewrites the
 * text of a progress dialog already showing.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.BaseActivity;
import com.qualcomm.qce.allplay.jukebox.activity.SelectDeviceActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.model.ButtonDescription;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentMessage;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The {@link android.support.v4.app.DialogFragment} handling the different
 * kinds of dialog boxes used in this android app.
 */
public class CustomDialogFragment extends DialogFragment {

    public static final String TAG = "CustomDialogFragment";

    // Dialog fragment types
    public static final int PROGRESS_DIALOG = 1;
    public static final int ERROR_DIALOG = 2;
    public static final int ORBJET_DIALOG = 3;

    // Arguments to pass in to the dialog
    public static final String KEY_ORBJET_INIT = "orbjetInit";
    /**
     * initialize() matches these exact strings; any other key holding a ButtonDescription becomes
     * an orbjet button, so button texts used as keys must not equal one of them.
     */
    public static final String KEY_TYPE_DIALOG = "typeDialog";
    public static final String KEY_ID_DIALOG = "idDialog";
    public static final String KEY_TITLE_DIALOG = "titleDialog";
    public static final String KEY_MESSAGE_DIALOG = "messageDialog";
    public static final String KEY_BUTTON_OK = "buttonOk";
    public static final String KEY_BUTTON_CANCEL = "buttonCancel";
    public static final String KEY_BUTTON_RETRY = "buttonRetry";
    public static final String KEY_RETRY_ACTION = "retryAction";
    public static final String KEY_BUTTON_ENTER_USER = "buttonEnterUser";
    public static final String KEY_CANQUIT = "canQuit";
    public static final String KEY_EXITONQUIT = "exitOnQuit";

    /**
     * Set by initialize() so that onCreateDialog does not parse the arguments a second time after
     * onCreate already did.
     */
    private boolean mInitialized = false;

    /** Single context for this app */
    private AllPlayApplication mApp = null;

    /**
     * Handed back unchanged to every BaseActivity callback so the activity can tell which dialog
     * was answered.
     */
    private int mIdDialog;
    /**
     * Defaults to 0, which matches no case in onCreateDialog and so yields the empty fallback
     * dialog.
     */
    protected int mTypeDialog;
    protected String mTitle;
    protected String mMessage;
    /**
     * Passed to setCancelable for progress dialogs; with the default false, back and outside
     * touches do not cancel the dialog.
     */
    private boolean mCanQuit;
    /**
     * When true, the progress dialog's back key finishes the host activity even though the dialog
     * itself is not cancelable.
     */
    private boolean mExitOnQuit;

    private boolean mShowOk;
    private boolean mShowRetry;
    private boolean mShowCancel;
    private boolean mShowEnterUser;

    /**
     * Passed through to onErrorDialogRetryClick untouched, alongside mIdDialog.
     */
    private int mRetryAction;

    /**
     * Filled only by initialize(); createOrbjetDialog maps the first three entries to alert
     * buttons.
     */
    private ArrayList<ButtonDescription> buttons;

    /**
     * Resets the button list, then walks every argument key once; keys it does not know are kept
     * only when their value is a ButtonDescription, and other values are ignored. The list order
     * follows the Bundle's key iteration, which the Bundle does not promise to match the order the
     * buttons were put in.
     */
    private void initialize() {
        buttons = new ArrayList<ButtonDescription>();
        Bundle args = this.getArguments();
        if (args != null) {
            // With no arguments at all the fields keep their defaults and only an empty button
            // list is made.
            Iterator<String> keys = this.getArguments().keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();

                if (key.equals(KEY_ID_DIALOG)) {
                    mIdDialog = this.getArguments().getInt(key);
                }
                else if (key.equals(KEY_TYPE_DIALOG)) {
                    mTypeDialog = this.getArguments().getInt(key);
                }
                else if (key.equals(KEY_TITLE_DIALOG)) {
                    mTitle = readText(key);
                }
                else if (key.equals(KEY_MESSAGE_DIALOG)) {
                    mMessage = readText(key);
                }
                else if (key.equals(KEY_BUTTON_OK)) {
                    mShowOk = this.getArguments().getBoolean(key);
                }
                else if (key.equals(KEY_BUTTON_CANCEL)) {
                    mShowCancel = this.getArguments().getBoolean(key);
                }
                else if (key.equals(KEY_BUTTON_RETRY)) {
                    mShowRetry = this.getArguments().getBoolean(key);
                }
                else if (key.equals(KEY_BUTTON_ENTER_USER)) {
                    mShowEnterUser = this.getArguments().getBoolean(key);
                }
                else if (key.equals(KEY_CANQUIT)) {
                    mCanQuit = this.getArguments().getBoolean(key, false);
                }
                else if (key.equals(KEY_EXITONQUIT)) {
                    mExitOnQuit = this.getArguments().getBoolean(key, false);
                }
                else if (key.equals(KEY_RETRY_ACTION)) {
                    mRetryAction = this.getArguments().getInt(key);
                }
                else {
                    // Orbjet buttons are stored under their own text, so two buttons with the same
                    // text leave only the last one in the Bundle.
                    Serializable buttonSerialized = this.getArguments().getSerializable(key);
                     if (buttonSerialized instanceof ButtonDescription) {
                         buttons.add((ButtonDescription)buttonSerialized);
                     }
                }
            }
        }
        // Set even when args is null, so a later onCreateDialog does not retry.
        mInitialized = true;
    }

    /**
     * Returns the String stored under key, or the text of a string resource id stored there.
     */
    private String readText(String key) {
        // newDialogInstance stores ints under the title and message keys while the other factories
        // store Strings, so the raw value is checked first.
        Object value = this.getArguments().get(key);
        if (value instanceof Integer) {
            int resId = (Integer) value;
            // An id of 0 means "no text": for example newDialogInstance(id, PROGRESS_DIALOG, 0,
            // msgId) gives mTitle null, and createProgressDialog then skips setTitle.
            return (resId != 0) ? getString(resId) : null;
        }
        return this.getArguments().getString(key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        // Kept so that onCreateDialog can check isInit() again, since onCreate may have skipped
        // initialize().
        mApp = (AllPlayApplication)getActivity().getApplicationContext();
        // Parsing is deferred until the application is ready; if it never is, onCreateDialog
        // returns the empty fallback dialog.
        if (mApp.isInit()) {
            initialize();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v(TAG, "onCreateDialog(Bundle savedInstanceState)");

        Dialog dialog = null;

        if (mApp.isInit()) {
            // Covers the case where the application became ready between onCreate and this call.
            if (! mInitialized) {
                initialize();
            }

            switch (mTypeDialog) {
                case PROGRESS_DIALOG:
                    dialog = createProgressDialog();
                    break;
                case ERROR_DIALOG:
                    dialog = createErrorDialog();
                    break;
                case ORBJET_DIALOG:
                    OrbjetCategory orbjetCategoryInit = null;
                    if (this.getArguments() != null) {
                        // The category is read here rather than in initialize() and is captured by
                        // every orbjet click listener; it may be null when no arguments were set.
                        orbjetCategoryInit = (OrbjetCategory)(this.getArguments().getSerializable(KEY_ORBJET_INIT));
                    }
                    dialog = createOrbjetDialog(orbjetCategoryInit);
                    break;
                default:
                    break;
            }
        }


        //
        // If no dialog has been built, fall back to an empty one
        //
        if (dialog == null) {
            // An AlertDialog with no title, message or buttons, so the fragment always has a
            // non-null Dialog to show.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            dialog = builder.create();
        }

        return dialog;
    }



    /**
     * Null until initialize() has read a title, or when none was given.
     */
    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }



    private Dialog createProgressDialog() {
        Log.v(TAG, "createProgressDialog()");
        // Indeterminate spinner with no progress value; updateMessage later casts the shown dialog
        // back to ProgressDialog.
        ProgressDialog pdialog = new ProgressDialog(getActivity());
        pdialog.setIndeterminate(true);
        pdialog.setMessage(mMessage);
        if (mTitle != null) {
            pdialog.setTitle(mTitle);
        }
        // DialogFragment.setCancelable controls back-key and outside-touch cancellation of the
        // fragment's dialog.
        setCancelable(mCanQuit);

        // mExitOnQuit is checked first, so when both flags are set only this listener is
        // installed.
        if (mExitOnQuit) {
            pdialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // See if user pressed the 'back' key
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        // Result code 2002 is set only for SelectDeviceActivity, before finish(),
                        // so that activity's caller receives it.
                        if (getActivity() instanceof SelectDeviceActivity) {
                            getActivity().setResult(2002);
                        }

                        // Exit
                        getActivity().finish();
                    }

                    // Returning false leaves the key event unconsumed, so the dialog's own
                    // handling still runs afterwards.
                    return false;
                }
            });
        }
        else if (mCanQuit){
            // Reached only for a cancelable dialog without the exit flag: back finishes the
            // activity and the unconsumed event also cancels the dialog.
            pdialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // See if user pressed the 'back' key
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        // Exit
                        getActivity().finish();
                    }

                    return false;
                }
            });
        }

        return pdialog;
    }


    /**
     * Builds an alert from the Ok/Cancel/Retry/Enter-user flags, in that order. buttonsCount
     * decides the slot for the buttons other than Ok: the 1st shown goes to neutral, the 2nd to
     * negative, the 3rd or later to positive. Ok, when shown, always takes the positive slot.
     */
    private Dialog createErrorDialog() {

        Log.v(TAG, "createErrorDialog()");
        AlertDialog.Builder builder = (new AlertDialog.Builder(getActivity()))
            .setIcon(R.drawable.icon_controller)
            .setTitle(mTitle)
            .setMessage(mMessage);

        // Counts only Cancel, Retry and Enter-user; Ok sets the positive button directly. Example
        // with Cancel and Retry only: Cancel makes the count 1 and goes to neutral, Retry makes it
        // 2 and goes to negative.
        int buttonsCount = 0;

        if (mShowOk) {
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Dismiss runs first; the activity check skips the callback when the fragment
                    // is already detached.
                    dismiss();
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).onErrorDialogOkClick(mIdDialog);
                    }
                }
            });
        }
        // Cancel is counted before Retry and Enter-user, so it is always the first of the three to
        // take a slot.
        if (mShowCancel) {
            buttonsCount++;
            if (buttonsCount > 2) {
                builder.setPositiveButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).onErrorDialogCancelClick(mIdDialog);
                        }
                    }
                });
            }
            else if (buttonsCount > 1) {
                builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).onErrorDialogCancelClick(mIdDialog);
                        }
                    }
                });
            }
            else {
                builder.setNeutralButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).onErrorDialogCancelClick(mIdDialog);
                        }
                    }
                });
            }
        }
        // With Cancel hidden, Retry is first counted and takes neutral; Enter-user then takes
        // negative.
        if (mShowRetry) {
            buttonsCount++;
            if (buttonsCount > 2) {
                builder.setPositiveButton(R.string.alert_dialog_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).onErrorDialogRetryClick(mIdDialog, mRetryAction);
                        }
                    }
                });
            }
            else if (buttonsCount > 1) {
                builder.setNegativeButton(R.string.alert_dialog_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).onErrorDialogRetryClick(mIdDialog, mRetryAction);
                        }
                    }
                });
            }
            else {
                builder.setNeutralButton(R.string.alert_dialog_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).onErrorDialogRetryClick(mIdDialog, mRetryAction);
                        }
                    }
                });
            }
        }
        // Enter-user reaches count 3, and so the positive slot, only when Cancel and Retry are
        // both shown.
        if (mShowEnterUser) {
            buttonsCount++;
            if (buttonsCount > 2) {
                builder.setPositiveButton(R.string.alert_dialog_enter_user, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).onErrorDialogSettingsClick(mIdDialog);
                        }
                    }
                });
            }
            else if (buttonsCount > 1) {
                builder.setNegativeButton(R.string.alert_dialog_enter_user, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).onErrorDialogSettingsClick(mIdDialog);
                        }
                    }
                });
            }
            else {
                builder.setNeutralButton(R.string.alert_dialog_enter_user, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).onErrorDialogSettingsClick(mIdDialog);
                        }
                    }
                });
            }
        }
        // Buttons whose flags are all false leave an alert with only icon, title and message.
        return builder.create();

    }

    /**
     * Builds the orbjet alert from the parsed button list; each button's id and action become an
     * OrbjetContentRequest sent with the initial category to onOrbjetDialogClick.
     */
    private Dialog createOrbjetDialog(final OrbjetCategory orbjetCategoryInit) {
        Log.v(TAG, "createOrbjetDialog()");
        AlertDialog.Builder builder = (new AlertDialog.Builder(getActivity()))
            .setIcon(R.drawable.icon_controller)
            .setTitle(mTitle)
            .setMessage(mMessage);

        // Loop based on how many buttons are available
        int index = 0;
        // Slot layout by count: none gives a plain "OK" negative button, one goes to neutral, two
        // go to positive then negative, and three or more fill positive, negative, neutral in list
        // order.
        switch (buttons.size()) {
            case 0:
                // A null listener means the button only closes the dialog, with no callback to the
                // activity.
                builder.setNegativeButton("OK", null);
                break;
            case 1:
                // index is still 0 here, so this is the only entry in the list.
                final ButtonDescription buttonDescription0 = buttons.get(index);
                builder.setNeutralButton(buttonDescription0.getText(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                        OrbjetContentRequest orbjetContentRequest = new OrbjetContentRequest(buttonDescription0.getId(), buttonDescription0.getAction());
                        ((BaseActivity) getActivity()).onOrbjetDialogClick(orbjetContentRequest, orbjetCategoryInit, false);
                    }
                });
                break;
            case 2:
                final ButtonDescription buttonDescription1 = buttons.get(index);
                builder.setPositiveButton(buttonDescription1.getText(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                        OrbjetContentRequest orbjetContentRequest = new OrbjetContentRequest(buttonDescription1.getId(), buttonDescription1.getAction());
                        ((BaseActivity) getActivity()).onOrbjetDialogClick(orbjetContentRequest, orbjetCategoryInit, false);
                    }
                });
                // index + 1 is 1, the second of exactly two entries.
                final ButtonDescription buttonDescription2 = buttons.get(index + 1);
                builder.setNegativeButton(buttonDescription2.getText(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                        OrbjetContentRequest orbjetContentRequest = new OrbjetContentRequest(buttonDescription2.getId(), buttonDescription2.getAction());
                        ((BaseActivity) getActivity()).onOrbjetDialogClick(orbjetContentRequest, orbjetCategoryInit, false);
                    }
                });
                break;
            default:
                index = 0;
                // Entries after the third have no slot; the loop still visits them but only
                // increments index.
                for (final ButtonDescription buttonDescription : buttons) {
                    if (index == 0) {
                        builder.setPositiveButton(buttonDescription.getText(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                                OrbjetContentRequest orbjetContentRequest = new OrbjetContentRequest(buttonDescription.getId(), buttonDescription.getAction());
                                ((BaseActivity) getActivity()).onOrbjetDialogClick(orbjetContentRequest, orbjetCategoryInit, false);
                            }
                        });
                    }
                    else if (index == 1) {
                        builder.setNegativeButton(buttonDescription.getText(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                                OrbjetContentRequest orbjetContentRequest = new OrbjetContentRequest(buttonDescription.getId(), buttonDescription.getAction());
                                ((BaseActivity) getActivity()).onOrbjetDialogClick(orbjetContentRequest, orbjetCategoryInit, false);
                            }
                        });
                    }
                    else if (index == 2) {
                        builder.setNeutralButton(buttonDescription.getText(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                                OrbjetContentRequest orbjetContentRequest = new OrbjetContentRequest(buttonDescription.getId(), buttonDescription.getAction());
                                ((BaseActivity) getActivity()).onOrbjetDialogClick(orbjetContentRequest, orbjetCategoryInit, false);
                            }
                        });
                    }
                    index++;
                }
                break;
        }
        return builder.create();

    }



    /**
     * Stores title and message as resource ids under the same keys; initialize() resolves them to text.
     */
    public static CustomDialogFragment newDialogInstance(int id, int type, int title, int message) {
        // Title and message ids are resolved by readText; an id of 0 leaves that text null.
        Log.v(TAG, "newDialogInstance(int id, int title, int message)");
        CustomDialogFragment f = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ID_DIALOG, id);
        args.putInt(KEY_TYPE_DIALOG, type);
        args.putInt(KEY_TITLE_DIALOG, title);
        args.putInt(KEY_MESSAGE_DIALOG, message);
        f.setArguments(args);


        return f;
    }

    /**
     * Title and message are Strings here, so readText returns them directly without resource
     * lookup.
     */
    public static CustomDialogFragment newErrorDialogInstance(
        int id, String title, String message,
        boolean havingOk, boolean havingCancel, boolean havingRetry, boolean havingEnterCredentials, int retryAction) {
            Log.v(TAG, "newErrorDialogInstance(int id, int title, int message)");
            CustomDialogFragment f = new CustomDialogFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_ID_DIALOG, id);
            args.putInt(KEY_TYPE_DIALOG, ERROR_DIALOG);
            args.putString(KEY_TITLE_DIALOG, title);
            args.putString(KEY_MESSAGE_DIALOG, message);
            args.putBoolean(KEY_BUTTON_OK, havingOk);
            args.putBoolean(KEY_BUTTON_CANCEL, havingCancel);
            args.putBoolean(KEY_BUTTON_RETRY, havingRetry);
            args.putInt(KEY_RETRY_ACTION, retryAction);
            args.putBoolean(KEY_BUTTON_ENTER_USER, havingEnterCredentials);
            // Error dialogs are never back-cancelable, and with no exit flag stored no back-key
            // listener is added, since createErrorDialog ignores both flags anyway.
            args.putBoolean(KEY_CANQUIT, false);

            f.setArguments(args);

            return f;
        }

    /**
     * canQuit true gives a back-cancelable dialog whose back key also finishes the host activity.
     */
    public static CustomDialogFragment newProgressIndeterminateInstance(
            final int id,
            final String title,
            final String message,
            final boolean canQuit) {
        Log.v(TAG, "newProgressIndeterminateInstance(final int id, final String title, final String message, final boolean canQuit)");
        CustomDialogFragment f = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ID_DIALOG, id);
        args.putString(KEY_TITLE_DIALOG, title);
        args.putInt(KEY_TYPE_DIALOG, PROGRESS_DIALOG);
        args.putString(KEY_MESSAGE_DIALOG, message);
        args.putBoolean(KEY_CANQUIT, canQuit);
        f.setArguments(args);

        return f;
    }


    /**
     * Not cancelable, but the back key still finishes the host activity, after setting result 2002
     * when it is a SelectDeviceActivity.
     */
    public static CustomDialogFragment newExittableProgressIndeterminateInstance(int id, String title, String message) {
        Log.v(TAG, "newProgressIndeterminateInstance(final int id, final String title, final String message, final boolean canQuit)");
        CustomDialogFragment f = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ID_DIALOG, id);
        args.putString(KEY_TITLE_DIALOG, title);
        args.putInt(KEY_TYPE_DIALOG, PROGRESS_DIALOG);
        args.putString(KEY_MESSAGE_DIALOG, message);
        args.putBoolean(KEY_CANQUIT, false);
        args.putBoolean(KEY_EXITONQUIT, true);

        f.setArguments(args);

        return f;
    }


    /**
     * Stores title, text, the initial category and every button, each under its own text as the
     * key, which initialize() later recovers by type.
     */
    public static CustomDialogFragment newOrbjetDialogInstance(
            final int dialogId,
            final OrbjetContentMessage orbjetMessage,
            final OrbjetCategory orbjetCategoryInit) {
        Log.v(TAG, "newOrbjetDialogInstance(OrbjetContentMessage orbjetMessage, OrbjetCategory orbjetCategoryInit)");

        // The type is compared against error, info and question but no branch acts on the result,
        // so the message type does not change the dialog.
        OrbjetContentMessage.OrbjetContentMessageType type = orbjetMessage.getType();
        if (type != null) {
            if(! type.equals(OrbjetContentMessage.OrbjetContentMessageType.error)) {
                if(! type.equals(OrbjetContentMessage.OrbjetContentMessageType.info)) {
                    if(type.equals(OrbjetContentMessage.OrbjetContentMessageType.question)) {
                    }
                }
            }
        }

        CustomDialogFragment f = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ID_DIALOG, dialogId);
        args.putInt(KEY_TYPE_DIALOG, ORBJET_DIALOG);
        args.putString(KEY_TITLE_DIALOG, orbjetMessage.getTitle());
        args.putString(KEY_MESSAGE_DIALOG, orbjetMessage.getText());
        args.putSerializable(KEY_ORBJET_INIT, orbjetCategoryInit);

        ArrayList<ButtonDescription> buttons = orbjetMessage.getButtons();
        // A message with no buttons gets a single "Ok" button, so the dialog always has at least
        // one entry to show.
        if (buttons == null || buttons.size() == 0) {
            buttons = new ArrayList<ButtonDescription>();
            // orbjetCategoryInit must be non-null when the message has no buttons, because its id
            // becomes the default button's id.
            ButtonDescription okButton = new ButtonDescription(orbjetCategoryInit.getId());
            okButton.setAction("");
            okButton.setText("Ok");
            buttons.add(okButton);
        }

        if (buttons != null) {
            for (ButtonDescription button : buttons) {
                // A button whose text equals one of the KEY_ strings would replace that argument,
                // for example overwriting the dialog type.
                args.putSerializable(button.getText(), button);
            }
        }

        f.setArguments(args);

        return f;
    }



    /**
     * Has an effect only while the dialog exists; before that neither mMessage nor the display
     * changes.
     */
    public void updateMessage(String newMessage) {
        Log.v(TAG, "updateMessage(String newMessage)");
        // check that dialog is initialized
        Dialog dialog = this.getDialog();
        // Must only be called on progress-type instances, because error, orbjet and fallback
        // dialogs are AlertDialogs and the cast below would fail.
        if (dialog != null) {

            // update the message
            mMessage = newMessage;

            // access it
            ProgressDialog progDialog = (ProgressDialog) this.getDialog();

            // update it
            progDialog.setMessage(mMessage);
        }
    }

}
