/*
 * Records, for each UDN element, the slash-delimited path of the element names enclosing it
 * followed by the UDN text, in document order. A stack holds the open element names: it is pushed
 * at each start tag and popped at each end tag. At a UDN start tag the current path is captured,
 * and at its end tag the trimmed text is appended and the result added to the list that
 * getDeviceListDepths returns. Example: root/device/UDN holding uuid:a yields
 * /root/device/UDN/uuid:a.
 */
package com.jalrevik.upnp.sax;

import com.jalrevik.upnp.BaseDriver;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;

import org.osgi.service.log.LogService;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceListDepthHandler
    extends DefaultHandler implements ContentHandler, ErrorHandler
{
    private StringBuilder chars = new StringBuilder();
    private Stack<String> tagStack = new Stack<String>();
    private List<String> deviceListDepths = new ArrayList<String>();
    /**
     * Holds the path of the UDN being read, from its start tag until its end tag.
     */
    private String tagPath = null;

    public void startElement(String uri, String localName, String qName,
        Attributes attributes) throws SAXException
    {
        chars.setLength(0);

        String s = SAXUtils.chooseSetValue(localName, qName);

        // push the tag and get the path
        tagStack.push(s);
        if ("UDN".equals(s))
        {
            // UDN is pushed before the path is built, so the path ends with /UDN, and the trailing
            // slash separates it from the value.
            tagPath = getTagPath() + "/";
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        String s = SAXUtils.chooseSetValue(localName, qName);
        // Because start tags clear the buffer, a UDN without child elements yields only its own
        // text here.
        String charString = chars.toString().trim();
        if ("UDN".equals(s))
        {
            // append the UDN value to the full tag path
            tagPath = tagPath + charString;
            deviceListDepths.add(tagPath);
        }

        // done with this tag now so we just pop it and the next endtag is our parent.
        tagStack.pop();
    }

    public List<String> getDeviceListDepths()
    {
        // Returns the handler's own list, not a copy, so entries added by a later parse also
        // appear in it.
        return this.deviceListDepths;
    }

    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        if (chars != null)
        {
            chars.append(ch, start, length);
        }
    }

    // Error Handler methods
    public void warning(SAXParseException sex)
    {
        BaseDriver.log(LogService.LOG_WARNING,
            "SAX warning during deviceList mining ["
                + sex.getLocalizedMessage() + "]", sex);
    }

    public void error(SAXParseException sex) throws SAXParseException
    {
        BaseDriver.log(LogService.LOG_ERROR,
            "SAX error during deviceList mining ["
                + sex.getLocalizedMessage() + "]", sex);

        // Rethrowing stops the parse and leaves the list with the UDNs found so far.
        throw sex;
    }

    private String getTagPath()
    {
        // just return the tags as a /delimited string
        StringBuilder bob = new StringBuilder();

        // Stack enumerates from the bottom, so names run from the outermost element to the
        // innermost.
        for (Enumeration<String> e = tagStack.elements(); e.hasMoreElements();)
        {
            bob.append("/"+e.nextElement());
        }

        return bob.toString();

    }
}
