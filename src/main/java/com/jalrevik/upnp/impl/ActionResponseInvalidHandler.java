/*
 * SAX handler that reads a UPnP error body and turns it into a UPnPException. Each element start
 * clears the text buffer, characters fills it, and endElement stores errorCode and
 * errorDescription. Only the closing UPnPError element builds the exception from the values stored
 * so far, so both children must close before it for their values to be used. getException returns
 * null until that happens.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.sax.SAXUtils;

import org.osgi.service.log.LogService;
import org.osgi.service.upnp.UPnPException;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ActionResponseInvalidHandler extends DefaultHandler implements ContentHandler, ErrorHandler {

	private StringBuilder chars = new StringBuilder();
	private UPnPException exception = null;
	private int errorCode = 0;
	private String errorDescription = "";


	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		chars.setLength(0);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String chooseSetValue = SAXUtils.chooseSetValue(localName, qName);
		if ("errorCode".equals(chooseSetValue)) {
			try {
				errorCode = Integer.parseInt(chars.toString().trim());
			} catch (NumberFormatException e) {
				// Surrounding whitespace is trimmed first, so " 401 " parses to 401, but missing
				// or non-numeric text such as "abc" leaves the code at 0.
				errorCode = 0;
			}
		} 
		else if ("errorDescription".equals(chooseSetValue)) {
			errorDescription = chars.toString().trim();
		} 
		else if ("UPnPError".equals(chooseSetValue)) {
			exception = new UPnPException(errorCode, errorDescription);
		}
	}
	
	public UPnPException getException() {
		return exception;
	}

	
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (chars != null) {
			chars.append(ch, start, length);
		}
	}

	public void warning(SAXParseException sex) {
		BaseDriver.log(LogService.LOG_WARNING, "SAX warning [" + sex.getLocalizedMessage() +"]", sex);
	}

	public void error(SAXParseException sex) throws SAXParseException {
		BaseDriver.log(LogService.LOG_ERROR, "SAX error [" + sex.getLocalizedMessage() + "]", sex);
		// Rethrowing stops the parse on a recoverable error instead of continuing toward a partial
		// result.
		throw sex;
	}
}
