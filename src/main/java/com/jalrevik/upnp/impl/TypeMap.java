/*
 * Maps UPnP data type names to Java classes and turns the string form of a value into an instance
 * of the mapped class. The two tables are parallel: the type name at index x pairs with the class
 * at index x. A static check stops the class from loading if their lengths differ. Callers look up
 * a class with getJavaDataType and pass it, with the raw text, to getJavaObjectFromClassAndString.
 */
package com.jalrevik.upnp.impl;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TypeMap {

    /**
     * Adding a type means inserting into both arrays at the same index; for example "ui4" sits at
     * index 21 and pairs with Long.class.
     */
    static String[] upnpTypes = {"bin.base64", "bin.hex", "boolean", "char", "date", "dateTime",
                                    "dateTime.tz", "fixed.14.4", "float", "i1", "i2", "i4", "int", "number", "r4", "r8",
                                        "string", "time", "time.tz", "ui1", "ui2", "ui4", "uri", "uuid"};
    static Class[] javaTypes = {byte[].class, byte[].class, Boolean.class, Character.class, Date.class, Date.class,
                                    Date.class, Double.class, Float.class, Integer.class, Integer.class, Integer.class, Integer.class,
                                        Double.class, Float.class, Double.class, String.class, Long.class, Long.class,
                                            Integer.class, Integer.class, Long.class, String.class, String.class};

    static {
        //sanity check
        if (upnpTypes.length != javaTypes.length){
            throw new RuntimeException("Incorrect number of UPnP and Java types in mapping table");
        }
    }

    /**
     * Exact, case-sensitive linear match. An unknown name such as "UI4" returns null, which the
     * converter turns into "".
     */
    public static Class getJavaDataType(String upnpType) {
        for (int x = 0; x < upnpTypes.length; x++) {
            if (upnpTypes[x].equals(upnpType)) {
                return javaTypes[x];
            }
        }
        return null;
    }

    /**
     * Returns the parsed value, or "" when the type or text is null, the class is not handled
     * here, or parsing throws. For example, Integer with "42" gives 42, and with "4x" it gives "".
     * String input comes back unchanged.
     */
    public static Object getJavaObjectFromClassAndString(Class type, String s) {
        Object o = s;
        try {
            if (type != null && s != null) {
                if (type.equals(String.class)) {
                    //already done
                } else if (type.equals(Long.class)) {
                    o = Long.valueOf(s);
                } else if (type.equals(Integer.class)) {
                    o = Integer.valueOf(s);
                } else if (type.equals(Double.class)) {
                    o = Double.valueOf(s);
                } else if (type.equals(Float.class)) {
                    o = Float.valueOf(s);
                } else if (type.equals(Date.class)) {
                    // UPnP dates are ISO 8601, e.g. "2004-07-05" or "2004-07-05T10:30:00"; a time
                    // zone suffix is not read. The parsed date is returned, or "" from the catch
                    // when parsing fails.
                    o = new SimpleDateFormat(s.indexOf('T') < 0 ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ss").parse(s);
                } else if (type.equals(Character.class)) {
                    // An empty string throws here, so it yields "".
                    o = s.charAt(0);
                } else if (type.equals(Boolean.class)) {
                    // Boolean.valueOf gives true only for "true" in any letter case and false for
                    // anything else. "1" and "0" are then mapped to true and false.
                    o = Boolean.valueOf(s);
                    if (s != null && (s.equals("0") || s.equals("1"))) {
                        o = (s.equals("0")) ? (new Boolean(false)) : (new Boolean(true));
                    }
                } else if (type.equals(byte[].class)) {
                    // Returns the text's bytes in the platform default charset.
                    o = s.getBytes();
                } else {
                    o = "";
                }
            } else {
                o = "";
            }
        } catch (Exception e) {
            o = "";
        }
        return o;
    }

}
