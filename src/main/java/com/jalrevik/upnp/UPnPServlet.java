/*
 * Dispatches HTTP and GENA requests for the exported devices to named handlers: service splits the
 * path into a hash, a handler name and an optional id, then routes by HTTP method. A request for a
 * name that has not yet been registered through registerHandler gets 404.
 */
package com.jalrevik.upnp;

import com.jalrevik.upnp.servlethandlers.DeviceDescriptionHandler;
import com.jalrevik.upnp.servlethandlers.Handler;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.log.LogService;

/**
 * Serves the exported devices under its alias: /&lt;hash&gt;[/DD|CTL|SRV|EVT|ICN[/&lt;id&gt;]],
 * handing each request to the handler registered under that name. A bare hash is the device
 * description.
 */
public class UPnPServlet extends HttpServlet {

    private static final long serialVersionUID = 5226372817374625185L;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    public void registerHandler( String name, Handler handler ) {
        // A second registration under the same name replaces the first.
        handlers.put( name, handler );
    }

    protected void service( HttpServletRequest req, HttpServletResponse resp ) {
        // For "/abc/CTL/svc1" the leading slashes are stripped and the split gives [abc, CTL,
        // svc1]; for "/" it gives one empty part, which the next line treats as no hash. Parts
        // past the third are ignored.
        String[] parts = ( req.getPathInfo() == null ) ? new String[0] : req.getPathInfo().replaceFirst( "^/+", "" ).split( "/" );
        String hasheduuid = ( parts.length > 0 && parts[0].length() > 0 ) ? parts[0] : null;
        String name = ( parts.length > 1 ) ? parts[1] : DeviceDescriptionHandler.HANDLER_NAME;
        String id = ( parts.length > 2 ) ? parts[2] : null;
        Handler handler = handlers.get( name );
        try {
            if ( hasheduuid == null || handler == null ) {
                resp.sendError( HttpServletResponse.SC_NOT_FOUND );
            } else if ( "GET".equals( req.getMethod() ) || "HEAD".equals( req.getMethod() ) ) {
                handler.handleGetRequest( hasheduuid, id, req, resp );
            } else if ( "POST".equals( req.getMethod() ) ) {
                handler.handlePostRequest( hasheduuid, id, req, resp );
            } else if ( "SUBSCRIBE".equals( req.getMethod() ) || "UNSUBSCRIBE".equals( req.getMethod() ) ) {
                handler.handleSubscribeRequest( hasheduuid, id, req, resp );
            } else {
                resp.sendError( HttpServletResponse.SC_METHOD_NOT_ALLOWED );
            }
        } catch ( Exception ex ) {
            BaseDriver.log( LogService.LOG_ERROR, "Unable to handle " + req.getMethod() + " " + req.getRequestURI() + ": " + ex.getMessage(), ex );
            // Once the response is committed its status can no longer change, so only an
            // uncommitted response is turned into a 500.
            if ( !resp.isCommitted() ) {
                resp.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
            }
        }
    }
}
