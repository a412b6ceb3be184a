package com.qualcomm.qce.allplay.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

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
            MainNonActionBarActivity main = (MainNonActionBarActivity) host.top();
            Zone zone = SpeakersRun.zone();

            // the action dialog of an item, as the browser shows it
            actions(host, SpeakersRun.item(server, "Low Tone", "Sine"));
            assertEquals(Arrays.asList("Low Tone", "Play now", "Play next", "Play last", "Cancel"), host.texts().subList(
                    host.texts().indexOf("Low Tone"), host.texts().indexOf("Low Tone") + 5));
            SpeakersRun.tapItem(host, "Play now");
            assertTrue(host.runUntil(() -> zone.getPlayerState() == PlayerState.PLAYING, 20000));
            actions(host, SpeakersRun.item(server, "High Tone", "Square"));
            SpeakersRun.tapItem(host, "Play last");
            assertTrue(host.runUntil(() -> queue(zone).equals(Arrays.asList("Low Tone", "High Tone")), 10000));
            actions(host, SpeakersRun.item(server, "Mid Tone", "Saw"));
            SpeakersRun.tapItem(host, "Play next");
            assertTrue(host.runUntil(() -> queue(zone).equals(Arrays.asList("Low Tone", "Mid Tone", "High Tone")), 10000));

            // the queue screen lists it
            main.findViewById(R.id.now_playing_button).performClick();
            host.runUntilShown("High Tone", 10000);
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList(
                    "1", "Low Tone", "2", "Mid Tone", "3", "High Tone")));

            // edit: drag High Tone by its handle up to the second row
            host.tap("Edit");
            ListView list = (ListView) main.findViewById(R.id.playlist_list_view);
            host.runUntil(() -> list.getChildAt(2) != null
                    && list.getChildAt(2).findViewById(R.id.drag_handle).getVisibility() == View.VISIBLE, 5000);
            drag(host, list, 2, 1);
            assertTrue(host.runUntil(() -> queue(zone).equals(Arrays.asList("Low Tone", "High Tone", "Mid Tone")), 10000));
            assertEquals(0, zone.getPlaylist().getIndexPlaying());

            // remove Mid Tone with its row's delete button
            list.getChildAt(2).findViewById(R.id.delete_item).performClick();
            assertTrue(host.runUntil(() -> queue(zone).equals(Arrays.asList("Low Tone", "High Tone")), 10000));
            host.tap("Done");

            // clear, confirmed in the action dialog
            host.tap("Clear");
            host.runUntilShown("Clear the queue", 5000);
            SpeakersRun.tapItem(host, "Clear");
            assertTrue(host.runUntil(() -> zone.getPlaylist().size() == 0, 10000));
            assertEquals(PlayerState.STOPPED, zone.getPlayerState());
            assertNotNull(host.runUntilShown("The queue is empty", 10000));
            host.close();
        }
    }

    /** Shows the item's action dialog, as the browser does for an item of a list. */
    static void actions(Host host, Item item) throws Exception {
        ActionDialogFragment.newInstance(item).show(
                ((MainNonActionBarActivity) host.top()).getSupportFragmentManager(), "dialog");
        host.runUntilShown("Play last", 5000);
    }

    /** The titles of the zone's queue, as the speaker has it. */
    static List<String> queue(Zone zone) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : zone.getPlaylist().getRange(0, zone.getPlaylist().size()).mediaItemList) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** A user's drag of a row by its handle to another row, touched through the window. */
    static void drag(Host host, ListView list, int from, int to) throws Exception {
        View handle = list.getChildAt(from).findViewById(R.id.drag_handle);
        View row = list.getChildAt(to);
        View window = list.getRootView();
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        row.getLocationInWindow(at);
        float target = at[1] + row.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        host.runUntil(() -> true, 0);
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 30L * i, MotionEvent.ACTION_MOVE,
                    x, y + (target - y) * i / steps, 0));
            host.runUntil(() -> true, 0);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 30L * (steps + 1), MotionEvent.ACTION_UP, x, target, 0));
        host.runUntil(() -> false, 500);
    }
}
