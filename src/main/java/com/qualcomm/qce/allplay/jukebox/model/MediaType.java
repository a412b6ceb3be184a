/*
 * Names three media kinds: audio, video and photo.
 */
package com.qualcomm.qce.allplay.jukebox.model;

public enum MediaType {
    AUDIO,VIDEO,PHOTO
}
