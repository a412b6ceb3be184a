package com.jalrevik.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * selectCD, browse, search, getSearchCaps, getSortCaps and getProtocolInfo from a console on
 * upnpa, against the sample media server that a console on upnpb deploys and against minidlna.
 */
public class ContentDirectoryConsoleTest {

    static final String AUDIO = "'upnp:class derivedfrom \"object.item.audioItem\"'";

    @Test
    public void browsesAndSearchesTheDeployedSampleServer() throws Exception {
        Console exporter = Console.onPeerHost("com.jalrevik.upnp.Main", "-Dorg.osgi.service.http.port=9963");
        Console finder = new Console("com.jalrevik.upnp.Main", "-Dorg.osgi.service.http.port=9964");
        try {
            String udn = CdirConsoleTest.deploy(exporter, finder);
            finder.type("selectCD " + udn);
            finder.expect("Content directory " + udn + " selected.", 10);

            finder.type("browse 0");
            finder.expect("Total Number of items: 3[\\s\\S]*\n1\tMusic\t[\\s\\S]*\n3\tPictures\t[\\s\\S]*\n5\tVideo\t", 10);
            // filter, start, count and sort, each a quoted word
            finder.type("browse 0 'dc:title' 1 2 '-dc:title'");
            finder.expect("Total Number of items: 3\nUpdateID: 1\nFound 2 items:[\\s\\S]*\n3\tPictures\t[\\s\\S]*\n1\tMusic\t\n", 10);
            assertFalse(finder.since(), finder.since().contains("Video"));
            // a folder, with a filter that leaves the resources out
            finder.type("browse 1 dc:title,upnp:artist 0 5 +dc:title");
            finder.expect("<upnp:artist>Blues Brothers</upnp:artist></item></DIDL-Lite>[\\s\\S]*\n2\tExternal\t\n\n", 10);
            assertFalse(finder.since(), finder.since().contains("uri[0]") || finder.since().contains("Error"));
            finder.type("browse 99");
            finder.expect("Error browsing content directory. Message was: No such object", 10);

            finder.type("search 0 " + AUDIO);
            finder.expect("Total Number of items: 1[\\s\\S]*\n2\tExternal\t\n\turi\\[0\\]: http://stage.media.example/silo/testcontent/soul_man.mp3", 10);
            finder.type("search 0 'upnp:class derivedfrom \"object.item\"' 'dc:title' 0 2 '-dc:title'");
            finder.expect("Total Number of items: 3\nUpdateID: 1\nFound 2 items:[\\s\\S]*\n6\tExternal Video\t[\\s\\S]*\n4\tExternal Photo\t\n", 10);

            finder.type("getSearchCaps");
            finder.expect("SearchCapabilities: upnp:class,dc:title\n", 10);
            finder.type("getSortCaps");
            finder.expect("SortCapabilities: dc:title,upnp:class\n", 10);
            finder.type("getProtocolInfo " + udn);
            finder.expect("Source = http-get:\\*:audio/mpeg:DLNA.ORG_PN=MP3[^\\n]*,http-get:\\*:image/jpeg:\\*,http-get:\\*:video/mp4:\\*\n", 10);
            finder.expect("Sink = \n", 10);

            exporter.type("quit");
            finder.type("quit");
            assertEquals(0, finder.waitFor(30));
            assertEquals(0, exporter.waitFor(30));
        } finally {
            exporter.kill();
            finder.kill();
        }
    }

    @Test
    public void browsesAndSearchesMinidlna() throws Exception {
        Console finder = new Console("com.jalrevik.upnp.Main", "-Dorg.osgi.service.http.port=9965");
        Peers server = null;
        try {
            finder.expect("Type help", 30);
            finder.type("addDeviceListener");
            finder.expect("Added a device notifier", 10);
            server = Peers.minidlna("BrowsedMedia", 8203, "4d696e69-444c-164e-9d41-0000000c0d01");
            String udn = "uuid:4d696e69-444c-164e-9d41-0000000c0d01";
            finder.expect("Discovered device: BrowsedMedia -> " + udn, 60);
            finder.type("selectCD " + udn);
            finder.expect("Content directory " + udn + " selected.", 10);

            // minidlna's first count after its scan may fail (TotalMatches 0), so the root comes first
            finder.type("browse 0");
            finder.expect("\n1\tMusic\t", 10);
            finder.type("search 0 " + AUDIO);
            finder.expect("Total Number of items: 2[\\s\\S]*\ttone440\t\n\turi\\[0\\]: http://10.230.0.2:8203/MediaItems/"
                + "[\\s\\S]*\ttone660\t\n\turi\\[0\\]: http://10.230.0.2:8203/", 10);
            // All Music, with filter, start, count and sort
            finder.type("browse '1$4' 'dc:title' 0 1 '-dc:title'");
            finder.expect("Total Number of items: 2\nUpdateID: \\d+\nFound 1 items:[\\s\\S]*\ttone660\t\n\n", 10);
            assertFalse(finder.since(), finder.since().contains("tone440") || finder.since().contains("Error"));

            finder.type("getSearchCaps");
            finder.expect("SearchCapabilities: [^\\n]*upnp:class", 10);
            finder.type("getSortCaps");
            finder.expect("SortCapabilities: [^\\n]*dc:title", 10);
            finder.type("getProtocolInfo " + udn);
            finder.expect("Source = [^\\n]*http-get:\\*:audio/x-wav", 10);

            finder.type("quit");
            assertEquals(0, finder.waitFor(30));
        } finally {
            finder.kill();
            if (server != null) {
                server.stop();
            }
        }
    }
}
