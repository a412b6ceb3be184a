package com.qualcomm.qce.allplay.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.Host;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.MainNonActionBarActivity;
import com.qualcomm.qce.allplay.jukebox.fragment.ActionDialogFragment;
import com.qualcomm.qce.allplay.jukebox.model.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: the queue: play now, next and last from an item's action dialog; drag to reorder; remove;
 * clear.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    @Test
    public void queue() throws Exception {
        SpeakersRun.speakers("speakers = kitchen", "kitchen.name = Kitchen");
        try (MediaServer server = new MediaServer()) {
            Host host = SpeakersRun.main("Kitchen");
            Zone zone = SpeakersRun.zone();

            // the action dialog of an item, as the browser shows it
            actions(host, SpeakersRun.item(server, "Low Tone", "Sine"));
            // The dialog's title row is the item's title, followed by its four actions in this
            // order. The five-text window starts at that title.
            assertEquals(Arrays.asList("Low Tone", "Play now", "Play next", "Play last", "Cancel"), host.texts().subList(
                    host.texts().indexOf("Low Tone"), host.texts().indexOf("Low Tone") + 5));
            host.tap("Play now");
            assertTrue(host.runUntil(() -> zone.getPlayerState() == PlayerState.PLAYING, 20000));
            actions(host, SpeakersRun.item(server, "High Tone", "Square"));
            host.tap("Play last");
            // Play last appends behind the playing item.
            assertTrue(host.runUntil(() -> queue(zone).equals(Arrays.asList("Low Tone", "High Tone")), 10000));
            actions(host, SpeakersRun.item(server, "Mid Tone", "Saw"));
            host.tap("Play next");
            // Play next inserts right after the playing item, ahead of the item already queued.
            assertTrue(host.runUntil(() -> queue(zone).equals(Arrays.asList("Low Tone", "Mid Tone", "High Tone")), 10000));

            // the queue screen lists it
            host.tap("#now_playing_button");
            host.runUntilShown("High Tone", 10000);
            // Rows are numbered from 1, each number a text of its own.
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList(
                    "1", "Low Tone", "2", "Mid Tone", "3", "High Tone")));

            // edit: drag High Tone by its handle up to the second row
            host.tap("Edit");
            // The handle in High Tone's row is dragged onto Mid Tone's row.
            host.perform("drag:#drag_handle@High Tone>Mid Tone");
            assertTrue(host.runUntil(() -> queue(zone).equals(Arrays.asList("Low Tone", "High Tone", "Mid Tone")), 10000));
            // The move happens behind the playing item, so the playing index stays 0.
            assertEquals(0, zone.getPlaylist().getIndexPlaying());

            // remove Mid Tone with its row's delete button
            host.tap("#delete_item@Mid Tone");
            assertTrue(host.runUntil(() -> queue(zone).equals(Arrays.asList("Low Tone", "High Tone")), 10000));
            host.tap("Done");

            // clear, confirmed in the action dialog
            host.tap("Clear");
            host.runUntilShown("Clear the queue", 5000);
            // This second "Clear" confirms in the dialog; the first one only opened it.
            host.tap("Clear");
            assertTrue(host.runUntil(() -> zone.getPlaylist().size() == 0, 10000));
            // Clearing the queue also stops the player.
            assertEquals(PlayerState.STOPPED, zone.getPlayerState());
            assertNotNull(host.runUntilShown("The queue is empty", 10000));
            host.close();
        }
    }

    /** Shows the item's action dialog, as the browser does for an item of a list. */
    static void actions(Host host, Item item) throws Exception {
        // The top activity must be a MainNonActionBarActivity, or the cast throws.
        ActionDialogFragment.newInstance(item).show(
                ((MainNonActionBarActivity) host.top()).getSupportFragmentManager(), "dialog");
        // "Play last" appears once the dialog is up.
        host.runUntilShown("Play last", 5000);
    }

    /** The titles of the zone's queue, as the speaker has it. */
    static List<String> queue(Zone zone) {
        List<String> titles = new ArrayList<>();
        // getRange from 0 to size asks for the whole queue; an empty queue gives an empty list.
        for (MediaItem item : zone.getPlaylist().getRange(0, zone.getPlaylist().size()).mediaItemList) {
            titles.add(item.getTitle());
        }
        return titles;
    }
}
