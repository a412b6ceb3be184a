package com.qualcomm.qce.allplay.controllersdk;

import java.util.List;

/**
 * The queue of a {@link Zone}: its items, the index playing, and the loop and shuffle modes.
 * Each zone has one playlist, made by the native library.
 *
 * The native library fills the fields below and keeps them current before it calls the listener
 * (onPlaylistChanged, onZonePlayerStateChanged for the indexes, onPlaylistLoopStateChanged,
 * onPlaylistShuffleStateChanged). The actions are native calls.
 */
public class Playlist {

    /**
     * Written from native code by field name and type; renaming or retyping a field stops those
     * updates.
     */
    private Zone mZone = null;

    private int mSize = 0;

    /** -1 when no item is playing. */
    private int mIndexPlaying = -1;

    /** -1 when no item follows. */
    private int mNextIndex = -1;

    private MediaItem mCurrentItem = null;

    private MediaItem mNextItem = null;

    private LoopMode mLoopMode = LoopMode.NONE;

    private ShuffleMode mShuffleMode = ShuffleMode.LINEAR;

    /** Called by the native library. */
    Playlist(Zone zone) {
        mZone = zone;
    }

    /**
     * Private: callers go through addMediaItemList, which turns their list into the array this
     * takes.
     */
    private native Error addMediaItemArray(int index, MediaItem[] mediaItems, boolean play, String userData);

    /**
     * Reads count items from start; the items come back in a PlaylistData with its error.
     */
    public native PlaylistData getRange(int start, int count);

    public native Error removeMediaItems(int start, int count);

    /** Moves count items from start to before the item at destination, counted before the move. */
    public native Error moveMediaItems(int start, int count, int destination);

    public native Error clear();

    public native Error playAtIndex(int index);

    public native Error setLoopMode(LoopMode loopMode);

    public native Error setShuffleMode(ShuffleMode shuffleMode);

    /**
     * Inserts the items at index; with play set, the zone starts playing the first of them.
     * userData is kept with the playlist and may be null.
     */
    public Error addMediaItemList(int index, List<MediaItem> mediaItems, boolean play, String userData) {
        // mediaItems must not be null; an empty list passes an empty array.
        MediaItem[] mediaItemArray = new MediaItem[mediaItems.size()];

        int myItemIndex = 0;

        // The list's iteration order becomes the order of the items in the playlist.
        for (MediaItem mediaItem : mediaItems) {
            mediaItemArray[myItemIndex++] = mediaItem;
        }
        return addMediaItemArray(index, mediaItemArray, play, userData);
    }

    public Zone getZone() {
        return mZone;
    }

    public int size() {
        return mSize;
    }

    /**
     * -1 when nothing plays; check it before using it as an index into getRange.
     */
    public int getIndexPlaying() {
        return mIndexPlaying;
    }

    public int getNextIndex() {
        return mNextIndex;
    }

    public MediaItem getCurrentItem() {
        return mCurrentItem;
    }

    public MediaItem getNextItem() {
        return mNextItem;
    }

    public LoopMode getLoopMode() {
        return mLoopMode;
    }

    public ShuffleMode getShuffleMode() {
        return mShuffleMode;
    }
}
