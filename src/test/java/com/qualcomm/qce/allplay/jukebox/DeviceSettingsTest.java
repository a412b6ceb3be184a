package com.qualcomm.qce.allplay.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.jukebox.activity.DeviceSettingsActivity;
import com.qualcomm.qce.allplay.jukebox.activity.PreferenceActivity;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.standin.Speakers;
import com.qualcomm.qce.allplay.standin.SpeakersRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: a speaker's settings from the settings' list: its network and battery, rename, auto-update
 * on and off, a password set, a restart; a speaker with a password asks for it; a factory reset;
 * and a speaker that does not answer shows the error screen, then its loss.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @Test
    public void renamePasswordAutoUpdateRestartFactoryResetAndErrors() throws Exception {
        // The first line gives the speaker ids, the rest their keys: Den has the password 1234 and
        // is charging, while Porch is reset and Attic unplugged below, so each case gets its own
        // speaker.
        SpeakersRun.speakers("speakers = kitchen, den, porch, attic", "network = Home",
                "kitchen.name = Kitchen", "kitchen.firmware = 1.0", "kitchen.ip = 10.0.0.5",
                "kitchen.mac = 00:11:22:33:44:55", "kitchen.wifiQuality = 4", "kitchen.battery = 80",
                "den.name = Den", "den.password = 1234", "den.battery = 40", "den.charging = true",
                "porch.name = Porch", "porch.mac = 00:11:22:A1:B2:C3", "attic.name = Attic");
        Host host = SettingsRun.settings("Kitchen");
        // Kept so that assertSame can show each dialog returns to this same settings activity, not
        // a new one.
        PreferenceActivity settings = (PreferenceActivity) host.top();

        // network and battery
        openDevice(host, "Kitchen");
        // row gives a row's texts, title then value; Signal strength and the password row carry a
        // title only, so wifiQuality 4 is not among the texts.
        assertEquals(Arrays.asList("Name", "Kitchen"), SettingsRun.row(host, "Name"));
        assertEquals(Arrays.asList("Firmware version", "1.0"), SettingsRun.row(host, "Firmware version"));
        assertEquals(Arrays.asList("Battery", "80 %"), SettingsRun.row(host, "Battery"));
        assertEquals(Arrays.asList("Wi-Fi network", "Home"), SettingsRun.row(host, "Wi-Fi network"));
        assertEquals(Arrays.asList("IP address", "10.0.0.5"), SettingsRun.row(host, "IP address"));
        assertEquals(Arrays.asList("MAC address", "00:11:22:33:44:55"), SettingsRun.row(host, "MAC address"));
        assertEquals(Arrays.asList("Signal strength"), SettingsRun.row(host, "Signal strength"));
        assertEquals(Arrays.asList("Turn the password on"), SettingsRun.row(host, "Turn the password on"));

        // rename
        host.tap("Name");
        host.perform("type:#edit=Kitchen Two");
        host.tap("OK");
        assertNotNull(host.runUntilShown("Kitchen Two", 10000));
        // The manager finds the device by its id, which the rename leaves as it is.
        assertEquals("Kitchen Two", device("kitchen").getDisplayName());

        // auto-update on, then off
        host.tap("Update automatically");
        // Three taps toggle on, off, on; each waits until the device's flag follows.
        assertTrue(host.runUntil(() -> device("kitchen").isAutoUpdate(), 10000));
        host.tap("Update automatically");
        assertTrue(host.runUntil(() -> !device("kitchen").isAutoUpdate(), 10000));
        host.tap("Update automatically");
        assertTrue(host.runUntil(() -> device("kitchen").isAutoUpdate(), 10000));

        // set a password: the settings tell it
        host.tap("Turn the password on");
        host.type("#dialog_password_enter_field", "abcd");
        host.type("#dialog_password_retype_field", "abcd");
        host.tap("OK");
        assertSame(settings, host.runUntilOnTop(PreferenceActivity.class, 10000));
        assertNotNull(host.runUntilShown("Kitchen Two now asks for its password.", 10000));
        assertTrue(device("kitchen").isPasswordSet());
        host.tap("OK");

        // restart: the speaker leaves and comes back
        openDevice(host, "Kitchen Two");
        // The password set above turns this row's title to its off form.
        assertEquals(Arrays.asList("Turn the password off"), SettingsRun.row(host, "Turn the password off"));
        host.tap("Restart this speaker");
        host.tap("Restart");
        assertSame(settings, host.runUntilOnTop(PreferenceActivity.class, 10000));
        assertNotNull(host.runUntilShown("Kitchen Two is restarting.", 10000));
        host.tap("OK");
        Device before = device("kitchen");
        // A restart gives the id a new Device object: the loop waits until the id is found again
        // and is not the one held before.
        assertTrue(host.runUntil(() -> device("kitchen") != null && device("kitchen") != before, 10000));

        // the password request: a wrong password, then the right one
        openDevice(host, "Den");
        // A charging speaker shows a Power row with the state and level, not a Battery row.
        assertEquals(Arrays.asList("Power", "Charging, 40 %"), SettingsRun.row(host, "Power"));
        host.tap("Name");
        host.type("#edit", "Den Two");
        host.tap("OK");
        // Renaming Den first asks for its password; 0000 is then refused.
        assertNotNull(host.runUntilShown("Enter the password of Den.", 10000));
        host.type("#dialog_password_requested_enter_field", "0000");
        host.tap("OK");
        assertNotNull(host.runUntilShown("Wrong password, try again.", 10000));
        host.type("#dialog_password_requested_enter_field", "1234");
        // the keyboard's Done key answers as OK does, and the prompt closes
        ((TextView) host.find("#dialog_password_requested_enter_field")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotNull(host.runUntilShown("Den Two", 10000));
        // find gives null once the prompt is closed.
        assertNull(host.find("#dialog_password_requested_enter_field"));
        assertEquals("Den Two", device("den").getDisplayName());
        host.back();
        assertSame(settings, host.runUntilOnTop(PreferenceActivity.class, 10000));

        // factory reset: the speaker leaves the network
        openDevice(host, "Porch");
        host.tap("Factory reset");
        host.tap("Reset");
        assertSame(settings, host.runUntilOnTop(PreferenceActivity.class, 10000));
        assertNotNull(host.runUntilShown("Porch is back to its factory settings.", 10000));
        host.tap("OK");
        // After the reset the speaker's row leaves the list, so find turns null.
        assertTrue(host.runUntil(() -> host.find("Porch") == null, 10000));

        // a speaker that does not answer: the error screen, then the speaker is gone
        Speakers.current().unplug("attic");
        openDevice(host, "Attic");
        assertNotNull(host.runUntilShown("Speaker unavailable", 10000));
        // The name row still shows beside the error row.
        assertEquals(Arrays.asList("Name", "Attic"), SettingsRun.row(host, "Name"));
        assertEquals(Arrays.asList("Speaker unavailable", "The speaker's settings cannot be read now."),
                SettingsRun.row(host, "Speaker unavailable"));
        assertNotNull(host.runUntilShown("Attic is no longer available.", 10000));
        host.tap("OK");
        assertSame(settings, host.runUntilOnTop(PreferenceActivity.class, 10000));
        host.close();
    }

    /** Taps the gear of the speaker's row in the settings. */
    static void openDevice(Host host, String name) throws Exception {
        // The selector names the gear in the row with that speaker's name; not reaching
        // DeviceSettingsActivity stops the test with the screen's texts.
        host.tap("#gear_icon@" + name);
        if (host.runUntilOnTop(DeviceSettingsActivity.class, 10000) == null) {
            throw new AssertionError("no settings of " + name + ": " + host.texts());
        }
        // Lets the screen run until quiet (500, at most 5000) so the rows read next are filled in.
        host.runUntilQuiet(500, 5000);
    }

    static Device device(String id) {
        // Looks up by speaker id, as in the settings lines, not by display name.
        return PlayToManager.getInstance().getDevice(id);
    }
}
