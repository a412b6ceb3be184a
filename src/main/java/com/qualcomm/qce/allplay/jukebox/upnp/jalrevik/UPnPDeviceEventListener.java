package com.qualcomm.qce.allplay.jukebox.upnp.jalrevik;

import com.jalrevik.control.api.common.type.Device;

/**
 * Used to listen for UPnP device related events.
 * For media source events.
 */
public interface UPnPDeviceEventListener {

    /**
     * Notification that a media source has been discovered.
     * @param mediaSource the media source that was discovered
     */
    void onMediaSourceDiscovered(Device mediaSource);

    /**
     * Notification that a media source was lost.
     * @param mediaSource the media source that was lost
     */
    void onMediaSourceLost(Device mediaSource);

}
