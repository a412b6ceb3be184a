/*
 * Client for rendering-control actions on one wrapped UPnPService. The no-Dictionary helpers for
 * volume and mute build their own arguments, always targeting instance 0 and the Master channel.
 * Each helper calls GenericService.doAction and, for reads, unwraps one typed value from the
 * reply. The Dictionary overloads for volume, volume in decibels and the decibel range pass the
 * caller's arguments unchanged to the named action, so the caller picks the instance and channel.
 */
package com.jalrevik.upnp.client;

import com.jalrevik.upnp.templates.RenderingControl1;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.upnp.UPnPService;

public class RenderingControl extends GenericService implements
        RenderingControl1 {

    /**
     * Argument name for the instance selector; the helpers always send INSTANCE_POSTMIX under it.
     */
    public static final String INSTANCE_ID = "InstanceID";

    /**
     * Channel argument name and the one channel value the helpers send.
     */
    public static final String CHANNEL = "Channel";
    public static final String CHANNEL_MASTER = "Master";

    /**
     * Action names that doAction looks up on the wrapped service by exact string.
     */
    public final static String GET_MUTE = "GetMute";
    public final static String GET_VOLUME = "GetVolume";
    public final static String GET_VOLUME_DB = "GetVolumeDB";
    public final static String GET_VOLUME_DB_RANGE = "GetVolumeDBRange";
    public final static String SET_MUTE = "SetMute";
    public final static String SET_VOLUME = "SetVolume";
    public final static String SET_VOLUME_DB = "SetVolumeDB";

    /**
     * Reply keys the get helpers read (the Current names) and input keys the set helpers send (the
     * Desired names).
     */
    public final static String CURRENT_MUTE = "CurrentMute";
    public static final String DESIRED_MUTE = "DesiredMute";
    public final static String CURRENT_VOLUME = "CurrentVolume";
    public static final String DESIRED_VOLUME = "DesiredVolume";

    /**
     * Instance value 0, sent by every volume and mute helper.
     */
    public final static Long INSTANCE_POSTMIX = new Long(0);
    public final static String STATE_VARIABLE_VOLUME_DB = "VolumeDB";
    public final static String STATE_VARIABLE_VOLUME = "Volume";
    public final static String STATE_VARIABLE_MUTE = "Mute";

    public RenderingControl(UPnPService service) {
        super(service);
    }

    /**
     * Gets the master volume of the renderer
     * @return an Integer containing the current volume
     */
    public Integer getVolume() throws Exception {
        // Instance and channel are fixed here; getVolume(Dictionary) takes caller-built arguments
        // instead.
        Hashtable args = new Hashtable();
        args.put(INSTANCE_ID, INSTANCE_POSTMIX);
        args.put(CHANNEL, CHANNEL_MASTER);
        Dictionary d = doAction(GET_VOLUME, args);
        // The reply value is cast to Integer: another type throws ClassCastException, and a
        // missing key gives null.
        return (Integer) d.get(CURRENT_VOLUME);
    }

    /**
     * Sets the master volume of the renderer to the given desired volume
     * @param volume the desired volume
     */
    public void setVolume(Integer volume) throws Exception {
        Hashtable args = new Hashtable();
        args.put(INSTANCE_ID, INSTANCE_POSTMIX);
        args.put(CHANNEL, CHANNEL_MASTER);
        // A null volume makes Hashtable.put throw NullPointerException before the action is
        // invoked.
        args.put(DESIRED_VOLUME, volume);
        // The reply Dictionary is discarded; a failure shows only as an exception from doAction.
        doAction(SET_VOLUME, args);
    }

    /**
     * Gets the mute status of the renderer
     * @return a boolean containing the current mute status
     */
    public Boolean getMute() throws Exception {
        Hashtable args = new Hashtable();
        args.put(INSTANCE_ID, INSTANCE_POSTMIX);
        args.put(CHANNEL, CHANNEL_MASTER);
        Dictionary d = doAction(GET_MUTE, args);
        // The reply value is cast to Boolean: another type throws ClassCastException, and a
        // missing key gives null.
        return (Boolean) d.get(CURRENT_MUTE);
    }

    /**
     * Sets the mute value on the renderer
     * @param mute the value of the mute
     */
    public void setMute(Boolean mute) throws Exception {
        Hashtable args = new Hashtable();
        args.put(INSTANCE_ID, INSTANCE_POSTMIX);
        args.put(CHANNEL, CHANNEL_MASTER);
        // A null mute value makes Hashtable.put throw NullPointerException before the action is
        // invoked.
        args.put(DESIRED_MUTE, mute);
        // The reply is discarded, as in setVolume(Integer).
        doAction(SET_MUTE, args);
    }



    public Dictionary getBlueVideoBlackLevel(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary getBlueVideoGain(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary getBrightness(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getColorTemperature(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getContrast(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getGreenVideoBlackLevel(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getGreenVideoGain(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getHorizontalKeystone(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getLoudness(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getMute(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getRedVideoBlackLevel(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getRedVideoGain(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getSharpness(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getVerticalKeystone(Dictionary args) throws Exception {
        return new Hashtable();

    }

    public Dictionary getVolume(Dictionary args) throws Exception {
        // The caller's dictionary is forwarded as is, so its instance and channel are used, not
        // the helpers' fixed values.
        return doAction(GET_VOLUME, args);

    }

    public Dictionary getVolumeDB(Dictionary args) throws Exception {

        // Forwards the caller's arguments unchanged to the decibel-volume action and returns its
        // reply.
        return doAction(GET_VOLUME_DB, args);

    }

    public Dictionary getVolumeDBRange(Dictionary args) throws Exception {

        // Forwards the caller's arguments unchanged to the decibel-range action and returns its
        // reply.
        return doAction(GET_VOLUME_DB_RANGE, args);

    }

    public Dictionary listPresets(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary selectPreset(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setBlueVideoBlackLevel(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setBlueVideoGain(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setBrightness(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setColorTemperature(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setContrast(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setGreenVideoBlackLevel(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setGreenVideoGain(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setHorizontalKeystone(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setLoudness(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setMute(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setRedVideoBlackLevel(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setRedVideoGain(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setSharpness(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setVerticalKeystone(Dictionary args) throws Exception {
        return new Hashtable();
    }

    public Dictionary setVolume(Dictionary args) throws Exception {
        // Unlike setVolume(Integer), this returns the action's reply instead of discarding it.
        return doAction(SET_VOLUME, args);
    }

    public Dictionary setVolumeDB(Dictionary args) throws Exception {
        // Forwards the caller's arguments unchanged to the set-decibel action and returns its
        // reply.
        return doAction(SET_VOLUME_DB, args);
    }
}
