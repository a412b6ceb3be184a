package com.qualcomm.qce.allplay.controllersdk;

/**
 * The interface a device uses to reach the network.
 */
public enum NetworkInterface {
    /**
     * Order sets ordinal(); keep it where values are stored or matched by position.
     */
    WIFI, ETHERNET
}
