/*
 * Turns an SSDP alive notification into a Device with status ALIVE, and a discovery response into
 * one with status DISCOVERED; any other message type gives null. Both branches read the same
 * headers: USN reduced to a UDN, SERVER, LOCATION, and CACHE-CONTROL converted to seconds. They
 * then copy the message's time, raw data, port and discovery IP onto the device.
 */
package com.jalrevik.upnp.driver;

import com.jalrevik.upnp.driver.advert.DeviceAdvert;
import com.jalrevik.upnp.driver.ssdp.message.SsdpAlive;
import com.jalrevik.upnp.driver.ssdp.message.SsdpAliveHeader;
import com.jalrevik.upnp.driver.ssdp.message.SsdpDiscoverResponse;
import com.jalrevik.upnp.driver.ssdp.message.SsdpDiscoverResponseHeader;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessageFactory;

public abstract class DeviceFactory
{
   public static Device createDevice( SsdpMessage msg )
   {
      Device device = null;
      if ( msg instanceof SsdpAlive )
      {
         SsdpAlive message = (SsdpAlive) msg;

         String usn = message.get( SsdpAliveHeader.USN );
         // The device's urn field receives the UDN parsed from the USN, not the full USN.
         String udn = DeviceAdvert.parseUdn( usn );

         String server = message.get( SsdpAliveHeader.SERVER );
         String location = message.get( SsdpAliveHeader.LOCATION );

         String cacheControl = message.get( SsdpAliveHeader.CACHE_CONTROL );
         // The int result selects Device's relative-seconds constructor, so a parsed value of 1800
         // puts the timeout 30 minutes after now.
         int secondsFromNow = SsdpMessageFactory.parseCacheControl( cacheControl );
         String host = message.getHost();

         device = new Device( udn, server, location, secondsFromNow, host, DeviceStatus.ALIVE );

         // created is the message's receipt time, not the moment this Device object was built.
         device.setCreated( message.getTime() );
         device.setData( message.getData() );
         device.setPort( message.getPort() );

         device.setDiscoveryIp( message.getDiscoveryIp() );
      }
      if ( msg instanceof SsdpDiscoverResponse )
      {
         SsdpDiscoverResponse message = (SsdpDiscoverResponse) msg;

         String usn = message.get( SsdpDiscoverResponseHeader.USN );
         String udn = DeviceAdvert.parseUdn( usn );

         String server = message.get( SsdpDiscoverResponseHeader.SERVER );
         String location = message.get( SsdpDiscoverResponseHeader.LOCATION );

         String cacheControl = message.get( SsdpDiscoverResponseHeader.CACHE_CONTROL );
         int secondsFromNow = SsdpMessageFactory.parseCacheControl(cacheControl );
         String host = message.getHost();

         device = new Device( udn, server, location, secondsFromNow, host, DeviceStatus.DISCOVERED );
         device.setCreated( message.getTime() );
         device.setData( message.getData() );
         device.setPort( message.getPort() );

         device.setDiscoveryIp( message.getDiscoveryIp() );
      }


      return device;
   }

}
