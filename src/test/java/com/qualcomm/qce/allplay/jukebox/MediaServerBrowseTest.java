package com.qualcomm.qce.allplay.jukebox;

import static com.qualcomm.qce.allplay.jukebox.ContentRun.expect;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.jalrevik.upnp.Peers;
import com.qualcomm.qce.allplay.jukebox.activity.MainActivity;
import com.qualcomm.qce.allplay.jukebox.model.Category;
import com.qualcomm.qce.allplay.jukebox.model.MediaGroup;
import com.qualcomm.qce.allplay.jukebox.model.MultiSearchCategory;
import com.qualcomm.qce.allplay.jukebox.upnp.UPnPMediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.upnp.UPnPSearchCategory;
import com.qualcomm.qce.allplay.standin.Speakers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * UPnP media servers: with minidlna on the other namespace host (Peers), "Music on the network"
 * lists it; its folders are browsed, its music searched by artist, and an item played, from the
 * server's URL.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class MediaServerBrowseTest {

    @Test
    public void browseSearchAndPlayFromAMediaServer() throws Exception {
        // The server runs before the app starts, so discovery finds it. The finally block stops it
        // even when an assertion fails.
        Peers server = Peers.minidlna("Shelf");
        try {
            Host host = ContentRun.start("speakers = kitchen", "kitchen.name = Kitchen");
            host.tap("Music on the network");
            expect(host, "Kitchen", "Music on the network", "Shelf");
            // The server's request is read from the list item while "Shelf" is still on screen,
            // before the tap replaces that screen.
            UPnPMediaSearchRequest shelf = (UPnPMediaSearchRequest) ((MediaGroup) item(host, "Shelf")).getRequest();
            host.tap("Shelf");
            expect(host, "Kitchen", "Shelf", "Browse Folders", "Music", "Pictures", "Video");
            host.tap("Browse Folders");
            expect(host, "Kitchen", "Browse Folders", "Music");
            host.tap("Music");
            expect(host, "Kitchen", "Music", "Play all (2)", "tone440", "Tester", "tone660", "Tester");

            // searched by artist on the search screen, as the search button of a category hands it
            // a multiSearch first child; the browser has none for a server (its search category
            // needs the server's request), so the test hands it the server's
            UPnPSearchCategory byArtist = new UPnPSearchCategory("/shelf/search/artist", null, "Shelf", null);
            byArtist.setRequest(shelf);
            MultiSearchCategory search = new MultiSearchCategory("/shelf/search", null, "Search", null);
            search.setView("library");
            search.addToSubCategories(byArtist);
            Category parent = new Category("/shelf", "Shelf", null);
            parent.addToSubCategories(search);
            ((MainActivity) host.top()).onSearchButtonClicked("Shelf", parent);
            // The search screen opens asynchronously; typing needs its input field to exist.
            host.runUntil(() -> host.find("#search_input") != null, 10000);
            host.type(null, "Test");
            expect(host, "Kitchen", "Test", "Shelf", "Play all (2)", "tone440", "Tester", "tone660", "Tester");

            // a result played, from the server
            host.tap("tone660");
            host.tap("Play now");
            Speakers speakers = Speakers.current();
            // The speaker may take a while to start streaming, so this allows 20 s.
            assertTrue(host.runUntil(() -> speakers.streamBytes("kitchen") > 0, 20000));
            assertTrue(speakers.streamUrl("kitchen"),
                    speakers.streamUrl("kitchen").startsWith("http://" + Peers.PEER_ADDRESS + ":8200/MediaItems/"));
            host.close();
        } finally {
            server.stop();
        }
    }

    /** The list item that shows this text on the current screen. */
    static Object item(Host host, String text) throws Exception {
        // The row's parent has to be the AdapterView. Its position for the row gives the adapter
        // item behind the text.
        View row = Host.row(host.runUntilShown(text, 10000));
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        return list.getItemAtPosition(list.getPositionForView(row));
    }
}
