package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.sax.SAXUtils;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class to use when parsing UPnP event messages.
 */
public class UPnPEventMessageHandler extends DefaultHandler implements ContentHandler,ErrorHandler
{
	/**
	 * Text buffer for the current element; cleared at every start tag.
	 */
	private StringBuilder chars=new StringBuilder();

	private String PROPERTYSET="propertyset";
	private String PROPERTY="property";

	private boolean inPropertySet=false;
	private boolean inProperty=false;

	private Hashtable<String,String> events=new Hashtable<String,String>();

	/**
	 * Open a tag
	 * @param uri the namespace of the element
	 * @param localName the local name of the element
	 * @param qName the qualified name of the element
	 * @param attributes the attributes for the element
	 *
	 */
	public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException
	{
		String name=SAXUtils.chooseSetValue(localName,qName);

		// Names are compared without any namespace handling, as chosen by SAXUtils.chooseSetValue.
		if (PROPERTYSET.equals(name))
		{
			this.inPropertySet=true;
		}
		else if (PROPERTY.equals(name))
		{
			this.inProperty=true;
		}

		chars.setLength(0);

    }

	/**
	 * called when a tag is closed.
	 * @param uri the namespace of the element
	 * @param localName the local name of the element
	 * @param qName the qualified name of the element
	 */
	public void endElement(String uri,String localName,String qName) throws SAXException
	{
		String name=SAXUtils.chooseSetValue(localName,qName);

        if (PROPERTYSET.equals(name))
		{
			this.inPropertySet=false;
		}
		else if (PROPERTY.equals(name))
		{
			this.inProperty=false;
		}

		// The closing tag of a child inside property records it, keyed by element name. The
		// property close itself clears inProperty first, so it is never stored. A repeated name
		// keeps the last value.
		if (this.inPropertySet && this.inProperty)
		{
			// For an empty element the value is the empty string.
			String propValue=chars.toString().trim();
			this.events.put(name,propValue);
		}
    }

	/**
	 * get the event table.
	 * @return the things that changed with their values as a Table
	 */
	public Hashtable<String,String> getEvents()
	{
		// Returns the live table that parsing fills.
		return events;
	}

	/**
	 * Events callback when character data is parsed.
	 * @param ch the buffer containing the chars
	 * @param start the offset in the buffer where this set of characters starts.
	 * @param length the number of chars in this segment.
	 */
	public void characters(char[] ch,int start,int length) throws SAXException
	{
		if (null != chars)
		{
			chars.append(ch,start,length);
		}
    }

	/**
	 * Warning during parsing, sax parsing callback method.
	 * @param sex the SAXParseException describing the parsing error
	 */
	public void warning(SAXParseException sex)
	{
		BaseDriver.log(2,"SAX warning ["+sex.getLocalizedMessage()+"]",(Exception)sex);
    }

	/**
	 * Error during parsing, sax parsing callback method.
	 * @param sex the SAXParseException describing the parsing error
	 */
	public void error(SAXParseException sex) throws SAXParseException
	{
		BaseDriver.log(1,"SAX error ["+sex.getLocalizedMessage()+"]",(Exception)sex);
		// Rethrowing stops the parse on a recoverable error; warnings are only logged.
		throw sex;
	}
}
