/*
 * Serves UPnP control requests. A POST names a device by hashed UUID and carries a SOAPAction
 * header and a SOAP body. The handler resolves the device, then the service, then the action,
 * parses the body with a SAX handler into input arguments, invokes the action and writes a SOAP
 * response. Every failure on this path, as well as every GET or subscribe request, is answered
 * with a SOAP fault built by ControlUtils under HTTP 500. sendActionResponse writes every reply
 * with the same UTF-8 headers, and getArgs seeds argument tables from state-variable defaults.
 */
package com.jalrevik.upnp.servlethandlers;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.driver.AbstractUpnpCore;
import com.jalrevik.upnp.sax.ControlSAXHandler;
import com.jalrevik.upnp.sax.SAXUtils;
import com.jalrevik.upnp.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.upnp.UPnPAction;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPException;
import org.osgi.service.upnp.UPnPService;
import org.osgi.service.upnp.UPnPStateVariable;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Used to handle SOAP based actions from control points, including invoking actions on the devices
 *
 */
public class ControlHandler extends Handler
{

    /**
     * Extra input-argument keys added beside the action's declared arguments, carrying the
     * caller's User-Agent header and the host name the request arrived on.
     */
    static final String JALREVIK_USER_AGENT = "x_jalrevik_useragent";
    static final String JALREVIK_ADDRESS_ARG = "x_jalrevik_inetaddr";
    /**
     * Constant switch; while true, the receiving host taken from the request URL is added to the
     * input arguments.
     */
    static final boolean INSERT_RECEIVING_IF_ADDRESS = true;
    static final boolean DEBUG = false;
    public static final String HANDLER_NAME = "CTL";



    @Override
    public void handleGetRequest( String hasheduuid, String sid, HttpServletRequest req,
            HttpServletResponse resp )
            throws Exception
    {
        // GET is not supported; the reply is a SOAP fault with UPnP error 401 inside an HTTP 500
        // response, not an HTTP 405.
        String errorXML = ControlUtils.getActionErrorResponseXML( "Client",
                "401",
                "Control handler only supports POST operation" );
        sendActionResponse( resp, req, errorXML, Constants.HTTP_CODE_500_INTERNAL_SERVER_ERROR );
    }
   
    @Override
    public void handleSubscribeRequest( String uuid, String sid, HttpServletRequest req, HttpServletResponse resp )
            throws Exception
    {   
        // Subscribe requests get the same fault as GET.
        String errorXML = ControlUtils.getActionErrorResponseXML( "Client",
                "401",
                "Control handler only supports POST operation" );
        sendActionResponse( resp, req, errorXML, Constants.HTTP_CODE_500_INTERNAL_SERVER_ERROR );
    }

