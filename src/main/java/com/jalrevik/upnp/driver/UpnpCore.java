/*
 * Contract for a UPnP core. AbstractUpnpCore supplies start, stop, listener handling and
 * getServer, leaving advertising, getDeviceCount and notifyNetworkChange to subclasses.
 */
package com.jalrevik.upnp.driver;

import com.jalrevik.upnp.driver.advert.DeviceAdvert;
import com.jalrevik.upnp.driver.advert.UpnpDeviceAdvertiserException;

/**
 * Facade for UPnP device discovery, device advertising and listener handling.
 */
public interface UpnpCore
{

   /**
    * The standard UPnP target that matches root devices.
    */
   public final static String UPNP_ROOT_DEVICE = "upnp:rootdevice";

   public void start();

   public void stop();

   public void startDeviceAdvert( DeviceAdvert aDeviceAdvert ) throws UpnpDeviceAdvertiserException;

   /**
    * uuid identifies the advert to stop.
    */
   public void stopDeviceAdvert( String uuid );

   public void addListener( UpnpListener listener );

   public void removeListener( UpnpListener listener );

   public int getDeviceCount();

   public void notifyNetworkChange();

   public String getServer();

}
