/*
 * Writes the bytes of one device icon in reply to GET or POST. The device comes from the hashed
 * UUID, and the icon is the one whose hashCode equals the "ref" query parameter. Any failure or
 * missing item ends in a 404 after the streams are closed, and SUBSCRIBE is refused with 400.
 */
package com.jalrevik.upnp.servlethandlers;

import com.jalrevik.upnp.BaseDriver;

import java.io.BufferedOutputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.log.LogService;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPIcon;

/**
 * Handles any UPnP Icon
 */
public class IconHandler extends Handler 
{
	public static final String HANDLER_NAME = "ICN";
	
	public static final String UUID = "uuid";
	public static final String IMAGE_REF = "ref";
	
	public void handleGetRequest(String hasheduuid, String sid,
			HttpServletRequest req, HttpServletResponse resp) throws Exception 
	{
    
		InputStream   is = null;
		BufferedOutputStream w = null;
    
		try 
		{
			// A missing ref leaves 0, so only positive refs are looked up. A non-numeric ref
			// throws NumberFormatException, which is logged by the catch, and the request then
			// gets the 404.
			int ref = 0;
			String sRef = req.getParameter(IMAGE_REF);
			if (sRef != null)
				ref = Integer.parseInt(sRef);
			if (hasheduuid != null && ref > 0) 
			{
				UPnPIcon icon = getIcon(hasheduuid, ref);
				if (icon != null) 
				{
					is = icon.getInputStream();
					if (is != null) 
					{
						w = new BufferedOutputStream(resp.getOutputStream());
						byte[] b = new byte[1024];
						int read = -1;
						while ((read = is.read(b)) != -1) 
						{
							w.write(b, 0, read);
						}
						resp.setStatus(HttpServletResponse.SC_OK);
						resp.setContentType(icon.getMimeType());
						// The finally block runs before this return and flushes and closes the
						// output. The sendError below is reached only when nothing was streamed.
						return;
					}
				}
			}
		} 
		catch (Exception e) 
		{
			BaseDriver.log(LogService.LOG_WARNING,
					"Error fetching icon for hasheduuid: " + hasheduuid
					+ ", and sid: " + sid, e);
		}
		finally
		{
			// Close errors are swallowed so that cleanup cannot replace the response or the logged
			// cause.
			if (is != null) 
			{
				try 
				{
					is.close();
				} catch (Exception e) { }
			}
			if (w != null) 
			{
				try 
				{
					w.flush();
				} catch (Exception e) { }
				try 
				{
					w.close();
				} catch (Exception e) { }
			}
		}
		
		resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Icon cannot be found for hasheduuid: " + hasheduuid + ", and sid: " + sid);
	}
   	
	/**
	 * Scans the device's icons in order and returns the first whose hashCode equals ref. Returns
	 * null when the device or its icon array is missing.
	 */
	UPnPIcon getIcon( String hasheduuid, int ref ) 
	{
  	UPnPDevice dev = UPnPReferenceHelper.getDeviceFromHashedUUID(hasheduuid);
  	
  	if( dev != null ) 
  	{
  		UPnPIcon[] icons = dev.getIcons(null);
  		if( icons != null ) 
  		{
  			for( UPnPIcon icon : icons ) 
  			{
  				if( icon.hashCode() == ref ) 
  				{
  					return icon;
  				}
  			}
  		}
  	}
      
  	return null;
	}


	/**
	 * POST is served exactly like GET.
	 */
	public void handlePostRequest(String hasheduuid, String sid, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		handleGetRequest(hasheduuid, sid, req, resp);
	}


	public String getHandlerName() {
		return HANDLER_NAME;
	}


	public void handleSubscribeRequest(String hasheduuid, String sid, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Icon handler only supports GET operation");
	}
}
