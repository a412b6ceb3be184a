/*
 * Builds a UPnP device description as XML strings, one fragment per element, which a caller joins
 * in order. The header opens root and device, the element fragments follow, and the footer closes
 * both, as main shows. Single-value elements go through getSimpleReplace, which fills the
 * $JALREVIK_VAR$ placeholder with the trimmed value, or returns null when the value is null so the
 * element can be left out. Icon and service lists fill a per-item template in a loop. Every URL
 * they hold comes from fixupUrl, so icon, description, control and event paths share one
 * per-device prefix. The class keeps no state and every method is static.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.servlethandlers.UPnPReferenceHelper;

import org.osgi.service.upnp.UPnPIcon;
import org.osgi.service.upnp.UPnPService;

/**
 * Various utility methods for writting out information about the upnp device as xml.
 *
 */
public class DeviceUtils implements DeviceConstants
{

    /**
     * Get the heading session of a device description file i.e. the beginning sub string of
     * an xml document
     */
    public static String getDeviceDescriptionHeader()
    {
        // The returned text leaves root and device open. It only becomes well formed once element
        // fragments and then getDeviceDescriptionFooter have been appended after it.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\""
                + " xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device>";
    }

    /**
     * Get the dlna bit of a device description.
     *
     * @param dlnaDescriptions one or more dlna descriptions
     */
    public static String getDeviceDescriptionElementDLNA(String[] dlnaDescriptions)
    {
        String temp = "";
        // A null or empty array gives null rather than an empty string, in line with the other
        // builders, where null means the element is omitted.
        if (dlnaDescriptions != null && dlnaDescriptions.length>0)
        {
            StringBuilder bob = new StringBuilder();
            // Each element carries its own dlna namespace declaration, so the fragment declares
            // its prefix by itself as well as when it sits under the header.
            final String singleDLNATemplate = "<dlna:X_DLNADOC xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\">$JALREVIK_VAR$</dlna:X_DLNADOC>";
            temp = singleDLNATemplate;
            for(String dlnaDescription:dlnaDescriptions)
            {
                // Values go in as given, without the trimming getSimpleReplace does. For {"dlna1",
                // "dlna2"} the result is two X_DLNADOC elements holding dlna1 and then dlna2.
                temp = temp.replace("$JALREVIK_VAR$", dlnaDescription);
                bob.append(temp);
                // The reset is required because replace already consumed the placeholder. Without
                // it, every later pass would find nothing to replace and would append the first
                // value again.
                temp = singleDLNATemplate;
            }
            temp = bob.toString();
        }
        else
        {
            temp = null;
        }

        return temp;

    }

    /**
     * Like each single-value element builder here, this returns the filled tag, or null when the
     * value is null. Surrounding whitespace is trimmed, so "  TV " gives
     * <deviceType>TV</deviceType>.
     */
    public static String getDeviceDescriptionElementDeviceType(String deviceType)
    {
        final String template = "<deviceType>$JALREVIK_VAR$</deviceType>";
        return getSimpleReplace(template, deviceType);
    }

    public static String getDeviceDescriptionElementFriendlyName(String friendlyName)
    {
        final String template = "<friendlyName>$JALREVIK_VAR$</friendlyName>";
        return getSimpleReplace(template, friendlyName);

    }

    public static String getDeviceDescriptionElementManufacturer(String manufacturer)
    {
        final String template = "<manufacturer>$JALREVIK_VAR$</manufacturer>";
        return getSimpleReplace(template, manufacturer);

    }

    public static String getDeviceDescriptionElementManufacturerURL(String manufacturerURL)
    {
        final String template = "<manufacturerURL>$JALREVIK_VAR$</manufacturerURL>";
        return getSimpleReplace(template, manufacturerURL);

    }

    public static String getDeviceDescriptionElementModelDescription(String modelDescription)
    {
        final String template = "<modelDescription>$JALREVIK_VAR$</modelDescription>";
        return getSimpleReplace(template, modelDescription);

    }

