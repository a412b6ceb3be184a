package com.jalrevik.upnp.util;

import java.util.HashMap;
import java.util.Map;

public class XMLUtil {

	/**
	 * Keys are character codes; the two maps must stay exact inverses for escaping and unescaping
	 * to round-trip.
	 */
	private static Map<Integer , String> charEntityMap;
	
	private static Map<String , Integer> entityCharMap;
	
	
	static {
	
		//init the maps
		charEntityMap = new HashMap<Integer , String>();
		entityCharMap = new HashMap<String , Integer>();
		
		//simple ones we know about
		charEntityMap.put(34, "&quot;");
		charEntityMap.put(38, "&amp;");
		charEntityMap.put(39, "&apos;");
		charEntityMap.put(60, "&lt;");
		charEntityMap.put(62, "&gt;");		
		
		//now puts the inverse
		entityCharMap.put("&quot;", 34);
		entityCharMap.put("&amp;", 38);
		entityCharMap.put("&apos;", 39);
		entityCharMap.put("&lt;", 60);
		entityCharMap.put("&gt;", 62);
	
	}
	
	
	
	/**
	 * Utility method that will create a safe valid xml string
	 */
	public static String entityReplacedString(String dirtyString){
		
		if ( dirtyString == null ) return null;
			
		char[] characters = dirtyString.toCharArray();
 
		//create a string buider
		StringBuilder stringBuilder = new StringBuilder(characters.length);
		
		//for each value, append to the buider
		for (int i = 0; i< characters.length; i++){
	
			// Supplementary characters are read as whole code points, so each becomes a single
			// numeric reference.
			int dsChar = Character.codePointAt(characters, i);
			if ( Character.isSupplementaryCodePoint(dsChar) ) i++;
			String mapping = charEntityMap.get(dsChar);
			if ( mapping != null ){	
				//we've found a mapping, append
				stringBuilder.append(mapping);
			}
			//if the character value is greater than 127 it should be escaped
			else if ( dsChar > 127){
				
				stringBuilder.append("&#");
				stringBuilder.append(Integer.toString(dsChar));
				stringBuilder.append(';');
			}
			else {
				stringBuilder.append((char)dsChar);
			}
			
		}
		return stringBuilder.toString();
	}

	
	
	/**
	 * Utility that will unescape an xml string 
	 */
	public static String unEscapeString(String str){
		
		if ( str == null ) return null;
		
		
		StringBuilder builder = new StringBuilder();
		
		//get the char array
		char[] characters = str.toCharArray(); 
		//iterate and build
		for (int i = 0; i < characters.length; i++) {
			
			char dChar = characters[i];
			
			//not an escaped char, therefore, just append like a normal joe schmoe
			if ( dChar != '&'){
				builder.append(dChar);
				continue;
			}
			//we have an escaped char, parse
			int semIdx = str.indexOf(';', i);
			//are we at the end have no semicolon?
			if ( semIdx == -1){
				builder.append(dChar);
				continue;
			}
			
			//check charx or actual
			if ( characters[i + 1] == '#'){
				//we should have char in latter part of string
				String charCodeStr = new String(characters, i + 2, (semIdx - (i + 2)));
				// Only decimal references are decoded; anything else, such as "&#;" or "&#x41;",
				// is kept as literal text.
				try {
					builder.appendCodePoint(Integer.parseInt(charCodeStr));
				} catch (IllegalArgumentException e) {
					builder.append(dChar);
					continue;
				}
							
			}
			else {
				//a literarl should be found
				String escapedValue = str.substring(i, semIdx + 1);
				//look up in the reverse map
				Integer charValue = entityCharMap.get(escapedValue);
				//map has the string, so append
				if ( charValue != null ){
					builder.append((char)charValue.intValue());
				}
				else {
					builder.append(dChar);
					continue;
				}
			}
			//ok, move to after the ;
			i = semIdx;
		}
		
		return builder.toString();
	}
	
	
	/**
	 * Utility method that will ensure that when the value is escaped, it will not be double escaped.
	 */
	public static String safeEscapeValue(String valueToEscape){
		
		//unescape the value first
		String unEscapedValue = unEscapeString(valueToEscape);
		return entityReplacedString(unEscapedValue);
	}
	
	
	
	public static void main(String[] args) {
		
		test();
		test();
		test();
	}
	
	private final static void test(){
	
		String dirtyString = "hello from me & > my < eloquent keyboard. Let's also add some quotes \" with an char value higher than 127 \u00f6 # ; &# &#; &# ;";		
		long startTime = System.currentTimeMillis();
		String escapedStringNew = entityReplacedString(dirtyString);
		System.out.println("Dirty string: " + dirtyString + ", escaped: " + escapedStringNew);
		startTime = System.currentTimeMillis();
		String unescapedString = null;
		// Repeats the unescape 100000 times to time it; the three runs in main let timings settle.
		for ( int i = 0; i< 100000; i++){
			unescapedString = unEscapeString(escapedStringNew);
		}
		System.out.println("Time new : " + (System.currentTimeMillis() - startTime));
		
		System.out.println("Unescaped String is " + unescapedString);
		
		System.out.println("Match : " + dirtyString.equals(unescapedString));
	}
}
