/*
 * A message item with a type (error, info or question), a display mode (popup or page), a title,
 * body text and an ordered list of buttons. Buttons can be set as a whole list or added one by
 * one, and the last one added can be read back.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import java.util.ArrayList;

public class OrbjetContentMessage extends OrbjetContent {
    private static final long serialVersionUID = 8887074833426901229L;

    private OrbjetContentMessageType mType;
    private OrbjetContentMessageDisplay mDisplay;
    /**
     * Declared again here, so getTitle and setTitle below read and write this field rather than
     * the inherited mTitle.
     */
    private String mTitle;
    private String mText;
    private ArrayList<ButtonDescription> mButtons;

    public OrbjetContentMessage() {
    }

    public enum OrbjetContentMessageType {
        error, info, question
    }
    
    public enum OrbjetContentMessageDisplay {
        popup, page
    }

    public OrbjetContentMessageType getType() {
        return mType;
    }

    public void setType(OrbjetContentMessageType type) {
        mType = type;
    }

    public OrbjetContentMessageDisplay getDisplay() {
        return mDisplay;
    }

    public void setDisplay(OrbjetContentMessageDisplay display) {
        mDisplay = display;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public ArrayList<ButtonDescription> getButtons() {
        return mButtons;
    }

    /**
     * Stores the given list itself; later addButton calls append to that same list.
     */
    public void setButtons(ArrayList<ButtonDescription> buttons) {
        mButtons = buttons;
    }

    public void addButton(ButtonDescription currentButton) {
        // Creates the list on the first added button, so getButtons returns null until then unless
        // setButtons supplied a list.
        if (mButtons == null) {
            mButtons = new ArrayList<ButtonDescription>();
        }
        mButtons.add(currentButton);
    }

    /**
     * Returns null when the list is missing or empty.
     */
    public ButtonDescription getLastButton() {
        ButtonDescription button = null;
        if (mButtons != null && !mButtons.isEmpty()) {
            button = mButtons.get(mButtons.size() - 1);
        }
        return button;
    }

}
