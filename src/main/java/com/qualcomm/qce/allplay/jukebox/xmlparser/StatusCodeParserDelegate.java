/*
 * Records the code and desc attributes of each status element seen during a SAX parse, keeping the
 * last one. Subclasses get this by calling super.startElement.
 */
package com.qualcomm.qce.allplay.jukebox.xmlparser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StatusCodeParserDelegate extends DefaultHandler {

    private boolean mFoundStatusCode = false;
    private int mStatusCode = -1;
    private String mDesc = null;

    @Override
    public void endDocument() throws SAXException {
        // The code stays -1 when no status element appeared.
        if (!mFoundStatusCode) {
            mStatusCode = -1;
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        if (localName.equals("status") || qName.equals("status")) {
            String attrValue = atts.getValue("code");
            // A missing or non-numeric code attribute throws NumberFormatException.
            mStatusCode = Integer.parseInt(attrValue);
            mFoundStatusCode = true;
            mDesc = atts.getValue("desc");
        }
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getDescription() {
        return mDesc;
    }

}
