/*
 * Drives the app by taps through a Host, from a two-song queue to a saved playlist that is then
 * deleted. The steps share one queue, which is the speaker zone's playlist, so each check waits on
 * that playlist or on PlaylistManager rather than on the screen alone. Each step depends on the
 * one before it: the save needs the queue, the reopen needs the saved name, and the delete needs
 * the reopened list.
 */
package com.qualcomm.qce.allplay.jukebox;

import static com.qualcomm.qce.allplay.jukebox.ContentRun.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.jukebox.manager.PlaylistManager;
import com.qualcomm.qce.allplay.standin.SpeakersRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Saved playlists (playlist.db): the queue is saved under a name, listed under Playlists, opened
 * and queued again, then deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class SavedPlaylistTest {

    @Test
    public void saveTheQueueOpenItAndDeleteIt() throws Exception {
        Host host = ContentRun.start("speakers = kitchen", "kitchen.name = Kitchen");
        host.tap("Music on this device");
        host.tap("Songs");
        // The first browse asks for the storage permission, so Allow must come before any song
        // list shows.
        host.tap("Allow");
        host.tap("Dawn");
        host.tap("Play now");
        host.back();
        // Play last appends Ebb after Dawn, which gives the order 1 Dawn, 2 Ebb checked below.
        host.tap("Ebb");
        host.tap("Play last");

        // the queue (the now playing button's second view), saved as "Evening"
        host.tap("#now_playing_button");
        host.tap("#now_playing_button");
        expect(host, "Kitchen", "Edit", "Queue", "Clear", "Save", "1", "Dawn", "00:01", "2", "Ebb", "00:01");
        host.tap("Save");
        // The save's name dialog opens asynchronously, so the test waits for its prompt before it
        // types.
        host.runUntilShown("Name of the playlist:", 10000);
        host.perform("type:Evening");
        host.tap("Save");
        // The save finishes after the tap returns, so the test polls PlaylistManager for up to 10
        // s.
        assertTrue(host.runUntil(() -> PlaylistManager.getInstance().playlistExists("Evening"), 10000));
        assertTrue(host.app.getDatabasePath("playlist.db").isFile());
        // the save's progress dialog ends
        host.runUntilQuiet(1500, 10000);

        // the queue cleared; the playlist listed, opened and queued
        host.tap("Clear");
        // The first Clear only asks; the second, in the confirmation dialog, empties the queue.
        host.runUntilShown("Clear the queue", 10000);
        host.tap("Clear");
        // The zone's live playlist is taken once and polled, so the later size checks see each
        // change.
        Playlist queue = SpeakersRun.zone().getPlaylist();
        assertTrue(host.runUntil(() -> queue.size() == 0, 10000));
        host.tap("#home_button");
        host.tap("Playlists");
        expect(host, "Kitchen", "Playlists", "Evening");
        host.tap("Evening");
        expect(host, "Kitchen", "Edit", "Evening", "Delete", "Play all (2)", "Dawn", "First Light - Ann", "Ebb", "Tides - Bo");
        host.tap("Play all (2)");
        host.tap("Play now");
        // Play now replaces the emptied queue with the saved two songs, in their saved order.
        assertTrue(host.runUntil(() -> queue.size() == 2, 10000));
        assertEquals("Dawn", queue.getCurrentItem().getTitle());
        assertEquals("Ebb", queue.getNextItem().getTitle());

        // deleted
        host.tap("#home_button");
        host.tap("Playlists");
        host.tap("Evening");
        host.runUntilShown("Delete", 10000);
        host.tap("Delete");
        // The second Delete, in the confirmation dialog, removes the playlist and returns to an
        // empty list.
        host.runUntilShown("Delete the playlist", 10000);
        host.tap("Delete");
        expect(host, "Kitchen", "Playlists", "No saved playlist");
        host.close();
    }
}
