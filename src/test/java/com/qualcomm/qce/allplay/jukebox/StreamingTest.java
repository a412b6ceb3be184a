package com.qualcomm.qce.allplay.jukebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.qualcomm.qce.allplay.standin.Speakers;
import com.qualcomm.qce.allplay.standin.SpeakersRun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Streaming: a local song played on a zone is fetched by the speaker from the app's web server
 * (port 9998, started through WebServerManager and StreamingService), byte ranges as a speaker
 * that seeks asks for them, and the album art that the now playing screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class StreamingTest {

    @Test
    public void theSpeakerFetchesTheSongFromThePhone() throws Exception {
        Host host = ContentRun.start("speakers = kitchen", "kitchen.name = Kitchen");
        host.tap("Music on this device");
        host.tap("Songs");
        // The media permission is asked on the first look at the songs.
        host.tap("Allow");
        host.tap("Dawn");
        host.tap("Play now");

        // the song's id in the media store, and its file
        long id;
        File file;
        // Expects a song titled Dawn; moveToFirst fails the test when there is none.
        try (Cursor cursor = host.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "_data"}, "title = ?", new String[] {"Dawn"}, null)) {
            assertTrue(cursor.moveToFirst());
            id = cursor.getLong(0);
            file = new File(cursor.getString(1));
        }
        byte[] song = Files.readAllBytes(file.toPath());
        // The phone's address, port 9998, the media store id and type audio.
        String url = "http://" + PhoneWifi.ADDRESS + ":9998?id=" + id + "&type=audio";
        Speakers speakers = Speakers.current();
        // Waits until the speaker has read the whole file, then checks the URL it used.
        assertTrue(host.runUntil(() -> speakers.streamBytes("kitchen") == song.length, 20000));
        assertEquals(url, speakers.streamUrl("kitchen"));
        // the now playing screen, with the song's art
        assertNotNull(host.runUntilShown("Song:", 10000));
        assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Dawn", "Ann", "First Light")));

        // the whole file, then byte ranges as a speaker that seeks asks for them
        assertArrayEquals(song, get(url, null, 200, null));
        // An open range answers 206 with the rest of the file. For a 1000-byte song: "bytes
        // 100-999/1000".
        assertArrayEquals(Arrays.copyOfRange(song, 100, song.length),
                get(url, "bytes=100-", 206, "bytes 100-" + (song.length - 1) + "/" + song.length));
        // Range ends are inclusive: 100-199 is 100 bytes, as copyOfRange(song, 100, 200).
        assertArrayEquals(Arrays.copyOfRange(song, 100, 200), get(url, "bytes=100-199", 206, "bytes 100-199/" + song.length));
        get(url, "bytes=" + (song.length + 10) + "-", 416, null);

        // the album's art, as the speaker and the now playing screen get it
        String art = SpeakersRun.zone().getPlaylist().getCurrentItem().getThumbnailUrl();
        assertTrue(art, art.matches("http://" + PhoneWifi.ADDRESS + ":9998\\?id=\\d+&type=albumart"));
        byte[] picture = get(art, null, 200, null);
        Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        assertNotNull(bitmap);
        // Colors are compared after LocalMediaTest.round, so small decoding differences do not
        // fail.
        assertEquals(LocalMediaTest.round(android.graphics.Color.rgb(255, 200, 0)),
                LocalMediaTest.round(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
        host.close();
    }

    /** GETs the URL (with a Range header when range is not null); checks the status and Content-Range. */
    static byte[] get(String url, String range, int status, String contentRange) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        assertEquals(url + " " + range, status, connection.getResponseCode());
        // A null contentRange asserts that the header is absent.
        assertEquals(contentRange, connection.getHeaderField("Content-Range"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For 4xx statuses getInputStream throws, so the body is read from getErrorStream.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                body.write(buffer, 0, read);
            }
        }
        return body.toByteArray();
    }
}
