package com.jalrevik.upnp.impl;

import org.osgi.service.upnp.UPnPStateVariable;

/**
 * Supplies and updates state variable values on behalf of a service.
 */
public interface UPnPLocalStateVariableHolder
{
    /**
     *
     * @param var state variable
     * @return value of the state variable, null if it is to use the default value
     */
    public Object getStateVariableValue(UPnPStateVariable var);

    public void setStateVariableValue(String deviceUid,String serviceId, UPnPStateVariable var,Object value);
}
