package com.jalrevik.upnp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves a tone that sox makes (8 kHz, 16 bit, mono wav) over HTTP on the test's own host (upnpa),
 * at the pace it plays, so that a renderer whose sink does not keep time still plays it for its
 * length. Remembers the requests it gets.
 */
public class ToneServer {

    public static final String HOST_ADDRESS = "10.230.0.1";

    final HttpServer server;
    final byte[] wav;
    final List<String> requests = new ArrayList<String>();

    public ToneServer(int seconds) throws Exception {
        File file = File.createTempFile("tone", ".wav");
        Peers.run("sox", "-n", "-r", "8000", "-b", "16", "-c", "1", file.getPath(), "synth", String.valueOf(seconds), "sine", "440");
        wav = Files.readAllBytes(file.toPath());
        file.delete();
        server = HttpServer.create(new InetSocketAddress(HOST_ADDRESS, 0), 0);
        server.createContext("/tone.wav", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (requests) {
                    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                }
                exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.sendResponseHeaders(200, head ? -1 : wav.length);
                OutputStream out = exchange.getResponseBody();
                try {
                    // 16000 bytes a second: a tenth of a second at a time
                    for (int i = 0; !head && i < wav.length; i += 1600) {
                        out.write(wav, i, Math.min(1600, wav.length - i));
                        out.flush();
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    // the renderer stopped reading
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://" + HOST_ADDRESS + ":" + server.getAddress().getPort() + "/tone.wav";
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }
}
