package com.qualcomm.qce.allplay.controllersdk;

/**
 * Connection state of the phone to a device's access point, reported through
 * onDeviceConnectionStateChanged.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    CONNECTING_ERROR,
    CONNECTING_TIMEOUT,
    DISCOVERING_DEVICE_TIMEOUT,
    WIFI_OFF
}
