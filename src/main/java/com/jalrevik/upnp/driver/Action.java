/*
 * Records what was done with one received SSDP message: a status, an optional note and the time
 * that status was set, plus a uuid and sequence number that callers assign. The time taken is the
 * gap between the message's timestamp and the most recent setStatus call.
 */
package com.jalrevik.upnp.driver;

import com.jalrevik.upnp.driver.common.StringHelper;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;

import java.util.Date;

public class Action
{
   private Date actionTaken;
   private String message;
   private long number;

   private ActionStatus status;
   private String uuid;

   private SsdpMessage received;

   public Action( SsdpMessage received )
   {
      // The status stays MESSAGE_IGNORED until setStatus is called.
      this( received, ActionStatus.MESSAGE_IGNORED );
   }

   public Action( SsdpMessage received, ActionStatus status )
   {
      this.received = received;
      setStatus( status, null );
   }

   /**
    * Each call restamps actionTaken, so getTimeTaken measures up to the latest status change.
    */
   public void setStatus( ActionStatus status, String message )
   {
      this.status = status;
      this.message = StringHelper.getNullSafeValue( message );
      this.actionTaken = new Date();
   }

   /**
    * Returns actionTaken in epoch millis minus received.getTime(). For example, a message stamped
    * 1000 whose status was set at 1250 gives 250. With no message the result is 0.
    */
   public long getTimeTaken()
   {
      long timeTaken = 0;

      if ( received != null && actionTaken != null )
      {
         timeTaken = actionTaken.getTime() - received.getTime();
      }

      return timeTaken;
   }

   public SsdpMessage getMessage()
   {
      return received;
   }

   /**
    * Unlike getData, this needs a non-null received message.
    */
   public String getMessageType()
   {
      return received.getClass().getSimpleName();
   }

   public String getMessageInfo()
   {
      return message;
   }

   public String getData()
   {
      return received == null ? null : received.getData();
   }

   public long getTime()
   {
      return received.getTime();
   }

   public void setUuid( String uuid )
   {
      this.uuid = uuid;
   }

   public ActionStatus getStatus()
   {
      return status;
   }

   public String getUuid()
   {
      return uuid;
   }

   public void setNumber( long number )
   {
      this.number = number;
   }

   public long getNumber()
   {
      return number;
   }

   public String toString()
   {
      StringBuilder sb = new StringBuilder( "Action: " );
      sb.append( status ).append( " (timeTaken: " ).append( getTimeTaken() ).append( ") " ).append( message ).append( " " ).append( received );
      return sb.toString();
   }

}
