/*
 * Runs one fixed-length UPnP discovery session and reports how many devices were found. The
 * constructor registers itself as listener, records the start time and starts the core. It then
 * sleeps in five-second steps for 120000 ms, which is two minutes, prints the count and stops the
 * core. While the constructor waits, deviceFound raises the count and prints the elapsed
 * milliseconds since start.
 */
package com.jalrevik.upnp.main;

import com.jalrevik.upnp.driver.Device;
import com.jalrevik.upnp.driver.UpnpCore;
import com.jalrevik.upnp.driver.UpnpCoreImpl;
import com.jalrevik.upnp.driver.UpnpListener;
import com.jalrevik.upnp.driver.common.Logger;

public class Main implements UpnpListener
{

    public static void main(String[] args)
    {
        new Main();
    }

    private int devicesFound = 0;
    UpnpCore upnp = new UpnpCoreImpl();

    private long start;

    public Main()
    {
        upnp.addListener(this);
        start = System.currentTimeMillis();
        upnp.start();
        // The deadline is taken after start() returns, so the two minutes are counted from when
        // the core is running.
        long t0 = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < t0)
        {
            try
            {
                Thread.sleep(5000);
            }
            catch (InterruptedException e)
            {
                // An interrupt is only logged; the loop keeps going until the deadline.
                Logger.error("Exception: " + e.getMessage(), e);
            }
        }
        System.out.println("Found " + devicesFound + " devices.");
        upnp.stop();
    }

    @Override
    public void deviceFound(Device device)
    {
        Logger.info("Found device: " + device.getUrn());
        devicesFound++;
        // Elapsed time is milliseconds since the constructor recorded start, before upnp.start()
        // was called.
        System.out.println("### It took " + (System.currentTimeMillis() - start) + " to discover " + devicesFound
            + " devices.");
    }

    @Override
    public void deviceLost(Device device)
    {
        Logger.info("Lost device: " + device.getUrn());
    }

}
