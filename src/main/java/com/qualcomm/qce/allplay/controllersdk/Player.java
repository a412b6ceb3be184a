package com.qualcomm.qce.allplay.controllersdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A speaker that plays media; it belongs to one {@link Zone} at a time. Players are made by the
 * native library and listed by {@link PlayerManager#getAllPlayers()} and {@link Zone#getPlayers()}.
 *
 * The native library fills the fields below and keeps them current before it calls the listener
 * (onPlayerVolumeStateChanged, onPlayerDisplayNameChanged, onPlayerInterruptibleChanged, ...).
 * The actions are native calls. Two Player objects are equal when their IDs are; players sort by
 * display name.
 */
public class Player implements Comparable<Player> {

    /**
     * These fields are written from native code, found by name and type; renaming or retyping one
     * stops those updates.
     */
    private String mID = null;

    private String mDisplayName = null;

    /**
     * 0 until the native library reports a volume; setVolume takes 0 to mMaxVolume.
     */
    private int mVolume = 0;

    private int mMaxVolume = 0;

    private boolean mVolumeEnabled = false;

    /** False while the player plays something that must not be cut off, e.g. an external input. */
    private boolean mInterruptible = true;

    private boolean mInputSelectorModeSupported = false;

    /** The names of the player's inputs, e.g. "linein", "bluetooth". */
    private String[] mInputSelectors = null;

    private String mActiveInputSelector = null;

    /** Called by the native library. */
    Player(String id) {
        mID = id;
    }

    /** Sets the player's own volume, from 0 to {@link #getMaxVolume()}. */
    public native Error setVolume(int volume);

    /** Switches the player to one of {@link #getInputSelectorList()}. */
    public native Error setInputSelector(String input);

    public String getID() {
        return mID;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getVolume() {
        return mVolume;
    }

    public int getMaxVolume() {
        return mMaxVolume;
    }

    public boolean isVolumeEnabled() {
        return mVolumeEnabled;
    }

    public boolean isInterruptible() {
        return mInterruptible;
    }

    public boolean isInputSelectorModeSupported() {
        return mInputSelectorModeSupported;
    }

    /** Returns a new list of the player's inputs; empty if it has none. */
    public List<String> getInputSelectorList() {
        // A fresh list each call, so changes made by the caller never reach mInputSelectors.
        List<String> inputList = new ArrayList<String>();

        // A null array, as before any inputs are reported, yields an empty list.
        if (mInputSelectors != null) {
            for (int i = 0; i < mInputSelectors.length; ++i) {
                inputList.add(mInputSelectors[i]);
            }
        }

        return inputList;
    }

    public String getActiveInputSelector() {
        return mActiveInputSelector;
    }

    /**
     * Orders by display name, ignoring case, then by ID; a missing name or ID sorts first.
     */
    @Override
    public int compareTo(Player player) {
        int result = compare(mDisplayName, player.mDisplayName);
        if (result == 0) {
            result = compare(mID, player.mID);
        }
        return result;
    }

    private static int compare(String first, String second) {
        if (first == null || second == null) {
            // A null against a name gives -1, a name against a null gives 1, and two nulls give 0,
            // so the IDs decide.
            return (first == null ? 0 : 1) - (second == null ? 0 : 1);
        }
        return first.compareToIgnoreCase(second);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Player)) {
            return false;
        }
        Player player = (Player) object;
        // A player with a null ID equals only itself, not another player whose ID is also null.
        return mID != null && mID.equals(player.mID);
    }

    @Override
    public int hashCode() {
        // Matches equals: only the ID counts, and a null ID hashes to 0.
        return mID == null ? 0 : mID.hashCode();
    }
}
