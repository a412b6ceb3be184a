/*
 * Copies DIDL-Lite XML as SAX events arrive, writing each element, its attributes and its trimmed
 * text into one string buffer, while URL text in res and album-art elements (and optionally icon
 * elements) is passed through a ResModifier. startElement writes the opening tag and decides
 * whether the element's text is a URL to rewrite. characters collects text, and endElement writes
 * the escaped, possibly rewritten, text and then the closing tag. If setResModifier is not called
 * before parsing, each rewrite throws inside endElement and the original text is kept.
 * getModifiedXML returns the output once parsing ends.
 */
package com.jalrevik.upnp.sax;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.didl.ResModifier;
import com.jalrevik.upnp.util.XMLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ResSAXHandler extends DefaultHandler implements ContentHandler, ErrorHandler
{
	private static final String DIDL_LITE_QNAME = "DIDL-Lite";
	/**
	 * Text gathered by characters; both startElement and endElement clear it, so it holds only the
	 * text since the last tag.
	 */
	private StringBuilder chars = new StringBuilder();
	/**
	 * Ports used when a URL gives none, keyed by lower-case scheme; any other scheme keeps the -1
	 * that URI.getPort returns.
	 */
	private static Map<String, Integer> defaultPorts = new HashMap<String, Integer>();
	private static final String[] FULL_QNAME_URLS_UPDATE =
	{ "res", "upnp:albumArtURI", "albumArtURI", "upnp:icon", "icon" };
	private static final String[] REDUCED_QNAME_URLS_UPDATE =
	{ "res", "upnp:albumArtURI", "albumArtURI" };

	static
	{
		defaultPorts.put("http", 80);
		defaultPorts.put("rtsp", 554);
	}

	private ResModifier resModifier = null;

	private String ipAddress = null;
	
	// opening DIDL-Lite tag with namespace declarations, left open for the closing '>'
	String DIDL_PREAMBLE =
			"<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
			+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
			+ "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" "
			+ "xmlns:pv=\"http://www.vendor.example/vendorns/\" "
			+ "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"";

	/**
	 * Set by every startElement and cleared by every endElement, so it refers to the element
	 * opened most recently.
	 */
	private boolean inResOrAlbumArtURIElement = false;

	/**
	 * Output built across all callbacks and never cleared, so one handler instance serves a single
	 * parse.
	 */
	private StringBuilder modifiedXML = new StringBuilder();

	/**
	 * Compared case-insensitively with each element name; the reduced list leaves icon elements as
	 * they are.
	 */
	private String[] uriElementsToUpdate = null;

	public ResSAXHandler(boolean reduceItemsShifted)
	{
		// true selects the list without icon elements.
		if (reduceItemsShifted == true)
		{
			uriElementsToUpdate = REDUCED_QNAME_URLS_UPDATE;
		}
		else
		{
			uriElementsToUpdate = FULL_QNAME_URLS_UPDATE;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		String elementName = getElementName(qName, localName);
		int length = attributes.getLength();
		inResOrAlbumArtURIElement = doesElementNeedUriUpdating(elementName);
		// A DIDL-Lite root with no attributes is replaced by the preamble and its fixed namespace
		// declarations; a root that has attributes is written with its own attributes instead.
		if ((!inResOrAlbumArtURIElement) && DIDL_LITE_QNAME.equalsIgnoreCase(elementName) && length == 0)
		{
			modifiedXML.append(DIDL_PREAMBLE);
		}
		else
		{
			modifiedXML.append("<").append(elementName);
		}

		if (length > 0)
		{
			for (int i = 0; i < length; i++)
			{
				// Attribute values are escaped again as they are written back.
				modifiedXML.append(" ").append(attributes.getQName(i)).append("=\"");
				modifiedXML.append(XMLUtil.safeEscapeValue(attributes.getValue(i))).append("\"");
			}
		}
		modifiedXML.append(">");

		chars.setLength(0);
	}

	/**
	 * Linear search that ignores case, so for example "UPNP:ALBUMARTURI" still matches.
	 */
	private boolean doesElementNeedUriUpdating(String qname)
	{
		boolean matches = false;
		for (String name : uriElementsToUpdate)
		{
			if (name.equalsIgnoreCase(qname))
			{
				matches = true;
				break; // for
			}
		}
		return matches;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		String elementName = getElementName(qName, localName);

		// Trimmed, so whitespace-only text writes nothing between the tags.
		String argValue = chars.toString().trim();
		if (argValue.length() > 0)
		{
			// replaceUrl works on the unescaped text; its result is escaped afterwards.
			String rawValue = argValue;
			argValue = XMLUtil.safeEscapeValue(argValue);

			if (inResOrAlbumArtURIElement)
			{
				try
				{
					modifiedXML.append(XMLUtil.safeEscapeValue(replaceUrl(rawValue)));
				}
				catch (Exception ex)
				{
					// Any failure while rewriting, such as text that URI cannot parse or no
					// ResModifier having been set, falls back to the original escaped text.
					BaseDriver.log(2, "Exception trying to replace URL in DIDL XML, using original value", ex);
					modifiedXML.append(argValue);
				}
			}
			else
			{
				modifiedXML.append(argValue);
			}
		}

		modifiedXML.append("</").append(elementName).append(">");
		inResOrAlbumArtURIElement = false;

		chars.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (chars != null)
		{
			chars.append(ch, start, length);
		}
	}

	public void setIPAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public void setResModifier(ResModifier resModifier)
	{
		this.resModifier = resModifier;
	}

	public String getModifiedXML()
	{
		return modifiedXML.toString();
	}

	@Override
	public void warning(SAXParseException sex)
	{
		BaseDriver.log(2, "SAX warning [" + sex.getLocalizedMessage() + "]", sex);
	}

	/**
	 * Warnings are only logged; errors and fatal errors are logged and then rethrown, which ends
	 * the parse.
	 */
	@Override
	public void error(SAXParseException sex) throws SAXParseException
	{
		BaseDriver.log(1, "SAX error [" + sex.getLocalizedMessage() + "]", sex);
		throw sex;
	}

	@Override
	public void fatalError(SAXParseException sex) throws SAXParseException
	{
		BaseDriver.log(1, "SAX FATAL error [" + sex.getLocalizedMessage() + "]", sex);
		throw sex;
	}

	/**
	 * Returns qName unless it is null or empty, then name; if both are null or empty, the original
	 * qName is returned.
	 */
	public static String getElementName(String qName, String name)
	{// allow qName to overrule name, as more relevent
		String elementName = qName;
		if (qName == null || qName.equals(""))
		{
			elementName = name;
			if (name == null || name.equals(""))
			{
				elementName = qName;
			}
		}
		return elementName;
	}

	/**
	 * Breaks the URL into host, port and path, encodes the last path segment, adds back any query,
	 * and has the ResModifier build a new URL from the stored IP address and these parts.
	 */
	private String replaceUrl(String urlStr) throws Exception
	{
		String newUrlStr = urlStr;

		URI uri = new URI(urlStr);

		String mediaSourceHost = uri.getHost();

		int mediaSourcePort = uri.getPort();

		if (mediaSourcePort == -1 && defaultPorts.containsKey(uri.getScheme().toLowerCase()))
		{
			mediaSourcePort = defaultPorts.get(uri.getScheme().toLowerCase());
		}

		String mediaPath = uri.getPath();

		String[] pathComponents = mediaPath.split("/");
		// Only the last path segment is encoded, e.g. "/m/my song.mp3" becomes "/m/my%20song.mp3";
		// the '+' that URLEncoder gives for spaces is turned into "%20".
		String mediaFile = pathComponents[pathComponents.length - 1];

		String encodedMediaFile = null;

		try
		{
			encodedMediaFile = URLEncoder.encode(mediaFile, "UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			BaseDriver.log(2, "UnsupportedEncodingException trying to encode URL to UTF-8 [" + mediaFile
					+ "], trying platform encoding instead", uee);
			try
			{
				// Falls back to the JVM's default file encoding; if that fails as well,
				// encodedMediaFile stays null and the input URL is returned unchanged.
				encodedMediaFile = URLEncoder.encode(mediaFile, System.getProperty("file.encoding"));
			}
			catch (UnsupportedEncodingException uee2)
			{
				BaseDriver.log(1, "UnsupportedEncodingException trying to encode URL to platform encoding ["
						+ System.getProperty("file.encoding") + "]", uee2);
			}
		}

		if (encodedMediaFile != null)
		{
			mediaPath = mediaPath.replace(mediaFile, encodedMediaFile.replace("+", "%20"));

			String mediaQuery = uri.getQuery();
			if (mediaQuery != null)
			{
				mediaPath = mediaPath + "?" + mediaQuery;
			}
			newUrlStr = resModifier.generateURL(ipAddress, mediaSourceHost, mediaSourcePort, mediaPath);

			if (urlStr.startsWith("rtsp") && newUrlStr.startsWith("http"))
			{
				newUrlStr = "rtsp" + newUrlStr.substring("http".length());
			}
		}
		return newUrlStr;
	}
}
