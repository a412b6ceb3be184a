package com.qualcomm.qce.allplay.jukebox.provider;

/**
 * The playlist provider interface returns content models. The content models
 * can then be used to create UI cards for the the player.
 */

public interface IPlaylistProvider extends IProvider {

}
