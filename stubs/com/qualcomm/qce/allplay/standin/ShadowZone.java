/*
 * Stand-in for the speakers and the SDK's native library, written for running the app under
 * Robolectric: this shadow routes native methods to Speakers.
 */
package com.qualcomm.qce.allplay.standin;

import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The native methods of Zone: transport, volume and position of the zone's speakers.
 */
@Implements(value = Zone.class, isInAndroidSdk = false)
public class ShadowZone {

    @RealObject
    private Zone mZone;

    @Implementation
    protected Error play() {
        return Speakers.current().play(mZone);
    }

    @Implementation
    protected Error pause() {
        return Speakers.current().pause(mZone);
    }

    @Implementation
    protected Error stop() {
        return Speakers.current().stop(mZone);
    }

    @Implementation
    protected Error next() {
        return Speakers.current().next(mZone);
    }

    @Implementation
    protected Error previous() {
        return Speakers.current().previous(mZone);
    }

    @Implementation
    protected Error setVolume(int volume) {
        return Speakers.current().setVolume(mZone, volume);
    }

    @Implementation
    protected int getPlayerPosition() {
        return Speakers.current().getPosition(mZone);
    }

    @Implementation
    protected Error setPlayerPosition(int position) {
        return Speakers.current().setPosition(mZone, position);
    }
}
