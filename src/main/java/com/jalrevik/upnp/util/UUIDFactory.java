package com.jalrevik.upnp.util;

import com.jalrevik.upnp.BaseDriver;

import java.lang.reflect.Method;
import java.util.UUID;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public final class UUIDFactory {
	
	/** The uuid prefix. */
	static final String PREFIX = "uuid:";
	
	
	/**
	 * Utility method that will create a UUID from the username, client id and unique key.
	 */
	public static String createUUID(String username, String clientId, String uniqueKey){
		
		if ( username == null || clientId == null || uniqueKey == null){
			throw new IllegalArgumentException("You must submit a username, clientId and uniqueKey. Submitted values" +
					"were (username: " + username + ", clientId: " + clientId + "uniqueKey: " + uniqueKey + ")");
		}
		
		StringBuilder stringSeed = new StringBuilder();
		stringSeed.append(username).append(":")
			.append(clientId).append(":")
			.append(uniqueKey);

		// Uses the platform default charset, so non-ASCII input could give different UUIDs on
		// machines with different defaults.
		UUID uuid = UUID.nameUUIDFromBytes(stringSeed.toString().getBytes());		
		
		return PREFIX + uuid.toString();
	}
	
	public static String createUUID(String deviceType, String friendlyName){
		
		String seed = "";
		BundleContext bc = BaseDriver.getBundleContext();
		// if we have a bundle context, attempt to get zoom id
		if (bc != null) {
			// The service is looked up by class name and called by reflection, so no compile-time
			// dependency on it is needed.
			ServiceReference ref = bc.getServiceReference("com.qualcomm.zoom.bootstrap.ZoomBootstrap");
			if (ref != null) {
				try {
					Object o = (Object)bc.getService(ref);
					// call method getZoomId at runtime
					Method m = o.getClass().getMethod("getZoomId");
					m.setAccessible(true);
					seed = (String)m.invoke(o);
				} catch (Exception ex) {
					// Any failure falls back to an empty seed, so the UUID then depends only on
					// device type and friendly name.
					seed = "";
					ex.printStackTrace();
				} finally {
					// Releases the service even if the reflective call fails.
					bc.ungetService(ref);
				}
			}
		}
			
		// create UUID from device type, friendly name, and chosen seed
		UUID uuid = UUID.nameUUIDFromBytes((deviceType + ":"
				+ friendlyName + ":" + seed).getBytes());

		return PREFIX + uuid.toString();
	}
}
