package com.jalrevik.upnp;

import com.jalrevik.upnp.impl.UPnPServiceImpl;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.osgi.service.log.LogService;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;

/**
 * A class that represents an event subscription from this control point to an event source
 *
 */
public class ClientSubscription {

	// Number of characters for seconds prefix. (eg Second-infinite) 
	// The prefix is removed once the timeout info has been obtained
	static final int SECOND_PREFIX_LENGTH = "Second-".length();
	
	/**
	 * The controlled (remote) device
	 */
	private UPnPDevice device;
	
	/**
	 * The service of the remote device
	 */
	private UPnPService service;
	
	/**
	 * The returned SID from the SUBSCRIBE request
	 */
	private String sid;
	
	/**
	 * The UUID of the remote device
	 */
	private String UUID;
	
	/**
	 * Reference count indicating how many active UPnPEventListeners there are for the remote device
	 */
	private int refCount;
	
	/**
	 * The TIMEOUT header value from the SUBSCRIBE response
	 */
	private String timeout;
	
	/**
	 * The interval, in seconds, that this device needs to renew the subscription
	 */
	private int renewalPeriod;
	
	/**
	 * The URL of the local device used to invoke callbacks for event messages from the controlled device
	 */
	private String callbackUrl;
	
	/**
	 * Create a representation of a control point's subscription to an event source
	 * @param device
	 * @param service
	 * @param callbackUrl
	 */
	ClientSubscription(UPnPDevice device, UPnPService service,
			String callbackUrl) {
		this.device = device;
		this.service = service;
		this.callbackUrl = callbackUrl;
		// The UDN is read once here; findSubscriptions matches devices by this value, so it must
		// not be null.
		this.UUID = (String) device.getDescriptions(null).get("UPnP.device.UDN");
	}

	public String getUUID() {
		return this.UUID;
	}
	
	/**
	 * Parses a UPnP TIMEOUT value such as "Second-1800" into 1800. "Second-infinite" gives 0,
	 * which means never renew. Any other form throws from substring or parseInt.
	 */
	int getPeriodFromString(String s) {
		int x=0;
		
		if (!s.equals("Second-infinite"))
		{
			String i = s.substring(SECOND_PREFIX_LENGTH);
			x = Integer.parseInt(i);
		}
		return x;
	}
	
	public UPnPDevice getDevice() {
		return device;
	}

	public void setDevice(UPnPDevice device) {
		this.device = device;
	}

	public UPnPService getService() {
		return service;
	}

