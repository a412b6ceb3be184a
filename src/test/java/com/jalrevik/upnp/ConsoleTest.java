package com.jalrevik.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;

import org.junit.Test;

/**
 * The console (com.jalrevik.upnp.Main) as its users run it: typed commands on stdin.
 */
public class ConsoleTest {

    static final String UDN = "(uuid:[0-9a-f-]+)";

    @Test
    public void helpUnknownWordAndQuit() throws Exception {
        Console console = new Console("com.jalrevik.upnp.Main", "-Dorg.osgi.service.http.port=9971");
        try {
            console.expect("Type help to see a list of the available commands", 30);
            console.type("help");
            console.expect("listDevices - list all UPnP devices[\\s\\S]*quit - quits the application", 10);
            console.type("frobnicate");
            console.expect("Command not supported: Frobnicate[\\s\\S]*help - displays this message", 10);
            console.type("quit");
            assertEquals(0, console.waitFor(30));
        } finally {
            console.kill();
        }
    }

    @Test
    public void discoversAndInspectsAMediaServerOnAnotherHost() throws Exception {
        Console console = new Console("com.jalrevik.upnp.Main", "-Dorg.osgi.service.http.port=9972");
        Peers server = null;
        try {
            console.expect("Type help", 30);
            console.type("addDeviceListener");
            console.expect("Added a device notifier", 10);
            server = Peers.minidlna("ConsoleMedia");
            String udn = console.expect("Discovered device: ConsoleMedia -> " + UDN, 60).group(1);

            console.type("listDevices urn:schemas-upnp-org:device:NoSuchType");
            console.expect("No devices of type urn:schemas-upnp-org:device:NoSuchType found", 10);
            console.type("listDevices urn:schemas-upnp-org:device:MediaServer");
            console.expect("ConsoleMedia -> " + udn, 10);

            console.type("listServices " + udn);
            Matcher cd = console.expect("urn:schemas-upnp-org:service:ContentDirectory:1 \\(([^)]+)\\)", 10);
            console.type("listServiceActions " + udn + " " + cd.group(1));
            console.expect("actions in urn:schemas-upnp-org:service:ContentDirectory:1 are:[\\s\\S]*\tBrowse\n\t\tIN:[\\s\\S]*ObjectID", 10);
            console.type("inspectDevice " + udn);
            console.expect("Inspecting " + udn + "[\\s\\S]*UPnP.device.friendlyName : ConsoleMedia[\\s\\S]*Service: urn:schemas-upnp-org:service:ConnectionManager:1[\\s\\S]*End Inspecting", 10);

            server.stop();
            server = null;
            console.expect("Lost device: ConsoleMedia -> " + udn, 60);

            console.type("removeDeviceListener");
            console.expect("Removed a device notifier", 10);
            server = Peers.minidlna("ConsoleMedia");
            console.type("listDevices");
            Thread.sleep(8000);
            assertFalse(console.since(), console.since().contains("Discovered device"));
            console.type("quit");
            assertEquals(0, console.waitFor(30));
        } finally {
            console.kill();
            if (server != null) {
                server.stop();
            }
        }
    }
}
