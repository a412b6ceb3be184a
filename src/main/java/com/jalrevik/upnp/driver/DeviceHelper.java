/*
 * Static helpers that probe and describe a Device. One checks that the host in its LOCATION URL
 * accepts a TCP connection, another fetches the description document by HTTP GET, and a third
 * pulls the friendlyName element out of it by string search. Others build short log summaries.
 * getIdentity classifies a device by substring tests on its SERVER header and location, and
 * getVersion turns the text after the last slash of a server string into a suffix.
 */
package com.jalrevik.upnp.driver;

import com.jalrevik.upnp.driver.common.Logger;
import com.jalrevik.upnp.driver.common.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

public abstract class DeviceHelper
{

   /**
    * Only opens a TCP connection to the host and port in LOCATION and sends no HTTP request. Any
    * parse or connect failure returns false and is logged only when warn is set.
    */
   public static boolean isDescriptionXmlAvailable( Device device, boolean warn )
   {
      boolean available = false;

      if ( device != null )
      {
         Socket socket = new Socket();
         String location = device.getLocation();
         if ( location != null )
         {
            try
            {
               int idxHost = location.indexOf( "http://" );
               int idxPort = location.indexOf( ":", 6 );
               int idxPortEnd = location.indexOf( "/", 7 );

               String host = location.substring( idxHost + 7, idxPort );
               String port = location.substring( idxPort + 1, idxPortEnd );
               int nPort = Integer.parseInt( port );

               // The connect attempt gives up after 7000 ms.
               socket.connect( new InetSocketAddress( host, nPort ), 7000 );

               available = true;

               socket.close();
            }
            catch ( Exception e )
            {
               if ( warn )
               {
                  Logger.log( "UPNP|DEVICE_DESCRIPTION_ERROR|description XML unavailable for Device: " + DeviceHelper.getSummary( device ), e );
               }
            }
         }
      }

      return available;
   }

   /**
    * Returns an empty string for a null device, a non-200 response or an I/O error. A fetch hits
    * the network on every call.
    */
   public static String getDescriptionXml( Device device )
   {
      StringBuilder descriptionXml = new StringBuilder();

      if ( device == null )
      {
         return descriptionXml.toString();
      }

      HttpURLConnection conn = null;
      BufferedReader bin = null;

      try
      {
         URL locationUrl = new URL( device.getLocation() );

         conn = (HttpURLConnection) locationUrl.openConnection();
         conn.setRequestMethod( "GET" );

         conn.connect();

         if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK )
         {
            InputStream in = conn.getInputStream();
            bin = new BufferedReader( new InputStreamReader( in ) );

            // readLine drops line terminators, so the lines are joined with no separators.
            for ( String line = null; ( line = bin.readLine() ) != null; )
            {
               descriptionXml.append( line );
            }
         }
      }
      catch ( MalformedURLException e )
      {
         Logger.log( "UPNP|DEVICE_DESCRIPTION_ERROR|description XML unavailable for Device: " + DeviceHelper.getSummary( device ), e );
      }
      catch ( IOException e )
      {
         Logger.log( "UPNP|DEVICE_DESCRIPTION_ERROR|description XML unavailable for Device: " + DeviceHelper.getSummary( device ), e );
      }
      finally
      {
         if ( conn != null )
         {
            conn.disconnect();
         }
         if ( bin != null )
         {
            try
            {
               bin.close();
            }
            catch ( IOException e )
            {
               // Ignore ...
            }
         }
      }

