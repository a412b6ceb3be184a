/*
 * Action fork of type REFLECT that holds a handler object. The handler is set in the constructor
 * and can be replaced through the setter; its type and nullness are never checked.
 */
package com.jalrevik.upnp.impl;

public class ReflectActionFork extends ActionFork
{

    Object reflectionHandler;
    public ReflectActionFork(Object handler)
    {
        super(Type.REFLECT);
        this.reflectionHandler = handler;
    }

    /**
     * @return the reflectionHandler
     */
    public Object getReflectionHandler()
    {
        return reflectionHandler;
    }

    /**
     * @param reflectionHandler the reflectionHandler to set
     */
    public void setReflectionHandler(Object reflectionHandler)
    {
        this.reflectionHandler = reflectionHandler;
    }

}
