/*
 * Stand-in for the speakers and the SDK's native library, written for running the app under
 * Robolectric: this shadow routes native methods to Speakers.
 */
package com.qualcomm.qce.allplay.standin;

import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.PlaylistData;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The native methods of Playlist: a zone's queue and its modes.
 */
@Implements(value = Playlist.class, isInAndroidSdk = false)
public class ShadowPlaylist {

    @RealObject
    private Playlist mPlaylist;

    @Implementation
    protected Error addMediaItemArray(int index, MediaItem[] mediaItems, boolean play, String userData) {
        return Speakers.current().addItems(mPlaylist, index, mediaItems, play, userData);
    }

    @Implementation
    protected PlaylistData getRange(int start, int count) {
        return Speakers.current().getRange(mPlaylist, start, count);
    }

    @Implementation
    protected Error removeMediaItems(int start, int count) {
        return Speakers.current().removeItems(mPlaylist, start, count);
    }

    @Implementation
    protected Error moveMediaItems(int start, int count, int destination) {
        return Speakers.current().moveItems(mPlaylist, start, count, destination);
    }

    @Implementation
    protected Error clear() {
        return Speakers.current().clear(mPlaylist);
    }

    @Implementation
    protected Error playAtIndex(int index) {
        return Speakers.current().playAtIndex(mPlaylist, index);
    }

    @Implementation
    protected Error setLoopMode(LoopMode loopMode) {
        return Speakers.current().setLoopMode(mPlaylist, loopMode);
    }

    @Implementation
    protected Error setShuffleMode(ShuffleMode shuffleMode) {
        return Speakers.current().setShuffleMode(mPlaylist, shuffleMode);
    }
}