    /**
     * Checks run in a fixed order (device, SOAPAction header, service, action), and each failure
     * returns a fault before the request body is read.
     */
    @Override
    public void handlePostRequest( String hasheduuid, String sid, HttpServletRequest req, HttpServletResponse resp )
            throws Exception
    {
        // Check that the "devices" actually exists
        //
        UPnPDevice dev = UPnPReferenceHelper.getDeviceFromHashedUUID( hasheduuid );
        // An unknown hashed UUID is reported as error 600 with fault code Client.
        if ( dev == null )
        {
            String errorXML = ControlUtils.getActionErrorResponseXML( "Client",
                    "600",
                    "Device UUID does not exist" );
            sendActionResponse( resp, req, errorXML, Constants.HTTP_CODE_500_INTERNAL_SERVER_ERROR );
            return;
        }

        // We should have an action in an incoming soap header
        //
        String soap = req.getHeader( "SoapAction" );
        if ( soap == null )
        {
            String errorXML = ControlUtils.getActionErrorResponseXML(
                    "MustUnderstand",
                    "401",
                    "POST does not contain a SOAP header" );
            sendActionResponse( resp, req, errorXML, Constants.HTTP_CODE_500_INTERNAL_SERVER_ERROR );
            return;
        }

        // We have a soap action - and it should have the appropriate format
        //
        soap = soap.substring( 1, soap.length() - 1 ); // strip quotes
        // The header value has lost its first and last characters, the surrounding quotes, and
        // what remains is split at the first '#'. For example,
        // "urn:schemas-upnp-org:service:ContentDirectory:1#Browse" gives service type
        // urn:schemas-upnp-org:service:ContentDirectory:1 and action Browse.
        int pos = soap.indexOf( "#" );
        if ( pos < 0 )
        {
            String errorXML = ControlUtils.getActionErrorResponseXML(
                    "MustUnderstand",
                    "401",
                    "SOAP request header is malformed" );
            sendActionResponse( resp, req, errorXML, Constants.HTTP_CODE_500_INTERNAL_SERVER_ERROR );
            return;
        }
        String tServiceID = soap.substring( 0, pos );
        String actionName = soap.substring( pos + 1 );

        // Check that the service exists
        //
        UPnPService srv = null;
        // The service is matched by exact, case-sensitive comparison of its type with the part
        // before '#'; the first match wins.
        for ( UPnPService us : dev.getServices() )
        {
            if ( us.getType().equals( tServiceID ) )
            {
                srv = us;
                break;
            }
        }

        if ( srv == null )
        {
            String errorXML = ControlUtils.getActionErrorResponseXML( "Client",
                    "600",
                    "Service ID does not exist" );
            sendActionResponse( resp, req, errorXML, Constants.HTTP_CODE_500_INTERNAL_SERVER_ERROR );
            return;
        }

        // Check that the action exists
        //
        UPnPAction action = srv.getAction( actionName );
        // An action name the service does not know yields error 401 Invalid Action.
        if ( action == null )
        {
            String errorXML = ControlUtils.getActionErrorResponseXML( "Client",
                    "401",
                    "Invalid Action" );
            sendActionResponse( resp, req, errorXML, Constants.HTTP_CODE_500_INTERNAL_SERVER_ERROR );
            return;
        }

        // Declared outside the try so the finally block can close the request stream on every
        // path, including parse failures.
        InputStream is = null;
        try
        {
            // Extract the args from the request and put into a hash map
            //
            String sin[] = action.getInputArgumentNames();
            String sout[] = action.getOutputArgumentNames();

            // Both tables hold only arguments whose state variable has a non-null default; the
            // input table is then handed to the parser.
            Hashtable<String, Object> inArgs = this.getArgs( action, sin );
            // We don't care about output arguments since calling action.invoke
            // will fill them out
            Hashtable<String, Object> outArgs = this.getArgs( action, sout );

            // The SAX handler is bound to the action and the seeded input table before parsing,
            // and it also acts as the error handler, so parse errors go through it.
            ControlSAXHandler controlHandler = new ControlSAXHandler();
            controlHandler.setUPnPAction( action );
            controlHandler.setInArgs( inArgs );

            XMLReader parser = SAXUtils.getParser();
            parser.setContentHandler( controlHandler );
            parser.setErrorHandler( controlHandler );

            is = req.getInputStream();
            InputSource source = SAXUtils.getInputSourceFromUPnPXML( is );
            parser.parse( source );

            // The parsed values are read back from the SAX handler, which may return a different
            // table than the one it was given.
            inArgs = controlHandler.getInArgs();
            // Query the request URL to get the receiving address and pass it, with the user agent, to the device
            try
            {
                URL receivedURL = new URL(req.getRequestURL().toString());
                String receivedURLhost = receivedURL.getHost();
                if ( INSERT_RECEIVING_IF_ADDRESS && receivedURLhost != null )
                {
                    inArgs.put(JALREVIK_ADDRESS_ARG, receivedURLhost);
                }
                String userAgent = req.getHeader( "User-Agent" );
                if ( userAgent != null )
                {
                    inArgs.put(JALREVIK_USER_AGENT, userAgent );
                }
            }
            catch ( MalformedURLException mx )
            {
                // If the URL cannot be parsed, a local IP address is used instead and the
                // User-Agent is not added, because that step comes after the URL is built.
                BaseDriver.log( 2, "Unable to determine host address from request, using default instead",
                        mx );
                inArgs.put(JALREVIK_ADDRESS_ARG, NetworkUtil.getLocalIpAddress() );
            }

            try
            {
                // The table returned by the action replaces the default-seeded outArgs and is what
                // the response is built from.
                outArgs = (Hashtable<String, Object>) action.invoke( inArgs );
            }
            catch ( Exception ex )
            {
                BaseDriver.log( 1, "SOAP invocation failed: " + ex.getMessage(), ex );
                // Any failure in the action becomes a Client fault; a UPnPException supplies its
                // own code and message, and any other exception is reported as 402 Invalid Args.
                String errorCode = "402";
                String errorDesc = "Invalid Args";
                if ( ex instanceof UPnPException )
                {
                    UPnPException ux = (UPnPException) ex;
                    errorCode = Integer.toString( ux.getUPnPError_Code() );
                    errorDesc = ux.getMessage();
                }
                String errorXML = ControlUtils.getActionErrorResponseXML(
                        "Client",
                        errorCode, errorDesc );
                sendActionResponse( resp, req, errorXML, Constants.HTTP_CODE_500_INTERNAL_SERVER_ERROR );
                return;
            }

            // On success the response element is named after the action, namespaced by the service
            // type from the header, and sent with HTTP 200.
            String respXML = ControlUtils.getActionResponseXML( action.getName(), tServiceID, outArgs );
            sendActionResponse( resp, req, respXML, Constants.HTTP_CODE_200_OK );

        }
        catch ( SAXException saxError )
        {
            // A malformed SOAP body is answered as 401 Invalid Action instead of being rethrown.
            BaseDriver.log( 1, "XML parsing error: " + saxError.getMessage(), saxError );
            String errorXML = ControlUtils.getActionErrorResponseXML( "Client",
                    "401",
                    "Invalid Action" );

            sendActionResponse( resp, req, errorXML, Constants.HTTP_CODE_500_INTERNAL_SERVER_ERROR );
        }
        catch ( Exception e )
        {
            // Any other failure during argument setup, parsing or URL handling is logged and
            // reported with the same 401 fault.
            BaseDriver.log( 1, "error: " + e.getMessage(), e );
            String errorXML = ControlUtils.getActionErrorResponseXML( "Client",
                    "401",
                    "Invalid Action" );

            sendActionResponse( resp, req, errorXML, Constants.HTTP_CODE_500_INTERNAL_SERVER_ERROR );
        }
        finally
        {
            if ( is != null )
            {
                try
                {
                    // A failure to close is only logged, since the response has already been sent.
                    is.close();
                }
                catch ( IOException ioe )
                {
                    BaseDriver.log( 1, "Error closing stream: " + ioe.getMessage(), ioe );
                }
            }
        }
    }

