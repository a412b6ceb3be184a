/*
 * Turns a state variable update into a UPnP event instead of storing the value, and leaves reading
 * values to subclasses.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;

import java.util.Hashtable;

import org.osgi.service.upnp.UPnPStateVariable;

public abstract class UPnPLocalStateVariableAdapter implements UPnPLocalStateVariableHolder
{
    public void setStateVariableValue(String deviceUid,String serviceId, UPnPStateVariable var,Object value)
    {
        Hashtable<String,Object> events = new Hashtable<String, Object>();
        // A null value makes Hashtable.put throw NullPointerException before any event fires.
        events.put(var.getName(),value);
        BaseDriver.fireUPnPEvent(deviceUid,serviceId,events);
    }

    public abstract Object getStateVariableValue(UPnPStateVariable var);
}