      return descriptionXml.toString();
   }

   /**
    * Only the first friendlyName element is used, e.g. "<friendlyName>Lounge</friendlyName>" gives
    * "Lounge". Returns null if either tag is missing, including when the fetch failed.
    */
   public static String getFriendlyName( Device device )
   {
      String friendlyName = null;

      String xml = DeviceHelper.getDescriptionXml( device );

      int idxStart = xml.indexOf( "<friendlyName>" );
      int idxEnd = xml.indexOf( "</friendlyName>" );

      if ( idxStart != -1 && idxEnd != -1 )
      {
         friendlyName = xml.substring( idxStart + "<friendlyName>".length(), idxEnd );
      }

      return friendlyName;
   }

   public static String getFriendlySummary( Device device )
   {
      String s = null;

      if ( device != null )
      {
         String friendlyName = getFriendlyName( device );
         // Without a friendly name the location stands in alone; otherwise the urn is appended
         // after " | ".
         if ( friendlyName == null )
         {
            friendlyName = device.getLocation();
         }
         else
         {
            friendlyName += " | " + device.getUrn();
         }

         s = friendlyName + " [" + getIdentity( device ) + "] " + device.getStatus();
      }
      else
      {
         s = "Device == null";
      }

      return s;
   }

   /**
    * For example, "uuid:abcd::upnp:rootdevice" gives "abcd"; null gives "".
    */
   public static String getShortUrn( String urn )
   {
      String shortUrn = "";

      if ( urn != null )
      {
         shortUrn = urn.replace( "uuid:", "" ).replace( "::upnp:rootdevice", "" );
      }

      return shortUrn;
   }

   public static String getSummary( Device device )
   {
      return device != null ? device.getLocation() + " [" + DeviceHelper.getIdentity( device ) + "] " + device.getStatus() : "Device == null";
   }

   public static String getIdentity( Device device )
   {
      String identity;

      if ( device != null )
      {
         String server = device.getServer();
         String location = device.getLocation();

         identity = DeviceHelper.getIdentity( server, location );
      }
      else
      {
         identity = "Device == null";
      }

      return identity;
   }

   /**
    * The first matching branch wins. A test that needs two tokens has to come before a test on one
    * of those tokens alone, or it could never be reached.
    */
   public static String getIdentity( String paramServer, String paramLocation )
   {
      String server = StringHelper.getNullSafeValue( paramServer );
      String location = StringHelper.getNullSafeValue( paramLocation );
      String identity;

      // the most specific comparisons must be FIRST
      if ( server.contains( "Jalrevik" ) )
      {
         identity = "JALREVIK" + DeviceHelper.getVersion( server );
      }
      else if ( server.contains( "Linux/2.x.x" ) && server.contains( "pvConnect" ) )
      {
         identity = "MUSICPAL";
      }
      else if ( server.contains( "pvConnect" ) )
      {
         identity = "TWONKY";
      }
      else if ( location.contains( "upnphost/udhisapi.dll?" ) )
      {
         identity = "WMPS";
      }
      else if ( server.contains( "UPnP-Device-Host/1.0" ) )
      {
         identity = "WINDOWS-UPnP";
      }
      else if ( server.contains( "Platinum UPnP SDK/0.4" ) )
      {
         identity = "XBMC";
      }
      else if ( server.contains( "Azureus" ) )
      {
         identity = "AZUREUS";
      }
      else if ( server.contains( "ThreadX" ) )
      {
         identity = "DENON";
      }
      else if ( server.contains( "Xbox" ) )
      {
         identity = "XBOX";
      }
      else if ( server.contains( "Intel CLR SDK/1.0" ) )
      {
         identity = "PLAYON";
      }
      else if ( server.contains( "SpeedTouch" ) )
      {
         identity = "SPEEDTOUCH";
      }
      else if ( server.contains( "UpnpCore" ) )
      {
         identity = "UPNPCORE";
      }
      else if ( server.contains( "Intel SDK for UPnP devices /1.2" ) )
      {
         identity = "LINKSYS";
      }
      else
      {
         // Unrecognised devices carry the whole server string so they can be told apart in logs.
         identity = "Unknown - " + server;
      }

      return identity;
   }

   /**
    * For example, "Linux/5 UPnP/1.0 Foo/2.3.1" gives "_2_3_1", a string with no slash gives "",
    * and a trailing slash gives "_".
    */
   public static String getVersion( String server )
   {
      String version = "";
      if ( server != null )
      {
         int idxLastSlash = server.lastIndexOf( "/" );
         if ( idxLastSlash != -1 && idxLastSlash < server.length() + 1 )
         {
            version = ( "_" + server.substring( idxLastSlash + 1, server.length() ) ).replace( ".", "_" );
         }
      }

      return version;
   }

}
