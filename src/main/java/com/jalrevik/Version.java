package com.jalrevik;

/**
 * The version of the running application, injected into the control API (see
 * com.jalrevik.control.api.common.ResourceHandler); it names the servers the API talks to.
 */
public interface Version {

	/**
	 * Gets the application version, which carries the server addresses of that version.
	 * 
	 * @return the application version
	 */
	ApplicationVersion getApplicationVersion();
}
