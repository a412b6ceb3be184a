/*
 * Drives the console's Main, run as its own process, by typed commands and regex matches on its
 * output, against a renderer that Peers starts on upnpb. Each test adds a device listener, starts
 * a renderer with a fixed UUID and port, and takes its UDN from the discovery line for the later
 * commands. The finally blocks end the console and each started peer.
 */
package com.jalrevik.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The console's renderer and event commands against Debian's gmediarender on the other host.
 */
public class RendererConsoleTest {

    /**
     * Group 1 is the UDN: "uuid:" and the non-blank characters after it.
     */
    static final String UDN = "(uuid:\\S+)";

    /** One event of the renderer's AVTransport, up to the next tab (events are printed one per tab). */
    static String avTransportEvent(String udn, String contains) {
        // The header is quoted, as the UDN and service id hold regex characters; contains is not,
        // so callers quote any URL in it. [^\t]* keeps the match inside one event: an event
        // without contains cannot match on into the next one, whose LastChange line starts with a
        // tab.
        return Pattern.quote("Called with: " + udn + ", serviceId: urn:upnp-org:serviceId:AVTransport")
            + "\n\tLastChange : [^\t]*" + contains;
    }

    @Test
    public void selectsARendererAndPlaysAToneThatTheTestServes() throws Exception {
        // Served at the pace it plays, the 20 second tone keeps streaming across the PLAYING and
        // STOPPED checks.
        ToneServer tone = new ToneServer(20);
        Console console = new Console("com.jalrevik.upnp.Main", "-Dorg.osgi.service.http.port=9973");
        Peers renderer = null;
        try {
            console.expect("Type help", 30);
            // The listener goes in before the renderer starts, so the renderer's discovery is
            // printed.
            console.type("addDeviceListener");
            console.expect("Added a device notifier", 10);
            renderer = Peers.gmediarender("ConsoleRenderer", "9b2f7a40-3c1e-4d7a-9a51-000000000003", 49503);
            String udn = console.expect("Discovered device: ConsoleRenderer -> " + UDN, 60).group(1);

            console.type("playMedia");
            console.expect("You must select a player and set the player url before attempting to play media", 10);
            console.type("selectPlayer uuid:no-such-renderer");
            console.expect("Attempted to select uuid:no-such-renderer but it does not exist or is not a valid player", 10);
            console.type("selectPlayer " + udn);
            console.expect("AV Transport " + Pattern.quote(udn) + " selected", 10);
            // the transport state is read from the renderer's AVTransport events
            console.type("subscribeToDeviceEvents " + udn + " urn:upnp-org:serviceId:AVTransport");
            // With one service id given, the reply names it in brackets and the sid starts with
            // that id.
            console.expect("Successfully subcribed to device events from " + Pattern.quote(udn)
                + " \\[urn:upnp-org:serviceId:AVTransport\\] with sid: \\[urn:upnp-org:serviceId:AVTransport=uuid:", 20);
            // The renderer sends its state on subscribing: STOPPED, as no URL is set yet.
            console.expect(avTransportEvent(udn, "<TransportState val=\"STOPPED\""), 20);

            String metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"tone\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>Test tone</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
                + "<res protocolInfo=\"http-get:*:audio/x-wav:*\">" + tone.url() + "</res></item></DIDL-Lite>";
            // The metadata holds spaces, so it follows the URL inside single quotes.
            console.type("setPlayerUrl " + tone.url() + " '" + metadata + "'");
            console.expect("Player url set to: " + Pattern.quote(tone.url()) + ", and metadata: " + Pattern.quote(metadata), 20);
            console.expect(avTransportEvent(udn, "<AVTransportURI val=\"" + Pattern.quote(tone.url()) + "\""), 20);
            // The event carries the metadata with its angle brackets escaped, shown here by the
            // title.
            assertTrue(console.since(), console.since().contains("&lt;dc:title&gt;Test tone&lt;/dc:title&gt;"));

            console.type("playMedia");
            console.expect(avTransportEvent(udn, "<TransportState val=\"PLAYING\""), 20);
            // Waits at most 50 × 200 ms, 10 seconds, for the renderer's first request for the
            // tone.
            for (int i = 0; i < 50 && tone.requests().isEmpty(); i++) {
                Thread.sleep(200);
            }
            assertTrue(tone.requests().toString(), tone.requests().contains("GET /tone.wav"));

            console.type("stopMedia");
            console.expect(avTransportEvent(udn, "<TransportState val=\"STOPPED\""), 20);
            console.type("quit");
            assertEquals(0, console.waitFor(30));
        } finally {
            // Kills even after a clean quit; renderer stays null when the test failed before
            // starting it.
            console.kill();
            tone.stop();
            if (renderer != null) {
                renderer.stop();
            }
        }
    }

    @Test
    public void printsTheRenderersEventsUntilUnsubscribed() throws Exception {
        Console console = new Console("com.jalrevik.upnp.Main", "-Dorg.osgi.service.http.port=9974");
        Peers renderer = null;
        try {
            console.expect("Type help", 30);
            console.type("addDeviceListener");
            console.expect("Added a device notifier", 10);
            renderer = Peers.gmediarender("EventRenderer", "9b2f7a40-3c1e-4d7a-9a51-000000000004", 49504);
            String udn = console.expect("Discovered device: EventRenderer -> " + UDN, 60).group(1);

            // Without a service id the reply shows an empty list, and the three services then
            // report.
            console.type("subscribeToDeviceEvents " + udn);
            console.expect("Successfully subcribed to device events from " + Pattern.quote(udn) + " \\[\\] with sid: \\[", 20);
            // each service sends its state at once
            for (String service : new String[] { "ConnectionManager", "RenderingControl", "AVTransport" }) {
                // Each service's first LastChange starts with an XML declaration.
                console.expect(Pattern.quote("Called with: " + udn + ", serviceId: urn:upnp-org:serviceId:" + service)
                    + "\n\tLastChange : <\\?xml", 20);
            }
            // and later changes
            console.type("selectPlayer " + udn);
            console.expect("selected", 10);
            console.type("setPlayerUrl http://10.230.0.1:9/first.wav");
            console.expect(avTransportEvent(udn, "<AVTransportURI val=\"http://10.230.0.1:9/first.wav\""), 20);

            console.type("unsubscribeToDeviceEvents " + udn);
            console.expect("Successfully unsubcribed to device events from " + Pattern.quote(udn) + " \\[\\]", 20);
            console.type("setPlayerUrl http://10.230.0.1:9/second.wav");
            console.expect("Player url set to: http://10.230.0.1:9/second.wav", 20);
            // Five seconds leave a late event time to print before checking that since() shows
            // none.
            Thread.sleep(5000);
            assertFalse(console.since(), console.since().contains("Called with"));
            console.type("quit");
            assertEquals(0, console.waitFor(30));
        } finally {
            console.kill();
            if (renderer != null) {
                renderer.stop();
            }
        }
    }
}
