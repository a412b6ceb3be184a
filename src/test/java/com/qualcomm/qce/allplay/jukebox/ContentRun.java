package com.qualcomm.qce.allplay.jukebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;

import com.qualcomm.qce.allplay.standin.MediaStoreProvider;
import com.qualcomm.qce.allplay.standin.SpeakersRun;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the content tests share: the phone's media (files made with sox and ImageIO, scanned by
 * the stand-in media store), its Wi-Fi address, and the user's answers to the system's dialogs.
 */
public class ContentRun {

    /** The phone's address on the test network (the namespace host upnpa). */
    public static final String PHONE_ADDRESS = "10.230.0.1";

    private static long lastTap;

    /**
     * The phone with its media, on the test network's Wi-Fi, and the speakers that the settings
     * lines name; the app starts, the user accepts the terms and chooses Kitchen.
     */
    public static Host start(String... speakers) throws Exception {
        media();
        wifi(RuntimeEnvironment.getApplication());
        SpeakersRun.speakers(speakers);
        return SpeakersRun.main("Kitchen");
    }

    /**
     * Makes the phone's media and installs the stand-in media store over it: two artists, two
     * albums (one with cover art), two genres and composers, an m3u playlist, two pictures and a
     * video with its thumbnail.
     */
    public static File media() throws Exception {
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
        MediaStoreProvider.install(root);
        // Robolectric's native graphics must first run on the main thread: a first decode on the
        // app's image threads aborts the JVM ("JniConstants: Class not found: java/nio/FloatBuffer")
        BitmapFactory.decodeFile(new File(root, "Pictures/Hills.png").getPath());
        return root;
    }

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
        Process sox = new ProcessBuilder("sox", "-n", "--comment", "TITLE=" + title,
                "--add-comment", "ARTIST=" + artist, "--add-comment", "ALBUM=" + album,
                "--add-comment", "GENRE=" + genre, "--add-comment", "COMPOSER=" + composer,
                "--add-comment", "TRACKNUMBER=" + track, "-r", "8000", "-c", "1", file.getPath(),
                "synth", "1", "sine", String.valueOf(hertz)).inheritIO().start();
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
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg"), file);
    }

    /**
     * The phone is on the test network's Wi-Fi with its address there; the system announces the
     * connection (a sticky broadcast, which a receiver gets when it registers).
     */
    public static void wifi(Context context) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_ADDRESS));
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
    }

    /**
     * The system's permission dialog, when the top activity asked for one: the user allows it;
     * the activity pauses under the dialog, gets the result, and resumes.
     */
    public static boolean allowPermission(Host host) throws Exception {
        Activity top = host.top();
        PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || top.checkSelfPermission(request.requestedPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // the dialog is the system's activity, started for the request
        Intent dialog = shadowOf(top).peekNextStartedActivity();
        if (dialog != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
            shadowOf(top).getNextStartedActivityForResult();
            shadowOf(host.app).getNextStartedActivity();
        }
        Host.Screen screen = host.stack.peek();
        screen.controller.pause();
        shadowOf(host.app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        screen.controller.resume();
        host.step();
        return true;
    }

    /**
     * Taps a row of the list on the screen that shows this text, as a touch on the row does, and
     * allows the permission that the tap asks for. A user taps a second apart at least (the
     * browser ignores a tap within a second of the one before).
     */
    public static void tapRow(Host host, String text) throws Exception {
        View view = host.runUntilShown(text, 20000);
        host.runUntil(() -> System.currentTimeMillis() - lastTap > 1100, 2000);
        lastTap = System.currentTimeMillis();
        if (view == null) {
            throw new AssertionError("no row \"" + text + "\": " + host.texts());
        }
        View row = view;
        while (!(row.getParent() instanceof AbsListView)) {
            if (!(row.getParent() instanceof View)) {
                throw new AssertionError("\"" + text + "\" is not in a list: " + host.texts());
            }
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        Adapter adapter = list.getAdapter();
        list.performItemClick(row, position, adapter.getItemId(position));
        allowPermission(host);
        host.step();
    }

    /** Taps the view with this id that shows on the current screen (an image button has no text). */
    public static void tapButton(Host host, int id) throws Exception {
        View button = shown(host.top().getWindow().getDecorView(), id);
        if (button == null) {
            throw new AssertionError("no button " + host.top().getResources().getResourceEntryName(id) + ": " + host.texts());
        }
        button.performClick();
        allowPermission(host);
        host.step();
    }

    /** The view with this id that shows on screen, or null. */
    public static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user types this text into the text field of the current screen's dialog, or of the screen. */
    public static void type(Host host, String text) throws Exception {
        List<Dialog> dialogs = Host.dialogs(host.top());
        View field = editText(dialogs.isEmpty() ? host.top().getWindow().getDecorView()
                : dialogs.get(dialogs.size() - 1).getWindow().getDecorView());
        if (field == null) {
            throw new AssertionError("no text field: " + host.texts());
        }
        ((EditText) field).setText(text);
        host.step();
    }

    static View editText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user goes back (the back key). */
    public static void back(Host host) throws Exception {
        host.top().onBackPressed();
        host.step();
    }

    /** Runs until the screen shows these texts, in this order; fails with what it shows. */
    public static void expect(Host host, String... texts) throws Exception {
        List<String> expected = Arrays.asList(texts);
        if (!host.runUntil(() -> host.texts().equals(expected), 20000)) {
            assertEquals(expected, host.texts());
        }
    }
}
