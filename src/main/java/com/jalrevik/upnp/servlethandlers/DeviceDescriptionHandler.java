/*
 * Serves the XML device description for a device named by hashed UUID. GET and POST both generate
 * the description from the registered device at request time. A Microsoft variant is chosen when
 * the User-Agent names Xbox, Microsoft or Windows. The result is written as UTF-8 XML with HTTP
 * 200. An unknown UUID or a subscribe request gets HTTP 400, and a failed generation gets HTTP
 * 500.
 */
package com.jalrevik.upnp.servlethandlers;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.impl.UPnPDescriptionGenerator;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.upnp.UPnPDevice;

/**
 * Handler for a device description document request
 * 
 */
public class DeviceDescriptionHandler extends Handler
{

    public static final String HANDLER_NAME = "DD";
    public static final String SERVICEID = "serviceId";

    
    /**
     * Upper-case markers, each searched for anywhere in the upper-cased User-Agent, that select
     * the Microsoft description.
     */
    private static final String WINDOWS = "WINDOWS";
    private static final String MICROSOFT = "MICROSOFT";
    private static final String XBOX = "XBOX";
    
    public DeviceDescriptionHandler()
    {
        
    }

    @Override
    public void handleGetRequest( String hasheduuid, String sid, HttpServletRequest req,
            HttpServletResponse resp ) throws IOException
    {
        UPnPDevice dev = UPnPReferenceHelper.getDeviceFromHashedUUID( hasheduuid );
        if ( dev == null )
        {
            resp.sendError( Constants.HTTP_CODE_400_BAD_REQUEST, "Device UUID does not exist" );
            return;
        }

        // Generate the device description from the actual runtime bundles
        String descr = null;
        // get user-agent from the header and check for various of device and return device description to match.
        String userAgent = req.getHeader("User-Agent");
        if (userAgent!=null){
            BaseDriver.logDebug("Got description request with user agent: "+userAgent);
            // Upper-casing makes the match case-insensitive, so a header such as Xbox/2.0 becomes
            // XBOX/2.0 and matches.
            userAgent = userAgent.toUpperCase();
            if (userAgent.contains(XBOX) || userAgent.contains(MICROSOFT) || userAgent.contains(WINDOWS))
            {
                descr = UPnPDescriptionGenerator.generateMicrosoftDeviceDescription( dev );
            } else {
                descr = UPnPDescriptionGenerator.generateDeviceDescription( dev );
            }
        } else {
            // Without a User-Agent header the standard description is sent.
            descr = UPnPDescriptionGenerator.generateDeviceDescription( dev );
        }

        // A null from the generator is reported as HTTP 500 instead of an empty document.
        if ( descr == null )
        {
            resp.sendError( Constants.HTTP_CODE_500_INTERNAL_SERVER_ERROR,
                    "Unable to generate XML device description" );
        }
        else
        {
            writeDocument( descr, req, resp );
        }
    }

    @Override
    public void handlePostRequest( String uuid, String sid, HttpServletRequest req,
            HttpServletResponse resp ) throws Exception
    {
        // POST is served exactly like GET.
        handleGetRequest( uuid, sid, req, resp );
    }
    
    private void writeDocument( String xml, HttpServletRequest req, HttpServletResponse resp )
            throws IOException
    {
        // Status and headers are set before the writer is obtained, so they are in place before
        // any body is written.
        resp.setStatus( Constants.HTTP_CODE_200_OK );
        if ( req.getHeader( "Accept-Language" ) != null )
        {
            resp.setHeader( "Content-Language",
                    "en" );
        }
        // Content length counts the UTF-8 encoded bytes of the XML, which the writer sends.
        resp.setContentLength( xml.getBytes( "UTF-8" ).length );
        resp.setCharacterEncoding( "UTF-8" );
        resp.setHeader( "Content-Type",
                "text/xml; charset=\"utf-8\"" );
        resp.setDateHeader( "Date", System.currentTimeMillis() );
        PrintWriter pw = resp.getWriter();
        pw.write( xml );
        pw.flush();
        pw.close();
        // The whole document is logged at debug level after it has been sent.
        BaseDriver.logDebug( xml );
    }

    @Override
    public String getHandlerName()
    {
        return DeviceDescriptionHandler.HANDLER_NAME;
    }

    @Override
    public void handleSubscribeRequest( String uuid, String sid, HttpServletRequest req,
            HttpServletResponse resp ) throws Exception
    {
        // Subscriptions are refused with HTTP 400; the message text is the same as the one the
        // control handler uses.
        resp.sendError( Constants.HTTP_CODE_400_BAD_REQUEST,
                "Control handler only supports POST operation" );

    }


}
