package com.qualcomm.qce.allplay.controllersdk;

/**
 * Loop mode of a playlist.
 */
public enum LoopMode {
    /**
     * NONE plays the list once, ONE repeats the current item, ALL repeats the whole list.
     */
    NONE, ONE, ALL
}
