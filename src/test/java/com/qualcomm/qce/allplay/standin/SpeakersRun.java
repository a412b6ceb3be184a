package com.qualcomm.qce.allplay.standin;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.Host;
import com.qualcomm.qce.allplay.jukebox.activity.MainNonActionBarActivity;
import com.qualcomm.qce.allplay.jukebox.activity.SelectDeviceActivity;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.model.Item;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Runs the app with the stand-in's speakers, as a user does: the settings name the speakers, the
 * user accepts the terms, reaches the speakers' list and chooses a zone.
 */
public class SpeakersRun {

    /** Writes the speakers' settings (properties lines) and names them for the stand-in. */
    public static void speakers(String... lines) throws IOException {
        // The file lives in the target folder, which must exist, or createTempFile throws an
        // IOException.
        File file = File.createTempFile("speakers", ".properties", new File("target"));
        file.deleteOnExit();
        try (Writer writer = new FileWriter(file)) {
            // Ending with a newline keeps the last property line whole.
            writer.write(String.join("\n", lines) + "\n");
        }
        System.setProperty(Speakers.SETTINGS_PROPERTY, file.getAbsolutePath());
    }

    /** Launches the app and accepts the terms; the start flow then runs. */
    public static Host start() throws Exception {
        Host host = new Host(System.out);
        host.launch();
        // The terms screen comes first after launch; the test waits up to 30 s for it.
        host.runUntilShown("Accept", 30000);
        host.tap("Accept");
        return host;
    }

    /** Starts the app and chooses the zone with this name in the speakers' list. */
    public static Host main(String zoneName) throws Exception {
        Host host = start();
        // runUntilOnTop gives null when time runs out. The AssertionError then carries the
        // screen's texts.
        if (host.runUntilOnTop(SelectDeviceActivity.class, 30000) == null) {
            throw new AssertionError("no speakers' list: " + host.texts());
        }
        host.tap(zoneName);
        if (host.runUntilOnTop(MainNonActionBarActivity.class, 30000) == null) {
            throw new AssertionError("no main screen: " + host.texts());
        }
        return host;
    }

    /** An item as the browser makes one: a song of the media server, with art. */
    public static Item item(MediaServer server, String title, String artist) {
        MediaItem media = new MediaItem();
        media.setTitle(title);
        media.setArtist(artist);
        media.setAlbum("Tones");
        // The path comes from the title, lower-cased with spaces as dashes: "High Tone" gives
        // /high-tone.wav.
        media.setStreamUrl(server.url("/" + title.toLowerCase().replace(' ', '-') + ".wav"));
        media.setThumbnailUrl(server.url("/art.png"));
        media.setDuration(30000);
        media.setMediumDescription("mimetype", "audio/x-wav");
        Item item = new Item();
        item.setMediaItem(media);
        item.setSupportedFormat(true);
        return item;
    }

    /** The zone that the app has chosen. */
    public static Zone zone() {
        return PlayToManager.getInstance().getCurrentZone();
    }
}
