/*
 * Answers UPnP event SUBSCRIBE, renewal and UNSUBSCRIBE requests for a device and service named by
 * base-32 hash strings, which are resolved through UPnPReferenceHelper. A new subscription is
 * built from the CALLBACK and NT headers, stored with BaseDriver under a generated SID and
 * answered with DATE, TIMEOUT, SID and SERVER headers. A renewal only resets the timeout of the
 * stored subscription. Both a new subscription and an unsubscribe hand an
 * InitialEventNotifierThread to BaseDriver, and that thread fires the current values of the
 * service's evented local variables to the one SID. GET and POST are refused with 400.
 */
package com.jalrevik.upnp.servlethandlers;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.ServerSubscription;
import com.jalrevik.upnp.driver.AbstractUpnpCore;
import com.jalrevik.upnp.impl.TypeMap;
import com.jalrevik.upnp.util.UUIDFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.impl.cookie.DateUtils;
import org.osgi.service.log.LogService;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPLocalStateVariable;
import org.osgi.service.upnp.UPnPService;
import org.osgi.service.upnp.UPnPStateVariable;

/**
 * Handles UPnP event SUBSCRIBE and UNSUBSCRIBE requests.
 * @see Handler
 */
public class EventSubscriptionHandler extends Handler {

	public static final String HANDLER_NAME = "EVT";
	
	
	public EventSubscriptionHandler() {
		
	}
	
	public void handleGetRequest(String hasheduuid, String sid, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Event handler only supports SUBSCRIBE operation");
	}

	public void handlePostRequest(String hasheduuid, String sid, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Event handler only supports SUBSCRIBE operation");
	}


	public String getHandlerName() {
		return HANDLER_NAME;
	}

	
	/**
	 * Any method other than SUBSCRIBE, compared case-insensitively, is handled as UNSUBSCRIBE. An
	 * unknown device is logged and answered with 400, and an unknown service is answered with 400
	 * without logging.
	 */
	public void handleSubscribeRequest(String hasheduuid, String hashedsid, HttpServletRequest req, HttpServletResponse resp) throws Exception {

		boolean DO_SUBSCRIBE = (req.getMethod().equalsIgnoreCase("SUBSCRIBE")) ? true:false;
		
		UPnPDevice device = UPnPReferenceHelper.getDeviceFromHashedUUID(hasheduuid);
		if (device == null) {
			BaseDriver.log(LogService.LOG_ERROR, "Unable to accept SUBSCRIBE: device does not exist", null);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Device UUID does not exist");
			return;
		}
		// The device ID from the description is what the subscription and the notifier thread
		// carry, not the hashed form from the URL.
		String deviceId = (String)device.getDescriptions(null).get(UPnPDevice.ID);
		UPnPService service = UPnPReferenceHelper.getServiceFromDeviceAndHashedID(device, hashedsid);
		if (service == null) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Service ID does not exist");
			return;
		}
		
		boolean doSendInitialEvent = false;
		
