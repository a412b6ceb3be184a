/*
 * Maps file names to MIME types by their extension and tells whether a name points to one of the
 * audio formats treated as supported. A static block fills a fixed extension table and a shorter
 * list of supported types once, when the class loads. guessSupportedFormatFromName first resolves
 * the type through guessMimeTypeFromName and then checks it against that list.
 */
package com.qualcomm.qce.allplay.jukebox.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utility class for common file types and mime type conversion.
 */
public class MimeType {
	private static final String TAG = MimeType.class.getSimpleName();
	public static final String MIMETYPE_AUDIO_MPEG = "audio/mpeg";
	public static final String MIMETYPE_AUDIO_AAC = "audio/aac";
	public static final String MIMETYPE_AUDIO_FLAC = "audio/flac";
	public static final String MIMETYPE_AUDIO_M4A = "audio/m4a";
	public static final String MIMETYPE_AUDIO_WAV = "audio/wav";
	public static final String MIMETYPE_AUDIO_WMA = "audio/wma";
	public static final String MIMETYPE_AUDIO_MOV = "audio/mov";
	public static final String MIMETYPE_AUDIO_OGG= "audio/x-ogg";
	public static final String MIMETYPE_AUDIO_AIFF = "audio/aiff";	
	public static final String MIMETYPE_VIDEO_MOV = "video/mov";
	
	public static final String MIMETYPE_IMAGE_JPEG = "image/jpg";	
	public static final String MIMETYPE_IMAGE_GIF = "image/gif";	
	public static final String MIMETYPE_IMAGE_PNG = "image/png";	
	public static final String MIMETYPE_IMAGE_BMP = "image/bmp";
	
	public static final String EXT_MP3 = ".mp3";
	public static final String EXT_WAV = ".wav";	
	public static final String EXT_MP2 = ".mp2";
	public static final String EXT_M4A = ".m4a";
	public static final String EXT_FLAC = ".flac";
	public static final String EXT_MP4 = ".mp4";
	public static final String EXT_MOV = ".mov";
	public static final String EXT_3GP = ".3gp";
	public static final String EXT_AAC = ".aac";	
	public static final String EXT_OGG = ".ogg";	
	public static final String EXT_OGV = ".ogv";	
	public static final String EXT_AIFF = ".aiff";
	public static final String EXT_AIF = ".aif";
	public static final String EXT_WMA = ".wma";
	
	public static final String EXT_JPEG = ".jpeg";
	public static final String EXT_JPG = ".jpg";
	public static final String EXT_GIF = ".gif";
	public static final String EXT_PNG = ".png";	
	public static final String EXT_BMP = ".bmp";	
		
	/**
	 * Keys are lowercase extensions with the leading dot, which is why the lookup lowercases the
	 * extracted suffix. Several extensions share one type, so ".mp2" and ".mp3" both resolve to
	 * "audio/mpeg".
	 */
	private static final HashMap<String, String> EXT_MIMETYPE = new HashMap<String, String>();
	/**
	 * Holds just five types: mpeg, aac, flac, m4a and wav. An extension like ".ogg" or ".png"
	 * still resolves to a type but counts as unsupported.
	 */
	private static final ArrayList<String> SUPPORTED_FORMAT;
	
	static{
		
		EXT_MIMETYPE.put(".mp3", "audio/mpeg");
		EXT_MIMETYPE.put(".wav", "audio/wav");
		EXT_MIMETYPE.put(".mp2", "audio/mpeg"); 
		EXT_MIMETYPE.put(".m4a", "audio/m4a");
		EXT_MIMETYPE.put(".flac", "audio/flac");
		EXT_MIMETYPE.put(".mp4", "audio/mov");
		EXT_MIMETYPE.put(".mov", "audio/mov");
		EXT_MIMETYPE.put(".3gp", "video/mov");
		EXT_MIMETYPE.put(".aac", "audio/aac");
		EXT_MIMETYPE.put(".ogg", "audio/x-ogg");
		EXT_MIMETYPE.put(".ogv", "audio/x-ogg");
		
		EXT_MIMETYPE.put(".jpeg", "image/jpg");
		EXT_MIMETYPE.put(".jpg", "image/jpg");
		EXT_MIMETYPE.put(".gif", "image/gif");
		EXT_MIMETYPE.put(".png", "image/png");
		EXT_MIMETYPE.put(".bmp", "image/bmp");

		EXT_MIMETYPE.put(".aiff", "audio/aiff");
		EXT_MIMETYPE.put(".aif", "audio/aiff");
		EXT_MIMETYPE.put(".wma", "audio/wma");
		
		SUPPORTED_FORMAT = new ArrayList<String>();
		SUPPORTED_FORMAT.add("audio/mpeg");
		SUPPORTED_FORMAT.add("audio/aac");
		SUPPORTED_FORMAT.add("audio/flac");
		SUPPORTED_FORMAT.add("audio/m4a");
		SUPPORTED_FORMAT.add("audio/wav");
	}
	
	/**
	 * The suffix is taken from the last dot in the whole string to its end. "Song.MP3" gives
	 * ".MP3", then ".mp3", then "audio/mpeg". "dir.v2/track" gives ".v2/track" and "a.mp3?x=1"
	 * gives ".mp3?x=1"; neither is a key, so both return null.
	 */
	public static String guessMimeTypeFromName(String urlString){
		//Filter based on file extension.
		if(TextUtils.isEmpty(urlString) ||
		   (urlString.lastIndexOf(".") < 0) ||
		   (urlString.lastIndexOf(".") == (urlString.length() -1))){
			// Null or empty names, names with no dot, and names ending in a dot such as "song."
			// have no extension to look up.
			return null;
		} 

		return  EXT_MIMETYPE.get(urlString.substring(urlString.lastIndexOf(".")).toLowerCase());
	}
	
	/**
	 * Checks if the file name extension is from a supported format
	 * @param urlString the name of the file to check
	 * @return true if format supported, false otherwise
	 */
	public static boolean guessSupportedFormatFromName(String urlString){
		String mimeType = guessMimeTypeFromName(urlString);
		// Unknown or missing extensions count as unsupported rather than throwing.
		if(mimeType == null) return false;
		return SUPPORTED_FORMAT.contains(mimeType);
	}

}
