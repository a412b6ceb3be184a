/*
 * Plays two queued tones on Kitchen from a MediaServer and drives the main screen's transport
 * controls. After each tap it checks both the zone's state from the SDK and what the screen shows.
 * The second tone must be queued before next and previous are tapped, and the seek happens on the
 * first tone after returning to it. The tone keeps playing the whole time, so positions are
 * checked within ranges or by waiting.
 */
package com.qualcomm.qce.allplay.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.Host;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.PlayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: now playing and transport on the main screen: title, artist and art of the current item;
 * play/pause, next, previous, seek, shuffle, loop; the main bar's now-playing button.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    @Test
    public void nowPlayingAndTransport() throws Exception {
        SpeakersRun.speakers("speakers = kitchen", "kitchen.name = Kitchen", "kitchen.volume = 40");
        try (MediaServer server = new MediaServer()) {
            Host host = SpeakersRun.main("Kitchen");
            PlayingActivity main = (PlayingActivity) host.top();
            Zone zone = SpeakersRun.zone();
            main.playNowWithItem(SpeakersRun.item(server, "Low Tone", "Sine"), null);
            assertTrue(host.runUntil(() -> zone.getPlayerState() == PlayerState.PLAYING, 20000));
            // High Tone goes to the end of the queue, so the position reads 1 of 2 and the next
            // line names it as title - artist.
            main.playLastWithItem(SpeakersRun.item(server, "High Tone", "Square"));
            host.runUntilShown("Next: High Tone - Square", 10000);
            assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList(
                    "Kitchen", "1 of 2", "Song:", "Low Tone", "Artist:", "Sine", "Album:", "Tones")));
            // The speaker was given the media server's URL for the item directly.
            assertEquals(server.url("/low-tone.wav"), Speakers.current().streamUrl("kitchen"));
            // Every tone is 480044 bytes, so tone(0).length stands for the full length of any of
            // them.
            assertTrue(host.runUntil(() -> Speakers.current().streamBytes("kitchen") == MediaServer.tone(0).length, 10000));
            // the art: fetched from the item's thumbnail URL and shown
            assertTrue(host.runUntil(() -> server.requests.contains("/art.png")
                    && ((ImageView) main.findViewById(R.id.album_cover)).getDrawable() != null, 10000));

            // play/pause
            host.tap("#play_pause_button");
            assertTrue(host.runUntil(() -> zone.getPlayerState() == PlayerState.PAUSED, 10000));
            host.tap("#play_pause_button");
            assertTrue(host.runUntil(() -> zone.getPlayerState() == PlayerState.PLAYING, 10000));

            // next and previous: the speaker fetches the other item
            host.tap("#next_button");
            host.runUntilShown("High Tone", 10000);
            assertTrue(host.runUntil(() -> zone.getPlayerState() == PlayerState.PLAYING, 10000));
            assertEquals(server.url("/high-tone.wav"), Speakers.current().streamUrl("kitchen"));
            // On the last item the next line reads none.
            assertTrue(host.texts().containsAll(java.util.Arrays.asList("2 of 2", "Square", "Next: none")));
            host.tap("#previous_button");
            host.runUntilShown("Low Tone", 10000);
            assertTrue(host.runUntil(() -> zone.getPlaylist().getIndexPlaying() == 0
                    && zone.getPlayerState() == PlayerState.PLAYING, 10000));

            // seek, as a drag of the position bar ends
            host.seek("#seek_bar", 20000);
            // The seek lands at 20 s; the 25 s upper bound allows for play going on while the
            // check waits.
            assertTrue(host.runUntil(() -> zone.getPlayerPosition() >= 20000, 5000));
            assertTrue(zone.getPlayerPosition() < 25000);
            // The shown time must reach 00:21, one second past the seek point, so the display
            // follows the seek as play continues.
            host.runUntilShown("00:21", 5000);

            // shuffle and loop
            host.tap("#shuffle_button");
            assertTrue(host.runUntil(() -> zone.getPlaylist().getShuffleMode() == ShuffleMode.SHUFFLE, 5000));
            // Each tap of the loop button moves NONE to ALL, ALL to ONE, and ONE back to NONE.
            host.tap("#loop_button");
            assertTrue(host.runUntil(() -> zone.getPlaylist().getLoopMode() == LoopMode.ALL, 5000));
            // With loop ALL, the next line again names High Tone.
            host.runUntilShown("Next: High Tone - Square", 5000);
            host.tap("#loop_button");
            assertTrue(host.runUntil(() -> zone.getPlaylist().getLoopMode() == LoopMode.ONE, 5000));
            host.tap("#loop_button");
            assertTrue(host.runUntil(() -> zone.getPlaylist().getLoopMode() == LoopMode.NONE, 5000));
            host.tap("#shuffle_button");
            assertTrue(host.runUntil(() -> zone.getPlaylist().getShuffleMode() == ShuffleMode.LINEAR, 5000));

            // the main bar's now-playing button: the queue, then now playing again
            host.tap("#now_playing_button");
            assertNotNull(host.runUntilShown("Clear", 5000));
            host.tap("#now_playing_button");
            assertNotNull(host.runUntilShown("Song:", 5000));
            host.close();
        }
    }
}
