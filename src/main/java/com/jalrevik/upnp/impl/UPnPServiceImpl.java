/*
 * Holds the runtime data of one UPnP service: its id, type and version, maps of actions and state
 * variables keyed by name, the control, event and service URLs, and the XML service description.
 * Subclasses fill the package-visible fields and create both maps, and the UPnPService getters
 * then read those fields directly. The description is kept either as a plain string or as
 * gzip-compressed UTF-8 bytes, depending on NetworkUtil at the time setServiceDescription is
 * called. getServiceDescription returns the string when one is held and otherwise decompresses the
 * bytes.
 */
package com.jalrevik.upnp.impl;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.osgi.framework.BundleContext;
import org.osgi.service.upnp.UPnPAction;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;
import org.osgi.service.upnp.UPnPStateVariable;

/**
 * This class represents the runtime persona of a
 * UPnP service.
 */
abstract public class UPnPServiceImpl implements
        UPnPService, Constants {
    static final String SERVICE_ID_PREFIX = "urn:upnp-org:serviceId:";
    String id;
    String type;
    String version;
    /**
     * Plain-text description; when non-null, getServiceDescription returns it and never touches
     * the compressed bytes.
     */
    String serviceDescriptionAsString = null;
    /**
     * Gzip-compressed UTF-8 bytes of the description, set only when compression is enabled and
     * succeeds.
     */
    byte[] serviceDescription = null;
    /**
     * Actions keyed by name; the getters dereference this map, so a subclass must create it before
     * they are called.
     */
    HashMap<String, UPnPActionImpl> actions;
    HashMap<String, UPnPStateVariableImpl> stateVariables;
    URL eventSubUrl;
    UPnPDevice device;
    BundleContext context;
    Object serviceImpl;
    URL serviceUrl;
    URL controlUrl;

    @Override
    public UPnPAction getAction(String actionName) {
        // Returns null for an unknown name, as HashMap.get does.
        return actions.get(actionName);
    }

    @Override
    public UPnPAction[] getActions() {
        // The array follows HashMap iteration order, not the order in which actions were added.
        return actions.values().toArray(new UPnPAction[actions.size()]);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public UPnPStateVariable getStateVariable(String varName) {
        UPnPStateVariable var = stateVariables.get(varName);
        return var;
    }

    @Override
    public UPnPStateVariable[] getStateVariables() {
        return stateVariables.values().toArray(new UPnPStateVariable[stateVariables.size()]);
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getVersion() {
        return version;
    }

    /**
     * This method is not part of the UPnPService interface.
     * @return A printable String of the xml service description, or null
     * if the stored description can't be decompressed.
     */
    public String getServiceDescription() {
        // The stored string takes priority over the compressed bytes.
        if (serviceDescriptionAsString != null) {
            return serviceDescriptionAsString;
        } else {
            ByteArrayInputStream bis;
            ByteArrayOutputStream baos;            
            GZIPInputStream gis = null;
            String result = null;
            
            try {
                bis = new ByteArrayInputStream(serviceDescription);
                baos = new ByteArrayOutputStream();
                gis = new GZIPInputStream(bis);
                
                int i;
                // Copies one byte at a time until read returns -1 at the end of the decompressed
                // data.
                while ((i = gis.read()) > -1) {
                    baos.write(i);
                }
                
                // Decodes as UTF-8, the same charset setServiceDescription used to encode, so
                // non-ASCII text round-trips unchanged.
                result = new String(baos.toByteArray(), "UTF-8");
            } catch (IOException ioe) {
                // On a read failure the error is logged and the method returns null.
                BaseDriver.log(1, "Unable to decompress service description: " + ioe.getMessage(), ioe);
            } finally {
                if (gis != null) {
                    try {
                        // Closing in the finally block releases the gzip stream whether or not
                        // reading succeeded.
                        gis.close();
                    } catch (IOException ioe2) {
                        BaseDriver.log(1, "Unable to decompress service description: " + ioe2.getMessage(), ioe2);
                    }
                }
            }
            
            return result;
        }
    }

    /**
     * Return the UPnPDevice that published this service
     */
    public UPnPDevice getUPnPDevice() {
        return device;
    }

    /**
     * Return URL for service event subscription.
     * @return the eventSubUrl.
     */
    public URL getEventSubscriptionUrl() {
        return eventSubUrl;
    }

    /**
     * Set the URL for service event subscription.
     * @param eventSubUrl the URL for event subscriptions for this service.
     */
    public void setEventSubscriptionUrl(URL eventSubUrl) {
        this.eventSubUrl = eventSubUrl;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public URL getControlUrl() {
        return controlUrl;
    }

    public void setControlUrl(URL controlUrl) {
        this.controlUrl = controlUrl;
    }

    public URL getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(URL serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setServiceDescription(String desc) {
        GZIPOutputStream gos = null;
        
        try {
            // With compression off, only the string is stored and the method returns before any
            // stream is created, so the finally block has nothing to close.
            if (!NetworkUtil.doCompressStoredServiceDescription()) {
                this.serviceDescriptionAsString = desc;
                return;
            }
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(baos);
            
            gos.write(desc.getBytes("UTF-8"));
            // finish writes the gzip trailer; without it, toByteArray would hold an incomplete
            // stream that GZIPInputStream could not read to the end.
            gos.finish();            
            this.serviceDescription = baos.toByteArray();
            // Clearing the string makes getServiceDescription take the decompression path.
            this.serviceDescriptionAsString = null;
        } catch (UnsupportedEncodingException uee) {
            BaseDriver.log(2, "unable to compress service description: " + uee.getMessage(), uee);
            // On any compression error, the plain text is kept instead, so the description is
            // still available.
            this.serviceDescription = null;
            this.serviceDescriptionAsString = desc;
        } catch (IOException ioe) {            
            BaseDriver.log(2, "unable to compress service description: " + ioe.getMessage(), ioe);
            this.serviceDescription = null;
            this.serviceDescriptionAsString = desc;
        } finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch (IOException ioe2) {
                    BaseDriver.log(2, "unable to compress service description: " + ioe2.getMessage(), ioe2);
                    // A failure while closing discards bytes that were already stored and falls
                    // back to the plain string.
                    this.serviceDescription = null;
                    this.serviceDescriptionAsString = desc;
                }
            }
        }
    }    
}
