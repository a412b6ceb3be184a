package com.qualcomm.qce.allplay.jukebox.provider;

/**
 * The local provider interface returns content models. The content models can
 * then be used to create UI cards for the the player.
 */

public interface ILocalProvider extends IProvider {

}
