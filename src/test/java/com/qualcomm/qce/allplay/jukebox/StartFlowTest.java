/*
 * Starts the app from its launcher intent on a fresh Host in each test, which setUp creates and
 * tearDown closes. The first test walks through the terms without accepting them and then accepts,
 * checking the preference flag and the command sent to ApplicationService. The second test accepts
 * and then checks what init builds: the managers, the two started services, the browse menu and
 * the connectivity receiver. It then times the wait that ends in the Wizard and its "Search again"
 * loop.
 */
package com.qualcomm.qce.allplay.jukebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.qualcomm.qce.allplay.jukebox.activity.StartActivity;
import com.qualcomm.qce.allplay.jukebox.activity.TermsOfServiceDialogActivity;
import com.qualcomm.qce.allplay.jukebox.activity.WizardActivity;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.manager.WebServerManager;
import com.qualcomm.qce.allplay.jukebox.model.Category;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.service.ApplicationService;
import com.qualcomm.qce.allplay.jukebox.webserver.StreamingService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start from its launcher intent, with Host doing the phone's part and the test tapping
 * as a user does. Nothing presets the app's preferences, and there are no speakers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out);
    }

    @After
    public void tearDown() throws Exception {
        // Because this runs in @After, the Host is closed even when an assertion in the test
        // fails.
        host.close();
    }

    /** First start: the terms; "View terms" opens the terms page and OK comes back; Accept starts the app. */
    @Test
    public void firstStartShowsTheTermsAndAcceptStartsTheApp() throws Exception {
        // On a first start the screen's texts are exactly these four, in order: app name, terms
        // title, Accept and View terms.
        StartActivity start = (StartActivity) host.launch();
        assertEquals(Arrays.asList(start.getString(R.string.label_app_name), start.getString(R.string.eula_title),
                start.getString(R.string.accept_button), start.getString(R.string.view_terms_button)), host.texts());

        host.tap(start.getString(R.string.view_terms_button));
        TermsOfServiceDialogActivity terms = host.runUntilOnTop(TermsOfServiceDialogActivity.class, 10000);
        assertNotNull(terms);
        assertTrue(host.texts().contains(start.getString(R.string.tos_title)));
        // The terms page sits in the activity's first dialog, in the tos_text WebView.
        WebView page = (WebView) Host.dialogs(terms).get(0).findViewById(R.id.tos_text);
        assertEquals("file:///android_asset/allplayeula.html", shadowOf(page).getLastLoadedUrl());
        // The shadow WebView only records the URL it was given, so the test reads the asset itself
        // to prove it exists and holds the heading.
        String html = new String(terms.getAssets().open("allplayeula.html").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>Terms of Service</h1>"));

        host.tap("OK");
        // OK finishes the terms activity and brings back the same StartActivity instance rather
        // than a new one.
        assertSame(start, host.runUntilOnTop(StartActivity.class, 10000));
        assertTrue(terms.isDestroyed());
        SharedPreferences settings = start.getSharedPreferences("prefFirstTime", Context.MODE_PRIVATE);
        // Viewing the terms is not accepting them: the flag is still false and no service has been
        // started.
        assertFalse(settings.getBoolean("eulaAccepted", false));
        assertTrue(host.serviceStarts.isEmpty());

        host.tap(start.getString(R.string.accept_button));
        // Accept writes the flag before the tap returns, so it is checked with no wait.
        assertTrue(settings.getBoolean("eulaAccepted", false));
        assertTrue(host.texts().toString(), host.texts().contains(start.getString(R.string.dialog_init_app)));
        Intent init = host.serviceStarts.get(0);
        assertEquals(ApplicationService.class.getName(), init.getComponent().getClassName());
        // The default of 0 makes a missing EXTRA_COMMAND fail the check instead of passing.
        assertEquals(1, init.getIntExtra(ApplicationService.EXTRA_COMMAND, 0));
        AllPlayApplication app = (AllPlayApplication) start.getApplication();
        // Init runs after the tap returns, so the test polls isInit for up to 30 s.
        assertTrue(host.runUntil(app::isInit, 30000));
    }

    /**
     * After Accept: init through ApplicationService, the connecting dialog, and with no speakers the
     * Wizard when the wait for them ends; its "Search again" goes back to the search.
     */
    @Test
    public void afterAcceptInitRunsAndWithNoSpeakersTheWizardOpens() throws Exception {
        StartActivity start = (StartActivity) host.launch();
        AllPlayApplication app = (AllPlayApplication) start.getApplication();
        host.tap(start.getString(R.string.accept_button));
        // The time of Accept is the base for the minimum wait checked when the Wizard opens.
        long accepted = System.currentTimeMillis();
        assertTrue(host.texts().toString(), host.texts().contains(start.getString(R.string.dialog_init_app)));

        assertTrue(host.runUntil(app::isInit, 30000));
        assertNotNull(app.getPlaylistManager());
        assertNotNull(app.getImageManager());
        assertNotNull(app.getUPnPManager());
        assertNotNull(app.getContentProvider());
        assertNotNull(app.getOrbjectProvider());
        assertNotNull(app.getContentModelFactory());
        assertTrue(app.getPlayToManager().isStarted());
        // the web server: StreamingService started, bound, and in the foreground once its server runs
        assertSame(app.getWebServerManager(), WebServerManager.getInstance());
        assertTrue(WebServerManager.mIsServerStarted);
        List<String> started = new ArrayList<>();
        for (Intent intent : host.serviceStarts) {
            started.add(intent.getComponent().getClassName());
        }
        // The test asserts exactly two starts in this order: ApplicationService from Accept, then
        // StreamingService during init.
        assertEquals(Arrays.asList(ApplicationService.class.getName(), StreamingService.class.getName()), started);
        Service streaming = host.services.get(new ComponentName(app, StreamingService.class)).get();
        assertEquals(start.getString(R.string.streaming_service_title), shadowOf(streaming)
                .getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // the browse menu from res/raw/categories.xml
        List<String> menu = new ArrayList<>();
        for (ContentListItem item : app.getBrowserManager().menu.getCategories()) {
            menu.add(((Category) item).getUniqueId());
        }
        // The top-level categories come in the file's order, so a reordered menu fails here.
        assertEquals(Arrays.asList("/music", "/video", "/photo", "/settings"), menu);
        // the connection receiver
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .contains(app.getConnectionChangeReceiver()));
        // After init the start screen stays on top, with the connecting dialog still shown, while
        // the app waits for speakers.
        assertSame(start, host.top());
        assertTrue(host.texts().toString(), host.texts().contains(start.getString(R.string.dialog_init_app)));

        WizardActivity wizard = host.runUntilOnTop(WizardActivity.class, 30000);
        assertNotNull(wizard);
        // The Wizard opens only after the wait for speakers ends, at least 10 s after Accept.
        assertTrue(System.currentTimeMillis() - accepted >= 10000);
        assertTrue(host.texts().containsAll(Arrays.asList(start.getString(R.string.setup_player),
                start.getString(R.string.setup_search_again))));

        // Search again closes the Wizard and goes back to the start screen's search with its
        // dialog.
        host.tap(start.getString(R.string.setup_search_again));
        long again = System.currentTimeMillis();
        assertSame(start, host.top());
        assertTrue(wizard.isDestroyed());
        assertTrue(host.texts().toString(), host.texts().contains(start.getString(R.string.dialog_init_app)));
        WizardActivity next = host.runUntilOnTop(WizardActivity.class, 30000);
        assertNotNull(next);
        // A new Wizard instance opens after another full wait, measured from the tap on Search
        // again.
        assertNotSame(wizard, next);
        assertTrue(System.currentTimeMillis() - again >= 10000);
    }
}
