package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.util.Introspector;
import com.jalrevik.upnp.util.NetworkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;

import org.osgi.service.upnp.UPnPAction;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPLocalStateVariable;
import org.osgi.service.upnp.UPnPService;
import org.osgi.service.upnp.UPnPStateVariable;

/***
 * Remote actions are invoked through the
 * SOAPInvoker class, local ones by reflection.
 */
public class UPnPActionImpl implements UPnPAction, Constants {

    static final String JALREVIK_ADDRESS_ARG = "x_jalrevik_inetaddr";
    static final String JALREVIK_USER_AGENT = "x_jalrevik_useragent";
    String name;

    UPnPService service;

    ActionFork fork;

    // Argument name -> related state variable name
    HashMap argsIn;
    HashMap argsOut;

    public UPnPActionImpl(UPnPService service, ActionFork fork, String actionName, HashMap argsIn, HashMap argsOut) {
        super();
        this.service = service;
        this.name = actionName;
        this.argsIn = argsIn;
        this.argsOut = argsOut;
        this.fork = fork;
    }

    @Override
    public String[] getInputArgumentNames() {
        // Order follows the HashMap, not the declaration order from the service description.
        String[] ain = (String[]) argsIn.keySet().toArray(new String[argsIn.size()]);
        if (ain.length == 0) {
            // No arguments give null, not an empty array; callers test for null.
            ain = null;
        }
        return ain;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String[] getOutputArgumentNames() {
        String[] aout = (String[]) argsOut.keySet().toArray(new String[argsOut.size()]);
        if (aout.length == 0) {
            aout = null;
        }
        return aout;
    }

    @Override
    public String getReturnArgumentName() {
        return null;
    }

    @Override
    public UPnPStateVariable getStateVariable(String argumentName) {
        // Inputs are searched first, so a name used as both an input and an output resolves to the
        // input's variable.
        String varName = (String) argsIn.get(argumentName);

        if (varName == null) {
            varName = (String) argsOut.get(argumentName);
            if (varName == null) {
                return null;
            }
        }

        return service.getStateVariable(varName);
    }

    @Override
    public Dictionary invoke(Dictionary args) throws Exception{
        Dictionary result;

        if (fork.getType() == ActionFork.Type.REFLECT){
            ReflectActionFork raf = (ReflectActionFork)fork;
            Object serviceImpl = raf.getReflectionHandler();
            
            //before we call the method extract the source addr
            String reqAddr = (String) args.get(JALREVIK_ADDRESS_ARG);
            // Adds the local address when no caller address was given, so the handler always finds
            // this key. The caller's dictionary is changed.
            if (reqAddr == null) {
                args.put(JALREVIK_ADDRESS_ARG, NetworkUtil.getLocalIpAddress());
            }

            String methodName = Introspector.decapitalize(getName());

            //look up the method name && call it with the args
            Class clazz = serviceImpl.getClass();
            Method method = clazz.getMethod(methodName, new Class[]{Dictionary.class});
            try {
                result = (Dictionary)method.invoke(serviceImpl, new Object[]{args});
            } catch (InvocationTargetException e) {
                // The action's own exception, such as a UPnPException with its error code
                throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
            }
            
            // Now, do we need to fire a UPnP event afterwards?
            fireMethodInvocationEventIfNecessary(result);

            // Or perhaps an event for an evented state variable
            // which wasn't part of the output args
            fireBroadcastEventIfNecessary(result);
        } else {
            SOAPActionFork saf = (SOAPActionFork)fork;
            SOAPInvoker soapy = new SOAPInvoker(saf.getServiceType(), saf.getControlUrl());
            result = soapy.invoke(this, args);
        }
        return result;
    }

    // If we need to, fire the change for the state variable
    private void fireMethodInvocationEventIfNecessary(Dictionary result) {
      String [] outputArgs = getOutputArgumentNames();
      if (outputArgs == null) {
        outputArgs = new String[0];
      }

      Hashtable<String, Object> events = new Hashtable<String, Object>();

      for (String argumentName : outputArgs) {
        UPnPStateVariable sv = getStateVariable(argumentName);

        if (sv != null && sv.sendsEvents()) {
          // Only deal with local ones.
          if (sv instanceof UPnPLocalStateVariable) {
            // Sometimes you get a null :)
            Object o = (result == null) ? null : result.get(argumentName);
            UPnPLocalStateVariable lsv = (UPnPLocalStateVariable)sv;
            BaseDriver.logDebug("SV: " + lsv.getName() + " = " + o);
            if (o != null) {
              events.put(lsv.getName(), o);
            }
          }
        }
      }

      if (events.size() > 0) {
        fireUPnPEvent(events);
      }
    }

    private void fireBroadcastEventIfNecessary(Dictionary result) {
      Hashtable<String, Object> events = new Hashtable<String, Object>();
      // If any variable in the result exists on the service then we
      // send the event change...
      // (Note that we ensure that the results are removed, in case
      // they get sent twice..)
      for (UPnPStateVariable sv : service.getStateVariables()) {
        if (sv != null && sv.sendsEvents()) {
          // Only deal with local ones.
          if (sv instanceof UPnPLocalStateVariable) {
            String name = sv.getName();
            Object o = (result == null) ? null : result.get(name);

            if (o != null) {
              events.put(name, o);
              // Evented variables are removed from the result that goes back to the caller, so a
              // value is not sent both as an output and as an event.
              result.remove(name);
            }
          }
        }
      }

      if (events.size() > 0) {
        fireUPnPEvent(events);
      }

    }


    private void fireUPnPEvent(Hashtable<String,Object> events) {
      // Assumes the service is a UPnPServiceImpl; any other type throws ClassCastException here.
      UPnPServiceImpl si = (UPnPServiceImpl)service;

      BaseDriver.fireUPnPEvent((String)si.getUPnPDevice().getDescriptions(null).get(UPnPDevice.UDN), service.getId(),events);
    }

}
