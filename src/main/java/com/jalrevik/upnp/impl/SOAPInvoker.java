/*
 * Builds a SOAP envelope for a UPnP action, posts it to the service's control URL through the
 * shared HTTP client in BaseDriver, and turns the reply into either a table of output values or a
 * UPnPException. invoke writes the request and sends it with the SOAPACTION header. It then routes
 * the response by status: a 500 body goes to processError, and a 200 body goes to processResult
 * when the action has outputs. Both parse helpers share one lazily created SAX parser held in a
 * field, and each attaches a fresh handler before parsing. Any failure after the request is sent
 * aborts the post and reaches the caller as a UPnPException.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.sax.SAXUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.osgi.service.upnp.UPnPAction;
import org.osgi.service.upnp.UPnPException;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/***
 * Invokes SOAP via Apache HttpClient
 * <p>
 * Actions are invoked using the SOAPACTION header.
 */
public class SOAPInvoker {

    static final String BODY = "Body";
    static final String FAULT = "Fault";
    static final String FAULT_DETAIL = "detail";
    static final String UPNP_ERROR = "UPnPError";
    static final String ERROR_CODE = "errorCode";
    static final String ERROR_DESCRIPTION = "errorDescription";

    static final String POST = "POST";
    static final boolean USE_APACHE_HTTP = true;
    /**
     * Appended to the action name to give the element processResult reads values from, so an
     * action named Browse expects BrowseResponse.
     */
    static final String RESPONSE = "Response";
    static final String ARGUMENT_NAME = "argumentName";


    /**
     * Created on first use by processError or processResult, then kept for every later parse done
     * by this invoker.
     */
    XMLReader parser = null;
    String serviceType;
    URL url;

    public SOAPInvoker(String serviceType, URL controlUrl) {
        this.serviceType = serviceType;
        this.url = controlUrl;
    }

