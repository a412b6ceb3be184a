/*
 * Describes one UPnP state variable as the UPnPStateVariable interface exposes it. It keeps both
 * the UPnP type string and the Java class that TypeMap maps it to. Minimum, maximum and step are
 * read through an optional AllowedValueRange, and the allowed values come from an optional Vector.
 */
package com.jalrevik.upnp.impl;

import java.util.Vector;

import org.osgi.service.upnp.UPnPStateVariable;

public class UPnPStateVariableImpl implements UPnPStateVariable {
    String argName;
    String upnpType;
    boolean sendEvents;
    Class argType;
    Object defaultValue;
    Vector allowedValues;
    AllowedValueRange allowedValueRange;
    
    public UPnPStateVariableImpl(String argName, 
                                 String argType, 
                                 boolean sendEvents, 
                                 Vector allowedValues, 
                                 AllowedValueRange allowedValueRange, 
                                 Object defaultValue) {
        this.argName = argName;
        // The same argType string is kept twice: mapped to a Java class here and stored raw in
        // upnpType for getUPnPDataType.
        this.argType = TypeMap.getJavaDataType(argType);
        this.upnpType = argType;
        this.sendEvents = sendEvents;
        this.allowedValues = allowedValues;
        this.allowedValueRange = allowedValueRange;
        this.defaultValue = defaultValue;
    }
    
    @Override
    public String[] getAllowedValues() {
        if (allowedValues == null) {
            return null;
        } else {
            // Copies the vector into a new String array; toArray throws ArrayStoreException if any
            // element is not a String.
            return (String[]) allowedValues.toArray(new String[0]);
        }
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public Class getJavaDataType() {
        return argType;
    }

    @Override
    public Number getMaximum() {
        // Minimum, maximum and step are all null when no range was supplied.
        return (allowedValueRange != null) ? allowedValueRange.getMaximum() : null;
    }

    @Override
    public Number getMinimum() {
        return (allowedValueRange != null) ? allowedValueRange.getMinimum() : null;
    }

    @Override
    public String getName() {
        return argName;
    }

    @Override
    public Number getStep() {
        return (allowedValueRange != null) ? allowedValueRange.getStep() : null;
    }

    @Override
    public String getUPnPDataType() {
        return upnpType;
    }

    @Override
    public boolean sendsEvents() {
        return sendEvents;
    }   
}
