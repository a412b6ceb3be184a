package com.qualcomm.qce.allplay.jukebox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualcomm.qce.allplay.jukebox.activity.PreferenceActivity;
import com.qualcomm.qce.allplay.standin.SpeakersRun;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The way to the settings with the stand-in's speakers, as a user goes: the phone is on the home
 * Wi-Fi network, the app starts, the user accepts the terms, chooses a zone, and opens the
 * settings from the options menu. Touches reach what a finger reaches: the nearest view that
 * takes clicks, or the row of a list.
 */
final class SettingsRun {

    /** The home network that the phone and the speakers are on. */
    static final String HOME = "Home";
    static final String HOME_PASSPHRASE = "allplay123";

    private SettingsRun() {
    }

    /**
     * The phone on the home network: in range, saved and connected; the user has let the app
     * use the location, which a Wi-Fi scan needs.
     */
    static PhoneWifi homeWifi() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PhoneWifi wifi = PhoneWifi.of(RuntimeEnvironment.getApplication());
        wifi.accessPoint(HOME, HOME_PASSPHRASE);
        wifi.join(HOME);
        return wifi;
    }

    /** Starts the app on the home network, chooses the zone and opens the settings. */
    static Host settings(String zoneName) throws Exception {
        homeWifi();
        Host host = SpeakersRun.main(zoneName);
        openSettings(host);
        return host;
    }

    /** Settings in the options menu of the current screen. */
    static void openSettings(Host host) throws Exception {
        shadowOf(host.top()).clickMenuItem(R.id.menu_settings);
        if (host.runUntilOnTop(PreferenceActivity.class, 10000) == null) {
            throw new AssertionError("no settings: " + host.texts());
        }
    }

    /**
     * Scrolls the screen's preference list, as a finger does, until the row whose title or
     * summary is the text shows; nothing when the text shows already or no row has it.
     */
    static void scrollTo(Host host, String text) throws Exception {
        if (host.find(text) != null) {
            return;
        }
        ListView list = list(host.top().getWindow().getDecorView());
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && (text.contentEquals(String.valueOf(((Preference) item).getTitle()))
                    || text.contentEquals(String.valueOf(((Preference) item).getSummary())))) {
                list.setSelection(i);
                host.step();
                host.runUntil(() -> host.find(text) != null, 2000);
                return;
            }
        }
    }

    /** The texts of the list row that shows the text, after scrolling to it. */
    static List<String> row(Host host, String text) throws Exception {
        scrollTo(host, text);
        View view = host.runUntilShown(text, 10000);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on the screen: " + host.texts());
        }
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        List<String> texts = new ArrayList<>();
        Host.texts(view, texts);
        return texts;
    }

    /** The first list in the view, a tab's included. */
    static ListView list(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = list(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Touches the text on the screen: the view under it that takes clicks, or its list row. */
    static void touch(Host host, String text) throws Exception {
        scrollTo(host, text);
        View view = host.runUntilShown(text, 10000);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on the screen: " + host.texts());
        }
        System.out.println("-- touch \"" + text + "\"");
        while (true) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                break;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (!(parent instanceof View)) {
                throw new AssertionError("Nothing takes a touch on \"" + text + "\"");
            }
            view = (View) parent;
        }
        host.step();
    }
}
