/*
 * Runs the control-API layer end to end against live peers: a StandaloneUPnPDriver discovers a
 * media-server peer and a renderer peer, and the tests turn the discovered UPnPDevice objects into
 * the API's Device, Node, MediaInfo, PositionInfo and TransportState types. The peers, the tone
 * source and the driver are static fixtures created once in start() and stopped in stop() in
 * reverse order. The helpers poll the driver's device tracker for a friendly name, fetch URLs
 * while checking status and content type, and browse a ContentDirectory while asserting its
 * TotalMatches. The DIDL and TimeToLiveMap tests use no network, though they run with the same
 * class fixtures.
 */
package com.jalrevik.control.api.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrevik.control.api.common.services.upnp.GenericUPnPClientService;
import com.jalrevik.control.api.common.type.Audio;
import com.jalrevik.control.api.common.type.Device;
import com.jalrevik.control.api.common.type.Folder;
import com.jalrevik.control.api.common.type.Icon;
import com.jalrevik.control.api.common.type.MediaInfo;
import com.jalrevik.control.api.common.type.Node;
import com.jalrevik.control.api.common.type.Photo;
import com.jalrevik.control.api.common.type.PositionInfo;
import com.jalrevik.control.api.common.type.Service;
import com.jalrevik.control.api.common.type.TargetPlace;
import com.jalrevik.control.api.common.type.TransportState;
import com.jalrevik.control.api.common.type.Video;
import com.jalrevik.control.api.common.util.APIUtil;
import com.jalrevik.control.api.common.util.DeviceFactory;
import com.jalrevik.control.api.common.util.MediaInfoFactory;
import com.jalrevik.control.api.common.util.NodeFactory;
import com.jalrevik.control.api.common.util.PositionInfoFactory;
import com.jalrevik.control.api.common.util.TimeToLiveCallback;
import com.jalrevik.control.api.common.util.TimeToLiveMap;
import com.jalrevik.control.api.common.util.TransportStateFactory;
import com.jalrevik.control.api.common.util.XMLUtil;
import com.jalrevik.upnp.Peers;
import com.jalrevik.upnp.StandaloneUPnPDriver;
import com.jalrevik.upnp.ToneServer;
import com.jalrevik.upnp.client.ContentDirectory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.service.upnp.UPnPDevice;

/**
 * The control-API library as the Android app calls it, on a StandaloneUPnPDriver in the test's
 * own host and Debian's minidlna and gmediarender on the other.
 */
public class ControlApiTest {

    /**
     * The media-server test expects getMusicURL to match one of these types for the tone file, and
     * the DIDL test expects none of them to match the song's FLAC and MPEG resources.
     */
    static final String[] WAV = { "audio/vnd.wave", "audio/wav", "audio/wave", "audio/x-wav" };

    /**
     * These are shared by every test and stay null until start() assigns them, so stop()
     * null-checks each one in case start() threw partway through.
     */
    static Peers server;
    static Peers renderer;
    static ToneServer tone;
    static StandaloneUPnPDriver driver;

