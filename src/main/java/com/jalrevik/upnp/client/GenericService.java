/*
 * Base for the typed service clients. It holds one UPnPService, turns an action name plus
 * arguments into a call on that service's matching UPnPAction, and passes through the service's
 * id, type and version.
 */
package com.jalrevik.upnp.client;

import java.util.Dictionary;

import org.osgi.service.upnp.UPnPAction;
import org.osgi.service.upnp.UPnPService;

public class GenericService {

    UPnPService service;

    public GenericService(UPnPService service) {
        this.service = service;
    }

    protected Dictionary doAction(String actionName, Dictionary args) throws Exception{
        UPnPAction action = service.getAction(actionName);
        // A name the service lacks raises NoSuchMethodException, so a missing action is not
        // confused with a null invoke result.
        if (action != null) {
            return action.invoke(args);
        }else{
            throw new NoSuchMethodException("UPnP action " + actionName + " is not present in service");
        }
    }


    public String getId(){
      return service.getId();
    }


    public String getType(){
        return service.getType();
    }


    public String getVersion(){
         return service.getVersion();
    }
}