    /**
     * Returns the output values keyed by argument name, or an empty table when the action declares
     * no outputs. Failures while sending or reading the reply reach the caller as UPnPException.
     */
    public Dictionary<String, Object> invoke(UPnPAction uAction, Dictionary<String, Object> args) throws UPnPException, UnsupportedEncodingException, IOException {
        String action = uAction.getName();

        // Assume we haven't got results
        Hashtable<String, Object> result = null;
        HttpPost post = new HttpPost(this.url.toString());

        BaseDriver.log(4, "In invoke( " + action + " ) to " + this.url.toString(), null);
        
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        // Autoflush is off, and the UTF-8 charset here matches the decoding of bas below and the
        // charset named in the Content-Type header.
        PrintStream pw =new PrintStream(bas, false, "UTF-8");

        pw.println("<?xml version=\"1.0\"?>");
        pw.println("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
        pw.println("<s:Body>");
        // The action element is namespaced with the service type, so a Play action becomes <u:Play
        // xmlns:u="service type">.
        pw.println("<u:" + action + " xmlns:u=\"" + this.serviceType + "\">");

        // Null when the action takes no inputs, and the body then holds only the empty action
        // element.
        String[] ina = uAction.getInputArgumentNames();

        if (ina != null) {
            for (String argName : ina) {
                // Browse: fall back to ContainerID when no ObjectID was given
                if (uAction.getName().equals("Browse")) {
                    // Example: a Browse call whose args hold only ContainerID=0 writes
                    // <ContainerID>0</ContainerID> in place of ObjectID. If neither key is
                    // present, an empty ContainerID element is written.
                    if (argName.equals("ObjectID") && (args.get(argName) == null)) {
                        String newName = "ContainerID";
                        argName = newName;
                    }
                }
                // Get the arg value and convert to
                // the required result.
                Object argument = args.get(argName);

                // Missing inputs are sent as empty elements rather than left out, so every
                // declared input appears in the request.
                if (argument == null) {
                    argument = "";
                }

                String argVal = argument.toString();

                // UPnP booleans go on the wire as 1 or 0, so Boolean.TRUE is sent as "1" where
                // toString would give "true".
                if (argument instanceof Boolean) {
                    Boolean flag = ((Boolean) argument).booleanValue();
                    if (flag == true) {
                        argVal = "1";
                    } else {
                        argVal = "0";
                    }
                } 

                // Only the value is escaped, so a value of a<b is written as a&lt;b.
                pw.println("<" + argName + ">" + escapeXml(argVal) + "</" + argName + ">");

            }
        }
        pw.println("</u:" + action + ">");
        pw.println("</s:Body>");
        pw.println("</s:Envelope>");
        // Flushing and closing the PrintStream pushes all buffered bytes into bas before it is
        // read.
        pw.flush();
        pw.close();

        bas.flush();
        bas.close();

        boolean oans = false;
        // A null name list means the action has no outputs, and in that case a 200 reply is not
        // parsed at all.
        if (uAction.getOutputArgumentNames() != null) {
            oans = true;
        }

        BaseDriver.log(4, "hasOutArgs = " + oans, null);

        // The bytes were written as UTF-8, so decoding them with the same charset gives back the
        // exact envelope text.
        String data =  bas.toString("UTF-8");
        StringEntity entity = new StringEntity(data, "UTF-8");
        entity.setContentType("text/xml");
        post.setEntity(entity);
        post.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
        // The value is quoted and joins the service type and the action with '#', so the receiving
        // service can tell which action is meant.
        post.addHeader("SOAPACTION", "\"" + this.serviceType + "#" + action + "\"");
        // Asks the server to close the connection after this single exchange.
        post.addHeader("Connection", "close");
        post.addHeader("USER-AGENT", "DLNADOC/1.50");

        // Declared outside the try so the finally block can release the body whatever the outcome.
        HttpEntity httpentity = null;
        try {
            BaseDriver.log(4, "about to execute SOAP req: "+post.getURI().toString(), null);
            HttpResponse resp = BaseDriver.client.execute(post);
            httpentity = resp.getEntity();
            int status = resp.getStatusLine().getStatusCode();
            BaseDriver.log(4, "SOAP executed - response code: "+status, null);
            try {
                // A 500 reply carries a SOAP fault. The UPnP error parsed from it is thrown if one
                // is found, otherwise a generic 500 exception carrying the reason phrase.
                if (status == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    BaseDriver.log(1, "SOAP executed - error response, status code: "+status+", reason: "+resp.getStatusLine().getReasonPhrase(), null);
                    InputStream response = httpentity.getContent();
                    UPnPException ux = processError(response);
                    if (ux != null) {
                        // This UPnPException is not an IOException, so it skips the inner catch
                        // and the outer catch rethrows it unchanged after aborting.
                        throw ux;
                    }
                    throw new UPnPException(HttpStatus.SC_INTERNAL_SERVER_ERROR, "Server returned: " + resp.getStatusLine().getReasonPhrase());
                } else if (status == HttpStatus.SC_OK) {
                    //we expect response, (but action may have no ouputs)
                    if (oans) {
                        InputStream response = httpentity.getContent();
                        result = processResult(uAction, response);
                    } else {
                        result = new Hashtable<String, Object>();
                    }
                } else if (status == HttpStatus.SC_NOT_IMPLEMENTED) {
                    // A 501 status is reported as the action not being implemented.
                    throw new UPnPException(401, "UPnP action: " + uAction.getName() + " not implemented");
                } else {
                    BaseDriver.log(1, "Got unknown response during SOAP request: " + status, null);
                    // Any other status, such as 404, is converted by the outer catch into a
                    // UPnPException with code 500 and this message.
                    throw new UnsupportedOperationException("Got unknown response during SOAP request: " + status);
                }
            } catch (IOException ix) {
                // A read failure is logged and rethrown, so the outer catch reports it as code 500.
                BaseDriver.log(1, "Unable to read SOAP response: " + ix.getMessage(), ix);
                throw ix;
            }
        } catch (Exception ex) {
            // destroy the connection.
            post.abort();
            if (ex instanceof UPnPException) {
                BaseDriver.log(1, "SOAP executed - error response, throwing exception: ", ex);
                throw (UPnPException)ex;
            }
            BaseDriver.log(1, "SOAPInvoker caught exception, rethrowing as UPnPException", ex);
            // Transport errors, read failures and unexpected statuses all end here with code 500
            // and the original exception's message.
            throw new UPnPException(HttpStatus.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        } finally {
            if (httpentity != null) {
                try {
                    // Reads any unread body so the connection can return to the client's manager,
                    // then closes pooled connections that have expired.
                    httpentity.consumeContent();
                    if (BaseDriver.client != null) {
                        BaseDriver.client.getConnectionManager().closeExpiredConnections();
                    }
                } catch (IOException ie) {
                    BaseDriver.log(1, "Error consuming content i.e. closing resources", ie);
                }
            }
        }
        return result;
    }

    /**
     * Escapes the five XML special characters; '&' is handled char by char, so existing entities
     * get escaped again, for example "&lt;" becomes "&amp;lt;".
     */
    private static String escapeXml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for an empty or null body, which makes invoke fall back to its generic 500
     * exception. Otherwise it returns whatever the handler built from the fault XML.
     */
    UPnPException processError(InputStream inStream) throws Exception{
        UPnPException e = null;
        String xml = SAXUtils.getUPnPXML(inStream);
        BaseDriver.log(1, "SOAP executed - error response, response xml: "+xml, null);
        // Now parse out the error from the XML
        if((xml != null) && (xml.length() != 0)) {
            ActionResponseInvalidHandler actionHandler = new ActionResponseInvalidHandler();
            StringReader reader = new StringReader(xml);
            InputSource source = new InputSource(reader);

            // The shared parser still has the previous call's handler attached, so this call's
            // handler must be set before parsing.
            if(parser == null) parser = SAXUtils.getParser();
            parser.setContentHandler(actionHandler);
            parser.setErrorHandler(actionHandler);
            parser.parse(source);
            e = actionHandler.getException();
        }
        return e;
    }

    /**
     * Parses a 200 reply, giving the handler the action and the name of the response element to
     * read, for example GetVolumeResponse.
     */
    Hashtable<String,Object> processResult(UPnPAction uPnPAction, InputStream inStream) throws Exception{
        Hashtable<String,Object> result= null;
        String xml = SAXUtils.getUPnPXML(inStream);

        // Now parse out the result from the XML
        ActionResponseValidHandler actionHandler = new ActionResponseValidHandler();
        actionHandler.setUPnPAction(uPnPAction);
        actionHandler.setResponseElementName(uPnPAction.getName() + RESPONSE);
        StringReader reader = new StringReader(xml);
        InputSource source = new InputSource(reader);
        if(parser == null) parser = SAXUtils.getParser();
        parser.setContentHandler(actionHandler);
        parser.setErrorHandler(actionHandler);
        parser.parse(source);
        result = actionHandler.getResult();
        return result;
    }

    /**
     * Prints a heading line and then each key and value to standard error, in the order the
     * Dictionary enumerates its keys.
     */
    void dumpArgs(Dictionary<String, String> dict, String message) {
        System.err.println(message + ":");
        Enumeration<String> e = dict.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            String value = dict.get(key).toString();
            System.err.println(key + " = " + value);
        }
    }
    static final boolean DEBUG = false;

}
