package com.qualcomm.qce.allplay.jukebox.provider;

/**
 * InputModeProvider is used to enumerate the available Input Modes for the
 * Activated Zone.
 *
 */

public interface IInputModeProvider extends IProvider {
}
