/*
 * Registers a listener on UpnpCoreImpl that records the URN of each found device, starts a media
 * server through Peers and then the core, and passes once at least one URN is recorded; finally
 * stops the core, then the server.
 */
package com.jalrevik.upnp.main;

import static org.junit.Assert.assertTrue;

import com.jalrevik.upnp.Peers;
import com.jalrevik.upnp.driver.Device;
import com.jalrevik.upnp.driver.UpnpCoreImpl;
import com.jalrevik.upnp.driver.UpnpListener;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * What main.Main does, on the same UpnpCoreImpl and listener calls, for less than its 120 s.
 */
public class MainTest {

    @Test
    public void countsTheRootDevicesThatSsdpFinds() throws Exception {
        // A set, so a device found more than once counts once; the listener locks it on each
        // write.
        final Set<String> found = new HashSet<String>();
        UpnpCoreImpl upnp = new UpnpCoreImpl();
        upnp.addListener(new UpnpListener() {
            public void deviceFound(Device device) {
                synchronized (found) {
                    found.add(device.getUrn());
                }
            }

            public void deviceLost(Device device) {
            }
        });
        Peers server = Peers.minidlna("CountedMedia");
        try {
            upnp.start();
            // Polls at most 60 × 500 ms, 30 seconds, stopping at the first URN.
            for (int i = 0; i < 60 && found.isEmpty(); i++) {
                Thread.sleep(500);
            }
            assertTrue("found " + found, found.size() >= 1);
        } finally {
            upnp.stop();
            server.stop();
        }
    }
}
