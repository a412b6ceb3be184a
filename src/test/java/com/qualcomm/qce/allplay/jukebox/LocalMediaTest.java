package com.qualcomm.qce.allplay.jukebox;

import static com.qualcomm.qce.allplay.jukebox.ContentRun.expect;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Browsing the phone's media (the stand-in media store over files that ContentRun makes) from the
 * menu of res/raw/categories.xml: music by artist, album, genre, playlist and composer, and all
 * songs, with the albums' art (videos and photos: VideosPhotosTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class LocalMediaTest {

    @Test
    public void browseTheMenu() throws Exception {
        // One speaker, named Kitchen. That name heads every screen, so each expect below starts
        // with "Kitchen".
        Host host = ContentRun.start("speakers = kitchen", "kitchen.name = Kitchen");
        host.tap("Music on this device");
        expect(host, "Kitchen", "Music on this device", "Artists", "Albums", "Genres", "Songs",
                "Playlists on this device", "Composers");

        // by artist, then album; the album's cover is its songs' art
        host.tap("Artists");
        // the first browse of the phone's media asks for the storage permission
        host.tap("Allow");
        expect(host, "Kitchen", "Artists", "Play all", "Ann", "Bo");
        host.tap("Ann");
        expect(host, "Kitchen", "Ann", "Play all", "First Light");
        host.tap("First Light");
        // Each song row shows its title, then "album - artist".
        expect(host, "Kitchen", "First Light", "Play all (2)", "Dawn", "First Light - Ann", "Noon", "First Light - Ann");
        assertThumbnail(host, "Dawn", Color.rgb(255, 200, 0));
        host.perform("back");
        // Three steps back lead from the album to the artist, then to Artists, then to the music
        // menu, where the next tap is.
        host.back();
        host.back();

        host.tap("Albums");
        expect(host, "Kitchen", "Albums", "Play all", "First Light", "Tides");
        host.tap("Tides");
        expect(host, "Kitchen", "Tides", "Play all (1)", "Ebb", "Tides - Bo");
        host.back();
        host.back();

        // a genre's albums, then the album's songs of that genre
        host.tap("Genres");
        expect(host, "Kitchen", "Genres", "Play all", "Ambient", "Jazz");
        host.tap("Ambient");
        expect(host, "Kitchen", "Ambient", "Play all", "First Light");
        host.tap("First Light");
        expect(host, "Kitchen", "First Light", "Play all (2)", "Dawn", "First Light - Ann", "Noon", "First Light - Ann");
        host.back();
        host.back();
        host.back();

        host.tap("Songs");
        // All three songs are listed, in title order.
        expect(host, "Kitchen", "Songs", "Play all (3)", "Dawn", "First Light - Ann", "Ebb", "Tides - Bo",
                "Noon", "First Light - Ann");
        host.back();

        // the phone's m3u playlist
        host.tap("Playlists on this device");
        expect(host, "Kitchen", "Playlists on this device", "Play all", "Road Trip");
        host.tap("Road Trip");
        expect(host, "Kitchen", "Road Trip", "Play all (2)", "Noon", "First Light - Ann", "Ebb", "Tides - Bo");
        host.back();
        host.back();

        // a composer's songs only
        host.tap("Composers");
        expect(host, "Kitchen", "Composers", "Play all", "Clara", "Dmitri");
        host.tap("Clara");
        // A composer lists only the songs with that composer, so Ebb is not here although it is in
        // Road Trip.
        expect(host, "Kitchen", "Clara", "Play all (2)", "Dawn", "First Light - Ann", "Noon", "First Light - Ann");
        host.close();
    }

    /** Runs until the thumbnail of the row that shows this text is a picture of this colour. */
    static void assertThumbnail(Host host, String text, int color) throws Exception {
        View row = host.find(text);
        // Climbs from the text's view to its first ancestor that holds a data_icon, which is taken
        // as the row.
        while (row.findViewById(R.id.data_icon) == null) {
            row = (View) row.getParent();
        }
        ImageView icon = (ImageView) row.findViewById(R.id.data_icon);
        // Polls for up to 10 s because the thumbnail can be set after the row is shown. Both sides
        // are rounded, since decoding drops the low bits.
        assertTrue("no thumbnail of " + text, host.runUntil(() -> colour(icon.getDrawable()) == round(color), 10000));
    }

    /** The colour in the middle of a bitmap, rounded; 0 for no bitmap. */
    static int colour(Drawable drawable) {
        // No drawable, or one that is not a bitmap, gives 0 (black). It only matches an expected
        // colour that rounds to black.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return round(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    /** A colour rounded to 8 levels a channel (the app decodes art to 16-bit colour). */
    static int round(int color) {
        // Keeps the top 3 bits of each channel. For example, rgb(255, 200, 0) becomes rgb(224,
        // 192, 0).
        return Color.rgb(Color.red(color) & 0xE0, Color.green(color) & 0xE0, Color.blue(color) & 0xE0);
    }
}
