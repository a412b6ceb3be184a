/*
 * Text field that tracks whether the user has dismissed the soft keyboard with the back key. A
 * back key release seen before the input method handles it sets the flag, a click on the field
 * clears it, and callers can read or overwrite it.
 */
package com.qualcomm.qce.allplay.jukebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class SearchInputTextFieldView extends EditText {
    private static String TAG     = "SearchInputTextFieldView";

    private boolean mKeyboardHidden = false;

    public SearchInputTextFieldView(Context context) {
        super(context);
        init();
    }

    public SearchInputTextFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchInputTextFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor. A later setOnClickListener on this view replaces this
     * listener, and then clicks stop clearing the flag.
     */
    public void init() {
        //Reset the keyboard hidden flag when user clicks on the edit text
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mKeyboardHidden = false;
            }
        });
    }

    /**
     * Check if the keyboard visibility is toggled.
     * @return Returns true if keyboard is hidden, false otherwise
     */
    public boolean isKeyboardHidden() {
        return mKeyboardHidden;
    }

    public void setKeyboardHidden(boolean keyboardHidden) {
        mKeyboardHidden = keyboardHidden;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the release counts, so one back press sets the flag once. The event is still
            // passed on, so the input method closes the keyboard as usual.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mKeyboardHidden = true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
