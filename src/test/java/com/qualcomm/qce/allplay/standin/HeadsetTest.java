/*
 * Starts a tone on Kitchen, then presses the headset play/pause button twice. After each press it
 * checks that the zone's player state and the checked state of the control bar's play/pause button
 * flip together.
 */
package com.qualcomm.qce.allplay.standin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.Host;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.PlayingActivity;
import com.qualcomm.qce.allplay.jukebox.view.CheckableImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: the headset's play/pause button (a MEDIA_BUTTON broadcast of its key's press and release)
 * toggles the current zone between playing and paused; the control bar's button follows.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetTest {

    @Test
    public void headsetButtonTogglesPlayPause() throws Exception {
        SpeakersRun.speakers("speakers = kitchen", "kitchen.name = Kitchen");
        // try-with-resources stops the media server even when an assertion fails.
        try (MediaServer server = new MediaServer()) {
            Host host = SpeakersRun.main("Kitchen");
            PlayingActivity main = (PlayingActivity) host.top();
            Zone zone = SpeakersRun.zone();
            main.playNowWithItem(SpeakersRun.item(server, "Low Tone", "Sine"), null);
            assertTrue(host.runUntil(() -> zone.getPlayerState() == PlayerState.PLAYING, 20000));
            CheckableImageButton button = (CheckableImageButton) main.findViewById(R.id.play_pause_button);
            // A checked button means playing; the button follows the zone asynchronously, hence
            // the wait.
            assertTrue(host.runUntil(button::isChecked, 5000));

            host.perform("headset");
            assertTrue(host.runUntil(() -> zone.getPlayerState() == PlayerState.PAUSED, 5000));
            assertTrue(host.runUntil(() -> !button.isChecked(), 5000));
            // The second press goes through Host.headset rather than perform("headset"); both must
            // reach the zone.
            host.headset();
            assertTrue(host.runUntil(() -> zone.getPlayerState() == PlayerState.PLAYING, 5000));
            assertTrue(host.runUntil(button::isChecked, 5000));
            // A non-zero byte count shows that the speaker really fetched audio from the media
            // server.
            assertFalse(Speakers.current().streamBytes("kitchen") == 0);
            host.close();
        }
    }
}
