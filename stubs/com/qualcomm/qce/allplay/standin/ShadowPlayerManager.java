/*
 * Stand-in for the speakers and the SDK's native library, written for running the app under
 * Robolectric: this shadow routes native methods to Speakers.
 */
package com.qualcomm.qce.allplay.standin;

import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The native methods of PlayerManager: create makes the speakers of the run, the others ask them.
 */
@Implements(value = PlayerManager.class, isInAndroidSdk = false)
public class ShadowPlayerManager {

    @RealObject
    private PlayerManager mManager;

    private Speakers mSpeakers;

    @Implementation
    protected void create(String uniqueName) {
        mSpeakers = Speakers.create(mManager);
    }

    @Implementation
    protected void startManager() {
        mSpeakers.start();
    }

    @Implementation
    protected void stopManager() {
        mSpeakers.stop();
    }

    @Implementation
    protected boolean isStartedNative() {
        return mSpeakers.isStarted();
    }

    @Implementation
    protected void setKeyStorePath(String path) {
        mSpeakers.setKeyStorePath(path);
    }

    @Implementation
    protected String getKeyStorePath() {
        return mSpeakers.getKeyStorePath();
    }

    @Implementation
    protected Zone[] getAvailableZonesArray() {
        return mSpeakers.zones();
    }

    @Implementation
    protected Player[] getPartyModeEnabledPlayersArray() {
        return mSpeakers.players(true);
    }

    @Implementation
    protected Player[] getAllPlayersArray() {
        return mSpeakers.players(false);
    }

    @Implementation
    protected Error createZoneWithLead(Player leadPlayer, Player[] memberPlayers) {
        return mSpeakers.createZone(leadPlayer, memberPlayers);
    }

    @Implementation
    protected Error createZone(Player[] memberPlayers) {
        return mSpeakers.createZone(null, memberPlayers);
    }

    @Implementation
    protected Error editZone(Zone zone, Player[] memberPlayers) {
        return mSpeakers.editZone(zone, memberPlayers);
    }

    @Implementation
    protected Error deleteZone(Zone zone) {
        return mSpeakers.deleteZone(zone);
    }

    @Implementation
    protected void refreshPlayerList() {
        mSpeakers.refresh();
    }
}
