package com.jalrevik.upnp.didl;

import com.jalrevik.upnp.client.dnla.MimeType;
import com.jalrevik.upnp.client.dnla.MimeTypeHelper;
import com.jalrevik.upnp.client.dnla.type.DNLATypeException;
import com.jalrevik.upnp.util.XMLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class DIDLUtils {
	static final String DIDL_HEADER_TAG = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";
	static final String DIDL_FOOTER_TAG = "</DIDL-Lite>";
	
	/**
	 * Convert DIDL Lite XML into a List of 
	 * <code>com.jalrevik.upnp.didl.DIDLObject</code>
	 * 
	 * @param didl DIDL Lite XML as a String
	 * @return List of DIDLObjects
	 * @throws SAXException
	 * @throws IOException
	 */
	public static List<DIDLObject> parse(final String didl) throws SAXException, IOException {
		final XMLReader reader = XMLReaderFactory.createXMLReader();
		// Namespace handling is off, so the handler sees raw qualified names such as "dc:title"
		// instead of split prefix and local name.
		reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
		reader.setFeature("http://xml.org/sax/features/namespaces", false);
		// keep external entities out of the parsed document
		disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
		disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
		final DIDLHandler handler = new DIDLHandler();
		reader.setContentHandler(handler);
		// Escapes an '&' that does not start a well-formed entity, so a bare ampersand in a title
		// does not abort the SAX parse. The lookahead keeps "&amp;" as it is.
		String clean = didl.replaceAll("&(?!(?:[A-Za-z_:][\\w.:-]*|#[0-9]+|#x[0-9A-Fa-f]+);)", "&amp;");
		reader.parse(new InputSource(new StringReader(clean)));
		final List<DIDLObject> didlObjects = handler.getDIDL();
		// Runs after parsing so that items declared only as plain "object.item" get a more
		// specific class derived from their resources.
		updateDidlItemsWithObjectType(didlObjects);
		return didlObjects;
	}

	private static void disableFeature(final XMLReader reader, final String feature) {
		try {
			reader.setFeature(feature, false);
		} catch (SAXException e) {
			// the parser does not know this feature; go on without it
		}
	}

	/**
	 * Return a XML string from a List of <code>com.jalrevik.upnp.didl.DIDLObject</code>
	 * 
	 * @param elements List of DIDLObjects
	 * @return String containing DIDL Lite XML
	 */	
	public static String toXML(final List<DIDLObject> elements) {
			// Output always starts with the header and ends with the footer. An empty list gives
			// an empty DIDL-Lite element, and objects that are neither Item nor Container are
			// skipped.
			StringBuffer buffy = new StringBuffer();
			buffy.append(DIDL_HEADER_TAG);
			for (final DIDLObject obj : elements) {
				if (obj instanceof Item) {
					buffy.append(itemToXML((Item)obj));
				}
				else if (obj instanceof Container) {
					buffy.append(containerToXML((Container)obj));
				}
			}
			buffy.append(DIDL_FOOTER_TAG);
			return buffy.toString();
	}

	/**
	 * Return a XML string from a <code>com.jalrevik.upnp.didl.DIDLObject</code>
	 * 
	 * @param element DIDLObject
	 * @return String containing DIDL Lite XML
	 */	
	public static String toXML(final DIDLObject element) {
		StringBuffer buffy = new StringBuffer();
		buffy.append(DIDL_HEADER_TAG);
		if (element instanceof Item) {
			buffy.append(itemToXML((Item)element));
		}
		else if (element instanceof Container) {
			buffy.append(containerToXML((Container)element));
		}
		buffy.append(DIDL_FOOTER_TAG);
		return buffy.toString();
	}
	
	/**
	 * Return a XML string from a <code>com.jalrevik.upnp.didl.Item</code>
	 * 
	 * @param item Item
	 * @return String containing DIDL Lite XML
	 */	
	public static String toXML(final Item item) {
		StringBuffer buffy = new StringBuffer();
		buffy.append(DIDL_HEADER_TAG);
		buffy.append(itemToXML(item));
		buffy.append(DIDL_FOOTER_TAG);
		return buffy.toString();
	}
	
	static StringBuffer itemToXML(final Item item) {
		StringBuffer buffy = new StringBuffer();
		buffy.append("<item ");
		buffy.append("id=\"");buffy.append(item.getId());
		buffy.append("\" parentID=\"");buffy.append(item.getParentId());
		buffy.append("\" restricted=\"");buffy.append((item.isRestricted() ? "1" : "0"));
		buffy.append("\">");
		buffy.append("<dc:title>");
		buffy.append(XMLUtil.safeEscapeValue(item.getTitle()));
		buffy.append("</dc:title>");
		buffy.append("<upnp:class>");
		// The class value is written without escaping, unlike the title.
		buffy.append(item.getUpnpClass());
		buffy.append("</upnp:class>");
		// Resources come before the extra properties, so res elements always follow title and
		// class in the output.
		buffy = addExtraProperties(addResElements(buffy, item), item);
		buffy.append("</item>");
		return buffy; 
	}
	
	static StringBuffer containerToXML(final Container item) {
		StringBuffer buffy = new StringBuffer();
		buffy.append("<container ");
		buffy.append("id=\"");buffy.append(item.getId());
		buffy.append("\" parentID=\"");buffy.append(item.getParentId());
		
		buffy.append("\" childCount=\"");buffy.append(item.getChildCount());
		buffy.append("\" restricted=\"");buffy.append((item.isRestricted() ? "1" : "0"));
		buffy.append("\">");
		buffy.append("<dc:title>");
		buffy.append(XMLUtil.safeEscapeValue(item.getTitle()));
		buffy.append("</dc:title>");
		buffy.append("<upnp:class>");
		buffy.append(item.getUpnpClass());
		buffy.append("</upnp:class>");
		buffy = addExtraProperties(addResElements(buffy, item), item);
		
		buffy.append("</container>");
		return buffy; 
	}
	
	static StringBuffer addResElements(StringBuffer buffy, final DIDLObject o) {
		Res[] res = o.getRes();
		
		if (res != null) {
			for (final Res r : res) {
				buffy.append("<res ");
				String s = r.getProtocolInfo();
				buffy.append(s == null ? "" : " protocolInfo=\"" + XMLUtil.safeEscapeValue(s) + "\"");
				s = r.getSize();
				// Size is written as given and is not escaped.
				buffy.append(s == null ? "" : " size=\"" + s +"\"");
				Iterator<String> iter = (Iterator<String>) r.getPropertyNames().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					// Each extra Res property becomes one more attribute, in the key-set order of
					// the Properties table.
					buffy.append(' ').append(key).append("=\"").append(XMLUtil.safeEscapeValue(r.getProperty(key))).append("\"");
				}
				buffy.append(">");
				s = r.getUrl();
				buffy.append(s == null ? "" : XMLUtil.safeEscapeValue(s));
				buffy.append("</res>");				
			}				
		}
		return buffy;
	}
	
	static StringBuffer addExtraProperties(StringBuffer buffy, final DIDLObject o) {		
		for (final Object key : o.getPropertyNames()) {
			buffy = addIfPresent(buffy, o, (String)key);
		}
		return buffy;
	}

	/**
	 * Updates a list of DIDLObject so that the upnp object type will be correct
	 * for the accompanying resource.
	 * 
	 * @param didlObjects
	 */
	private static void updateDidlItemsWithObjectType(List<DIDLObject> didlObjects) {
		if (didlObjects != null) {
			for (DIDLObject didlObject : didlObjects) {
				if (doesDidlObjectRequiresUpdate(didlObject)) {
				    String upnpClass = determineUpnpClassFromResources(didlObject.getRes());
				    if (upnpClass != null) {
				        didlObject.setUpnpClass(upnpClass);
				    }
				}
			}
		}
	}
	
	private static boolean doesDidlObjectRequiresUpdate(DIDLObject didlObject) {
		// Only an exact "object.item" match counts; subclasses such as audio items are left alone.
		return (didlObject != null && UPnPClass.OBJECT_ITEM.getVal().equals(didlObject.getUpnpClass()));
	}

	/**
	 * Determine the UPnP class based on the every resource element in the object. 
	 * If any of the resource elements' mime type matches the UPnP class then that
	 * class is applied. This covers the case when an UPnP object contains more then
	 * one resource element like audio, video and a thumbnail.
	 * 
	 * @param resources
	 * @return upnp object class or null if not found
	 */
	private static String determineUpnpClassFromResources(Res[] resources) {
	    String upnpClass = null;
        
        if (resources != null) {
            for (Res res : resources) {
                // The type is inferred from the URL alone, so a resource URL with no recognisable
                // extension contributes no class.
                String resMimeType = MimeTypeHelper.determineMimetype(res.getUrl());
                String resUpnpClass = getUpnpClassFromMimeType(resMimeType);
                
                // A generic octet-stream protocolInfo is swapped for the DLNA one of the inferred
                // type when one exists. The lookup failing leaves it unchanged. A null
                // protocolInfo throws here.
                if (res.getProtocolInfo().contains("application/octet-stream")) {
                    String protocolInfo = null;

                    try {
                        protocolInfo = MimeType.getDNLATypeByValue(resMimeType).getProtocolInfo(null);
                    } catch (DNLATypeException e) {}
                    
                    if (protocolInfo != null) {
                        res.setProtocolInfo(protocolInfo);
                    }
                }
                
                // Folds every resource into one class, so an item with audio plus a thumbnail
                // still ends up as an audio track.
                upnpClass = determineUpnpClassWinnder(upnpClass, resUpnpClass);
            }
        }
    
        return upnpClass;
    }
    
    private static String getUpnpClassFromMimeType(String mimeType) {
        String upnpClass = null;
        
        if (mimeType != null) {
            if (mimeType.startsWith("audio")) {
                upnpClass = UPnPClass.OBJECT_ITEM_AUDIO_TRACK.getVal();
            } else if (mimeType.startsWith("video")) {
                upnpClass = UPnPClass.OBJECT_ITEM_VIDEO.getVal();
            } else if (mimeType.startsWith("image")) {
                upnpClass = UPnPClass.OBJECT_ITEM_IMAGE.getVal();
            }
        }

        return upnpClass;
    }

    /**
     * Precedence is audio track, then video, then the first non-null class. For example, image and
     * video give video, and image and audio give audio.
     */
    private static String determineUpnpClassWinnder(String upnpClass1, String upnpClass2) {
        String winner = null;
        
        if (upnpClass1 == null) {
            winner = upnpClass2;
        } else if (upnpClass2 != null) {
            if (upnpClass1.equals(UPnPClass.OBJECT_ITEM_AUDIO_TRACK.getVal())
                    || upnpClass2.equals(UPnPClass.OBJECT_ITEM_AUDIO_TRACK.getVal()) ) {
                winner = UPnPClass.OBJECT_ITEM_AUDIO_TRACK.getVal();
            } else if (upnpClass1.equals(UPnPClass.OBJECT_ITEM_VIDEO.getVal())
                    || upnpClass2.equals(UPnPClass.OBJECT_ITEM_VIDEO.getVal())) {
                winner = UPnPClass.OBJECT_ITEM_VIDEO.getVal();
            } else {
                winner = upnpClass1;
            }
        } else {
            winner = upnpClass1;
        }
        
        return winner;
    }

    private static StringBuffer addIfPresent(StringBuffer buffy, DIDLObject item, String property) {
		String s = item.getProperty(property);
		if (s != null) {
			buffy.append("<");
			buffy.append(property);
			buffy.append(">");
			buffy.append(XMLUtil.safeEscapeValue(s));
			buffy.append("</");
			// The opening tag keeps the full property name with its attributes, while the closing
			// tag uses only the element name.
			buffy.append(removeAttributeIfPresent(property));
			buffy.append(">");
		}
		return buffy;
	}
	
	private static String removeAttributeIfPresent(String shortenMe) {
		// this allows us to strip out attributes from elements. Simply put it on the name in the tag, like <dc:description important="something">whatever</dc:description>
		String returnVal = shortenMe;
		// Everything from the first space onward is treated as attributes. For example,
		// "dc:description important=\"x\"" closes as "dc:description".
		int indexOfAttributeStart = shortenMe.indexOf(' ');
		if (indexOfAttributeStart != -1) {
			returnVal = shortenMe.substring(0, indexOfAttributeStart);
		}
		return returnVal;
	}

}
