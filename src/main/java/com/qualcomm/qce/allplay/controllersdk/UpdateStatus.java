/*
 * Defines the six firmware update states a device can report.
 */
package com.qualcomm.qce.allplay.controllersdk;

/**
 * Firmware update status.
 */
public enum UpdateStatus {
    NONE, UPDATING, UPDATE_NOT_NEEDED, UPDATE_FAILED, LOW_BATTERY, SUCCESSFUL
}
