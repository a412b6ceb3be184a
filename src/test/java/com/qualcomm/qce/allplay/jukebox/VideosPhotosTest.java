package com.qualcomm.qce.allplay.jukebox;

import static com.qualcomm.qce.allplay.jukebox.ContentRun.expect;
import static com.qualcomm.qce.allplay.jukebox.LocalMediaTest.assertThumbnail;

import android.graphics.Color;

import com.qualcomm.qce.allplay.standin.SpeakersRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Browsing the phone's videos and photos (the stand-in media store over files that ContentRun
 * makes), with their thumbnails: the home menu has them for a zone that shows video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class VideosPhotosTest {

    @Test
    public void browseVideosAndPhotos() throws Exception {
        // kitchen.video = true gives a zone that shows video, which the home menu needs for Videos
        // and Photos.
        Host host = ContentRun.start("speakers = kitchen", "kitchen.name = Kitchen", "kitchen.video = true");
        expect(host, "Kitchen", "Home", "Music", "Videos", "Photos", "Settings");
        host.tap("Videos");
        // The permission is asked only on the first media screen; Photos after back does not ask.
        host.tap("Allow");
        expect(host, "Kitchen", "Videos", "Play all (0)", "Clip.mp4");
        assertThumbnail(host, "Clip.mp4", Color.rgb(255, 0, 0));
        host.back();
        host.tap("Photos");
        // cover.png is listed among the photos too, but only two thumbnails are checked.
        expect(host, "Kitchen", "Photos", "Play all (0)", "Beach.jpg", "Hills.png", "cover.png");
        assertThumbnail(host, "Beach.jpg", Color.rgb(0, 0, 255));
        assertThumbnail(host, "Hills.png", Color.rgb(0, 255, 0));
        host.close();
    }
}
