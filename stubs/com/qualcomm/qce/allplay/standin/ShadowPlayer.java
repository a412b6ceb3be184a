/*
 * Stand-in for the speakers and the SDK's native library, written for running the app under
 * Robolectric: this shadow routes native methods to Speakers.
 */
package com.qualcomm.qce.allplay.standin;

import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.Player;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The native methods of Player: a speaker's own volume and input.
 */
@Implements(value = Player.class, isInAndroidSdk = false)
public class ShadowPlayer {

    @RealObject
    private Player mPlayer;

    @Implementation
    protected Error setVolume(int volume) {
        return Speakers.current().setVolume(mPlayer, volume);
    }

    @Implementation
    protected Error setInputSelector(String input) {
        return Speakers.current().setInputSelector(mPlayer, input);
    }
}
