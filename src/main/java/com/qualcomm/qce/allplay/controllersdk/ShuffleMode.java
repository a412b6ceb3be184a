/*
 * Defines the two play-order modes a player can be set to.
 */
package com.qualcomm.qce.allplay.controllersdk;

/**
 * Shuffle mode.
 */
public enum ShuffleMode {
    LINEAR, SHUFFLE
}
