package com.qualcomm.qce.allplay.jukebox;

import static org.junit.Assert.assertEquals;

import com.qualcomm.qce.allplay.standin.SpeakersRun;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * What the content tests share: the phone's media (files made with sox and ImageIO, which the
 * stand-in media store scans) and the screens that they expect.
 */
public class ContentRun {

    /**
     * The phone with its media, on the speakers' Wi-Fi network, and the speakers that the settings
     * lines name; the app starts, the user accepts the terms and chooses Kitchen.
     */
    public static Host start(String... speakers) throws Exception {
        // media() sets MEDIA_PROPERTY, which a Host reads as it is built, so the media comes
        // first.
        media();
        // One line more than the speakers' own: the network that the phone joins too. Two given
        // lines become three.
        String[] lines = Arrays.copyOf(speakers, speakers.length + 1);
        lines[speakers.length] = "network = Home";
        SpeakersRun.speakers(lines);
        return SpeakersRun.main("Kitchen");
    }

    /**
     * Makes the phone's media and names it for the host: two artists, two albums (one with cover
     * art), two genres and composers, an m3u playlist, two pictures and a video with its thumbnail.
     */
    public static File media() throws Exception {
        // Made under target, not the system's temp folder, and removed only by a shutdown hook
        // when the JVM exits, not after each test.
        File root = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "media").toFile();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(root)));
        tone(new File(root, "Music/Ann/First Light/01 Dawn.flac"), 440, "Dawn", "Ann", "First Light", "Ambient", "Clara", 1);
        tone(new File(root, "Music/Ann/First Light/02 Noon.flac"), 550, "Noon", "Ann", "First Light", "Ambient", "Clara", 2);
        tone(new File(root, "Music/Bo/Tides/01 Ebb.flac"), 660, "Ebb", "Bo", "Tides", "Jazz", "Dmitri", 1);
        picture(new File(root, "Music/Ann/First Light/cover.png"), Color.ORANGE, 300, 300);
        Files.write(new File(root, "Music/Road Trip.m3u").toPath(),
                "#EXTM3U\nBo/Tides/01 Ebb.flac\nAnn/First Light/02 Noon.flac\n".getBytes(StandardCharsets.UTF_8));
        picture(new File(root, "Pictures/Beach.jpg"), Color.BLUE, 640, 480);
        picture(new File(root, "Pictures/Hills.png"), Color.GREEN, 480, 640);
        // a video is not played here: a few bytes of an MP4 header, and the thumbnail the phone keeps
        File clip = new File(root, "Movies/Clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        picture(new File(root, "Movies/.thumbnails/Clip.png"), Color.RED, 160, 120);
        System.setProperty(Host.MEDIA_PROPERTY, root.getPath());
        return root;
    }

    /**
     * Children before their folder. listFiles gives null for a plain file, which is then deleted
     * alone; a failed delete is ignored.
     */
    static void delete(File file) {
        File[] files = file.listFiles();
        for (File child : files == null ? new File[0] : files) {
            delete(child);
        }
        file.delete();
    }

    /** One second of a tone as FLAC, tagged with Vorbis comments. */
    static void tone(File file, int hertz, String title, String artist, String album, String genre,
            String composer, int track) throws Exception {
        file.getParentFile().mkdirs();
        // Needs sox on the PATH. "-n" means no input; "synth 1 sine" makes one second at the given
        // frequency, 8000 Hz, mono. The ".flac" name sets the format.
        Process sox = new ProcessBuilder("sox", "-n", "--comment", "TITLE=" + title,
                "--add-comment", "ARTIST=" + artist, "--add-comment", "ALBUM=" + album,
                "--add-comment", "GENRE=" + genre, "--add-comment", "COMPOSER=" + composer,
                "--add-comment", "TRACKNUMBER=" + track, "-r", "8000", "-c", "1", file.getPath(),
                "synth", "1", "sine", String.valueOf(hertz)).inheritIO().start();
        // waitFor blocks until sox exits; any nonzero exit ends the media's making.
        if (sox.waitFor() != 0) {
            throw new IOException("sox failed for " + file);
        }
    }

    static void picture(File file, Color color, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        String name = file.getName();
        // The writer's format is the name after its last dot, with "jpg" renamed "jpeg"
        // ("Beach.jpg" is written as "jpeg"). TYPE_INT_RGB has no alpha, so one image type serves
        // both PNG and JPEG.
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg"), file);
    }

    /** Runs until the screen shows these texts, in this order; fails with what it shows. */
    public static void expect(Host host, String... texts) throws Exception {
        List<String> expected = Arrays.asList(texts);
        // Waits up to 20 s for the whole list to match exactly, order included; on timeout
        // assertEquals shows both lists.
        if (!host.runUntil(() -> host.texts().equals(expected), 20000)) {
            assertEquals(expected, host.texts());
        }
    }
}
