/*
 * Starts a console on the peer host that deploys the sample content directory, and a media server
 * with a fixed UUID, then runs StandaloneUPnPDriver on this host and matches, in its output, each
 * device's root browse result and then the two item counts.
 */
package com.jalrevik.upnp;

import org.junit.Test;

/**
 * StandaloneUPnPDriver.main lists the media servers on upnpb (minidlna and the sample server that
 * a console there deploys) and browses each root.
 */
public class StandaloneUPnPDriverTest {

    /** What main prints for one device, up to the next device. */
    static String listed(String udn, String result) {
        // The lookahead stops the match at any line starting with one or more # and "Got device:
        // ", so the cdir result found belongs to this udn's block.
        return "Got device: " + udn + "\n(?:(?!#+Got device: ).*\n)*cdir result: " + result;
    }

    @Test
    public void listsTheMediaServersAndBrowsesEachRoot() throws Exception {
        Console exporter = Console.onPeerHost("com.jalrevik.upnp.Main", "-Dorg.osgi.service.http.port=9966");
        Peers server = null;
        Console driver = null;
        try {
            exporter.expect("Type help", 30);
            exporter.type("deployCDIR");
            String hello = exporter.expect("Deployed " + CdirConsoleTest.UDN, 30).group(1);
            server = Peers.minidlna("ListedMedia", 8204, "4d696e69-444c-164e-9d41-0000000c0d02");
            // Gives the media server time to start before the driver runs.
            Thread.sleep(2000);

            driver = new Console("com.jalrevik.upnp.StandaloneUPnPDriver", "-Dorg.osgi.service.http.port=9967");
            driver.expect(listed(hello, "id: 5, parentId: 0, title: Video, "), 30);
            driver.expect(listed("uuid:4d696e69-444c-164e-9d41-0000000c0d02", "id: 64, parentId: 0, title: Browse Folders, "), 30);
            // The two counts are expected in this order, each with a wait of 1.
            driver.expect("Cdir browse: NumberReturned : 3\n", 1);
            driver.expect("Cdir browse: NumberReturned : 4\n", 1);
            exporter.type("quit");
            exporter.waitFor(30);
        } finally {
            if (driver != null) {
                driver.kill();
            }
            exporter.kill();
            if (server != null) {
                server.stop();
            }
        }
    }
}
