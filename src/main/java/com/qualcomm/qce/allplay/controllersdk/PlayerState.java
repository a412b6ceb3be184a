/*
 * Playback states reported for zones through onZonePlayerStateChanged.
 */
package com.qualcomm.qce.allplay.controllersdk;

public enum PlayerState {
	STOPPED, 
	PLAYING, 
	TRANSITIONING,
	PAUSED,
	BUFFERING
}
