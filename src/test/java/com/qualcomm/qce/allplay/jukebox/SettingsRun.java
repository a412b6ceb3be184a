package com.qualcomm.qce.allplay.jukebox;

import com.qualcomm.qce.allplay.jukebox.activity.PreferenceActivity;
import com.qualcomm.qce.allplay.standin.SpeakersRun;

import java.util.ArrayList;
import java.util.List;

/**
 * The way to the settings with the stand-in's speakers, as a user goes: the phone is on the
 * speakers' Wi-Fi network (Home), the app starts, the user accepts the terms, chooses a zone, and
 * opens the settings from the options menu.
 */
final class SettingsRun {

    /** The passphrase of the home network that the phone and the speakers are on. */
    static final String HOME_PASSPHRASE = "allplay123";

    /**
     * Only static helpers; the class is never instantiated.
     */
    private SettingsRun() {
    }

    /** Starts the app, chooses the zone and opens the settings. */
    static Host settings(String zoneName) throws Exception {
        Host host = SpeakersRun.main(zoneName);
        openSettings(host);
        return host;
    }

    /** Settings in the options menu of the current screen. */
    static void openSettings(Host host) throws Exception {
        host.perform("menu:Settings");
        // Null means PreferenceActivity was not on top within 10 s. The error lists the screen's
        // texts to show where the app was instead.
        if (host.runUntilOnTop(PreferenceActivity.class, 10000) == null) {
            throw new AssertionError("no settings: " + host.texts());
        }
    }

    /** The texts of the list row that shows the text, scrolled to. */
    static List<String> row(Host host, String text) throws Exception {
        List<String> texts = new ArrayList<>();
        // The whole row's texts, not just the one that was looked for, so a setting's summary can
        // be checked next to its title.
        Host.texts(Host.row(host.await(text)), texts);
        return texts;
    }
}
