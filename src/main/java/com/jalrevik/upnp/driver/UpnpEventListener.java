package com.jalrevik.upnp.driver;

/**
 * Listener for events from Upnp module. These can be:
 * 
 * <ul>
 * 	<li> Actions -- any kind of action that is happening on the UpnP network </li>
 * 	<li>Exceptions -- Exceptions that are thrown. These are just passed through to clients that are interested in them. </li>
 * </ul> 
 * 
 * 
 */
public interface UpnpEventListener {

	/**
	 * Receives every Action the core produces, including ignored messages.
	 */
	public void action(Action action);
	
	/**
	 * Receives exceptions passed through from the core.
	 */
	public void onException(Exception e);
}