    /**
     * The peers are started first. The HTTP port property is set just before the driver is
     * constructed and is cleared only in stop().
     */
    @BeforeClass
    public static void start() throws Exception {
        server = Peers.minidlna("ApiMedia", 8206, "4d696e69-444c-164e-9d41-000000000006");
        renderer = Peers.gmediarender("ApiRenderer", "9b2f7a40-3c1e-4d7a-9a51-000000000006", 49506);
        tone = new ToneServer(20);
        System.setProperty("org.osgi.service.http.port", "9976");
        driver = new StandaloneUPnPDriver();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Teardown runs in the reverse order of start(). The property is cleared even when the
        // driver was never created.
        if (driver != null) {
            driver.stop();
        }
        System.clearProperty("org.osgi.service.http.port");
        if (tone != null) {
            tone.stop();
        }
        if (renderer != null) {
            renderer.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls up to 120 times at 500 ms, about 60 seconds, and matches on the friendlyName in
     * getDescriptions(null). It throws AssertionError so that the test fails with the name instead
     * of hitting a null device.
     */
    static UPnPDevice waitForDevice(String type, String friendlyName) throws Exception {
        for (int i = 0; i < 120; i++) {
            for (UPnPDevice device : driver.getUPnPDeviceTracker().getDevices(type)) {
                if (friendlyName.equals(device.getDescriptions(null).get("UPnP.device.friendlyName"))) {
                    return device;
                }
            }
            Thread.sleep(500);
        }
        throw new AssertionError("no " + friendlyName + " found");
    }

    /**
     * Asserts the exact Content-Type string, including any charset parameter, and uses the URL as
     * the assertion message. The finally block closes the stream even if reading throws.
     */
    static byte[] fetch(String url, String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        assertEquals(url, contentType, connection.getContentType());
        InputStream in = connection.getInputStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /**
     * The object id is escaped with the driver's XMLUtil, not the API's XMLUtil imported above.
     * The call asks for up to 30 children from index 0, and a TotalMatches mismatch fails before
     * the DIDL Result is parsed.
     */
    static List<Node> browse(ContentDirectory contentDirectory, String objectId, long total) throws Exception {
        Dictionary<String, Object> result = contentDirectory.browse(com.jalrevik.upnp.util.XMLUtil.safeEscapeValue(objectId),
            "BrowseDirectChildren", "*", 0L, 30L, "");
        assertEquals(Long.valueOf(total), APIUtil.getLong(result, "TotalMatches"));
        return NodeFactory.getNodesFromDIDL(APIUtil.getString(result, "Result"));
    }

    /**
     * Returns the first node whose name matches exactly. Otherwise the failure message lists every
     * node received.
     */
    static Node named(List<Node> nodes, String name) {
        for (Node node : nodes) {
            if (name.equals(node.getName())) {
                return node;
            }
        }
        throw new AssertionError("no " + name + " in " + nodes);
    }

    @Test
    public void mediaServerBecomesADeviceAndItsFoldersAndMusicBecomeNodes() throws Exception {
        UPnPDevice upnpDevice = waitForDevice(StandaloneUPnPDriver.MEDIA_SERVER_TYPE, "ApiMedia");
        Device device = DeviceFactory.createDeviceFromUPnPDevice(upnpDevice);
        assertEquals(upnpDevice.getDescriptions(null).get("UPnP.device.UDN"), device.getUUID());
        assertTrue(device.getDeviceType(), device.getDeviceType().startsWith(Device.MEDIA_SERVER));
        // Port 8206 is the one given to the media-server peer in start(), so every control and
        // event URL must be absolute and sit under this base.
        String base = "http://" + Peers.PEER_ADDRESS + ":8206";
        assertEquals(base, device.getBaseURI());
        fetch(device.getDeviceURL(), "text/xml; charset=\"utf-8\"");
        assertTrue(APIUtil.doesDeviceContainService(device, "urn:upnp-org:serviceId:ContentDirectory"));
        for (Service service : device.getServices()) {
            assertTrue(service.getControlURL(), service.getControlURL().startsWith(base + "/"));
            assertTrue(service.getEventSubscriptionURL(), service.getEventSubscriptionURL().startsWith(base + "/"));
            fetch(service.getServiceURL(), "text/xml; charset=\"utf-8\"");
        }
        // Each icon is fetched and must be served with the MIME type that its own description
        // declares.
        assertTrue(device.getIcons().length > 0);
        for (Icon icon : device.getIcons()) {
            fetch(icon.getURL(), icon.getMimeType());
        }
        // The Device must survive an XML round trip and compare equal afterwards.
        assertEquals(device, XMLUtil.toObject(XMLUtil.toXML(device), Device.class));

        // as the app browses: root, a folder, its music
        ContentDirectory contentDirectory = driver.getContentDirectory(upnpDevice.getService("urn:upnp-org:serviceId:ContentDirectory"));
        // minidlna answers before its first scan is done
        for (int i = 0; i < 50 && contentDirectory.browse("0", "BrowseDirectChildren", "*", 0L, 30L, "").get("TotalMatches").equals(0L); i++) {
            Thread.sleep(200);
        }
        // The test expects four children at the root, one child under "Browse Folders", and two
        // tones under "Music".
        Folder folders = (Folder) named(browse(contentDirectory, "0", 4), "Browse Folders");
        Folder music = (Folder) named(browse(contentDirectory, folders.getId(), 1), "Music");
        assertEquals(2, music.getNumberOfChildren());
        List<Node> tones = browse(contentDirectory, music.getId(), 2);
        Audio audio = (Audio) named(tones, "tone440");
        assertEquals(music.getId(), audio.getParentId());
        // The tone has no MP3 or MPEG resource, so asking only for those types gives null.
        assertNull(audio.getMusicURL(new String[] { "audio/mp3", "audio/mpeg" }));
        String url = audio.getMusicURL(WAV);
        assertTrue(url, url.startsWith(base + "/"));
        byte[] wav = fetch(url, "audio/x-wav");
        // The size reported in the DIDL must equal the number of bytes actually served, and the
        // body must start with a RIFF header.
        assertEquals(audio.getResources().get(0).getSize(), wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(audio, XMLUtil.toObject(XMLUtil.toXML(audio), Audio.class));
    }

    @Test
    public void rendererPlaysAndItsAvTransportResultsBecomeTypes() throws Exception {
        UPnPDevice upnpDevice = waitForDevice(StandaloneUPnPDriver.MEDIA_RENDERER_TYPE, "ApiRenderer");
        Device device = DeviceFactory.createDeviceFromUPnPDevice(upnpDevice);
        assertTrue(device.getDeviceType(), device.getDeviceType().startsWith(Device.MEDIA_RENDERER));
        assertTrue(APIUtil.doesDeviceContainService(device, "urn:upnp-org:serviceId:AVTransport"));
        GenericUPnPClientService avTransport = new GenericUPnPClientService(upnpDevice.getService("urn:upnp-org:serviceId:AVTransport"));

        // A fresh dictionary is built for each action so that one action's arguments never reach
        // the next.
        Dictionary<String, Object> args = instance();
        args.put("CurrentURI", tone.url());
        args.put("CurrentURIMetaData", "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><item id=\"t\" parentID=\"0\" restricted=\"1\">"
            + "<dc:title>Api tone</dc:title></item></DIDL-Lite>");
        avTransport.doAction("SetAVTransportURI", args);
        MediaInfo media = MediaInfoFactory.createMediaInfoFromDictionary(avTransport.doAction("GetMediaInfo", instance()));
        assertEquals(Long.valueOf(1), media.getNrTracks());
        assertEquals(tone.url(), media.getCurrentURI());
        assertTrue(media.getCurrentURIMetaData(), media.getCurrentURIMetaData().contains("<dc:title>Api tone</dc:title>"));
        // Setting the URI alone must leave the transport stopped until Play is called.
        assertEquals(TransportState.STATE_STOPPED, transportState(avTransport));

        args = instance();
        args.put("Speed", "1");
        avTransport.doAction("Play", args);
        // Polls up to 50 times at 200 ms, about 10 seconds, because the renderer may report
        // PLAYING only after Play has returned.
        for (int i = 0; i < 50 && transportState(avTransport) != TransportState.STATE_PLAYING; i++) {
            Thread.sleep(200);
        }
        assertEquals(TransportState.STATE_PLAYING, transportState(avTransport));
        PositionInfo position = PositionInfoFactory.createPositionInfoFromDictionary(avTransport.doAction("GetPositionInfo", instance()));
        assertEquals(tone.url(), position.getCurrentTrackURI());
        assertEquals(Long.valueOf(1), position.getCurrentTrack());
        assertNotNull(position.getRelativeTimePosition());

        avTransport.doAction("Stop", instance());
        // The state is read once after Stop, with no polling, so Stop must take effect before the
        // action returns.
        assertEquals(TransportState.STATE_STOPPED, transportState(avTransport));
    }

    /**
     * InstanceID 0 is passed as a Long in a new Hashtable on each call.
     */
    static Dictionary<String, Object> instance() {
        Dictionary<String, Object> args = new Hashtable<String, Object>();
        args.put("InstanceID", Long.valueOf(0));
        return args;
    }

    /**
     * Maps the CurrentTransportState string to the factory's int constant, which is why the
     * polling loop can compare states with !=.
     */
    static int transportState(GenericUPnPClientService avTransport) throws Exception {
        Dictionary<String, Object> info = avTransport.doAction("GetTransportInfo", instance());
        return TransportStateFactory.createTransportState((String) info.get("CurrentTransportState")).getTransportState();
    }

    @Test
    public void didlBecomesPhotoVideoAudioAndFolderNodesThatPickTheirUrls() throws Exception {
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
            + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
            + "<container id=\"c\" parentID=\"0\" childCount=\"3\"><dc:title>Holiday</dc:title><upnp:class>object.container.album.photoAlbum</upnp:class></container>"
            + "<item id=\"p\" parentID=\"c\"><dc:title>Beach</dc:title><upnp:class>object.item.imageItem.photo</upnp:class>"
            + "<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG\">http://h/beach-large.jpg</res>"
            + "<res protocolInfo=\"internal:*:image/png:DLNA.ORG_PN=PNG_TN\">file:///beach-thumb.png</res>"
            + "<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN\">http://h/beach-thumb.jpg</res></item>"
            + "<item id=\"v\" parentID=\"c\"><dc:title>Waves</dc:title><upnp:class>object.item.videoItem.movie</upnp:class>"
            + "<res protocolInfo=\"internal:*:video/mp4:*\">file:///waves.mp4</res>"
            + "<res protocolInfo=\"http-get:*:video/mpeg:*\">http://h/waves.mpg</res>"
            + "<res protocolInfo=\"http-get:*:video/mp4:*\">http://h/waves.mp4</res></item>"
            + "<item id=\"a\" parentID=\"c\"><dc:title>Song</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
            + "<upnp:artist>Tester</upnp:artist><upnp:album>Tones</upnp:album><dc:date>2014-01-02</dc:date>"
            + "<upnp:albumArtURI>http://h/cover.jpg</upnp:albumArtURI>"
            + "<res protocolInfo=\"http-get:*:audio/x-flac:*\" size=\"2000\">http://h/song.flac</res>"
            + "<res protocolInfo=\"http-get:*:audio/mpeg:*\" size=\"1000\">http://h/song.mp3</res></item>"
            + "<item id=\"x\" parentID=\"c\"><dc:title>No class</dc:title></item>"
            + "</DIDL-Lite>";
        List<Node> nodes = NodeFactory.getNodesFromDIDL(didl);
        assertEquals(4, nodes.size());

        Folder folder = (Folder) nodes.get(0);
        assertEquals("Holiday", folder.getName());
        assertEquals(3, folder.getNumberOfChildren());
        // a server's bare ampersands in a title
        assertEquals("Sun & Sea & Sand", NodeFactory.getNodesFromDIDL(didl.replace("Holiday", "Sun & Sea & Sand")).get(0).getName());

        Photo photo = (Photo) nodes.get(1);
        // DEFAULT with only image/png requested is expected to give the http-get large JPEG. The
        // only PNG resource in the DIDL is served over internal:, not http-get.
        assertEquals("http://h/beach-large.jpg", photo.getPhotoUrl(Photo.DEFAULT, new String[] { "image/png" }));
        assertEquals("http://h/beach-thumb.jpg", photo.getPhotoUrl(Photo.THUMBNAIL, new String[] { "image/png", "image/jpeg" }));
        assertEquals("http://h/beach-large.jpg", photo.getPhotoUrl(Photo.LARGE, new String[] { "image/jpeg" }));
        // No resource carries a medium-size profile, so MEDIUM gives null even for JPEG.
        assertNull(photo.getPhotoUrl(Photo.MEDIUM, new String[] { "image/jpeg" }));

        Video video = (Video) nodes.get(2);
        assertEquals("http://h/waves.mp4", video.getVideoURL(new String[] { "video/mp4", "video/mpeg" }));
        // The caller's order of preference wins over the order of the resources: video/mpeg comes
        // before video/mp4 in the request, so waves.mpg is returned. The internal: mp4 resource is
        // never picked.
        assertEquals("http://h/waves.mpg", video.getVideoURL(new String[] { "video/avi", "video/mpeg", "video/mp4" }));
        assertNull(video.getVideoURL(new String[] { "video/avi" }));

        Audio audio = (Audio) nodes.get(3);
        assertEquals("Tester", audio.getArtist());
        assertEquals("Tones", audio.getAlbum());
        assertEquals("2014-01-02", audio.getYear());
        assertEquals("http://h/cover.jpg", audio.getImageUrl());
        assertEquals(2, audio.getResources().size());
        assertEquals(2000, audio.getResources().get(0).getSize());
        // audio/mpeg is preferred in the request, so the MP3 is returned even though the FLAC
        // resource is listed first. With "*", the first resource, the FLAC, is returned.
        assertEquals("http://h/song.mp3", audio.getMusicURL(new String[] { "audio/mpeg", "audio/x-flac" }));
        assertEquals("http://h/song.flac", audio.getMusicURL(new String[] { "*" }));
        assertNull(audio.getMusicURL(WAV));

        for (Node node : nodes) {
            // Each node round-trips through XML, using its class's first interface as the target
            // type.
            assertEquals(node, XMLUtil.toObject(XMLUtil.toXML(node), node.getClass().getInterfaces()[0]));
        }
        // two places read from the same XML are equal
        String place = "<TargetPlace><username>ann</username><profilePic>http://h/a.png</profilePic>"
            + "<profileThumbPic>http://h/a-tn.png</profileThumbPic></TargetPlace>";
        // Two objects parsed separately from the same XML must compare equal.
        assertEquals(XMLUtil.toObject(place, TargetPlace.class), XMLUtil.toObject(place, TargetPlace.class));
    }

    @Test
    public void timeToLiveMapShutdownRemovesItsEntriesAndTellsTheListener() throws Exception {
        // The 60000 ms time to live on the entry keeps it from expiring during the test, so only
        // shutdown() can remove it. The callback may arrive on another thread, hence the
        // synchronized list and a poll of up to about 5 seconds.
        TimeToLiveMap<String, String> map = new TimeToLiveMap<String, String>(60);
        List<Object> removed = Collections.synchronizedList(new ArrayList<Object>());
        map.addTimeToLiveCallbackListener(new TimeToLiveCallback() {
            public void itemAddedToMap(Object key, Object addedItem) {
            }

            public void itemRemovedFromMap(Object key, Object removedItem) {
                removed.add(key);
            }
        });
        map.put("a", "1", 60000L);
        map.shutdown();
        assertTrue(map.getSnapshot().isEmpty());
        for (int i = 0; i < 50 && removed.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList("a"), removed);
    }
}
