/*
 * Renders a UPnP device's description XML as one string by reading the device's description
 * dictionary, icons and services, and appending fragments produced by DeviceUtils between a header
 * and a footer. The order of the appends is the element order of the output, and both static
 * methods follow it. Keys read as optional add their element only when non-null, while device
 * type, friendly name, manufacturer, model name and UDN are passed on even when null. The second
 * method keeps the device's type, UDN, vendor extensions, icons and services, but replaces its
 * manufacturer, model, serial and presentation details with the class constants and suffixes its
 * friendly name.
 */
package com.jalrevik.upnp.impl;

import java.util.Dictionary;

import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPIcon;
import org.osgi.service.upnp.UPnPService;

/**
 * Holds only static methods and constants, so nothing is cached between calls and each call
 * rereads the device.
 */
public class UPnPDescriptionGenerator {

	/**
	 * Fixed identity values written by the second generator in place of the device's own
	 * manufacturer, model, serial and presentation entries; generateDeviceDescription never reads
	 * them.
	 */
	private final static String MICROSOFT_MANUFACTURER = "Microsoft Corporation";
	private final static String MICROSOFT_MANUFACTURER_URL = "http://www.microsoft.com/";
	private final static String MICROSOFT_PRESENTATION_URL = "http://www.microsoft.com/";
	private final static String MICROSOFT_MODEL_NAME = "Windows Media Connect";
	private final static String MICROSOFT_MODEL_NUMBER = "1.5";
	private final static String MICROSOFT_MODEL_DESCRIPTION = "Jalrevik Media Server";
	private final static String MICROSOFT_MODEL_URL = "http://www.microsoft.com/";
	/**
	 * Reported as the serial number for every device passed to the second generator, so all such
	 * descriptions share it.
	 */
	private final static String MICROSOFT_SERIAL_NUMBER = "{34b1a1e6-4107-407e-b1c7-8945fb91ddf0}";

	/**
	 * Appended to the device's own friendly name, so a device named "Den" is published as "Den:
	 * Jalrevik".
	 */
	private final static String MICROSOFT_FRIENDLY_NAME_APPEND = ": Jalrevik";


