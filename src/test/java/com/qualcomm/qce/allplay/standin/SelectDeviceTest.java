/*
 * Sets up three speakers in different states: Den plays from its Bluetooth input and Porch has
 * party mode off. The test checks the exact text of the speakers' screen and the two refusals to
 * group. It checks that choosing Kitchen opens the main screen, and that Pause all and Stop all
 * act on Kitchen's tone while Den keeps playing Bluetooth. The media server's request log confirms
 * which file the speaker fetched first.
 */
package com.qualcomm.qce.allplay.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.Host;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.MainNonActionBarActivity;
import com.qualcomm.qce.allplay.jukebox.activity.PlayingActivity;
import com.qualcomm.qce.allplay.jukebox.activity.SelectDeviceActivity;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: with speakers, the start flow opens the speakers' list; it lists zones and speakers and
 * shows why a speaker cannot be grouped; choosing one opens the main screen; pause all, stop all.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectDeviceTest {

    @Test
    public void selectAZonePauseAndStopAll() throws Exception {
        SpeakersRun.speakers("speakers = kitchen, den, porch",
                "kitchen.name = Kitchen",
                "den.name = Den", "den.inputs = linein, bluetooth", "den.playing = bluetooth",
                "porch.name = Porch", "porch.partyMode = false");
        try (MediaServer server = new MediaServer()) {
            Host host = SpeakersRun.start();
            SelectDeviceActivity list = host.runUntilOnTop(SelectDeviceActivity.class, 30000);
            assertNotNull(host.texts().toString(), list);
            host.runUntilShown("Porch", 10000);
            // This is the whole screen text in order; Den's status line shows its input in
            // brackets instead of Nothing playing.
            assertEquals(Arrays.asList("Cancel", "Speakers", "Set up", "Kitchen", "Nothing playing", "Group",
                    "Den", "[Bluetooth]", "Group", "Porch", "Nothing playing", "Group", "Pause all", "Stop all"),
                    host.texts());

            // Den plays from its Bluetooth input, so it cannot be grouped; only Kitchen could
            host.tap("Group@Den");
            host.runUntilShown("OK", 5000);
            assertTrue(host.texts().contains("Den is playing from Bluetooth and cannot be grouped now."));
            host.tap("OK");
            // Den is busy and Porch has party mode off, so Kitchen has no speaker to group with
            // and gets a message instead.
            host.tap("Group@Kitchen");
            host.runUntilShown("OK", 5000);
            assertTrue(host.texts().contains("No other speaker can join a group."));
            host.tap("OK");

            // choosing Kitchen opens the main screen
            host.tap("Kitchen");
            assertNotNull(host.runUntilOnTop(MainNonActionBarActivity.class, 30000));
            Zone kitchen = SpeakersRun.zone();
            assertEquals("Kitchen", kitchen.getDisplayName());
            assertTrue(host.texts().contains("Kitchen"));

            // something plays on Kitchen; the list shows it, and pause all, then stop all, end it
            ((PlayingActivity) host.top()).playNowWithItem(SpeakersRun.item(server, "Low Tone", "Sine"), null);
            assertTrue(host.runUntil(() -> kitchen.getPlayerState() == PlayerState.PLAYING, 20000));
            // On the main screen the zone name is tappable and leads back to the speakers' list.
            host.tap("Kitchen");
            assertNotNull(host.runUntilOnTop(SelectDeviceActivity.class, 10000));
            // Kitchen's row now shows what is playing, as title - artist.
            host.runUntilShown("Low Tone - Sine", 10000);
            Zone den = PlayToManager.getInstance().getZone("den");
            // left_button is enabled while Kitchen plays and becomes disabled once Kitchen is
            // paused, even though Den still plays.
            assertTrue(host.top().findViewById(R.id.left_button).isEnabled());
            host.tap("Pause all");
            assertTrue(host.runUntil(() -> kitchen.getPlayerState() == PlayerState.PAUSED, 15000));
            host.runUntil(() -> !host.top().findViewById(R.id.left_button).isEnabled(), 5000);
            assertFalse(host.top().findViewById(R.id.left_button).isEnabled());
            // Pause all leaves Den playing from Bluetooth, and so does Stop all below.
            assertEquals(PlayerState.PLAYING, den.getPlayerState());
            host.tap("Stop all");
            assertTrue(host.runUntil(() -> kitchen.getPlayerState() == PlayerState.STOPPED, 15000));
            assertEquals(PlayerState.PLAYING, den.getPlayerState());
            // The first request the server saw was for the tone's file.
            assertEquals(Arrays.asList("/low-tone.wav"), server.requests.subList(0, 1));
            host.close();
        }
    }
}
