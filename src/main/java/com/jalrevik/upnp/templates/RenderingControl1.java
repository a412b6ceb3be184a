/*
 * Defines the RenderingControl version 1 contract. It holds the service ID, type and version, plus
 * one Dictionary-in, Dictionary-out method per action. Unlike the other service interfaces, it
 * declares no action-name or argument-name constants, so callers must supply those keys
 * themselves.
 */
package com.jalrevik.upnp.templates;

import java.util.Dictionary;

/**
 * RenderingControl version 1
 */
public interface RenderingControl1
{
    final String SERVICE_ID = "urn:upnp-org:serviceId:RenderingControl";

    final String SERVICE_TYPE = "urn:schemas-upnp-org:service:RenderingControl:1";

    final String SERVICE_VERSION = "1.0";

    /**
     * The core audio group pairs getMute with setMute, getVolume with setVolume, and listPresets
     * with selectPreset.
     */
    Dictionary getMute(Dictionary input) throws Exception;
    Dictionary getVolume(Dictionary input) throws Exception;
    Dictionary listPresets(Dictionary input) throws Exception;
    Dictionary selectPreset(Dictionary input) throws Exception;
    Dictionary setMute(Dictionary input) throws Exception;
    Dictionary setVolume(Dictionary input) throws Exception;

    /**
     * The remaining actions come in get/set pairs, one pair per picture or audio property. The
     * only exception is getVolumeDBRange, which has no setter, which gives 15 getters against 14
     * setters.
     */
    Dictionary getBlueVideoBlackLevel(Dictionary input) throws Exception;
    Dictionary getBlueVideoGain(Dictionary input) throws Exception;
    Dictionary getBrightness(Dictionary input) throws Exception;
    Dictionary getColorTemperature(Dictionary input) throws Exception;
    Dictionary getContrast(Dictionary input) throws Exception;
    Dictionary getGreenVideoBlackLevel(Dictionary input) throws Exception;
    Dictionary getGreenVideoGain(Dictionary input) throws Exception;
    Dictionary getHorizontalKeystone(Dictionary input) throws Exception;
    Dictionary getLoudness(Dictionary input) throws Exception;
    Dictionary getRedVideoBlackLevel(Dictionary input) throws Exception;
    Dictionary getRedVideoGain(Dictionary input) throws Exception;
    Dictionary getSharpness(Dictionary input) throws Exception;
    Dictionary getVerticalKeystone(Dictionary input) throws Exception;
    Dictionary getVolumeDB(Dictionary input) throws Exception;
    /**
     * getVolumeDBRange is read-only, because no setVolumeDBRange is declared.
     */
    Dictionary getVolumeDBRange(Dictionary input) throws Exception;
    Dictionary setBlueVideoBlackLevel(Dictionary input) throws Exception;
    Dictionary setBlueVideoGain(Dictionary input) throws Exception;
    Dictionary setBrightness(Dictionary input) throws Exception;
    Dictionary setColorTemperature(Dictionary input) throws Exception;
    Dictionary setContrast(Dictionary input) throws Exception;
    Dictionary setGreenVideoBlackLevel(Dictionary input) throws Exception;
    Dictionary setGreenVideoGain(Dictionary input) throws Exception;
    Dictionary setHorizontalKeystone(Dictionary input) throws Exception;
    Dictionary setLoudness(Dictionary input) throws Exception;
    Dictionary setRedVideoBlackLevel(Dictionary input) throws Exception;
    Dictionary setRedVideoGain(Dictionary input) throws Exception;
    Dictionary setSharpness(Dictionary input) throws Exception;
    Dictionary setVerticalKeystone(Dictionary input) throws Exception;
    Dictionary setVolumeDB(Dictionary input) throws Exception;
}
