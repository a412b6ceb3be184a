/*
 * Holds one UPnP device as seen in SSDP traffic: identity strings, source host and port, raw
 * message data, and a timeout and last-seen time that track whether it is still alive. setTimeout
 * stamps lastSeen and status together. hasExpired switches the status to TIMEOUT as a side effect,
 * and toString calls it.
 */
package com.jalrevik.upnp.driver;

import com.jalrevik.upnp.driver.common.StringHelper;
import com.jalrevik.upnp.driver.common.TimeHelper;
import com.jalrevik.upnp.driver.ssdp.message.SsdpInvalidMessageException;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;

import java.util.Date;

public class Device
{
   private String urn;
   private String server;
   private String location;
   private String host;
   private int port;
   private String data;

   private long timeout;
   private long lastSeen;

   private DeviceStatus status;
   private long created;

   // where this device was found
   private String discoveryIp;


   public Device( Exception e )
   {
      // The literal -1 picks the int overload, so timeout becomes now minus 1000 ms and the device
      // reports expired at once.
      this( e.toString(), null, null, -1, null, null );
      setCreated( TimeHelper.getNow() );
   }

   public Device( SsdpInvalidMessageException e )
   {
      // Without an attached message every field keeps its default, including a timeout of 0, so
      // hasExpired returns true.
      if ( e.hasSsdpMessage() )
      {

         SsdpMessage message = e.getSsdpMessage();
         setUrn( e.toString() );
         setHost( message.getHost() );
         setPort( message.getPort() );
         setCreated( message.getTime() );
         setData( message.getData() );
         setLocation( message.getHeaderValue( "LOCATION" ) );
         setServer( message.getHeaderValue( "SERVER" ) );
      }
   }

   /**
    * secondsFromNow is relative; the long overload below takes an absolute timeout timestamp
    * instead.
    */
   public Device( String urn, String server, String location, int secondsFromNow, String host, DeviceStatus status )
   {
      setUrn( urn );
      setServer( server );
      setLocation( location );

      setTimeout(status, secondsFromNow );

      setHost( host );
   }


   public Device( String urn, String server, String location, long timeout, String host, DeviceStatus status )
   {
      setUrn( urn );
      setServer( server );
      setLocation( location );

      setTimeout(status, timeout );

      setHost( host );
   }


   /**
    * timeout stays 0 and status null here, and server and host are never passed through the
    * setters, so they remain null.
    */
   public Device( String urn, String location, String discoveryIp )
   {
      setUrn( urn );
      setLocation( location );
      setDiscoveryIp( discoveryIp );
   }

   public String getUrn()
   {
      return urn;
   }

   public void setUrn( String urn )
   {
      this.urn = StringHelper.getNullSafeValue( urn );
   }

   public String getServer()
   {
      return server;
   }

   public void setServer( String server )
   {
      this.server = StringHelper.getNullSafeValue( server );
   }

   public String getLocation()
   {
      return location;
   }

   public void setLocation( String location )
   {
      this.location = StringHelper.getNullSafeValue( location );
   }

   public String getHost()
   {
      return host;
   }

   public void setHost( String host )
   {
      this.host = StringHelper.getNullSafeValue( host );
   }

   public void setPort( int port )
   {
      this.port = port;
   }

   public int getPort()
   {
      return port;
   }


   public void setTimeout(DeviceStatus deviceStatus, int secondsFromNow )
   {
      // For example, 1800 seconds adds 1,800,000 ms to the current time.
      long millisFromNow = secondsFromNow * 1000;
      long now = TimeHelper.getNow();
      this.timeout = now + millisFromNow;
      this.lastSeen = now;
      this.status = deviceStatus;
   }

   /**
    * The timeout is stored as given, in the same units as TimeHelper.getNow.
    */
   public void setTimeout( DeviceStatus deviceStatus, long timeout )
   {
      this.timeout = timeout;
      this.lastSeen = TimeHelper.getNow();
      this.status = deviceStatus;
   }

   public long getTimeout()
   {
      return timeout;
   }

   public String getTimeoutAsString()
   {
      return TimeHelper.toString( timeout );
   }

   public long getLastSeen()
   {
      return lastSeen;
   }

   public String getLastSeenAsString()
   {
      return TimeHelper.toString( lastSeen );
   }

   public DeviceStatus getStatus()
   {
      return status;
   }

   public void setStatus( DeviceStatus status )
   {
      this.status = status;
   }

   public boolean hasExpired()
   {
      long now = TimeHelper.getNow();
      // The comparison is strict, so a device is not yet expired at exactly its timeout instant.
      boolean hasExpired = now > timeout;
      if ( hasExpired )
      {
         status = DeviceStatus.TIMEOUT;
      }
      return hasExpired;
   }

   public boolean hasBeenSeenSince( long lastDiscovery )
   {
      boolean hasBeenSeen = false;
      if ( lastDiscovery > getLastSeen() )
      {
         status = DeviceStatus.NOT_SEEN;
         hasBeenSeen = true;
      }
      return hasBeenSeen;
   }

   public boolean isLocationSameAsHost()
   {
      return location.contains( host );
   }

   public void setCreated( long created )
   {
      this.created = created;
   }

   public long getCreated()
   {
      return created;
   }

   public String getCreatedAsString()
   {
      return new Date( created ).toString() + "(" + created + ")";
   }

   public void setData( String data )
   {
      this.data = data;
   }

   public String getData()
   {
      return data;
   }

   public void setDiscoveryIp( String discoveryIp )
   {
      this.discoveryIp = discoveryIp;
   }

   public String getDiscoveryIp()
   {
      return discoveryIp;
   }

   public String toString()
   {
      // hasExpired is called while building the string, so printing a device can change its status
      // to TIMEOUT.
      StringBuilder sb = new StringBuilder( super.toString() );
      sb.append( " host: " )
      .append( host ).append( " URN: " )
      .append( urn ).append( " SERVER: " )
      .append( server ).append( " LOCATION: " )
      .append( location ).append( " discoveryIp: " )
      .append( discoveryIp ).append( " lastSeen: " )
      .append( getLastSeenAsString() ).append( " timeout: " )
      .append( getTimeoutAsString() ).append( " hasExpired: " )
      .append( hasExpired() ).append( " status: " )
      .append( status );

      return sb.toString();
   }


}
