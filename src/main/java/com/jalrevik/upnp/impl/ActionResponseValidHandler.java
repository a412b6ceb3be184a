/*
 * SAX handler that collects the output arguments of a successful UPnP action response into a
 * Hashtable. setResponseElementName and setUPnPAction must be called before parsing, because
 * startElement and endElement compare each name against the response element name and look up
 * state variables on the action. Inside that element, each closing child's trimmed text is
 * converted with TypeMap to the Java type of the state variable named like the element. The
 * converted value is stored under the element name.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.sax.SAXUtils;

import java.util.Hashtable;

import org.osgi.service.log.LogService;
import org.osgi.service.upnp.UPnPAction;
import org.osgi.service.upnp.UPnPStateVariable;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ActionResponseValidHandler extends DefaultHandler implements ContentHandler, ErrorHandler {

	private StringBuilder chars = new StringBuilder();
	private UPnPAction uPnPAction = null;
	private String responseElementName = null;
	private boolean inActionResponse = false;
	private Hashtable<String, Object> result = new Hashtable<String, Object>();
	

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		String chooseSetValue = SAXUtils.chooseSetValue(localName, qName);	
		if (responseElementName.equals(chooseSetValue)) {
			inActionResponse = true;
		}
		
		chars.setLength(0);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {

		String chooseSetValue = SAXUtils.chooseSetValue(localName, qName);	

		if (responseElementName.equals(chooseSetValue)) {
			// The flag is cleared before the check below, so the response element's own close is
			// not stored as an argument.
			inActionResponse = false;
		}	
		
		if (inActionResponse) {
			Object value = chars.toString().trim();
			UPnPStateVariable var = uPnPAction.getStateVariable(chooseSetValue);
						
			value = TypeMap.getJavaObjectFromClassAndString(var.getJavaDataType(), ((String)value));		
			
			// A repeated element name overwrites the value stored earlier.
			result.put(chooseSetValue, value);
		}
		
	}
	
	public void setUPnPAction(UPnPAction action) {
		uPnPAction = action;
	}
	
	public void setResponseElementName(String name) {
		responseElementName = name;
	}

	public Hashtable<String, Object> getResult() {
		return result;
	}
	
	
	public void characters(char[] ch, int start, int length)
	throws SAXException {
		if (chars != null)
			chars.append(ch, start, length);
	}

	public void warning(SAXParseException sex) {
		BaseDriver.log(LogService.LOG_WARNING, "SAX warning [" + sex.getLocalizedMessage() +"]", sex);
	}

	public void error(SAXParseException sex) throws SAXParseException {
		BaseDriver.log(LogService.LOG_ERROR, "SAX error [" + sex.getLocalizedMessage() + "]", sex);
		throw sex;
	}
}
