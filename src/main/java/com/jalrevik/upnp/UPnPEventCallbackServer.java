/*
 * Servlet that receives UPnP event notifications over HTTP, checks their headers, parses the XML
 * body into name/value pairs and hands them, keyed by subscription id, to
 * BaseDriver.fireUPnPEvent. One SAX parser is built in the constructor and shared by all requests,
 * so parsing is serialized on it.
 */
package com.jalrevik.upnp;

import com.jalrevik.upnp.impl.UPnPEventMessageHandler;
import com.jalrevik.upnp.sax.SAXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class UPnPEventCallbackServer extends HttpServlet {

    private static final long serialVersionUID = -2817629262640641109L;
	XMLReader parser = null;
    String context;

    public UPnPEventCallbackServer( String context ) throws Exception {
        this.context = context;
        parser = SAXUtils.getParser();
    }

    /**
     * Overrides service, so every HTTP method is handled the same way; only the NT and NTS headers
     * decide whether the request is treated as an event.
     */
    protected void service( HttpServletRequest req, HttpServletResponse rsp ) {

        // check for valid request
        if (! "upnp:event".equals( req.getHeader( "NT" ) ) ||
            ! "upnp:propchange".equals( req.getHeader( "NTS" ) ) ) {
                // Both headers must match exactly and case-sensitively, else the response is 400
                // with no further work.
                rsp.setStatus( 400 );
                return;
        }

        try {

            // parse SID
            String sid = req.getHeader( "SID" );
            if ( sid == null ) {
                BaseDriver.log( 2, "Received event from "+req.getRemoteAddr()+" with no SID - ignored", null);
                rsp.setStatus( 400 );
                return;
            }
            dprint( "Got event SID = " + sid );

            // parse events
            Hashtable<String, String> events = new Hashtable<String, String>();
            
			// XMLReader instances are not safe for concurrent use, so setting the handlers and
			// parsing run under the parser's lock.
			synchronized (parser) {
				InputStream inStream = null;
				try {
					inStream = req.getInputStream();
					InputSource source = SAXUtils.getInputSourceFromUPnPXML(inStream);
					UPnPEventMessageHandler eventHandler = new UPnPEventMessageHandler();
					parser.setContentHandler(eventHandler);
					parser.setErrorHandler(eventHandler);
					parser.parse(source);
					// Replaces the empty table with the events the handler collected.
					events = eventHandler.getEvents();
				} finally {
					// Closing happens whether parsing succeeds or fails; a close error is only
					// logged.
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException ioe) {
							BaseDriver.log(1, "Error closing input stream in UPnPEventCallbackServer", ioe);   
						}
					}
				}
			}            
            
            // fire event back to driver
            dprint( "firing event SID: " + sid );
            BaseDriver.fireUPnPEvent( sid, events );
        }
        catch (SAXException sex) {
            BaseDriver.log( 1, "Unable to parse event XML: "+sex.getMessage(), sex );
        }
        catch (IOException ix) {
            BaseDriver.log( 1, "Unable to read event XML from HTTP NOTIFY: "+ix.getMessage(), ix );
		} catch (Exception ex) {
            BaseDriver.log( 2, "Event HTTP NOTIFY has unreadable body: "+ex.getMessage(), ex);
		}

        rsp.setStatus( 200 );
    }

    final static boolean debug = false;
    /**
     * debug is a compile-time false constant, so these calls log nothing.
     */
    void dprint( String s ) { if ( debug ) BaseDriver.log( 4, s, null); }

    public String getEventCallbackUrl() {
        // Plain concatenation: the context is appended to the base with no separator added.
        String base = BaseDriver.getURLBase();
        return base + context;
    }

}
