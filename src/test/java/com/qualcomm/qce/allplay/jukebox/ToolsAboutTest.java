/*
 * Drives the settings screen for one speaker through its About and Tools tabs. About must list the
 * app name and version. It opens the terms in a WebView and the legal notices in another dialog
 * activity, and OK on each returns to the same PreferenceActivity instance. Tools then resets the
 * app: settings finishes, the stored terms acceptance is removed, and StartActivity asks for
 * Accept again.
 */
package com.qualcomm.qce.allplay.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.qualcomm.qce.allplay.jukebox.activity.LegalPreferenceDialogActivity;
import com.qualcomm.qce.allplay.jukebox.activity.PreferenceActivity;
import com.qualcomm.qce.allplay.jukebox.activity.StartActivity;
import com.qualcomm.qce.allplay.jukebox.activity.TermsOfServiceDialogActivity;
import com.qualcomm.qce.allplay.standin.SpeakersRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 5: the settings' About tab shows the app's version, opens the terms and the legal notices;
 * the Tools tab resets the app, which then starts again from its terms.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsAboutTest {

    @Test
    public void aboutShowsVersionTermsAndLegalAndToolsResetsTheApp() throws Exception {
        SpeakersRun.speakers("speakers = kitchen", "network = Home", "kitchen.name = Kitchen");
        Host host = SettingsRun.settings("Kitchen");
        PreferenceActivity settings = (PreferenceActivity) host.top();
        // The three tab labels come first on screen, in this order.
        assertEquals(Arrays.asList("Speakers", "Tools", "About"), host.texts().subList(0, 3));

        host.tap("About");
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList(
                "Terms of Service", "Legal", settings.getString(R.string.label_app_name), "Version 1.0")));
        host.tap("Terms of Service");
        TermsOfServiceDialogActivity terms = host.runUntilOnTop(TermsOfServiceDialogActivity.class, 10000);
        assertNotNull(host.texts().toString(), terms);
        WebView page = (WebView) Host.dialogs(terms).get(0).findViewById(R.id.tos_text);
        // The terms page is a bundled asset, so the check is on the URL the WebView was last told
        // to load, not on any rendered text.
        assertEquals("file:///android_asset/allplayeula.html", shadowOf(page).getLastLoadedUrl());
        host.tap("OK");
        // Comparing the returned activity with settings proves OK went back to the same instance
        // rather than to a new one.
        assertEquals(settings, host.runUntilOnTop(PreferenceActivity.class, 10000));
        host.tap("Legal");
        assertNotNull(host.runUntilOnTop(LegalPreferenceDialogActivity.class, 10000));
        assertTrue(host.texts().toString(), host.texts().contains("Legal notices"));
        host.tap("OK");
        assertEquals(settings, host.runUntilOnTop(PreferenceActivity.class, 10000));

        host.tap("Tools");
        host.tap("Reset the app");
        assertTrue(host.texts().toString(), host.texts().contains("The app forgets its settings and starts again."));
        // Before the reset the acceptance is stored as true; after Reset the key must be absent
        // from the preferences, not merely false.
        assertTrue(settings.getSharedPreferences("prefFirstTime", Context.MODE_PRIVATE).getBoolean("eulaAccepted", false));
        host.tap("Reset");
        StartActivity start = host.runUntilOnTop(StartActivity.class, 20000);
        assertNotNull(host.texts().toString(), start);
        // The reset finishes the settings activity instead of leaving it under the start screen.
        assertTrue(settings.isFinishing());
        assertFalse(start.getSharedPreferences("prefFirstTime", Context.MODE_PRIVATE).contains("eulaAccepted"));
        assertNotNull(host.runUntilShown("Accept", 20000));
        host.close();
    }
}