		if (!DO_SUBSCRIBE) {
		
			// Unsubscribe
			String suuid = req.getHeader("SID");
			// An unsubscribe must carry a SID. A missing or unknown SID gives 412, and a known SID
			// sent together with NT, TIMEOUT or CALLBACK gives 400.
			if (suuid != null) {
				ServerSubscription sub = BaseDriver.getSubscription(suuid);
				if (sub == null) {
					resp.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
				} else if (req.getHeader("NT") != null || req.getHeader("TIMEOUT") != null || req.getHeader("CALLBACK") != null) {
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				} else {
					// The false flag only changes the log label. The thread still sends the
					// current variable values to this SID before it is removed.
					InitialEventNotifierThread thread = new InitialEventNotifierThread(deviceId, service, suuid, false);
					BaseDriver.executeThread(thread);
					// Give the final event time to go out before the subscription is dropped
					Thread.sleep(1000);
					BaseDriver.removeSubscription(suuid);
					resp.setStatus(HttpServletResponse.SC_OK);
				}
			} else {
				resp.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
			}
		
		} else {
		
			// Subscribe
			String suuid = req.getHeader("SID");
			ServerSubscription sub;
			// A SID means renewal. An unknown SID with both TIMEOUT and CALLBACK gives 400, and
			// any other unknown SID gives 412; that order of checks decides which code is sent. A
			// known SID with NT or CALLBACK gives 400. A valid renewal resets the timeout to 1800
			// s.
			if (suuid != null) {
			
				// Check the renewal request
				sub = BaseDriver.getSubscription(suuid);
				if (sub == null && req.getHeader("TIMEOUT") != null && req.getHeader("CALLBACK") != null) {
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				} else if (sub == null) {
					resp.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
					return;
				} else if (req.getHeader("NT") != null || req.getHeader("CALLBACK") != null) {
					resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
					
				// Renewal
				sub.setSubscribeTime(1800 * 1000);
			
			} else {
		
				// Check for bad request
				String s = req.getHeader("CALLBACK");
				String host = null;
				ArrayList<String> tokens = new ArrayList<String>();
				if (s == null) {
					resp.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
					return;
				} else {
					boolean hasTokens = false;
					StringTokenizer tok = new StringTokenizer(s, "<>");
					while (tok.hasMoreTokens()) {
						String t = tok.nextToken();
						if (host == null) {
							try {
								URL url = new URL(t);
								host = url.getHost() + ":" + url.getPort();
							} catch (Exception ex) {
								resp.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
								return;
							}
						}
						tokens.add(t);
						hasTokens = true;
					}
					// A header made only of brackets, such as "<>", leaves no token and gets 412.
					if (!hasTokens) {
						resp.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
						return;
					}
					String nt = req.getHeader("NT");
					// NT must equal "upnp:event" exactly, and it is checked only after CALLBACK
					// has parsed.
					if (nt == null || !nt.equals("upnp:event")) {
						resp.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
						return;
					}
				}
		
				// Valid SUBSCRIBE request
				suuid = UUIDFactory.createUUID(host, service.getId());
				// The 1800 s timeout, in milliseconds, matches the "Second-1800" TIMEOUT header
				// sent below.
				sub = new ServerSubscription(
					deviceId,
					service.getId(),
					host,
					(String[])tokens.toArray(new String[tokens.size()]),
					1800 * 1000);
				// Only brand-new subscriptions get an initial event; renewals do not.
				doSendInitialEvent = true;
		
			}
				
			// For a renewal this stores the same object again under the same SID.
			BaseDriver.putSubscription(suuid, sub);
			resp.setStatus(HttpServletResponse.SC_OK);
			// DateUtils produces the RFC 1123 form that HTTP date headers use.
			String rfc1123Date = DateUtils.formatDate(new Date());
			resp.setHeader("DATE", rfc1123Date);
			resp.setHeader("TIMEOUT", "Second-1800");
			resp.setHeader("SID", suuid);
			
			resp.setHeader("SERVER", AbstractUpnpCore.SERVER);
		
			// Send initial event
			if (doSendInitialEvent) {
				InitialEventNotifierThread thread = new InitialEventNotifierThread(deviceId, service, suuid, true);
				BaseDriver.executeThread(thread);
			}
			BaseDriver.log(LogService.LOG_INFO, "****** SUBSCRIBE sent subscription SID: " + suuid + " *****", null);
		}
	}

	/**
	 * Takes a snapshot of a service's evented local state variables and passes it, keyed by
	 * variable name, to BaseDriver.fireUPnPEvent for one SID, on its own thread.
	 */
	private class InitialEventNotifierThread extends Thread {
		
		UPnPService service;
		String deviceId;
		String suuid;
		boolean isSubscribe;
		
		public InitialEventNotifierThread(String deviceId, UPnPService service, String suuid, boolean isSubbie) {
			super("InitialEventNotifier");
			this.service = service;
			this.deviceId = deviceId;
			this.suuid = suuid;
			this.isSubscribe = isSubbie;
		}
		
		public void run() {
			Hashtable<String, Object> dict = new Hashtable<String, Object>();
			
			// Gather initial properties
			UPnPStateVariable[] vars = service.getStateVariables();
			for (UPnPStateVariable sv : vars) {
				
				// Only local, evented variables are included
				if (sv instanceof UPnPLocalStateVariable && sv.sendsEvents()) {
					UPnPLocalStateVariable lsv = (UPnPLocalStateVariable)sv;
					String varName = lsv.getName();
					Object varVal = lsv.getCurrentValue();
					
					// A null current value is replaced by parsing "0" through TypeMap for the
					// variable's Java type. If that also gives null, the variable is left out.
					if (varVal == null) {
						varVal = TypeMap.getJavaObjectFromClassAndString(lsv.getJavaDataType(), "0");
					}

					// Hashtable throws on null keys or values, so this check keeps put from
					// failing.
					if (varName != null && varVal != null) {
						dict.put(varName, varVal);
					}
				}
			}
			
			BaseDriver.log(LogService.LOG_INFO, "****** " + (isSubscribe?"SUBSCRIBE":"UNSUBSCRIBE") + " sending initial event: "+deviceId + " service: " +service.getId()+ " *****", null);
			BaseDriver.fireUPnPEvent(deviceId, service.getId(), dict, suuid);
		}
	}
}
