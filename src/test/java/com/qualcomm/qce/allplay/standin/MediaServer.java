/*
 * Serves generated media over a JDK HttpServer on a loopback port that the system picks. Paths
 * ending in .wav get a tone, /art.png gets a fixed image, and any other path gets a 404. Each path
 * asked for is appended to requests for tests to inspect; url builds addresses from the bound
 * port, and close stops the server.
 */
package com.qualcomm.qce.allplay.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A media server on the network for the tests: it serves tones as WAV files (/name.wav, thirty
 * seconds each) and a small picture (/art.png), and records the paths asked for.
 */
public class MediaServer implements AutoCloseable {

    private final HttpServer mServer;
    /**
     * The server's handler thread writes this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    public MediaServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // hashCode may be negative, so % 400 + 500 gives a pitch from 101 to 899 Hz, always
            // the same for the same path.
            byte[] body = path.endsWith(".wav") ? tone(path.hashCode() % 400 + 500)
                    : path.equals("/art.png") ? PNG : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".wav") ? "audio/x-wav" : "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        mServer.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /** Thirty seconds of a sine tone, 8 kHz, 16-bit mono. */
    static byte[] tone(int hertz) {
        // 240000 samples make every tone 44 + 480000 = 480044 bytes, whatever the pitch.
        int samples = 8000 * 30;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte WAV header: the RIFF size is the file less 8 bytes, then PCM format 1, one
        // channel, 8000 samples/s, 16000 bytes/s, 2-byte blocks and 16 bits.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * Math.abs(hertz) * i / 8000)));
        }
        return wav.array();
    }

    /** A 1x1 PNG. */
    static final byte[] PNG = png();

    private static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A new TYPE_INT_RGB image is all zeros, so its single pixel is black.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
