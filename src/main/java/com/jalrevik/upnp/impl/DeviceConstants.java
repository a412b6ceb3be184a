/*
 * XML fragments for building a UPnP device description by concatenation: the header opens root,
 * specVersion 1.0 and device, filled element templates follow, and the footer closes device and
 * root. Single-value templates use the $JALREVIK_VAR$ placeholder, while the icon and service
 * templates use one named placeholder per child. List entries go between the matching open and
 * close strings.
 */
package com.jalrevik.upnp.impl;

public interface DeviceConstants {
	/**
	 * The root declares the device-1-0 namespace as default and binds the dlna prefix, so elements
	 * inside device need no prefix except the dlna and jalrevik ones.
	 */
	public static final String DEVICE_DESCRIPTION_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion><device>";
	/**
	 * Must come last, since it closes the device and root opened by the header; anything appended
	 * after it falls outside the document root.
	 */
	public static final String DEVICE_DESCRIPTION_FOOTER = "</device></root>";
	
	/**
	 * $JALREVIK_VAR$ is a placeholder for the element's value, which is inserted verbatim, so any
	 * XML special characters in it must already be escaped.
	 */
	public static final String DEVICE_DESCRIPTION_ELEMENT_DEVICE_TYPE = "<deviceType>$JALREVIK_VAR$</deviceType>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_FRIENDLY_NAME = "<friendlyName>$JALREVIK_VAR$</friendlyName>";	
	public static final String DEVICE_DESCRIPTION_ELEMENT_MANUFACTURER = "<manufacturer>$JALREVIK_VAR$</manufacturer>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_MANUFACTURER_URL = "<manufacturerURL>$JALREVIK_VAR$</manufacturerURL>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_MODEL_DESCRIPTION = "<modelDescription>$JALREVIK_VAR$</modelDescription>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_MODEL_NAME = "<modelName>$JALREVIK_VAR$</modelName>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_MODEL_NUMBER = "<modelNumber>$JALREVIK_VAR$</modelNumber>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_MODEL_URL = "<modelURL>$JALREVIK_VAR$</modelURL>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_SERIAL_NUMBER = "<serialNumber>$JALREVIK_VAR$</serialNumber>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_UDN = "<UDN>$JALREVIK_VAR$</UDN>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_UPC = "<UPC>$JALREVIK_VAR$</UPC>";
	
	/**
	 * Binds the dlna prefix again on the element itself, to the same URI the header uses.
	 */
	public static final String DEVICE_DESCRIPTION_ELEMENT_DLNA = "<dlna:X_DLNADOC xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\">$JALREVIK_VAR$</dlna:X_DLNADOC>";
	/**
	 * Each jalrevik element declares its prefix on itself, since the header does not bind it, so
	 * each fragment stays namespace-correct wherever it is placed.
	 */
	public static final String DEVICE_DESCRIPTION_ELEMENT_JALREVIK_CAPABILITY_RATING = "<jalrevik:X_CAPABILITY_RATING xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_CAPABILITY_RATING>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_JALREVIK_CHANNEL = "<jalrevik:X_JALREVIK_CHANNEL xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_JALREVIK_CHANNEL>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_JALREVIK_CHANNEL_ID = "<jalrevik:X_CHANNEL_ID xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_CHANNEL_ID>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_JALREVIK_CLIENT_ID = "<jalrevik:X_CLIENT_ID xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_CLIENT_ID>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_JALREVIK_VERSION_PLATFORM = "<jalrevik:X_VERSION_PLATFORM xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_VERSION_PLATFORM>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_JALREVIK_SHIFTED = "<jalrevik:X_JALREVIK_SHIFTED xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_JALREVIK_SHIFTED>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_JALREVIK_SHIFTED_TO = "<jalrevik:X_JALREVIK_SHIFTED_TO xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_JALREVIK_SHIFTED_TO>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_JALREVIK_USERNAME = "<jalrevik:X_USERNAME xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_USERNAME>";
	
	public static final String DEVICE_DESCRIPTION_ELEMENT_PRESENTATION_URL = "<presentationURL>$JALREVIK_VAR$</presentationURL>";
	
	public static final String DEVICE_DESCRIPTION_ELEMENT_ICONLIST_OPEN = "<iconList>";
	/**
	 * One icon entry with five distinct placeholders, each replaced separately; width, height and
	 * depth take the icon's numbers as text.
	 */
	public static final String DEVICE_DESCRIPTION_ELEMENT_ICON = "<icon><mimetype>$JALREVIK_VAR_ICON_MIMETYPE$</mimetype><width>$JALREVIK_VAR_ICON_WIDTH$</width><height>$JALREVIK_VAR_ICON_HEIGHT$</height><depth>$JALREVIK_VAR_ICON_DEPTH$</depth><url>$JALREVIK_VAR_ICON_URL$</url></icon>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_ICONLIST_CLOSE = "</iconList>";
	
	public static final String DEVICE_DESCRIPTION_ELEMENT_SERVICELIST_OPEN = "<serviceList>";
	/**
	 * One service entry, repeated between the list open and close strings for each service; its
	 * five placeholders carry the service type, the service id and the three URLs.
	 */
	public static final String DEVICE_DESCRIPTION_ELEMENT_SERVICELIST = "<service><serviceType>$JALREVIK_VAR_SERVICE_TYPE$</serviceType><serviceId>$JALREVIK_VAR_SERVICE_ID$</serviceId><SCPDURL>$JALREVIK_VAR_SERVICE_SCPDURL$</SCPDURL><controlURL>$JALREVIK_VAR_SERVICE_CONTROLURL$</controlURL><eventSubURL>$JALREVIK_VAR_SERVICE_EVENTSUBURL$</eventSubURL></service>";
	public static final String DEVICE_DESCRIPTION_ELEMENT_SERVICELIST_CLOSE = "</serviceList>";
}
