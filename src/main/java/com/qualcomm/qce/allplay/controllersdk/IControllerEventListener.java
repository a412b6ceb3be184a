package com.qualcomm.qce.allplay.controllersdk;

/**
 * Callbacks of the {@link PlayerManager}: discovery of zones, players and devices, and the
 * changes of their state. Set it with {@link PlayerManager#setControllerEventListener}.
 *
 * @see PlayerManager
 */
public interface IControllerEventListener {

    /** A zone was discovered. */
    public void onZoneAdded(Zone zone);

    /** A zone is no longer available. */
    public void onZoneRemoved(Zone zone);

    /** The zone's ID changed, for instance when its lead player changed. */
    public void onZoneIDChanged(Zone zone, String oldZoneID);

    /** The players of the zone changed. */
    public void onZonePlayersListChanged(Zone zone);

    /** The playback state of the zone changed. */
    public void onZonePlayerStateChanged(Zone zone, PlayerState newState);

    /** The item at the given index of the zone's playlist could not be played. */
    public void onZonePlaybackError(Zone zone, int index, Error error, String description);

    /** The set of enabled controls of the zone changed. */
    public void onZoneControlsEnabledChanged(Zone zone);

    /** The content of a playlist changed. */
    public void onPlaylistChanged(Playlist playlist);

    /** The loop mode of a playlist changed. */
    public void onPlaylistLoopStateChanged(Playlist playlist, LoopMode newMode);

    /** The shuffle mode of a playlist changed. */
    public void onPlaylistShuffleStateChanged(Playlist playlist, ShuffleMode newState);

    /** The volume of a player changed. */
    public void onPlayerVolumeStateChanged(Player player, int newVolume);

    /** The display name of a player changed. */
    public void onPlayerDisplayNameChanged(Player player, String displayName);

    /** A player became interruptible or uninterruptible. */
    public void onPlayerInterruptibleChanged(Player player, boolean interruptible);

    /** Party mode was enabled or disabled on a player. */
    public void onPlayerPartyModeEnabledChanged(Player player, boolean enabled);

    /** Volume control was enabled or disabled on a player. */
    public void onPlayerVolumeEnabledChanged(Player player, boolean enabled);

    /** The input selected on a player changed. */
    public void onPlayerInputSelectorChanged(Player player, String input);

    /** A device was discovered, on the network or as an access point to onboard. */
    public void onDeviceAdded(Device device);

    /** A device is no longer available. */
    public void onDeviceRemoved(Device device);

    /** The display name of a device changed. */
    public void onDeviceDisplayNameChanged(Device device, String displayName);

    /** The phone's connection to the device's access point changed. */
    public void onDeviceConnectionStateChanged(Device device, ConnectionState connectionState);

    /**
     * The device asks for its password. Called on a thread of the SDK, which waits for the
     * answer.
     *
     * @return the password, or a UserPassword whose authentication was cancelled
     */
    public UserPassword onDevicePasswordRequested(Device device);

    /** The battery state of a device changed. */
    public void onDeviceBatteryStatusChanged(Device device, boolean onBatteryPower, int chargeLevel,
            int timeUntilBatteryDischarged, int timeUntilBatteryCharged);

    /** The automatic update setting of a device changed. */
    public void onDeviceAutoUpdateChanged(Device device, boolean autoUpdate);

    /** A firmware update is available for the device. */
    public void onDeviceUpdateAvailable(Device device);

    /** The device started a firmware update. */
    public void onDeviceUpdateStarted(Device device);

    /** The firmware update status of the device changed. */
    public void onDeviceUpdateStatusChanged(Device device, UpdateStatus newStatus);

    /** The progress of a device's firmware update changed (0 to 100). */
    public void onDeviceUpdateProgressChanged(Device device, double progress);

    /** The device must be restarted by hand to finish its firmware update. */
    public void onDeviceUpdatePhysicalRebootRequired(Device device);

    /** The onboarding of the device with the given ID changed state. */
    public void onOnboardingStateChanged(String deviceID, OnboardingState onboardingState);
}