    public static String getDeviceDescriptionElementModelName(String modelName)
    {
        final String template = "<modelName>$JALREVIK_VAR$</modelName>";
        return getSimpleReplace(template, modelName);

    }

    public static String getDeviceDescriptionElementModelNumber(String modelNumber)
    {
        final String template = "<modelNumber>$JALREVIK_VAR$</modelNumber>";
        return getSimpleReplace(template, modelNumber);

    }

    public static String getDeviceDescriptionElementModelURL(String modelURL)
    {
        final String template = "<modelURL>$JALREVIK_VAR$</modelURL>";
        return getSimpleReplace(template, modelURL);

    }

    public static String getDeviceDescriptionElementSerialNumber(String serialNumber)
    {
        final String template = "<serialNumber>$JALREVIK_VAR$</serialNumber>";
        return getSimpleReplace(template, serialNumber);

    }

    /**
     * The value is written trimmed but otherwise as given. ExportedUPnPDeviceImpl reads this same
     * UDN description entry as the uuid it passes on for URL building.
     */
    public static String getDeviceDescriptionElementUDN(String udn)
    {
        final String template = "<UDN>$JALREVIK_VAR$</UDN>";
        return getSimpleReplace(template, udn);

    }

    public static String getDeviceDescriptionElementUPC(String upc)
    {
        final String template = "<UPC>$JALREVIK_VAR$</UPC>";
        return getSimpleReplace(template, upc);

    }

    /**
     * Only the opening tag. getDeviceDescriptionElementIcons emits both it and the matching close
     * tag, so callers of that builder need neither.
     */
    public static String getDeviceDescriptionElementIconListOpen()
    {
        return "<iconList>";
    }


    /**
     * Elements in the jalrevik namespace declare the prefix inline on each element, because the
     * document header only declares the default UPnP namespace and the dlna prefix.
     */
    public static String getDeviceDescriptionElementJalrevikDeviceCapabilityRating(String capabilityRating)
    {
        final String template = "<jalrevik:X_CAPABILITY_RATING xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_CAPABILITY_RATING>";
        return getSimpleReplace(template, capabilityRating);
    }

    public static String getDeviceDescriptionElementJalrevikDeviceVersionPlatform(String versionPlatform)
    {
        final String template = "<jalrevik:X_VERSION_PLATFORM xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_VERSION_PLATFORM>";
        return getSimpleReplace(template, versionPlatform);
    }

    public static String getDeviceDescriptionElementJalrevikShifted(String isShifted)
    {
        final String template = "<jalrevik:X_JALREVIK_SHIFTED xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_JALREVIK_SHIFTED>";
        // Boolean.valueOf maps only a case-insensitive "true" to true. Null, "yes" or "1" all
        // become "false", so this builder never returns null and the element is always written.
        return getSimpleReplace(template, (Boolean.valueOf(isShifted)).toString());
    }

    public static String getDeviceDescriptionElementJalrevikShiftedTo(String username)
    {
        final String template = "<jalrevik:X_JALREVIK_SHIFTED_TO xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_JALREVIK_SHIFTED_TO>";
        return getSimpleReplace(template, username);
    }

    public static String getDeviceDescriptionElementJalrevikChannel(String isChannel)
    {
        final String template = "<jalrevik:X_JALREVIK_CHANNEL xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_JALREVIK_CHANNEL>";
        // Same mapping as the shifted flag: the channel element is always present and holds either
        // true or false.
        return getSimpleReplace(template, (Boolean.valueOf(isChannel)).toString());
    }

    public static String getDeviceDescriptionElementJalrevikChannelId(String channelId)
    {
        final String template = "<jalrevik:X_CHANNEL_ID xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_CHANNEL_ID>";
        return getSimpleReplace(template, channelId);
    }

    public static String getDeviceDescriptionElementJalrevikUsername(String username)
    {
        final String template = "<jalrevik:X_USERNAME xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_USERNAME>";
        return getSimpleReplace(template, username);
    }

