package com.qualcomm.qce.allplay.jukebox;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in Robolectric from its launcher intent, with Host doing the phone's part. Each
 * argument is a user's step, in order (commas also separate steps): a tap on a target of the
 * current screen (the text of a button, a link or a list's row; "#name", a view's resource id;
 * "target@text", the target within the row or dialog that shows the other text), or "back",
 * "headset", "menu:title", "type:text", "type:#name=text", "seek:target=value",
 * "drag:target>text" (Host.perform). Before each step it waits for the screen to settle, as a
 * user reads it. It prints each screen that it reaches, runs until the screen has stayed the same
 * for 12 s but for its numbers (the app waits up to 10 s for speakers), and writes the last screen to
 * target/app-screen.png. The phone's media and Wi-Fi come from the system properties that Host
 * names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static final String PNG = "target/app-screen.png";

    public static void main(String[] args) {
        // JUnitCore creates the test class itself and passes it no arguments, so the steps travel
        // through a system property. They are joined with commas because run() splits on commas as
        // well.
        System.setProperty("launcher.taps", String.join(",", args));
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves non-daemon threads
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host(System.out);
        host.launch();
        // With no arguments the property is "", which splits into one empty step. That step, and
        // the empty ones from doubled commas, are skipped by the check below.
        for (String step : System.getProperty("launcher.taps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                // Each step waits for 1 s of a settled screen, with 10 s as the bound.
                host.runUntilQuiet(1000, 10000);
                host.perform(step.trim());
            }
        }
        // Twelve seconds of quiet outlasts the app's wait of up to 10 s for speakers, so the last
        // screen is the one after it gives up.
        host.runUntilQuiet(12000, 180000);
        host.screenshot(new File(PNG));
        System.out.println("-- last screen: " + PNG);
        host.close();
    }
}
