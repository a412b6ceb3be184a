/*
 * Concrete service that the constructor fills with the given id, type, version, device, context
 * and implementation object, along with empty action and state-variable maps. The description is
 * stored through setServiceDescription. Callers then populate the maps with addAction and
 * addStateVariable.
 */
package com.jalrevik.upnp.impl;

import java.util.HashMap;

import org.osgi.framework.BundleContext;
import org.osgi.service.upnp.UPnPDevice;

public class UPnPServiceSaxImpl extends UPnPServiceImpl
{ 
    public UPnPServiceSaxImpl(BundleContext context,
        UPnPDevice device,
        String id,
        String type, 
        String version,
        String serviceDescription,
        Object serviceImpl) 
    {
        this.id = id;
        this.type = type;
        this.version = version;
        this.device = device;
        this.context = context;
        this.actions = new HashMap<String, UPnPActionImpl>();
        this.stateVariables = 
            new HashMap<String, UPnPStateVariableImpl>();
        this.serviceImpl = serviceImpl;
        setServiceDescription(serviceDescription);
    }
    
    public void addAction(String actionName, UPnPActionImpl action) {
        // Adding a second action under an existing name replaces the earlier one.
        this.actions.put(actionName, action);
    }
    
    public void addStateVariable(String name, UPnPStateVariableImpl stateVar) {
        this.stateVariables.put(name, stateVar);
    }
}