    public static String getDeviceDescriptionElementJalrevikClientId(String clientId)
    {
        final String template = "<jalrevik:X_CLIENT_ID xmlns:jalrevik=\"urn:schemas-jalrevik-com:device-1-0\">$JALREVIK_VAR$</jalrevik:X_CLIENT_ID>";
        return getSimpleReplace(template, clientId);
    }

    /**
     * Build the iconList element, or null when there are no icons.
     */
    public static String getDeviceDescriptionElementIcons(UPnPIcon[] icons, String uuid)
    {
        // The builder is created before the empty check; on null or empty input it is discarded
        // and null is returned.
        StringBuilder bob = new StringBuilder();
        final String iconTemplate = "<icon>"
                + "<mimetype>$JALREVIK_VAR_ICON_MIMETYPE$</mimetype>"
                + "<width>$JALREVIK_VAR_ICON_WIDTH$</width>"
                + "<height>$JALREVIK_VAR_ICON_HEIGHT$</height>"
                + "<depth>$JALREVIK_VAR_ICON_DEPTH$</depth>"
                + "<url>$JALREVIK_VAR_ICON_URL$</url>"
                + "</icon>";

        // The null check comes before any icon is touched, so a null array gives null instead of
        // an empty iconList.
        if (icons != null && icons.length>0)
        {
            bob.append(getDeviceDescriptionElementIconListOpen());
            String temp = iconTemplate;
            for (UPnPIcon icon : icons)
            {
                //get the icon URL
                String iconUrl = getIconUrl(uuid, icon);
                // Each placeholder occurs once in the template, so one replace per field fills it.
                // Width, height and depth are ints turned into text by string concatenation, so 10
                // becomes "10".
                temp = temp.replace("$JALREVIK_VAR_ICON_MIMETYPE$", icon.getMimeType());
                temp = temp.replace("$JALREVIK_VAR_ICON_WIDTH$", "" + icon.getWidth());
                temp = temp.replace("$JALREVIK_VAR_ICON_HEIGHT$", "" + icon.getHeight());
                temp = temp.replace("$JALREVIK_VAR_ICON_DEPTH$", "" + icon.getDepth());
                // The url is always the gateway path from getIconUrl for this uuid and icon, so
                // fetching it depends on the per-device prefix built by fixupUrl.
                temp = temp.replace("$JALREVIK_VAR_ICON_URL$", iconUrl);
                bob.append(temp);
                // Reset to the unfilled template for the next icon, for the same reason as in the
                // DLNA loop.
                temp = iconTemplate;
            }
            bob.append(getDeviceDescriptionElementIconListClose());
        }
        else
        {
            return null;
        }

        return bob.toString();
    }

    /**
     * Return the URL where the icon is meant to be
     * fetched from.
     */
    public static String getIconUrl(String uuid, UPnPIcon icon)
    {
        // The ref query value is the icon's hashCode in decimal, which can be negative. The path
        // is the fixupUrl prefix followed by ICN?ref= and that number.
        return fixupUrl(uuid, "ICN?ref="+icon.hashCode());
    }

    public static String getDeviceDescriptionElementIconListClose()
    {
        return "</iconList>";
    }

    public static String getDeviceDescriptionElementServiceListOpen()
    {
        return "<serviceList>";
    }

