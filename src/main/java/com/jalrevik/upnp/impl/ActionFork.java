/*
 * Abstract holder of a Type tag, SOAP or REFLECT, set by the constructor and changeable later
 * through setType.
 */
package com.jalrevik.upnp.impl;

public abstract class ActionFork {
	
	public ActionFork(Type type) {
		forkType = type;
	}
	
	public enum Type {
		SOAP,
		REFLECT
	}
	
	Type forkType;
	
	public Type getType() {
		return forkType;
	}
	
	public void setType(Type type) {
		forkType = type;
	}

}
