package com.qualcomm.qce.allplay.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.Host;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.activity.GroupDevicesActivity;
import com.qualcomm.qce.allplay.jukebox.activity.MainNonActionBarActivity;
import com.qualcomm.qce.allplay.jukebox.activity.SelectDeviceActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4: the volume of a zone of two speakers: the control bar's volume opens the zone's volume
 * screen, whose bar moves both speakers; each speaker's own bar moves that speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeTest {

    @Test
    public void zoneAndSpeakerVolume() throws Exception {
        SpeakersRun.speakers("speakers = kitchen, den",
                "kitchen.name = Kitchen", "kitchen.volume = 40", "den.name = Den", "den.volume = 60");
        Host host = SpeakersRun.start();
        assertNotNull(host.runUntilOnTop(SelectDeviceActivity.class, 30000));
        host.tap("Group@Kitchen");
        assertNotNull(host.runUntilOnTop(GroupDevicesActivity.class, 10000));
        host.tap("Den");
        host.tap("Done");
        assertNotNull(host.runUntilOnTop(SelectDeviceActivity.class, 10000));
        // Two separate speakers show 11 texts. Fewer than 10 means their rows have merged into the
        // zone's row. The result is not asserted.
        host.runUntil(() -> host.find("Den") != null && host.find("Kitchen") != null && host.texts().size() < 10, 10000);
        host.tap("Den");
        MainNonActionBarActivity main = host.runUntilOnTop(MainNonActionBarActivity.class, 30000);
        assertNotNull(main);
        Zone zone = SpeakersRun.zone();
        assertEquals("Kitchen + Den", zone.getDisplayName());
        // The players come in the order of the display name: Kitchen, then Den.
        Player kitchen = zone.getPlayers().get(0);
        Player den = zone.getPlayers().get(1);

        // the control bar's volume shows the zone's: the speakers' mean
        SeekBar master = (SeekBar) main.findViewById(R.id.seek_volume_bar);
        // The zone's volume is the mean: (40 + 60) / 2 = 50.
        host.runUntil(() -> master.getProgress() == 50, 5000);
        assertEquals(50, master.getProgress());
        assertEquals(100, master.getMax());

        // the control bar's Volume shows the bar; a touch on it opens the zone's volume screen
        host.tap("#volume_button");
        host.tap("#seek_volume_bar");
        host.runUntilShown("#device_volume_bar@Den", 5000);
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Volume", "Kitchen", "Den")));
        SeekBar kitchenBar = (SeekBar) host.find("#device_volume_bar@Kitchen");
        SeekBar denBar = (SeekBar) host.find("#device_volume_bar@Den");
        assertEquals(40, kitchenBar.getProgress());
        assertEquals(60, denBar.getProgress());

        // the zone's bar to 75: both speakers move toward the maximum, in proportion
        assertTrue(host.runUntil(() -> shadowOf(master).getOnSeekBarChangeListener() != null, 5000));
        host.seek("#seek_volume_bar", 75);
        // Moving from 50 to 75 closes half of the gap to 100, and each speaker does the same:
        // Kitchen 40 + 60/2 = 70, Den 60 + 40/2 = 80.
        assertTrue(host.runUntil(() -> kitchen.getVolume() == 70 && den.getVolume() == 80, 5000));
        assertEquals(75, zone.getVolume());
        host.runUntil(() -> kitchenBar.getProgress() == 70 && denBar.getProgress() == 80, 5000);
        assertEquals(70, kitchenBar.getProgress());
        assertEquals(80, denBar.getProgress());

        // Den's own bar to 20: Den alone moves, and the zone's bar follows
        host.perform("seek:#device_volume_bar@Den=20");
        assertTrue(host.runUntil(() -> den.getVolume() == 20, 5000));
        assertEquals(70, kitchen.getVolume());
        // The zone's volume is the mean again: (70 + 20) / 2 = 45.
        assertEquals(45, zone.getVolume());
        assertTrue(host.runUntil(() -> master.getProgress() == 45, 5000));

        host.tap("Done");
        // Done closes the volume screen, so its Done button disappears.
        assertTrue(host.runUntil(() -> host.find("Done") == null, 5000));
        host.close();
    }
}
