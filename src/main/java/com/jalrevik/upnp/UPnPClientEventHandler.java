package com.jalrevik.upnp;

import java.util.Map;

import org.osgi.service.upnp.UPnPEventListener;

/**
 * Used by the UPnPDriver to handle subscription to the events of the
 * registered event listeners.
 */
public interface UPnPClientEventHandler {
	/**
	 * Listeners are registered with the driver; subscribing to a device is a separate step.
	 */
	public void addUPnPEventListener(UPnPEventListener eventListener);
	
	public void removeUPnPEventListener(UPnPEventListener eventListener);
	
    /**
     * This subscribes the UPnPEventListener object to the device + service if
     * there is currently no stored subscription. It stores the UPnPEventListener
     * for the specified device and service, so that in the event of a repeated
     * subscription, the subscription id can be returned instead of a new call
     * to the device.
     * 
     * @param outboundUDN
     *            String, The UUID of the UPnPDevice the service belongs to
     * @param outboundServiceId
     *            String[], The serviceIds of the UPnPServices
     */
    public Map<String, String> subscribeToDeviceEvents(String outboundUDN, String[] outboundServiceId)
            throws ClientSubscriptionException;

	
    /**
     * This unsubscribes all the UPnPEventListener objects which are registered
     * for this specific device and serviceId. In effect it removes all the
     * UPnPEventListener objects for the UUID and serviceId.
     * 
     * @param outboundUDN
     *            String, The UUID of the UPnPDevice the service belongs to
     * @param outboundServiceId
     *            String[], The serviceIds of the UPnPServices
     */
    public void unsubscribeToDeviceEvents(String outboundUDN, String[] outboundServiceId);
    
    /**
     * This unsubscribes the specified subscriptionId from the device and service
     * and removes all UPnPEventListeners which have a matching subscriptionId
     * from the subscriptions.
     * 
     * @param subscriptionId
     *            String, The subscriptionId of the subscription
     */
    public void unsubscribeToSubscription(String subscriptionId);
}
