package com.qualcomm.qce.allplay.jukebox;

import static com.qualcomm.qce.allplay.jukebox.ContentRun.expect;
import static org.junit.Assert.assertTrue;

import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Searching inside a category: the search button of "Music on this device" searches its artists,
 * albums and songs (the category's multiSearch child) as the user types; a result opens. Leaving
 * the app puts the speakers' manager in standby.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class SearchTest {

    @Test
    public void searchTheMusicOnThisDevice() throws Exception {
        Host host = ContentRun.start("speakers = kitchen", "kitchen.name = Kitchen");
        host.tap("Music on this device");
        // the first browse asks for the storage permission, which the search does not
        host.tap("Songs");
        host.tap("Allow");
        expect(host, "Kitchen", "Songs", "Play all (3)", "Dawn", "First Light - Ann", "Ebb", "Tides - Bo",
                "Noon", "First Light - Ann");
        host.back();

        host.tap("#search_button");
        host.type(null, "o");
        expect(host, "Kitchen", "o", "Artists", "Bo", "Songs", "Play all (1)", "Noon", "First Light - Ann");
        // a result opens as in the browser
        host.tap("Bo");
        expect(host, "Kitchen", "Bo", "Play all", "Tides");
        // back to the menu, then out of the app: the speakers' manager goes to standby, though the
        // permission's screen paused the browser without stopping it
        host.back();
        host.back();
        host.back();
        expect(host, "Kitchen", "Music", "Music on this device", "Music on the network", "Playlists");
        host.back();
        assertTrue(host.runUntil(() -> PlayToManager.getInstance().isStandby(), 5000));
        host.close();
    }
}
