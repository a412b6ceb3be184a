package com.jalrevik.upnp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a program's main in a child JVM (in the test's own namespace) and reads what it prints.
 */
public class Console {

    final Process process;
    final StringBuffer out = new StringBuffer();
    final Writer in;
    int mark = 0;

    public Console(String mainClass, String... jvmArgs) throws IOException {
        this(new String[0], mainClass, jvmArgs);
    }

    /** The program on the other namespace host, upnpb, so that what it exports is found from upnpa. */
    public static Console onPeerHost(String mainClass, String... jvmArgs) throws IOException {
        return new Console(new String[] { "ip", "netns", "exec", "upnpb" }, mainClass, jvmArgs);
    }

    Console(String[] prefix, String mainClass, String... jvmArgs) throws IOException {
        List<String> cmd = new ArrayList<String>(Arrays.asList(prefix));
        cmd.add(System.getProperty("java.home") + "/bin/java");
        for (String arg : jvmArgs) {
            cmd.add(arg);
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add(mainClass);
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        final InputStream stream = process.getInputStream();
        Thread reader = new Thread() {
            public void run() {
                byte[] buf = new byte[4096];
                int n;
                try {
                    while ((n = stream.read(buf)) > 0) {
                        String s = new String(buf, 0, n, StandardCharsets.UTF_8);
                        System.out.print(s);
                        out.append(s);
                    }
                } catch (IOException e) {
                    // the process ended
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public void type(String line) throws IOException {
        mark = out.length();
        in.write(line + "\n");
        in.flush();
    }

    /** Waits until what was printed since the last typed line matches; returns the match. */
    public Matcher expect(String regex, long seconds) throws InterruptedException {
        Pattern p = Pattern.compile(regex);
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            Matcher m = p.matcher(out.substring(mark));
            if (m.find()) {
                return m;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no /" + regex + "/ within " + seconds + " s in:\n" + out.substring(mark));
    }

    public String since() {
        return out.substring(mark);
    }

    public int waitFor(long seconds) throws InterruptedException {
        if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("did not end within " + seconds + " s");
        }
        return process.exitValue();
    }

    public void kill() {
        process.destroyForcibly();
    }
}
