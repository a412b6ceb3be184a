/*
 * Rewrites media URLs inside a DIDL XML string so a renderer fetches them through the supplied
 * ResModifier. setDocument must be called before modifyDocument, and a null argument keeps the
 * previous document. modifyDocument first removes line breaks and tabs and folds res and
 * albumArtURI tags to one letter case. It then splits the text at each closing tag and swaps the
 * last http URL before each split point for generateURL's result. Resource elements are handled
 * first, then album art.
 */
package com.jalrevik.upnp.didl;

import com.jalrevik.upnp.BaseDriver;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class ResParserRegEx {
	private static String RES_START = "<res ";
	private static String RES_END = "</res>";
	private static String ART_START = ":albumArtURI";
	private static String ART_END = "</upnp:albumArtURI>";
	/**
	 * Prefixed to a tag pattern so that replaceAll matches the tag in any letter case and rewrites
	 * it in the exact case the splitters look for.
	 */
	private static String REGEX_IGNORE_CASE = "(?i)";
	String xml;
	private Pattern resSplitter = null;
	private Pattern artSplitter = null;
	String ipAddress;
	ResModifier resModifier;
	
	public ResParserRegEx(final String ipAddress, final ResModifier resModifier) {
		this.ipAddress = ipAddress;
		this.resModifier = resModifier;
		resSplitter = Pattern.compile(RES_END);
		artSplitter = Pattern.compile(ART_END);
	}

	public void setDocument(final String xml) throws Exception {
		if (xml != null) {
			this.xml = xml;
		}
	}
	
	public String modifyDocument() throws Exception {
		String modifiedXML = xml.replaceAll("\\r|\\n", "").replaceAll("\\t", "");
		modifiedXML = modifiedXML.replaceAll(REGEX_IGNORE_CASE + RES_START, RES_START);
		modifiedXML = modifiedXML.replaceAll(REGEX_IGNORE_CASE + RES_END, RES_END);
		modifiedXML = modifiedXML.replaceAll(REGEX_IGNORE_CASE + ART_START, ART_START);
		String[] parts = resSplitter.split(modifiedXML);
		modifiedXML = processParts(parts, RES_START, RES_END);
	    parts = artSplitter.split(modifiedXML);
	    	
		return processParts(parts, ART_START, ART_END);
	}
	
	private String processParts(String[] parts, final String start, final String end) throws Exception {
		final StringBuilder out = new StringBuilder();
		for (String part : parts) {
			if (part.lastIndexOf(start) > 0) {
				// The URL runs from the last "http" to the end of the piece, which assumes it is
				// the element's text just before the closing tag.
				final String url = part.substring(part.lastIndexOf("http")).trim();
				part = part.replace(url, replaceUrl(url));
				part = part + end;
			} 
			out.append(part);
		}	
		return out.toString();
	}
	
	private String replaceUrl(String urlStr) throws Exception {
		String newUrlStr = urlStr;
		final URL url = new URL(urlStr);
		final String mediaSourceHost = url.getHost();
	    int mediaSourcePort = url.getPort();
	    if (mediaSourcePort == -1) {
	    	mediaSourcePort = url.getDefaultPort();
	    }
	    BaseDriver.logDebug("urlStr = " + urlStr);
	    BaseDriver.logDebug("mediaSrcPrt = " + mediaSourcePort);
	
	    String mediaPath = url.getPath();
	    	
	    // encode just the last part of the path
	    final String[] pathComponents = mediaPath.split("/");
	    final String mediaFile = pathComponents[pathComponents.length - 1];
	    String encodedMediaFile = null;	
	        	
	    try {
	    	encodedMediaFile = URLEncoder.encode(mediaFile, "UTF-8");
	    } catch (UnsupportedEncodingException uee) {
	        BaseDriver.log(2, "UnsupportedEncodingException trying to encode " +
	                "URL to UTF-8 [" + mediaFile + "], trying platform encoding instead", uee);
	        
	        try {
	        	encodedMediaFile = URLEncoder.encode(mediaFile, System.getProperty("file.encoding"));
	        } catch (UnsupportedEncodingException uee2) {
	            BaseDriver.log(1, "UnsupportedEncodingException trying to encode " +
	                    "URL to platform encoding [" + System.getProperty("file.encoding") + "]", uee2);
	        }
	    }
	        	
	    if (encodedMediaFile != null) {
	    	// String.replace swaps every occurrence of the file name in the path, not only the
	    	// last segment.
	    	mediaPath = mediaPath.replace(mediaFile, encodedMediaFile);
	    	
	    	final String mediaQuery = url.getQuery();
	    	if (mediaQuery != null) {
	        	mediaPath = mediaPath + "?" + mediaQuery;
	    	}
	
	    	newUrlStr = resModifier.generateURL(ipAddress, mediaSourceHost, mediaSourcePort, mediaPath);
	    }
	    return newUrlStr;
	}
}