    /**
     * Build the serviceList element, or null when there are no services.
     */
    public static String getDeviceDescriptionElementServices(UPnPService[] upnpServices, String uuid)
    {
        StringBuilder bob = new StringBuilder();

        final String templateService = "<service>"
                + "<serviceType>$JALREVIK_VAR_SERVICE_TYPE$</serviceType>"
                + "<serviceId>$JALREVIK_VAR_SERVICE_ID$</serviceId>"
                + "<SCPDURL>$JALREVIK_VAR_SERVICE_SCPDURL$</SCPDURL>"
                + "<controlURL>$JALREVIK_VAR_SERVICE_CONTROLURL$</controlURL>"
                + "<eventSubURL>$JALREVIK_VAR_SERVICE_EVENTSUBURL$</eventSubURL>"
        + "</service>";

        // Null or empty input gives null, so no empty serviceList is written.
        if (upnpServices != null && upnpServices.length>0)
        {
            bob.append(getDeviceDescriptionElementServiceListOpen());
            String temp = templateService;
            for (UPnPService service : upnpServices)
            {

                String serviceDescriptionURL = getServiceDescriptionURL(uuid, service);
                // The control path depends only on the device, so every service of a device gets
                // the same controlURL. The SCPDURL and eventSubURL differ per service id.
                String controlURL = getControlURL(uuid);
                String eventSUBURL = getEventSubscriptionURL(uuid, service);


                // Type and id are inserted untrimmed. A null type or id would make replace throw
                // NullPointerException.
                temp = temp.replace("$JALREVIK_VAR_SERVICE_TYPE$", service.getType());
                temp = temp.replace("$JALREVIK_VAR_SERVICE_ID$", service.getId());
                temp = temp.replace("$JALREVIK_VAR_SERVICE_SCPDURL$", serviceDescriptionURL);
                temp = temp.replace("$JALREVIK_VAR_SERVICE_CONTROLURL$", controlURL);
                temp = temp.replace("$JALREVIK_VAR_SERVICE_EVENTSUBURL$", eventSUBURL);
                bob.append(temp);
                // Reset to the unfilled template so the next service has placeholders to replace.
                temp = templateService;
            }
            bob.append(getDeviceDescriptionElementServiceListClose());
        }
        else
        {
            return null;
        }


        return bob.toString();
    }

    /**
     * The id's String hashCode is written in base 32 through Long.toString, so a negative hash
     * keeps a leading minus. For id "id", hashCode is 105*31+100 = 3355 = 3*1024 + 8*32 + 27,
     * which gives digits 3, 8, r and the suffix SRV/38r.
     */
    public static String getServiceDescriptionURL(String deviceUUID, UPnPService service)
    {
        int hashcode = service.getId().hashCode();
        return fixupUrl(deviceUUID, "SRV/" + Long.toString(hashcode, 32));
    }

    public static String getControlURL(String deviceUUID)
    {
        // There is no service part, so this is one control path per device.
        return fixupUrl(deviceUUID, "CTL");
    }


    public static String getEventSubscriptionURL(String deviceUUID, UPnPService service)
    {
        int hashcode = service.getId().hashCode();
        // Uses the same hash as the SRV path, so a service's description and event URLs share
        // their suffix, for example SRV/38r and EVT/38r for id "id".
        return fixupUrl(deviceUUID, "EVT/" + Long.toString(hashcode, 32));
    }

    public static String getDeviceDescriptionElementServiceListClose()
    {
        return "</serviceList>";
    }

    public static String getDeviceDescriptionElementPresentationURL(String presentationURL)
    {
        final String template = "<presentationURL>$JALREVIK_VAR$</presentationURL>";
        return getSimpleReplace(template, presentationURL);

    }

    /**
     * Closes the device and root elements that the header left open, so it must come last.
     */
    public static String getDeviceDescriptionFooter()
    {
        return "</device></root>";
    }


    private static String getSimpleReplace(String template, String variable)
    {
        String temp;
        //if the variable is not set then we assume its not needed
        if (variable != null)
        {
            temp = template;
            // Trimming happens only here, so the single-value builders strip surrounding
            // whitespace while the DLNA, icon and service builders do not. String.replace is
            // literal rather than a regular expression, so the $ signs in the placeholder need no
            // escaping.
            temp = temp.replace("$JALREVIK_VAR$", variable.trim());
        }
        else
        {
            // Null tells the caller to leave this element out of the document.
            temp = null;
        }
        return temp;
    }

    /**
     * Every device URL is a relative path under /jalrevik/dev/, keyed by a hash of the device UUID
     * rather than the raw UUID.
     */
    private static String fixupUrl(String uuid, String url)
    {

        // The uuid goes through UPnPReferenceHelper and url follows after a slash, so "CTL"
        // becomes /jalrevik/dev/<hashed uuid>/CTL.
        String hasheduuid = UPnPReferenceHelper.getBase32HashCodeFromUUID(uuid);
        return "/jalrevik/dev/" + hasheduuid + "/" + url;
    }

