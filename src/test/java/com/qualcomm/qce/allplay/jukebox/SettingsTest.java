package com.qualcomm.qce.allplay.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.qualcomm.qce.allplay.jukebox.activity.FirmwareUpgradeActivity;
import com.qualcomm.qce.allplay.jukebox.activity.OnboardeeListActivity;
import com.qualcomm.qce.allplay.jukebox.activity.PreferenceActivity;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.standin.Speakers;
import com.qualcomm.qce.allplay.standin.SpeakersRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1: the settings' Speakers tab lists the speakers, the current zone's checked, and a touch on
 * a name selects its zone; the firmware section shows while a speaker has new firmware and opens
 * the firmware upgrade; "Set up a new speaker" opens the setup; with no speaker left the list says
 * so.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Kitchen zone is current and kitchen reports an update (1.1) over its firmware (1.0), so
     * the firmware section is expected. Den reports no update.
     */
    @Test
    public void speakersFirmwareSetupAndTheEmptyList() throws Exception {
        SpeakersRun.speakers("speakers = kitchen, den", "network = Home",
                "kitchen.name = Kitchen", "kitchen.firmware = 1.0", "kitchen.update = 1.1",
                "den.name = Den", "den.firmware = 1.1");
        Host host = SettingsRun.settings("Kitchen");
        PreferenceActivity settings = (PreferenceActivity) host.top();
        // Waits for the firmware text first, so the full list below does not depend on when that
        // section arrives.
        host.runUntilShown("An update is available", 10000);
        // The tab names come first, then the Speakers section's title, the rows, and the firmware
        // and setup sections, in exactly this order.
        assertEquals(Arrays.asList("Speakers", "Tools", "About", "Speakers", "Kitchen", "Den", "Firmware",
                "An update is available", "New speaker", "Set up a new speaker"), host.texts());
        assertFalse(checkBox(host, "Den").isChecked());
        assertTrue(checkBox(host, "Kitchen").isChecked());

        host.tap("Den");
        // Selecting a zone takes effect later, so the check box is polled rather than read right
        // after the tap.
        assertTrue(host.runUntil(() -> checkBox(host, "Den").isChecked(), 10000));
        assertEquals("Den", PlayToManager.getInstance().getCurrentZone().getDisplayName());

        host.tap("An update is available");
        assertNotNull(host.runUntilOnTop(FirmwareUpgradeActivity.class, 10000));
        host.runUntilShown("Kitchen", 10000);
        host.tap("Done");
        // The same settings instance must come back, not a new one.
        assertSame(settings, host.runUntilOnTop(PreferenceActivity.class, 10000));

        host.tap("Set up a new speaker");
        // the setup asks for the location, which a Wi-Fi scan needs
        host.tap("Allow");
        assertNotNull(host.runUntilOnTop(OnboardeeListActivity.class, 10000));
        assertNotNull(host.runUntilShown("Set up a speaker", 10000));
        host.back();
        assertSame(settings, host.runUntilOnTop(PreferenceActivity.class, 10000));

        // With both speakers gone the list must name the network from "network = Home". The wait
        // is longer than the others so the app can register both losses.
        Speakers.current().unplug("kitchen");
        Speakers.current().unplug("den");
        assertNotNull(host.texts().toString(), host.runUntilShown("No speaker was found on the network Home.", 15000));
        assertFalse(host.texts().contains("Kitchen"));
        assertFalse(host.texts().contains("Den"));
        host.close();
    }

    /** The check box of the speaker's row. */
    static CheckBox checkBox(Host host, String name) {
        // Climbs from the name's view through its parents until one holds R.id.device_checkbox. If
        // no ancestor holds it, the climb ends in an exception rather than a null result.
        View view = host.find(name);
        while (view.findViewById(R.id.device_checkbox) == null) {
            view = (View) view.getParent();
        }
        return (CheckBox) view.findViewById(R.id.device_checkbox);
    }
}
