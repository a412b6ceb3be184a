package com.qualcomm.qce.allplay.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qualcomm.qce.allplay.jukebox.activity.OnboardeeListActivity;
import com.qualcomm.qce.allplay.jukebox.activity.SelectDeviceActivity;
import com.qualcomm.qce.allplay.jukebox.activity.WizardActivity;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.standin.SpeakersRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4: with no speaker set up, the Wizard's "Set up a new speaker": the phone's Wi-Fi scan shows
 * the new speaker's access point, the app connects to it and lists the networks that the speaker
 * sees; an empty passphrase and a too short one are refused; with the right one the speaker joins
 * the home network, the phone goes back to it and finds the speaker there, the user names it,
 * and the speakers' list shows it by its new name.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSetupTest {

    @Test
    public void setUpANewSpeakerFromTheWizard() throws Exception {
        // The network's passphrase is the one typed later. porch.ap is the access point the
        // phone's scan shows and joins.
        SpeakersRun.speakers("speakers = porch", "network = Home", "network.passphrase = " + SettingsRun.HOME_PASSPHRASE,
                "porch.name = Speaker-A1B2C3", "porch.ap = Speaker-A1B2C3_AJ", "porch.mac = 00:11:22:A1:B2:C3");
        Host host = SpeakersRun.start();
        // wifi.connected() tells which network the phone is on at each step.
        PhoneWifi wifi = PhoneWifi.of(host.app);
        assertNotNull(host.runUntilOnTop(WizardActivity.class, 30000));
        host.tap("Set up a new speaker");
        // the setup asks for the location, which a Wi-Fi scan needs
        host.tap("Allow");
        assertNotNull(host.runUntilOnTop(OnboardeeListActivity.class, 10000));
        assertNotNull(host.runUntilShown("Set up a speaker", 10000));
        host.tap("Next");

        // the only new speaker is chosen, the phone joins its access point
        assertNotNull(host.texts().toString(), host.runUntilShown("Your Wi-Fi network", 40000));
        assertEquals("Home", ((android.widget.TextView) host.find("Home")).getText().toString());
        // WPA2_CCMP is the security type listed for Home.
        assertTrue(host.texts().toString(), host.texts().contains("WPA2_CCMP"));
        assertEquals("Speaker-A1B2C3_AJ", wifi.connected());

        // an empty passphrase, then a too short one
        host.tap("Next");
        // The empty passphrase gets this prompt. The short one below gets a different message.
        assertNotNull(host.runUntilShown("Enter the network's name and password.", 10000));
        host.tap("OK");
        host.type("#credential_password_editText", "short");
        host.tap("Next");
        assertNotNull(host.texts().toString(), host.runUntilShown("The password is too short.", 10000));
        host.tap("OK");
        // The refused passphrases leave the phone on the speaker's access point.
        assertEquals("Speaker-A1B2C3_AJ", wifi.connected());

        // the right one: the speaker joins the network, the phone goes back and finds it
        host.type("#credential_password_editText", SettingsRun.HOME_PASSPHRASE);
        host.tap("Next");
        // The 40 s wait covers the speaker joining Home, the phone going back to it and finding
        // the speaker.
        assertNotNull(host.texts().toString(), host.runUntilShown("Name the speaker", 40000));
        assertEquals("Home", wifi.connected());
        host.tap("Living Room");
        assertNotNull(host.texts().toString(), host.runUntilShown("Living Room is ready.", 20000));
        host.tap("Done");

        // the app searches again and lists the speaker by its name
        assertNotNull(host.texts().toString(), host.runUntilOnTop(SelectDeviceActivity.class, 40000));
        assertNotNull(host.texts().toString(), host.runUntilShown("Living Room", 10000));
        // The device keeps its id "porch"; only its display name changes.
        assertEquals("Living Room", PlayToManager.getInstance().getDevice("porch").getDisplayName());
        host.close();
    }
}
