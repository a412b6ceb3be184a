/*
 * Builds a UPnPDeviceSaxImpl from a UPnP device description during a SAX parse. setDescriptionURL
 * and setInterfaceAddress must be called first, because startDocument creates the device from
 * them. During the parse, URLBase sets the base URI for relative URLs. Only the outermost device's
 * own elements are used: leaf elements become OSGi description properties, icons are set on the
 * device, and service entries are gathered as ServiceDetail records. endDocument then resolves
 * each service's URLs, creates the service objects through UPnPServiceFactory and attaches them to
 * the device that getDevice returns.
 */
package com.jalrevik.upnp.sax;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.impl.SOAPActionFork;
import com.jalrevik.upnp.impl.UPnPDeviceSaxImpl;
import com.jalrevik.upnp.impl.UPnPIconImpl;
import com.jalrevik.upnp.impl.UPnPServiceFactory;
import com.jalrevik.upnp.impl.UPnPServiceImpl;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.osgi.service.log.LogService;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPIcon;
import org.osgi.service.upnp.UPnPService;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a UPnPDevice description
 *
 *
 */
public class DeviceHandler
    extends DefaultHandler implements ContentHandler, ErrorHandler
{

    private URL descriptionUrl;
    private String interfaceAddress;
    private UPnPDeviceSaxImpl device = null;
    private StringBuilder chars = new StringBuilder();

    // device fields
    boolean deviceFragement = false;
    /**
     * Counts currently open device elements; 1 means the parser is directly inside the root
     * device, and 2 or more means it is inside an embedded device.
     */
    private int deviceDepth = 0;

    // icon list fields
    boolean iconListFragment = false;
    boolean iconList = false;
    private String mimetype = null;
    private int width = 0;
    private int height = 0;
    private int depth = 0;
    private String iconURL = null;

    // service list fields
    boolean serviceListFragment = false;
    private String serviceType = null;
    private String serviceId = null;
    private String scpdurl = null;
    private String controlUrl = null;
    private String eventSubUrl = null;
    /**
     * Filled in document order at each service end tag, then consumed by endDocument.
     */
    private List<ServiceDetail> serviceDetails = new ArrayList<ServiceDetail>();

    public void startElement(String uri, String localName, String qName,
        Attributes attributes) throws SAXException
    {
        String s = SAXUtils.chooseSetValue(localName, qName);

        // Clearing here makes the buffer at an end tag hold a leaf element's own text.
        chars.setLength(0);

        // get this fragment started
        if ("device".equals(s))
        {
            deviceDepth++;
            deviceFragement = deviceDepth == 1;
        }
        else if (deviceFragement && "iconList".equals(s))
        {
            iconListFragment = true;
        }
        else if (deviceFragement && "serviceList".equals(s))
        {
            serviceListFragment = true;
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        String s = SAXUtils.chooseSetValue(localName, qName);
        // Get the URLBase if it is available. it must
        // be set for the relative urls of icons and
        // services to work.

        if ("URLBase".equals(s))
        {
            // set URI
            try
            {
                // This block handles URLBase wherever it appears, including at the document root
                // outside any device element. Text that is not a valid URI is wrapped in a
                // SAXException, which stops the parse.
                URI uriBase = new URI(chars.toString().trim());
                device.setURIBase(uriBase);
                BaseDriver.log(LogService.LOG_INFO, "DeviceHandler.endElement - uriBase: " + uriBase, null);

            }
            catch (URISyntaxException urie)
            {
                throw new SAXException("cant create urlbase from "
                    + chars.toString().trim(), urie);
            }

        }

        // Now handle all the useful device stuff
        // end this fragment
        if ("device".equals(s))
        {
            // Closing an embedded device returns to the outer device's fields; closing the root
            // device ends the fragment.
            deviceDepth--;
            // Example: opening the root sets depth 1 and the flag true, so its fields are read.
            // Opening an embedded device sets depth 2 and the flag false, so its fields are
            // skipped. Closing it returns to depth 1 and true, and closing the root gives depth 0
            // and false.
            deviceFragement = deviceDepth == 1;
        }

        // Handle all the rest
        if (deviceFragement && !"device".equals(s) && !"deviceList".equals(s))
        {
            // Tags named device and deviceList are excluded above, so closing an embedded device
            // or its list adds no property for their whitespace text.
            String charString = chars.toString().trim();

            if ("URLBase".equals(s))
            {
                // set URI
                try
                {
                    URI uriBase = new URI(charString);
                    device.setURIBase(uriBase);

                }
                catch (URISyntaxException urie)
                {
                    throw new SAXException("cant create urlbase from "
                        + charString, urie);
                }
            }
            // Icon List entries
            else if ("iconList".equals(s))
            { // end this fragment
                iconListFragment = false;

            }
            else if ("icon".equals(s))
            {
                // The icon uses the values that its child tags stored earlier. Its URL is resolved
                // against the base URI known at this point in the parse.
                UPnPIcon icon = new UPnPIconImpl(depth, width, height,
                    mimetype, getRelativeUrl(iconURL));
                device.setIcon(icon);

                // Reset icon attributes
                mimetype = null;
                width = 0;
                height = 0;
                depth = 0;
                iconURL = null;

            }
            else if (iconListFragment)
            {
                // Width, height and depth go through Integer.parseInt, so non-numeric or empty
                // text throws NumberFormatException out of endElement.
                if ("mimetype".equals(s))
                    mimetype = charString;
                else if ("width".equals(s))
                    width = charString != null ? Integer.parseInt(charString)
                        : 0;
                else if ("height".equals(s))
                    height = charString != null ? Integer.parseInt(charString)
                        : 0;
                else if ("depth".equals(s))
                    depth = charString != null ? Integer.parseInt(charString)
                        : 0;
                else if ("url".equals(s))
                    iconURL = charString;
            }
            // if its a service list entry
            else if ("serviceList".equals(s))
            {
                // end this fragment
                serviceListFragment = false;

                // publish the service types and ids as device descriptions
                String[] serviceTypes = new String[serviceDetails.size()];
                // The two arrays are parallel: index x in each belongs to the same service. With
                // two services, both arrays have length 2 and follow document order.
                String[] serviceIds = new String[serviceDetails.size()];
                int x = 0;
                for (ServiceDetail uS : serviceDetails)
                {
                    serviceTypes[x] = uS.getServiceType();
                    serviceIds[x++] = uS.getServiceId();

                }

                // Types and ids are published as String[] properties on the device.
                device.setDescription("UPnP.service.type", serviceTypes);

                device.setDescription("UPnP.service.id", serviceIds);

            }
            else if ("service".equals(s))
            {
                // URLs are kept as written and are only resolved in endDocument, after every
                // element, including any URLBase, has been read.
                serviceDetails.add(new ServiceDetail(scpdurl, controlUrl,
                    eventSubUrl, serviceId, serviceType));

                // Reset service attributes
                serviceType = null;
                serviceId = null;
                scpdurl = null;
                controlUrl = null;
                eventSubUrl = null;
            }
            else if (serviceListFragment)
            {
                if ("serviceType".equals(s))
                    serviceType = charString;
                else if ("serviceId".equals(s))
                    serviceId = charString;
                else if ("SCPDURL".equals(s))
                    scpdurl = charString;
                else if ("controlURL".equals(s))
                    controlUrl = charString;
                else if ("eventSubURL".equals(s))
                    eventSubUrl = charString;
            }
            else
            {
                // Any other leaf of the root device becomes a property named after its tag, so
                // friendlyName is stored under UPnP.device.friendlyName. deviceType is renamed to
                // UPnP.device.type.
                String osgiName = "UPnP.device." + s;

                // Handle properties according to the UPnP Profile for OSGi
                if (s.equals("deviceType"))
                    osgiName = "UPnP.device.type";
                if (s.equals("UDN"))
                    osgiName = "UPnP.device.UDN";

                device.setDescription(osgiName, charString);
            }

        }

        // Reset the character buffer
        chars.setLength(0);

    }

    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        if (chars != null)
        {
            chars.append(ch, start, length);
        }
    }

    public void startDocument() throws SAXException
    {
        try
        {
            // The device is created once per document. Any failure is logged and rethrown as a
            // SAXException, which aborts the parse before any element is handled.
            device = new UPnPDeviceSaxImpl(descriptionUrl, interfaceAddress);
        }
        catch (Exception e)
        {
            BaseDriver.log(LogService.LOG_ERROR,
                "error creating new UPnPDeviceSaxImpl", e);
            throw new SAXException("error creating new UPnPDeviceSaxImpl", e);
        }
    }

    public void endDocument() throws SAXException
    {
        // do post parse processing
        try
        {
            // URLBase is now set, so resolve the service URLs
            for (ServiceDetail serviceDetail : serviceDetails)
            {
                // get the parts we need
                URL surl = new URL(getRelativeUrl(serviceDetail.getScpdUrl()));
                URL cturl = new URL(getRelativeUrl(serviceDetail.getControlUrl()));
                URL evturl = null;
                // The event URL is optional and stays null when the service declares no
                // eventSubURL.
                if (serviceDetail.getEventSubUrl() != null)
                {
                    evturl = new URL(getRelativeUrl(serviceDetail.getEventSubUrl()));
                }

                // The factory may return null; then the service is logged as not created and
                // skipped, and the loop goes on.
                UPnPServiceImpl srv = (UPnPServiceImpl) UPnPServiceFactory.createService(getDevice(),
                    serviceDetail.getServiceId(), serviceDetail.getServiceType(), "1.0", surl,
                    new SOAPActionFork(serviceDetail.getServiceType(), cturl));
                if (srv != null)
                {
                    // set the service URLs
                    srv.setControlUrl(cturl);
                    srv.setEventSubscriptionUrl(evturl);
                    srv.setServiceUrl(surl);
                    // Services are keyed by their serviceId on the device.
                    device.setService(serviceDetail.getServiceId(), srv);
                    BaseDriver.log(LogService.LOG_INFO, "service added in " + device.getDescriptions(null).get(
                        "UPnP.device.friendlyName") + ": " + serviceDetail.getServiceType(), null);
                }
                else
                {
                    BaseDriver.log(LogService.LOG_ERROR,
                        "service NOT created for URL [" + surl + "]", null);
                }
            }

        }
        catch (MalformedURLException murle)
        {
            // The catch lies outside the loop, so one malformed URL stops the remaining services,
            // while those already added stay on the device.
            BaseDriver.log(LogService.LOG_ERROR,
                "Service has malformed url: " + murle.getLocalizedMessage(),
                murle);
        }

    }

    // Error Handler methods
    public void warning(SAXParseException sex)
    {
        BaseDriver.log(LogService.LOG_WARNING,
            "SAX warning during device description parse ["
                + sex.getLocalizedMessage() + "]", sex);
    }

    public void error(SAXParseException sex) throws SAXParseException
    {
        BaseDriver.log(LogService.LOG_ERROR,
            "SAX error during device description parse ["
                + sex.getLocalizedMessage() + "]", sex);

        // Rethrowing stops the parse, so endDocument does not run.
        throw sex;
    }

    String getRelativeUrl(String relative)
    {
        URI complete = device.getURIBase().resolve(relative);
        BaseDriver.log(LogService.LOG_DEBUG,
            "DeviceHandler.getRelativeUrl - device.getURIBase (): "
                + device.getURIBase() + ", relative: " + relative
                + ", complete: " + complete.toString(), null);

        return complete.toString();
    }

    public UPnPDevice getDevice()
    {
        // Null until startDocument has run.
        return device;
    }

    // private class to hold servie descriptions
    private class ServiceDetail
    {

        /**
         * Holds one service's strings exactly as read, with its URLs not yet resolved.
         */
        private String scpdUrl = null;
        private String controlUrl = null;
        private String eventSubUrl = null;
        private String serviceId = null;
        private String serviceType = null;

        public ServiceDetail(String scpdUrl, String controlUrl,
            String eventSubUrl, String serviceId, String serviceType)
        {
            super();
            this.scpdUrl = scpdUrl;
            this.controlUrl = controlUrl;
            this.eventSubUrl = eventSubUrl;
            this.serviceId = serviceId;
            this.serviceType = serviceType;
        }

        public String getScpdUrl()
        {
            return scpdUrl;
        }

        public String getControlUrl()
        {
            return controlUrl;
        }

        public String getEventSubUrl()
        {
            return eventSubUrl;
        }

        public String getServiceId()
        {
            return serviceId;
        }

        public String getServiceType()
        {
            return serviceType;
        }

    }

    public void setDescriptionURL(URL descriptionUrl)
    {
        // Read by startDocument, so it must be set before parsing begins.
        this.descriptionUrl = descriptionUrl;
    }

    public void setInterfaceAddress(String interfaceAddress)
    {
        this.interfaceAddress = interfaceAddress;
    }

}
