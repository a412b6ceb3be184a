package com.jalrevik.upnp;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Starts Debian's minidlna and gmediarender on the second namespace host (upnpb, made by
 * netns/bin/java), over media that it makes with sox, and ends them by their pid.
 */
public class Peers {

    public static final String PEER_ADDRESS = "10.230.0.2";

    final File dir;
    final String name;

    private Peers(String name) throws IOException {
        this.name = name;
        dir = Files.createTempDirectory("peer-" + name).toFile();
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", cmd));
        }
    }

    /** A media server with a folder "Music" holding two tones by artist "Tester". */
    public static Peers minidlna(String friendlyName) throws Exception {
        return minidlna(friendlyName, 8200, null);
    }

    /** As above, on its own port and (when not null) UUID, so that it is told apart from others. */
    public static Peers minidlna(String friendlyName, int port, String uuid) throws Exception {
        Peers peer = new Peers("minidlna");
        File music = new File(peer.dir, "media/Music");
        music.mkdirs();
        new File(peer.dir, "db").mkdirs();
        new File(peer.dir, "log").mkdirs();
        for (String tone : new String[] { "440", "660" }) {
            File wav = new File(music, "tone" + tone + ".wav");
            run("sox", "-n", "-r", "8000", "-c", "1", wav.getPath(), "synth", "1", "sine", tone);
            artist(wav, "Tester");
        }
        String conf = "media_dir=A," + new File(peer.dir, "media") + "\ndb_dir=" + new File(peer.dir, "db")
            + "\nlog_dir=" + new File(peer.dir, "log") + "\nnetwork_interface=vethb\nport=" + port + "\ninotify=no\nfriendly_name="
            + friendlyName + "\nnotify_interval=30\n" + (uuid == null ? "" : "uuid=" + uuid + "\n");
        File confFile = new File(peer.dir, "minidlna.conf");
        Files.write(confFile.toPath(), conf.getBytes(StandardCharsets.UTF_8));
        run("ip", "netns", "exec", "upnpb", "minidlnad", "-f", confFile.getPath(), "-P", peer.pidFile().getPath(), "-R");
        return peer;
    }

    /** Tags a WAV file with an artist: a RIFF LIST/INFO chunk with IART, which minidlna reads. */
    static void artist(File wav, String artist) throws IOException {
        byte[] name = (artist + "\0").getBytes(StandardCharsets.US_ASCII);
        int value = name.length + (name.length & 1);
        ByteBuffer info = ByteBuffer.allocate(20 + value).order(ByteOrder.LITTLE_ENDIAN);
        info.put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(12 + value).put("INFOIART".getBytes(StandardCharsets.US_ASCII))
            .putInt(name.length).put(name);
        byte[] riff = Files.readAllBytes(wav.toPath());
        ByteBuffer.wrap(riff, 4, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(riff.length - 8 + info.capacity());
        Files.write(wav.toPath(), riff);
        Files.write(wav.toPath(), info.array(), StandardOpenOption.APPEND);
    }

    /** A renderer whose audio goes to a sink that needs no sound card. */
    public static Peers gmediarender(String friendlyName) throws Exception {
        Peers peer = new Peers("gmediarender");
        run("ip", "netns", "exec", "upnpb", "gmediarender", "-I", "vethb", "-f", friendlyName,
            "--gstout-audiosink=fakesink", "-d", "-P", peer.pidFile().getPath());
        return peer;
    }

    /** A renderer as above, with its own UUID and port, so that it is told apart from others. */
    public static Peers gmediarender(String friendlyName, String uuid, int port) throws Exception {
        Peers peer = new Peers("gmediarender");
        run("ip", "netns", "exec", "upnpb", "gmediarender", "-I", "vethb", "-f", friendlyName, "-u", uuid,
            "-p", String.valueOf(port), "--gstout-audiosink=fakesink", "-d", "-P", peer.pidFile().getPath());
        return peer;
    }

    File pidFile() {
        return new File(dir, name + ".pid");
    }

    public void stop() throws Exception {
        for (int i = 0; i < 50 && !pidFile().exists(); i++) {
            Thread.sleep(100);
        }
        String pid = new String(Files.readAllBytes(pidFile().toPath()), StandardCharsets.UTF_8).trim();
        run("kill", pid);
        for (int i = 0; i < 50 && new File("/proc/" + pid).exists(); i++) {
            Thread.sleep(100);
        }
    }
}
