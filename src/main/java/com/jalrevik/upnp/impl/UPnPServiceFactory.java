package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.sax.SAXUtils;
import com.jalrevik.upnp.sax.ServiceSaxHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import org.osgi.framework.BundleContext;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** 
 * Util class that creates UPnPService objects by parsing their XML service descriptions.
 */
public class UPnPServiceFactory implements Constants {
    /**
     * Called by the client that must have access to the XML service description in order
     * to create a UPnPDevice.  This method will parse the service description and return
     * a UPnPService object which may be used to construct a UPnPDevice.
     * @param context the bundle context; not used.
     * @param device the device that provides this service.
     * @param id service id
     * @param type service type
     * @param version the service version
     * @param serviceTemplateUrl url that gives access to the service xml template; the
     * whole description must be retrieved prior to parsing
     * @param serviceImpl client's service impl.
     * @return UPnPService, or null if the description could not be read or parsed
     */    
    public static UPnPService createService(BundleContext context,
            UPnPDevice device, 
            String id,
            String type,
            String version,
            URL serviceTemplateUrl,
            Object serviceImpl) {
        // The bundle context is ignored; this overload only delegates.
        return createService(device, id, type, version, serviceTemplateUrl, serviceImpl);
    }
    
    /**
     * Called by the client that must have access to the XML service description in order
     * to create a UPnPDevice.  This method will parse the service description and 
     * return a UPnPService object which may be used to construct a UPnPDevice.
     *
     * @param device the device that provides this service.
     * @param id service id
     * @param type service type
     * @param version the service version
     * @param serviceTemplateUrl url that gives access to the service xml template; the
     * whole description must be retrieved prior to parsing
     * @param serviceImpl client's service impl.
     * @return UPnPService, or null if the description could not be read or parsed
     */
    public static UPnPService createService(UPnPDevice device, 
            String id,
            String type,
            String version,
            URL serviceTemplateUrl, Object serviceImpl) {
        BaseDriver.log(3, "UPnPServiceFactory.createService - device: " +
                device + ", id: " + id + ", type: " + type + ", serviceTemplateUrl: " +
                serviceTemplateUrl, null);
        ServiceSaxHandler handler;
        XMLReader parser;
        InputStream is = null;
        Reader reader;
        InputSource source;
        UPnPService service = null;
        String descr = null;
        ActionFork actionFork = null;

        // An ActionFork is used as given; any other object is wrapped so that action calls reach
        // it by reflection.
        if (serviceImpl instanceof ActionFork) {
            actionFork = (ActionFork) serviceImpl;
        } else {
            actionFork = new ReflectActionFork(serviceImpl);
        }
        
        try {
            is = serviceTemplateUrl.openStream();
            // The whole description is read into a string first, so the same text can be parsed
            // and also handed to the handler for storage on the service.
            descr = SAXUtils.getUPnPXML(is);
            reader = new StringReader(descr);    
            source = new InputSource(reader);

            // The handler gets the device, id, type, version and action fork up front so it can
            // build the service while parsing.
            parser = getParser(device, id, type, version, descr, actionFork);
            parser.parse(source);
            // This is the ServiceSaxHandler installed in getParser; it holds the service built
            // during the parse.
            handler = (ServiceSaxHandler) parser.getContentHandler();
            service = handler.getService();
        } catch (IOException e) {
            BaseDriver.log(1, "I/O Error SAX parsing service desc " +
                    "[" + descr + "] from URL [" + serviceTemplateUrl + "] " +
                    "exception [" + e.getMessage() + "]", e);
        } catch (Exception e) {
            BaseDriver.log(1, "Error SAX parsing service desc " +
                    "[" + descr + "] from URL [" + serviceTemplateUrl + "] " +
                    "exception [" + e.getMessage() + "]", e);
        } finally {
            // The stream is closed whether or not parsing succeeded; a failed close is only logged
            // and does not change the result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    BaseDriver.log(1, "Error closing stream", e);
                }
            }
        }        
        
        return service;
    }

    private static XMLReader getParser(UPnPDevice device, 
            String id, 
            String type, 
            String version,
            String descr,
            ActionFork actionFork) throws Exception {
        
        XMLReader parser = null;
        try {
            // Uses the platform default SAX reader; a failure propagates to createService, which
            // then returns null.
            parser = XMLReaderFactory.createXMLReader();
        } catch (SAXException se) {
            throw se;
        }

        ServiceSaxHandler handler = new ServiceSaxHandler();
        handler.setUPnPDevice(device);
        handler.setId(id);
        handler.setType(type);
        handler.setVersion(version);
        handler.setServiceDescription(descr);
        handler.setActionFork(actionFork);
        parser.setContentHandler(handler);
        
        // Features are set best effort; a parser that does not know one keeps its default and no
        // error is raised.
        try {
            // No DTD validation and no external DTD load, so parsing does not fetch the DTD a
            // description refers to.
            parser.setFeature("http://xml.org/sax/features/validation", false);   
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXNotRecognizedException e) {        
        } catch (SAXNotSupportedException e) {   
        }
        try {
            // external entities in the description are never resolved
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXNotRecognizedException e) {
        } catch (SAXNotSupportedException e) {
        }
        return parser;
    }
}
