/*
 * Builds a flat list of DIDL objects from SAX callbacks, using fields shared across calls:
 * startElement opens an item or container as current, starts a res entry, or starts a text buffer;
 * characters fills that buffer; endElement moves the text into current's URL, title, class or a
 * named property. When an item or container ends, its collected res entries are attached and it
 * joins the list. getDIDL then copies icon or album-art properties into each object's image URL.
 */
package com.jalrevik.upnp.didl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Parse DIDL XMl into a list of DIDLObject,Item,Resource. This is rudimentry
 * for now and ignores many properties
 */

public class DIDLHandler extends DefaultHandler2 {

	static final boolean DEBUG = false;
	static final String CONTAINER = "container";
	static final String ITEM = "item";
	static final String RES = "res";
	static final String[] IMAGE_BEARING_ATTRIBUTES = { "upnp:icon",
			"upnp:albumArtURI" };
	static final String[] RES_ATTRIBUTES = { "duration", "protection",
			"bitrate", "bitsPerSample", "sampleFrequency", "nrAudioChannels",
			"resolution", "colorDepth", "tspec", "allowedUse", "validityStart",
			"validityEnd", "remainingTime", "usageInfo", "rightsInfoURI",
			"contentInfoURI", "recordQuality", "daylightSaving" }; // optional
																	// resource
																	// attributes
	StringBuffer currentText = null;

	String arbitraryPropertyName = null;

	ArrayList<Res> currentResList;

	Res currentRes;

	DIDLObject current;

	ArrayList<DIDLObject> didl = new ArrayList<DIDLObject>();

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	/**
	 * Returns a unless a is null or empty, and then b, but falls back to a when b is null or
	 * empty. For example, ("", "item") gives "item", ("res", "") gives "res", and both non-empty
	 * gives a.
	 */
	static String chooseSetValue(String a, String b) {
		String ret = a;
		if (a == null || a.equals(""))
			ret = b;
		if (b == null || b.equals(""))
			ret = a;
		return ret;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		dprint("startElement: " + uri + " - " + localName + " - " + qName);
		// Prefers localName and uses qName when the parser leaves localName empty, as a parser
		// that is not namespace-aware does.
		String s = chooseSetValue(localName, qName);
		if (s.equalsIgnoreCase(ITEM)) {
			current = createItem(atts);
		} else if (s.equalsIgnoreCase(CONTAINER)) {
			current = createContainer(atts);
		} else if (s.equalsIgnoreCase(RES) && (current != null)) {
			// The list is created on the first res of the current object, so an object with no res
			// never gets setRes called.
			if (currentResList == null)
				currentResList = new ArrayList<Res>();
			currentRes = createRes(atts);
			currentText = new StringBuffer();
		} else if (qName.equalsIgnoreCase("dc:title") && (current != null)) {
			currentText = new StringBuffer();
		} else if (qName.equalsIgnoreCase("upnp:class")) {
			currentText = new StringBuffer();
		} else if (qName.startsWith("dc:") || qName.startsWith("upnp:")) {
			arbitraryPropertyName = qName;
			currentText = new StringBuffer();
		}
	}

	public void characters(char[] ch, int start, int length) {
		// Text outside a tracked element is dropped because currentText is null then. A parser may
		// deliver one text in several chunks, which are appended in order.
		if (currentText != null)
			currentText.append(ch, start, length);
	}

	Res createRes(Attributes attrs) {
		Res r = new Res();
		r.setProtocolInfo(attrs.getValue("protocolInfo"));
		r.setSize(attrs.getValue("size"));
		// set optional non-DIDL properties
		for (String resAttribute : RES_ATTRIBUTES)
			if (attrs.getValue(resAttribute) != null)
				r.setProperty(resAttribute, attrs.getValue(resAttribute));
		return r;
	}

	Item createItem(Attributes attrs) {
		Item i = new Item();
		i.setId(attrs.getValue("id"));
		i.setParentId(attrs.getValue("parentID"));
		i.setRestricted(isRestricted(attrs));
		String ri = attrs.getValue("refID");
		if (ri != null) {
			i.setRefID(ri);
		}
		return i;
	}

	/**
	 * A missing restricted attribute, or one other than "1" or "true", parses as false.
	 */
	private static boolean isRestricted(Attributes attrs) {
		String restricted = attrs.getValue("restricted");
		return "1".equals(restricted) || Boolean.parseBoolean(restricted);
	}

	Container createContainer(Attributes attrs) {
		Container c = new Container();
		c.setId(attrs.getValue("id"));
		c.setParentId(attrs.getValue("parentID"));
		c.setRestricted(isRestricted(attrs));
		String cc = attrs.getValue("childCount");
		if (cc != null) {
			// A non-numeric childCount makes Integer.parseInt throw NumberFormatException out of
			// the callback.
			c.setChildCount(Integer.parseInt(cc));
		}
		return c;
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		dprint("endElement: " + uri + " - " + localName + " - " + qName);
		String s = chooseSetValue(localName, qName);
		if (s.equalsIgnoreCase(ITEM) || s.equalsIgnoreCase(CONTAINER)) {
			// The list is null when no res was seen, which leaves current's res unset.
			if (currentResList != null) {
				dprint("setRes current.title = " + current.getTitle() + " -> "
						+ currentResList.size());
				current.setRes(currentResList.toArray(new Res[currentResList
						.size()]));
				currentResList = null;
			}
			didl.add(current);
			current = null;
		} else if (s.equalsIgnoreCase(RES) && (currentText != null)) {
			// The buffered character data of the res element becomes its URL, and entries are
			// added in document order.
			currentRes.setUrl(currentText.toString());
			currentResList.add(currentRes);
			currentRes = null;
		} else if (qName.equalsIgnoreCase("dc:title") && (currentText != null)) {
			current.setTitle(currentText.toString());
			currentText = null;
		} else if (qName.equalsIgnoreCase("upnp:class") && (currentText != null)) {
			current.setUpnpClass(currentText.toString());
			currentText = null;
		} else if (qName.equalsIgnoreCase(arbitraryPropertyName)
				&& (currentText != null)) {
			current.setProperty(arbitraryPropertyName, currentText.toString());
			arbitraryPropertyName = null;
			currentText = null;
		}
	}

	public List<DIDLObject> getDIDL() {
		for (DIDLObject d : didl) {
			// upnp:albumArtURI is checked after upnp:icon, so when both are present the album-art
			// URL is the one kept.
			for (String s : IMAGE_BEARING_ATTRIBUTES) {
				String imageUrl = d.getProperty(s);
				if (imageUrl != null)
					d.setImageUrl(imageUrl);
			}
		}
		dprint("returning didl: " + didl.size());
		return didl;
	}

	void dprint(String s) {
	}
}
