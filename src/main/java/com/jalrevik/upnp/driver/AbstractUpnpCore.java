/*
 * Base for a UPnP core that sits on an SSDP control point. start creates the thread factory,
 * registers this object with the control point and starts it; stop removes the registration, stops
 * the control point and shuts the factory down. UPnP listeners and event listeners live in
 * synchronized lists. Each notify method walks its list under the list's lock and submits one
 * runnable per listener to the factory, so callbacks run on factory threads rather than the
 * caller's. The factory is static and shared by every instance, and the static execute helpers
 * only log an error while no factory exists.
 */
package com.jalrevik.upnp.driver;

import com.jalrevik.upnp.debug.Debug;
import com.jalrevik.upnp.driver.ssdp.AbstractSsdpControlPoint;
import com.jalrevik.upnp.driver.ssdp.SsdpListener;
import com.jalrevik.upnp.driver.util.threads.SSDPThreadFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class AbstractUpnpCore implements UpnpCore, SsdpListener
{
   /**
    * VERSION is read once, when the static block below builds SERVER, so assigning it later does
    * not change SERVER.
    */
   public static String VERSION = "1.10";

   public static String SERVER;

   protected AbstractSsdpControlPoint ssdp;

   /**
    * Static, so every instance shares one factory: start on any instance replaces it, and stop on
    * any instance shuts it down and clears it.
    */
   private static SSDPThreadFactory ssdpThreadFactory;

   /**
    * Counts every exception passed to notifyEventListeners; nothing here resets it.
    */
   private long exceptionCount;

   protected List<UpnpListener> listeners;
   protected List<UpnpEventListener> eventListeners;


   static
   {
      // Spaces inside the OS name and version become hyphens because the header separates its
      // product tokens with spaces, e.g. an os.name of "Mac OS X" becomes "Mac-OS-X".
      SERVER = System.getProperty( "os.name" ).replace( ' ', '-' ) + "/" + System.getProperty( "os.version" ).replace( ' ', '-' ) + " " + "DLNADOC/1.50" + " " + "UPnP/1.0" + " " + "Jalrevik/" + VERSION;
   }

   public AbstractUpnpCore( AbstractSsdpControlPoint aSsdp )
   {
      ssdp = aSsdp;
      exceptionCount = 0;
      // Synchronized lists make a single add or remove atomic from any thread, but iterating them
      // still needs the explicit lock that the notify methods take.
      listeners = Collections.synchronizedList( new ArrayList<UpnpListener>() );
      eventListeners = Collections.synchronizedList( new ArrayList<UpnpEventListener>() );
   }

   /**
    * When no core has been started, or after stop, the runnable is dropped and an error is logged;
    * no exception reaches the caller.
    */
   public static void executeThread(Runnable runnable)
   {
      if(ssdpThreadFactory != null)
      {
         ssdpThreadFactory.executeRunnable( runnable );
      }
      else
      {
         Debug.dprint( "#####ERROR super.executeThread -> Cannot execute thread " + runnable + " as ssdpThreadFactory is null!" );
      }
   }

   /**
    * Returns null when the factory is absent, so callers must check the result before cancelling
    * it.
    */
   public static ScheduledFuture<?> executeScheduledRunnable( Runnable runnable, long intialDelay, long executionFrequency, TimeUnit unit )
   {
      ScheduledFuture<?> future = null;
      if(ssdpThreadFactory != null)
      {
         future = ssdpThreadFactory.executeScheduledRunnable( runnable, intialDelay, executionFrequency, unit );
      }
      else
      {
         Debug.dprint( "#####ERROR super.executeScheduledRunnable -> Cannot execute thread " + runnable + " as ssdpThreadFactory is null!" );
      }

      return future;
   }

   public void start()
   {
      // The factory must exist before the listener is registered and the control point starts, so
      // that SSDP callbacks arriving at once can already use executeThread.
      ssdpThreadFactory = new SSDPThreadFactory( this.getClass().getSimpleName() );
      ssdp.addListener( this );
      ssdp.start();
   }

   /**
    * Only detaches from the control point; the control point and the thread factory keep running.
    */
   public void removeListener()
   {
      ssdp.removeListener( this );
   }

   public void stop()
   {
      Debug.dprint( "super->removing listener..." );
      ssdp.removeListener( this );
      Debug.dprint( "super->listener removed." );

      Debug.dprint( "super->ssdp stopping..." );
      ssdp.stop();
      Debug.dprint( "super->ssdp stopped." );

      Debug.dprint( "super->ssdpThreadFactory " + ssdpThreadFactory );
      // The null check lets stop run again without touching a factory that is already shut down,
      // and clearing the field makes later execute calls log instead of submitting.
      if ( ssdpThreadFactory != null )
      {
         ssdpThreadFactory.shutDown();
         ssdpThreadFactory = null;
      }

   }

   public void addListener( UpnpListener listener )
   {
      // Null is ignored and duplicates are allowed, so a listener added twice is notified twice.
      if ( listener != null )
      {
         listeners.add( listener );
      }
   }

   public void removeListener( UpnpListener listener )
   {
      if ( listener != null )
      {
         listeners.remove( listener );
      }
   }

   public void addEventListener( UpnpEventListener listener )
   {
      if ( listener != null )
      {
         eventListeners.add( listener );
      }
   }

   public void removeEventListener( UpnpEventListener listener )
   {
      if ( listener != null )
      {
         eventListeners.remove( listener );
      }
   }

   protected void notifyListenersFoundDevice( Device device )
   {
      // The lock covers only task submission, not the listener callbacks, which run later on
      // factory threads.
      synchronized ( listeners )
      {
         for ( UpnpListener listener : listeners )
         {
            executeThread( new UpnpNotifyFoundDevice( listener, device ) );
         }
      }
   }

   /**
    * The same doneSignal is handed to the task for every listener.
    */
   protected void notifyListenersLostDevice( CountDownLatch doneSignal, Device device )
   {
      synchronized ( listeners )
      {
         for ( UpnpListener listener : listeners )
         {
            executeThread( new UpnpNotifyLostDevice( doneSignal, listener, device ) );
         }
      }
   }

   public void notifyActionListeners( Action action )
   {
      synchronized ( eventListeners )
      {
         for ( UpnpEventListener listener : eventListeners )
         {
            executeThread( new UpnpNotifyAction( listener, action ) );
         }
      }
   }

   public void notifyEventListeners( Exception e )
   {
      // Counted before any listener is notified, even when none are registered.
      exceptionCount += 1;
      synchronized ( eventListeners )
      {
         for ( UpnpEventListener listener : eventListeners )
         {
            executeThread( new UpnpNotifyOnException( listener, e ) );
         }
      }
   }

   public long getExceptionCount()
   {
      return exceptionCount;
   }

   /**
    * @return the SERVER
    */
   public String getServer()
   {
      return SERVER;
   }

   public AbstractSsdpControlPoint getSsdp()
   {
      return ssdp;
   }



}
