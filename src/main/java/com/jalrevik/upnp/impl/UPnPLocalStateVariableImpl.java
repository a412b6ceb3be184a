/*
 * State variable that asks the service object it was built with for its current value. It falls
 * back to its default value when that object is not a UPnPLocalStateVariableHolder or returns
 * null.
 */
package com.jalrevik.upnp.impl;

import java.util.Vector;

import org.osgi.service.upnp.UPnPLocalStateVariable;

public class UPnPLocalStateVariableImpl extends UPnPStateVariableImpl implements UPnPLocalStateVariable

{

    Object serviceImpl;

    public UPnPLocalStateVariableImpl(String argName, String argType, boolean sendEvents, Vector allowedValues, AllowedValueRange allowedValueRange, Object defaultValue, Object serviceImpl) 
    {
        super(argName, argType, sendEvents, allowedValues, allowedValueRange, defaultValue);
        this.serviceImpl = serviceImpl;
    }
    @Override
    public Object getCurrentValue() 
    {
        Object obj;
        // A service object of any other type is kept but never consulted.
        if(serviceImpl instanceof UPnPLocalStateVariableHolder)
        {
            obj = ((UPnPLocalStateVariableHolder)serviceImpl).getStateVariableValue(this);
            if(obj!=null)
                return obj;
        }
        obj = getDefaultValue();
        return obj;
    }

}