    @Override
    public String getHandlerName()
    {
        return ControlHandler.HANDLER_NAME;
    }

    /**
     * Writes every control reply, success or fault, with the given HTTP status and the same fixed
     * headers.
     */
    private void sendActionResponse( HttpServletResponse resp, HttpServletRequest req, String respXML,
            int httpStatusCode )
            throws IOException
    {
        // Content-Language is set to en whenever the client sent Accept-Language, whatever
        // languages it asked for.
        if ( req.getHeader( "Accept-Language" ) != null )
        {
            resp.setHeader( "Content-Language",
                    "en" );
        }
        // Uses the UTF-8 byte count as the content length, and the writer encodes in UTF-8.
        resp.setContentLength( respXML.getBytes( "UTF-8" ).length );
        resp.setCharacterEncoding( "UTF-8" );
        resp.setHeader( "Content-Type",
                "text/xml; charset=\"utf-8\"" );
        resp.setDateHeader( "Date", System.currentTimeMillis() );
        resp.setHeader( "Server", AbstractUpnpCore.SERVER );
        // Ext is sent as a header with an empty value.
        resp.setHeader( "Ext", "" );
        resp.setStatus( httpStatusCode );

        PrintWriter pw = resp.getWriter();
        pw.write( respXML );
        pw.flush();
        // The writer is closed after flushing, which commits the response so nothing more can be
        // written.
        pw.close();

    }

    /**
     * Initialise the Hashtable of arguments <br>
     * 
     * @param action The upnp action
     * @param args the arguments to initialise
     * @return a populated Hashtable
     */
    private Hashtable<String, Object> getArgs( UPnPAction action, String[] args )
    {
        // Only arguments whose state variable has a non-null default are added, since Hashtable
        // rejects null values; a null names array gives an empty table.
        Hashtable<String, Object> argHash = new Hashtable<String, Object>();
        if ( args != null )
        {
            for ( String theArg : args )
            {
                UPnPStateVariable svar = action.getStateVariable( theArg );
                Object defValue = svar.getDefaultValue();
                if ( defValue != null )
                {
                    argHash.put( theArg, defValue );
                }
            }
        }
        return argHash;
    }

}
