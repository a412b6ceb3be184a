/*
 * Wraps one OSGi UPnPService so its actions can be invoked by name and its id, type and version
 * reported.
 */
package com.jalrevik.control.api.common.services.upnp;

import java.util.Dictionary;

import org.osgi.service.upnp.UPnPAction;
import org.osgi.service.upnp.UPnPService;

public class GenericUPnPClientService {

    /**
     * Set only by the constructor; if it is null, every method throws NullPointerException.
     */
    UPnPService service;

    public GenericUPnPClientService(UPnPService service) {

        this.service = service;
    }

    /**
     * Looks up the action by name and invokes it, returning its output arguments. An unknown name
     * throws NoSuchMethodException, and exceptions from invoke propagate unchanged.
     */
    public Dictionary<String, Object> doAction(String actionName, Dictionary<String, Object> parameters) throws Exception {
        UPnPAction upnpAction = service.getAction(actionName);
        if (upnpAction != null) {
            return upnpAction.invoke(parameters);
        } else {
            throw new NoSuchMethodException("UPnP action " + actionName + " is not present in service");
        }
    }

    /**
     * @return the id
     */
    public String getId() {

        return service.getId();
    }

    /**
     * @return the type
     */
    public String getType() {

        return service.getType();
    }

    /**
     * @return the version
     */
    public String getVersion() {

        return service.getVersion();
    }
}
