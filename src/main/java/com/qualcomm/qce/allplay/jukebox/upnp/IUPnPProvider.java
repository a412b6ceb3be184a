package com.qualcomm.qce.allplay.jukebox.upnp;

import com.qualcomm.qce.allplay.jukebox.provider.IProvider;

/**
 * Interface for the UPnP content provider.
 *
 */
public interface IUPnPProvider extends IProvider {
    // Marker interface.
}
