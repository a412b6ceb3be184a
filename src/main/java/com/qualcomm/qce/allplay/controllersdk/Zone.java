package com.qualcomm.qce.allplay.controllersdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of players that play the same playlist in sync; a single player forms a zone of its
 * own. Zones are made by the native library and reported through
 * {@link IControllerEventListener#onZoneAdded}; {@link PlayerManager} creates, edits and deletes
 * them.
 *
 * The native library fills the fields below and keeps them current before it calls the listener
 * (onZonePlayersListChanged, onZonePlayerStateChanged, onZoneControlsEnabledChanged, ...). The
 * actions are native calls. Two Zone objects are equal when their IDs are.
 *
 * @see Player
 * @see Playlist
 */
public class Zone {

    /**
     * Written from native code by field name and type; renaming or retyping a field stops those
     * updates.
     */
    private String mID = null;

    /** The members; the lead player is one of them. */
    private Player[] mPlayers = null;

    /**
     * Starts null, as do the members and the playlist; callers must expect null before the first
     * report.
     */
    private Player mLeadPlayer = null;

    private Playlist mPlaylist = null;

    /**
     * STOPPED until the native library reports a state.
     */
    private PlayerState mPlayerState = PlayerState.STOPPED;

    /** False while a member plays something that must not be cut off, e.g. an external input. */
    private boolean mInterruptible = true;

    private boolean mPartyModeEnabled = false;

    /**
     * Audio starts as supported and video as not, until the native library reports otherwise.
     */
    private boolean mAudioSupported = true;

    private boolean mVideoSupported = false;

    private boolean mInputSelectorModeSupported = false;

    private int mVolume = 0;

    private int mMaxVolume = 0;

    // Controls the zone allows now, reported through onZoneControlsEnabledChanged.
    private boolean mVolumeEnabled = false;
    /**
     * Like mVolumeEnabled, these all start false, so every control stays disabled until the first
     * report.
     */
    private boolean mNextEnabled = false;
    private boolean mPreviousEnabled = false;
    private boolean mSeekEnabled = false;
    private boolean mLoopModeEnabled = false;
    private boolean mShuffleModeEnabled = false;

    /** Called by the native library. */
    Zone(String id) {
        mID = id;
    }

    /** Starts playing the playlist at its current index. */
    public native Error play();

    public native Error pause();

    public native Error stop();

    /** Plays the next item of the playlist. */
    public native Error next();

    /** Plays the previous item of the playlist. */
    public native Error previous();

    /**
     * Sets the zone volume, from 0 to {@link #getMaxVolume()}; the players keep their volumes
     * relative to each other.
     */
    public native Error setVolume(int volume);

    /** The position in the current item, in milliseconds. */
    public native int getPlayerPosition();

    /** Seeks in the current item, in milliseconds. */
    public native Error setPlayerPosition(int position);

    public String getID() {
        return mID;
    }

    /**
     * The members' display names joined with " + ", in the zone's player order, e.g.
     * "Kitchen + Den".
     */
    public String getDisplayName() {
        // Empty for a zone with no players; the separator goes only between names, never before
        // the first.
        String displayName = new String();
        for (Player player : getPlayers()) {
            if (displayName.length() > 0) {
                displayName += " + ";
            }
            displayName += player.getDisplayName();
        }
        return displayName;
    }

    /** Returns a new list of the members; empty if there are none. */
    public List<Player> getPlayers() {
        // A fresh list each call; changing it does not change the zone's members.
        List<Player> playerList = new ArrayList<Player>();

        if (mPlayers != null) {
            for (int i = 0; i < mPlayers.length; ++i) {
                playerList.add(mPlayers[i]);
            }
        }

        return playerList;
    }

    public Player getLeadPlayer() {
        return mLeadPlayer;
    }

    /** The zone's playlist; null until the native library has reported it. */
    public Playlist getPlaylist() {
        return mPlaylist;
    }

    public PlayerState getPlayerState() {
        return mPlayerState;
    }

    public boolean isInterruptible() {
        return mInterruptible;
    }

    public boolean isPartyModeEnabled() {
        return mPartyModeEnabled;
    }

    public boolean isAudioSupported() {
        return mAudioSupported;
    }

    public boolean isVideoSupported() {
        return mVideoSupported;
    }

    public boolean isInputSelectorModeSupported() {
        return mInputSelectorModeSupported;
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

    public boolean isNextEnabled() {
        return mNextEnabled;
    }

    public boolean isPreviousEnabled() {
        return mPreviousEnabled;
    }

    public boolean isSeekEnabled() {
        return mSeekEnabled;
    }

    public boolean isLoopModeEnabled() {
        return mLoopModeEnabled;
    }

    public boolean isShuffleModeEnabled() {
        return mShuffleModeEnabled;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Zone)) {
            return false;
        }
        Zone zone = (Zone) object;
        // A zone with a null ID equals only itself, not another zone whose ID is also null.
        return mID != null && mID.equals(zone.mID);
    }

    @Override
    public int hashCode() {
        // Matches equals: only the ID counts, and a null ID hashes to 0.
        return mID == null ? 0 : mID.hashCode();
    }
}
