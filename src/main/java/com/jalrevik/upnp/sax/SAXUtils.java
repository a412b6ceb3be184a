package com.jalrevik.upnp.sax;

import com.jalrevik.upnp.BaseDriver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The Class SAXUtils.
 */
public class SAXUtils
{
	/**
	 * Gets the input source from uPnP xml.
	 * 
	 * @param inStream
	 *            the in stream
	 * @return the input source from uPnP xml
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static InputSource getInputSourceFromUPnPXML(InputStream inStream) throws IOException
	{
		// Reads the whole stream into memory and decodes it as UTF-8 regardless of any declared
		// encoding.
		String xml = getUPnPXML(inStream);

		return getInputSourceFromUPnPXML(xml);
	}

	/**
	 * Gets the input source from uPnP xml.
	 * 
	 * @param xml
	 *            the xml
	 * @return the input source from uPnP xml
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static InputSource getInputSourceFromUPnPXML(String xml) throws IOException
	{
		StringReader reader = new StringReader(xml);
		InputSource source = new InputSource(reader);
		return source;
	}

	/**
	 * Gets the uPnP xml.
	 * 
	 * @param inStream
	 *            the in stream
	 * @return the uPnP xml
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static String getUPnPXML(InputStream inStream) throws IOException
	{
		String returnString = null;

		ByteArrayOutputStream bos = null;
		BufferedInputStream bis = null;
		try
		{
			byte[] buff = new byte[256];
			int read = 0;

			bos = new ByteArrayOutputStream();
			bis = new BufferedInputStream(inStream, 8192);

			while ((read = bis.read(buff)) != -1)
			{
				bos.write(buff, 0, read);
			}
			// Decoding once at the end keeps multi-byte UTF-8 sequences split across 256-byte
			// reads intact.
			returnString = new String(bos.toByteArray(), "UTF-8");
		} finally
		{
			// Close failures are only logged so they never mask the read result or an earlier
			// exception.
			if (bis != null)
			{
				try
				{
					bis.close();
				} catch (Exception e)
				{
					BaseDriver.log(1, "could not close stream", e);
				}
			}
			if (bos != null)
			{
				try
				{
					bos.flush();
					bos.close();
				} catch (Exception e)
				{
					BaseDriver.log(1, "could not close stream", e);
				}
			}
		}
		return returnString;
	}

	/**
	 * Gets the parser.
	 * 
	 * @return the parser
	 * @throws Exception the exception
	 */
	public static XMLReader getParser() throws Exception
	{
		XMLReader parser = null;
		try
		{
			parser = XMLReaderFactory.createXMLReader();
		} catch (SAXException sex)
		{
			throw sex;
		}
		// external entities are never needed for UPnP descriptions
		try
		{
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXNotRecognizedException snre)
		{
		} catch (SAXNotSupportedException snse)
		{
		}
		try
		{
			// Skipping the external DTD means documents that declare one parse without a network
			// fetch.
			parser.setFeature("http://xml.org/sax/features/validation", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXNotRecognizedException snre)
		{
		} catch (SAXNotSupportedException snse)
		{
		}
		return parser;
	}

	/**
	 * Choose set value.
	 * 
	 * @param primaryValue
	 *            the primary value
	 * @param secondaryValue
	 *            the secondary value
	 * @return the string
	 */
	public static String chooseSetValue(String primaryValue, String secondaryValue)
	{
		String s = primaryValue;
		if (primaryValue == null || primaryValue.equals(""))
		{
			s = secondaryValue;
			if (secondaryValue == null || secondaryValue.equals(""))
			{
				s = primaryValue;
			}
		}
		return s;
	}

	/** The Constant DOUBLE_QUOTE. */
	public static final String DOUBLE_QUOTE = "\"";

	/** The Constant DOUBLE_QUOTE_ENTITY. */
	public static final String DOUBLE_QUOTE_ENTITY = "&quot;";

	/** The Constant APOSTROPHE. */
	public static final String APOSTROPHE = "'";

	/** The Constant APOSTROPHE_ENTITY. */
	public static final String APOSTROPHE_ENTITY = "&apos;";

	/** The Constant GREATER_THAN. */
	public static final String GREATER_THAN = ">";

	/** The Constant GREATER_THAN_ENTITY. */
	public static final String GREATER_THAN_ENTITY = "&gt;";

	/** The Constant LESS_THAN. */
	public static final String LESS_THAN = "<";

	/** The Constant LESS_THAN_ENTITY. */
	public static final String LESS_THAN_ENTITY = "&lt;";

	/** The Constant AMPERSAND. */
	public static final String AMPERSAND = "&";

	/** The Constant AMPERSAND_ENTITY. */
	public static final String AMPERSAND_ENTITY = "&amp;";
}