    public static void main(String... args)
    {

        // Prints sample DLNA, icon and service fragments built from fixed test values, then a full
        // description assembled from every builder.
        String[] arr = {"dlna1", "dlna2", "dlna3"};

        String test = DeviceUtils.getDeviceDescriptionElementDLNA(arr);
        System.out.println(test);

        UPnPIcon icon = new UPnPIconImpl(10, 20, 30, "image/png", "http://test");
        UPnPIcon icon2 = new UPnPIconImpl(910, 920, 930, "image/gif", "http://arse");
        UPnPIcon[] icons = {icon, icon2};

        test = DeviceUtils.getDeviceDescriptionElementIcons(icons, "123456");
        System.out.println(test);

        UPnPService service = new UPnPServiceSaxImpl(null, null, "id", "type", "version", "serviceDescription", null);
        UPnPService service2 = new UPnPServiceSaxImpl(null, null, "id2", "type2", "version2", "serviceDescription2", null);
        UPnPService[] services = {service, service2};

        test = DeviceUtils.getDeviceDescriptionElementServices(services, "123456");
        System.out.println(test);


        String deviceDescriptionHeader = DeviceUtils.getDeviceDescriptionHeader();
        String deviceDescriptionElementDLNA = DeviceUtils.getDeviceDescriptionElementDLNA(arr);
        String deviceDescriptionElementDeviceType = DeviceUtils.getDeviceDescriptionElementDeviceType("device type");
        String deviceDescriptionElementFriendlyName = DeviceUtils.getDeviceDescriptionElementFriendlyName("friendly name");
        String deviceDescriptionElementManufacturer = DeviceUtils.getDeviceDescriptionElementManufacturer("manufacturer");
        String deviceDescriptionElementManufacturerURL = DeviceUtils.getDeviceDescriptionElementManufacturerURL("manufacturer url");
        String deviceDescriptionElementModelDescription = DeviceUtils.getDeviceDescriptionElementModelDescription("model description");
        String deviceDescriptionElementModelName = DeviceUtils.getDeviceDescriptionElementModelName("model name");
        String deviceDescriptionElementModelNumber = DeviceUtils.getDeviceDescriptionElementModelNumber("model number");
        String deviceDescriptionElementModelURL = DeviceUtils.getDeviceDescriptionElementModelURL("model url");
        String deviceDescriptionElementSerialNumber = DeviceUtils.getDeviceDescriptionElementSerialNumber("serial number");
        String deviceDescriptionElementUDN = DeviceUtils.getDeviceDescriptionElementUDN("uuid");
        String deviceDescriptionElementUPC = DeviceUtils.getDeviceDescriptionElementUPC("upc");
        String deviceDescriptionElementIcons = DeviceUtils.getDeviceDescriptionElementIcons(icons, "123456");
        String deviceDescriptionElementServices = DeviceUtils.getDeviceDescriptionElementServices(services, "123456");
        String deviceDescriptionElementPresentationURL = DeviceUtils.getDeviceDescriptionElementPresentationURL("http://presentation.url");
        String deviceDescriptionFooter = DeviceUtils.getDeviceDescriptionFooter();

        // The concatenation order here is the order of the elements inside device: DLNA, identity
        // fields, icons, services, presentation URL, then the footer.
        String DESC = deviceDescriptionHeader
                + deviceDescriptionElementDLNA
                + deviceDescriptionElementDeviceType
                + deviceDescriptionElementFriendlyName
                + deviceDescriptionElementManufacturer
                + deviceDescriptionElementManufacturerURL
                + deviceDescriptionElementModelDescription
                + deviceDescriptionElementModelName
                + deviceDescriptionElementModelNumber
                + deviceDescriptionElementModelURL
                + deviceDescriptionElementSerialNumber
                + deviceDescriptionElementUDN
                + deviceDescriptionElementUPC
                + deviceDescriptionElementIcons
                + deviceDescriptionElementServices
                + deviceDescriptionElementPresentationURL
                + deviceDescriptionFooter;

        System.out.println(DESC);
    }


}