	/**
	 * Generate description XML for the supplied device.
	 * @param upnpDevice the device
	 * @return the description XML as a String
	 */
	public static String generateDeviceDescription(UPnPDevice upnpDevice) {

        // The locale argument is null, and most keys below are read from this one dictionary; a
        // value under a String key that is not a String makes its cast throw ClassCastException.
        Dictionary deviceDescriptions = upnpDevice.getDescriptions(null);

        // Read once and reused for the UDN element, and also passed to the icon and service
        // fragments; it is not checked for null.
        String uuid = (String)deviceDescriptions.get("UPnP.device.UDN");

		final StringBuilder bob = new StringBuilder();

		// add the top of the device description xml
		bob.append(DeviceUtils.getDeviceDescriptionHeader());

		// This entry is a String array rather than a String; a missing or zero-length array adds
		// nothing.
		String[] dlnaDescription = (String[])((String[])deviceDescriptions.get("DLNA.device.description"));
		if (dlnaDescription != null && dlnaDescription.length > 0) {
			bob.append(DeviceUtils.getDeviceDescriptionElementDLNA(dlnaDescription));
		}

        // add the capability rating
        String temp = (String)deviceDescriptions.get("UPnP.device.X_CAPABILITY_RATING");
		// Each vendor-extension key from here on is optional: a missing key skips its element, and
		// present ones are written in this fixed order.
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikDeviceCapabilityRating(temp));
		}

        // add the platform the device is running on
        temp = (String)deviceDescriptions.get("UPnP.device.X_VERSION_PLATFORM");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikDeviceVersionPlatform(temp));
		}

        // add the jalrevik shifted status
        temp = (String)deviceDescriptions.get("x_jalrevik_shifted");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikShifted(temp));
		}

        // add the jalrevik shifted to uuid
        temp = (String)deviceDescriptions.get("UPnP.device.X_JALREVIK_SHIFTED_TO");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikShiftedTo(temp));
		}

        // add the jalrevik channel
        temp = (String)deviceDescriptions.get("UPnP.device.X_JALREVIK_CHANNEL");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikChannel(temp));
		}

        // add the jalrevik channel id
        temp = (String)deviceDescriptions.get("UPnP.device.X_CHANNEL_ID");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikChannelId(temp));
		}

        // add the jalrevik client id
        temp = (String)deviceDescriptions.get("UPnP.device.X_CLIENT_ID");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikClientId(temp));
		}

        // add the jalrevik username
        temp = (String)deviceDescriptions.get("UPnP.device.X_USERNAME");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikUsername(temp));
		}

		// add the type of device e.g. an upnp MediaServer or MediaRenderer
		String deviceType = (String)upnpDevice.getDescriptions(null).get("UPnP.device.type");
		bob.append(DeviceUtils.getDeviceDescriptionElementDeviceType(deviceType));

		String temp1 = (String)upnpDevice.getDescriptions(null).get("UPnP.device.friendlyName");
		bob.append(DeviceUtils.getDeviceDescriptionElementFriendlyName(temp1));

		String temp2 = (String)upnpDevice.getDescriptions(null).get("UPnP.device.manufacturer");
		bob.append(DeviceUtils.getDeviceDescriptionElementManufacturer(temp2));

		String temp3 = (String)upnpDevice.getDescriptions(null).get("UPnP.device.manufacturerURL");
		if (temp3 != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementManufacturerURL(temp3));
		}

		String temp4 = (String)deviceDescriptions.get("UPnP.device.modelDescription");
		if (temp4 != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementModelDescription(temp4));
		}

		// Model name is appended even when the key is absent, unlike the model fields around it.
		String temp5 = (String)deviceDescriptions.get("UPnP.device.modelName");
		bob.append(DeviceUtils.getDeviceDescriptionElementModelName(temp5));

		String temp6 = (String)deviceDescriptions.get("UPnP.device.modelNumber");
		if (temp6 != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementModelNumber(temp6));
		}

		String temp7 = (String)deviceDescriptions.get("UPnP.device.modelURL");
		if (temp7 != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementModelURL(temp7));
		}

		String temp8 = (String)deviceDescriptions.get("UPnP.device.serialNumber");
		if (temp8 != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementSerialNumber(temp8));
		}

		bob.append(DeviceUtils.getDeviceDescriptionElementUDN(uuid));

		String temp9 = (String)deviceDescriptions.get("UPnP.device.UPC");
		if (temp9 != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementUPC(temp9));
		}

		// Keyed as UPnP.presentationURL, outside the UPnP.device. prefix used by the neighbouring
		// keys.
		String temp10 = (String)deviceDescriptions.get("UPnP.presentationURL");
		if (temp10 != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementPresentationURL(temp10));
		}

		// Icons and services come from the device itself, not the dictionary; a null or empty
		// array omits the whole list.
		UPnPIcon[] icons = upnpDevice.getIcons(null);
		if (icons != null && icons.length > 0) {
			bob.append(DeviceUtils.getDeviceDescriptionElementIcons(icons, uuid));
		}

		UPnPService[] services = upnpDevice.getServices();
		if (services != null && services.length > 0) {
			bob.append(DeviceUtils.getDeviceDescriptionElementServices(services, uuid));
		}

		// add the bottom of the device description xml
		bob.append(DeviceUtils.getDeviceDescriptionFooter());

		return bob.toString();
	}

	/**
	 * Generate Microsoft specific description XML for the supplied device.
	 * @param upnpDevice the device
	 * @return the description XML as a String
	 */
	public static String generateMicrosoftDeviceDescription(UPnPDevice upnpDevice) {

        // Follows the same append order as generateDeviceDescription up to the friendly name; the
        // differences start there.
        Dictionary deviceDescriptions = upnpDevice.getDescriptions(null);

        String uuid = (String)deviceDescriptions.get("UPnP.device.UDN");

		final StringBuilder bob = new StringBuilder();

		// add the top of the device description xml
		bob.append(DeviceUtils.getDeviceDescriptionHeader());

		String[] dlnaDescription = (String[])((String[])deviceDescriptions.get("DLNA.device.description"));
		if (dlnaDescription != null && dlnaDescription.length > 0) {
			bob.append(DeviceUtils.getDeviceDescriptionElementDLNA(dlnaDescription));
		}

        // add the capability rating
        String temp = (String)deviceDescriptions.get("UPnP.device.X_CAPABILITY_RATING");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikDeviceCapabilityRating(temp));
		}

        // add the platform the device is running on
        temp = (String)deviceDescriptions.get("UPnP.device.X_VERSION_PLATFORM");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikDeviceVersionPlatform(temp));
		}

        // add the jalrevik shifted status
        temp = (String)deviceDescriptions.get("x_jalrevik_shifted");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikShifted(temp));
		}

        // add the jalrevik shifted to uuid
        temp = (String)deviceDescriptions.get("UPnP.device.X_JALREVIK_SHIFTED_TO");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikShiftedTo(temp));
		}

        // add the jalrevik channel
        temp = (String)deviceDescriptions.get("UPnP.device.X_JALREVIK_CHANNEL");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikChannel(temp));
		}

        // add the jalrevik channel id
        temp = (String)deviceDescriptions.get("UPnP.device.X_CHANNEL_ID");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikChannelId(temp));
		}

        // add the jalrevik client id
        temp = (String)deviceDescriptions.get("UPnP.device.X_CLIENT_ID");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikClientId(temp));
		}

        // add the jalrevik username
        temp = (String)deviceDescriptions.get("UPnP.device.X_USERNAME");
		if (temp != null) {
			bob.append(DeviceUtils.getDeviceDescriptionElementJalrevikUsername(temp));
		}

		// add the type of device e.g. an upnp MediaServer or MediaRenderer
		String deviceType = (String)upnpDevice.getDescriptions(null).get("UPnP.device.type");
		bob.append(DeviceUtils.getDeviceDescriptionElementDeviceType(deviceType));

		String temp1 = (String)upnpDevice.getDescriptions(null).get("UPnP.device.friendlyName");
		// If no friendly name is set, string concatenation yields "null: Jalrevik" rather than
		// failing.
		bob.append(DeviceUtils.getDeviceDescriptionElementFriendlyName(temp1+MICROSOFT_FRIENDLY_NAME_APPEND));

		// From here the manufacturer, model and serial elements come from the class constants and
		// are always written, so the device's own values for these keys are ignored, and no UPC
		// element is produced.
		bob.append(DeviceUtils.getDeviceDescriptionElementManufacturer(MICROSOFT_MANUFACTURER));

		bob.append(DeviceUtils.getDeviceDescriptionElementManufacturerURL(MICROSOFT_MANUFACTURER_URL));

		bob.append(DeviceUtils.getDeviceDescriptionElementModelDescription(MICROSOFT_MODEL_DESCRIPTION));

		bob.append(DeviceUtils.getDeviceDescriptionElementModelName(MICROSOFT_MODEL_NAME));

		bob.append(DeviceUtils.getDeviceDescriptionElementModelNumber(MICROSOFT_MODEL_NUMBER));

		bob.append(DeviceUtils.getDeviceDescriptionElementModelURL(MICROSOFT_MODEL_URL));

		bob.append(DeviceUtils.getDeviceDescriptionElementSerialNumber(MICROSOFT_SERIAL_NUMBER));

		// The UDN is still the device's own, so each device keeps a distinct identity despite the
		// shared serial number.
		bob.append(DeviceUtils.getDeviceDescriptionElementUDN(uuid));

		// Always the fixed constant, whatever UPnP.presentationURL holds.
		bob.append(DeviceUtils.getDeviceDescriptionElementPresentationURL(MICROSOFT_PRESENTATION_URL));

		// Icon and service lists are built exactly as in the first generator.
		UPnPIcon[] icons = upnpDevice.getIcons(null);
		if (icons != null && icons.length > 0) {
			bob.append(DeviceUtils.getDeviceDescriptionElementIcons(icons, uuid));
		}

		UPnPService[] services = upnpDevice.getServices();
		if (services != null && services.length > 0) {
			bob.append(DeviceUtils.getDeviceDescriptionElementServices(services, uuid));
		}

		// add the bottom of the device description xml
		bob.append(DeviceUtils.getDeviceDescriptionFooter());

		return bob.toString();
	}

}