	public void setService(UPnPService service) {
		this.service = service;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * Renewal keeps running only while this count stays above zero, so each increment needs a
	 * matching decrement.
	 */
	public void incrementRefCount() {
		this.refCount ++;
	}
	
	public void decrementRefCount() {
		this.refCount --;
	}
	
	public int getRefCount() {
		return this.refCount;
	}
	


	/**
	 * Executes a <strong>SUBSCRIBE</strong> method to subscribe to events for <code>service</code>
	 * 
	 * Start a thread to perform a subscription renewal at 30 seconds before the 
	 * initial sub timeout
	 *  
	 * @return the subscription id, or null if the subscription failed
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public String subscribe() throws Exception {
		
		String s = null;

		// The service must be a UPnPServiceImpl, or this cast throws ClassCastException.
		UPnPServiceImpl si = (UPnPServiceImpl) service;

		URL eventUrl = si.getEventSubscriptionUrl() ;
		
		if (eventUrl != null)
		{
			HttpSubscribe sub = new HttpSubscribe(eventUrl.toString(),callbackUrl);
			
			BaseDriver.logDebug("subscribing to service " + 
					device.getDescriptions(null).get(UPnPDevice.FRIENDLY_NAME)+ " : " +
						si.getType());
			HttpEntity entity = null;
			
			try
			{
				HttpResponse resp =BaseDriver.client.execute(sub);
				entity = resp.getEntity();
		
				int sc = resp.getStatusLine().getStatusCode();
				
			
				switch(sc)
				{
				case HttpServletResponse.SC_OK: 
					
					// A 200 reply without a SID or TIMEOUT header makes getFirstHeader return null
					// and throws here; the catch below logs it and aborts the request.
					sid = resp.getFirstHeader("SID").getValue();
					Header header =  resp.getFirstHeader("TIMEOUT");
					timeout = header.getValue();
					
					BaseDriver.log(LogService.LOG_INFO,"Subscribed to: "+eventUrl.toString()+" as " +sid,null);
					// The first listener starts the count at 1; renewal stops once it falls to 0.
					refCount = 1;
					
					renewalPeriod = getPeriodFromString(timeout);
					
					// A period of 0 (infinite timeout) needs no renewal, so no thread is started.
					if(renewalPeriod != 0)
					{
						SubscriptionRenewalThread renewalThread = new SubscriptionRenewalThread();
						BaseDriver.executeThread(renewalThread);
					}
					
					s = sid; 
					
					break;
				case HttpServletResponse.SC_BAD_REQUEST:
					BaseDriver.log(LogService.LOG_WARNING, 
							Messages.getString("BaseDriver.9")+ //$NON-NLS-1$
							eventUrl.toString() +
							Messages.getString("BaseDriver.10"), //$NON-NLS-1$
							null);
				
					
					break;
				case HttpServletResponse.SC_PRECONDITION_FAILED:
					BaseDriver.log(LogService.LOG_WARNING, 
							Messages.getString("BaseDriver.11")+ //$NON-NLS-1$
							eventUrl.toString() +
							Messages.getString("BaseDriver.12"), //$NON-NLS-1$
							null);
					
					break;
				default:
					BaseDriver.log(LogService.LOG_WARNING, 
							Messages.getString("BaseDriver.13")+ //$NON-NLS-1$
							eventUrl.toString() +
							Messages.getString("BaseDriver.14")+sc+")", //$NON-NLS-1$ //$NON-NLS-2$
							null); 
					break;
				
			
				}

			}
			catch (Exception ex)
			{
				BaseDriver.log(LogService.LOG_WARNING,"Exception trying to subscribe to " + eventUrl.toString(), ex);
				// something went wrong, abort & release connection
				sub.abort();
			}
			finally
			{
				// Runs on every path so the pooled connection is given back even after a failed or
				// aborted request.
				consumeContent(entity);
			}
			
			
		}

		return s;
	}
	
	/**
	 * Makes a unsubscribe HTTP request
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	void unsubscribe() throws Exception
	{
		
		UPnPServiceImpl si = (UPnPServiceImpl) service;

		URL eventUrl = si.getEventSubscriptionUrl() ;
		// Sends the stored sid; it stays null when the subscribe request never got a 200.
		HttpUnsubscribe sub = new HttpUnsubscribe(eventUrl.toString(), sid);
		
		BaseDriver.logDebug("unsubscribing to service " + 
				device.getDescriptions(null).get(UPnPDevice.FRIENDLY_NAME)+ " : " +
					si.getType());
		HttpEntity entity = null;
		try
		{
			HttpResponse resp = BaseDriver.client.execute(sub);
			
			entity = resp.getEntity();
			int sc = resp.getStatusLine().getStatusCode();
			
			switch(sc)
			{
			case HttpServletResponse.SC_OK: 
				
			    // the connection is released once the content is consumed
				
				BaseDriver.log(LogService.LOG_INFO,"Unsubscribed from: "+eventUrl.toString()+" as " +sid,null);

				
				
				break;
			case HttpServletResponse.SC_BAD_REQUEST:
				BaseDriver.log(LogService.LOG_WARNING, 
						Messages.getString("BaseDriver.9")+ //$NON-NLS-1$
						eventUrl.toString() +
						Messages.getString("BaseDriver.10"), //$NON-NLS-1$
						null);
			
				
				break;
			case HttpServletResponse.SC_PRECONDITION_FAILED:
				BaseDriver.log(LogService.LOG_WARNING, 
						Messages.getString("BaseDriver.11")+ //$NON-NLS-1$
						eventUrl.toString() +
						Messages.getString("BaseDriver.12"), //$NON-NLS-1$
						null);
				
				break;
			default:
				BaseDriver.log(LogService.LOG_WARNING, 
						Messages.getString("BaseDriver.13")+ //$NON-NLS-1$
						eventUrl.toString() +
						Messages.getString("BaseDriver.14")+sc+")", //$NON-NLS-1$ //$NON-NLS-2$
						null); 
				break;
			
		
			}
		}
		catch (Exception ex)
		{
			BaseDriver.log(LogService.LOG_WARNING,"Exception trying to unsubscribe from " + eventUrl.toString(), ex);
			// something went wrong, abort & release connection
			sub.abort();
		}
		finally
		{
			consumeContent(entity);
		}
		

	}
	
	/**
	 * A null entity skips the cleanup as well. After each consumed response, connections idle for
	 * over 5 seconds are closed.
	 */
	private void consumeContent(HttpEntity entity) 
	{
	    // consume the response so the connection is released back to the connection pool
	    try 
		{
	    	if(entity != null)
	    	{
				entity.consumeContent();
		
				/*
				 * Periodically clean up expired and idle connections
				 */
				
				if(BaseDriver.client!= null)
				{
					BaseDriver.client.getConnectionManager().closeExpiredConnections();
					BaseDriver.client.getConnectionManager().closeIdleConnections(5, TimeUnit.SECONDS);
				}
	    	}
		} catch (IOException e) 
		{
			
			BaseDriver.log(LogService.LOG_ERROR, "Error consuming content i.e. closing resources", e);
		}
		
	}
	
	/**
	 * A Thread used to renew a subscription with a remote devices event service. If 5 
	 * renewal attempts fail, or if we have no active event listeners (refCount = 0), this thread will terminate
	 *
	 */
	private class SubscriptionRenewalThread extends Thread {
		/**
		 * Only exceptions other than interrupts count; after 5 the loop ends and an unsubscribe is
		 * sent.
		 */
		int errorCount = 0;
		
		
		
		@Override
		public void run() {

			
			// refCount and renewalPeriod are read with no locking, so changes from other threads
			// may show up late.
			while (refCount > 0 && errorCount < 5)
			{
			
				HttpEntity entity = null;
				
				try
				{
					/*
					 * renewalPeriod was set when the original subscription was created and contains the amount of time in seconds that
					 * the remote device advises the client to renew. Renew 30 seconds before it runs out.
					 */
					
					sleep((renewalPeriod - 30) * 1000);
					
					UPnPServiceImpl si = (UPnPServiceImpl) service;
					HttpRenewSubscription renew = new HttpRenewSubscription(si.getEventSubscriptionUrl().toString(), sid);
					HttpResponse resp = BaseDriver.client.execute(renew);
					entity = resp.getEntity();
					int sc = resp.getStatusLine().getStatusCode();
					
					if (sc == HttpServletResponse.SC_OK) {
						
						// update the timeout period in case the remote device changes it
						String timeout = resp.getFirstHeader("TIMEOUT").getValue();
						// Renewal asks for Second-1800. If the reply is Second-infinite, the
						// period becomes 0 and the next sleep is negative, which makes sleep throw
						// and counts as an error.
						renewalPeriod = getPeriodFromString(timeout);
					} else {
						BaseDriver.log(LogService.LOG_WARNING,Messages.getString("Subscription.1") + sc, null); //$NON-NLS-1$
						errorCount++;
					}
				}
				catch (InterruptedException e)
				{
					// interrupted; check the loop condition again
				}
				catch (Exception e)
				{
					BaseDriver.log(LogService.LOG_ERROR,Messages.getString("Subscription.1") + e.getMessage(), e); //$NON-NLS-1$
					errorCount++;
				}
				finally
				{
					consumeContent(entity);
				}
			}

		
		// Unsubscribe once there are no more listeners or too many errors have occurred 
			
			UPnPServiceImpl si = (UPnPServiceImpl) service;
			// Sent when refCount reaches 0 or errors reach 5. The table entry is not removed here.
			HttpUnsubscribe unsubscribe = new HttpUnsubscribe(si.getEventSubscriptionUrl().toString(), sid);
			HttpEntity entity = null;
			
			try {
				
				HttpResponse resp = BaseDriver.client.execute(unsubscribe);
				entity = resp.getEntity();
			
				int sc = resp.getStatusLine().getStatusCode();
				if(sc != HttpServletResponse.SC_OK) {
					BaseDriver.log(LogService.LOG_WARNING,Messages.getString("Subscription.2") + si.getId() + Messages.getString("Subscription.3") + sc, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				
				
			} catch (Exception ex) {
				BaseDriver.log(LogService.LOG_ERROR,Messages.getString("Subscription.4") + ex.getMessage(), ex); //$NON-NLS-1$
			}
			finally
			{
				consumeContent(entity);
			}
			
		}
	}
}
