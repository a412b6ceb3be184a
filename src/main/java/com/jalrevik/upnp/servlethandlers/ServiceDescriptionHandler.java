/*
 * Serves the XML description of one service of an exported device. The device comes from the
 * hashed UUID, and the service is the one whose id hash, printed in base 32, equals hashedsid. An
 * exported wrapper is unwrapped to its original service, and only a UPnPServiceImpl yields a
 * description to write. Every miss gives 400, POST behaves as GET, and SUBSCRIBE is refused.
 */
package com.jalrevik.upnp.servlethandlers;

import com.jalrevik.upnp.impl.ExportedUPnPServiceImpl;
import com.jalrevik.upnp.impl.UPnPServiceImpl;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;

/**
 * Handles any UPnP Service Descriptions
 * @see Handler
 */
public class ServiceDescriptionHandler extends Handler 
{
	public static final String HANDLER_NAME = "SRV";
	
	public void handleGetRequest(String hasheduuid, String hashedsid, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		
		UPnPDevice device = UPnPReferenceHelper.getDeviceFromHashedUUID(hasheduuid);
		
		if (device != null) 
		{
			UPnPService service = null;
			
			for (UPnPService us : device.getServices()) 
			{
				int hashcode = us.getId().hashCode();
				// This uses the same scheme as UPnPReferenceHelper: the int hash is printed in
				// radix 32, so 33 gives "11" and -1 gives "-1". The first match wins.
				String base32hash = Long.toString(hashcode, 32);
				if (base32hash.equals(hashedsid))
				{
					service = us;
					break;
				}
			}
      
			if(service == null ) 
			{  
				resp.sendError( HttpServletResponse.SC_BAD_REQUEST, "Service ID does not exist" );
				return;
			}
      
			
			if (service instanceof ExportedUPnPServiceImpl)
			{
				service = ((ExportedUPnPServiceImpl)service).getOriginalService();
			}
			
			
			if (service instanceof UPnPServiceImpl) 
			{
				UPnPServiceImpl si = (UPnPServiceImpl) service;

				// Found service
				this.writeDocument(si.getServiceDescription(), req, resp);
			} 
			else 
			{
				// A service that is not a UPnPServiceImpl after unwrapping is answered with 400.
				resp.sendError( HttpServletResponse.SC_BAD_REQUEST, "Service ID is not exported" );
			}
		} 
		else 
		{
			resp.sendError( HttpServletResponse.SC_BAD_REQUEST, "Device UUID does not exist" );
		}
	}
	
	/**
	 * Sets Content-Language to "en" only when the client sent Accept-Language. It sets
	 * Content-Length from the string length, UTF-8 XML as the content type and the current time as
	 * Date, then prints the description and closes the writer.
	 */
	private void writeDocument(String desc,
			HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Write a proper description out
		if (req.getHeader(Handler.ACCEPT_LANGUAGUE) != null) {
			resp.setHeader(Handler.CONTENT_LANGUAGE, Handler.DEFAULT_LANGUAGE);
		}
		resp.setContentLength(desc.length());
		resp.setHeader(Handler.CONTENT_TYPE, Handler.DEFAULT_CONTENT_TYPE);
		resp.setDateHeader(Handler.DATE, System.currentTimeMillis());
		
		PrintWriter pw = resp.getWriter();
		pw.println(desc);
		pw.flush();
		pw.close();
	}
	
	
	public void handlePostRequest(String hasheduuid, String sid, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		handleGetRequest(hasheduuid, sid, req, resp);
	}


	public String getHandlerName() {
		return HANDLER_NAME;
	}


	public void handleSubscribeRequest(String hasheduuid, String sid, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Service description handler only supports GET operation");
	}
}
