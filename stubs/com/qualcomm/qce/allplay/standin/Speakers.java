/*
 * Stand-in for the speakers and the SDK's native library, written for running the app under
 * Robolectric. Nothing of it belongs to the app: the shadows beside this file route the native
 * methods of PlayerManager, Zone, Player, Playlist and Device here.
 */
package com.qualcomm.qce.allplay.standin;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.Device;
import com.qualcomm.qce.allplay.controllersdk.Error;
import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.OnboardingError;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.qualcomm.qce.allplay.controllersdk.PlayerState;
import com.qualcomm.qce.allplay.controllersdk.Playlist;
import com.qualcomm.qce.allplay.controllersdk.PlaylistData;
import com.qualcomm.qce.allplay.controllersdk.ScanInfo;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.UpdateStatus;
import com.qualcomm.qce.allplay.controllersdk.UserPassword;
import com.qualcomm.qce.allplay.controllersdk.Zone;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The speakers that a run names, and what the SDK's native library does with them: it keeps
 * their state, changes it as the app's calls ask, fills the Java objects' fields as the native
 * side does and calls PlayerManager's callbacks on the main looper.
 *
 * The speakers come from the properties file that the system property "standin.speakers" names:
 * <pre>
 * speakers = kitchen, den          the speakers' ids, in order; each one starts as a zone alone
 * kitchen.name = Kitchen           display name
 * kitchen.firmware = 1.0           firmware version
 * kitchen.update = 1.1             firmware that the update server offers (optional)
 * kitchen.inputs = linein, bluetooth   input sources (optional)
 * kitchen.video = true             the speaker shows video (optional)
 * kitchen.playing = bluetooth      an input started at the speaker itself, which the app cannot
 *                                  interrupt (optional)
 * kitchen.partyMode = false        party mode, needed to be grouped (default true)
 * kitchen.volume = 40              volume (default 0), of kitchen.maxVolume (default 100)
 * kitchen.mac, kitchen.ip, kitchen.ssid   network information (optional; the MAC address
 *                                defaults to 02:00:00:00:00:NN, NN the speaker's place in the list)
 * kitchen.wifiQuality = 4        Wi-Fi signal, 0 to 5 bars (default 3)
 * kitchen.battery = 80           on battery at this charge, in percent (optional: mains power)
 * kitchen.charging = true        on mains power, charging its battery (default false)
 * kitchen.password = 1234        asked for before the speaker changes its settings (optional)
 * kitchen.rebootRequired = true  a firmware update ends only when the speaker is unplugged
 *                                and plugged in again (default false: it restarts itself)
 * kitchen.ap = Speaker-A1B2C3_AJ   not set up yet: off the network, the speaker offers this
 *                                open access point (its SSID ends with the last three bytes of
 *                                kitchen.mac and "_AJ"); it joins the network that the app sends
 * network = Home                 the Wi-Fi network of the speakers that are set up, which a
 * network.passphrase = secret    speaker being set up joins when it is sent this passphrase
 * </pre>
 * The speakers on the network are found while the phone is on that network, a speaker that is
 * not set up while the phone is on its access point (the phone's Wi-Fi is Robolectric's
 * WifiManager, where the access points show as scan results). A speaker with a password asks the
 * app for it (PlayerManager.onDevicePasswordRequested) before it renames itself, changes its
 * password, restarts or resets, once until its password changes.
 * <pre>
 * </pre>
 * A zone's id is its lead speaker's id. A zone that plays an item fetches the item's stream URL
 * over HTTP, as a speaker does; it plays once the first bytes arrive.
 */
public final class Speakers {

    private static final String TAG = "Speakers";

    /** The system property that names the settings file. */
    public static final String SETTINGS_PROPERTY = "standin.speakers";

    private static Speakers sCurrent = null;

    private final PlayerManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Speaker> mSpeakers = new ArrayList<Speaker>();
    private final List<Group> mGroups = new ArrayList<Group>();
    private String mKeyStorePath = null;
    private boolean mStarted = false;
    private String mNetwork = null;
    private String mNetworkPassphrase = null;

    /** One speaker: a Player and a Device with the same id. */
    private static final class Speaker {
        String id;
        String name;
        String firmware;
        String update;
        String[] inputs;
        String activeInput;
        boolean interruptible = true;
        boolean partyMode;
        int volume;
        int maxVolume;
        String mac;
        String ip;
        String ssid;
        boolean autoUpdate = false;
        boolean passwordSet = false;
        Player player;
        Device device;
        int wifiQuality;
        Integer battery;
        boolean charging;
        String password;
        /** The app gave the password since it was set. */
        boolean authorized;
        boolean rebootRequired;
        /** The access point of a speaker not set up yet, else null. */
        String ap;
        /** The access point that the speaker left, until it is found on the network. */
        String leftAp;
        /** The speaker answers; an unplugged one does not. */
        boolean answering = true;
        boolean physicalRebootRequired;
        boolean video;
    }

    /** One zone and its playlist; the first member leads. */
    private static final class Group {
        Zone zone;
        Playlist playlist;
        final List<Speaker> members = new ArrayList<Speaker>();
        final List<MediaItem> items = new ArrayList<MediaItem>();
        /** The play order: item indexes, shuffled in SHUFFLE mode. */
        final List<Integer> order = new ArrayList<Integer>();
        int index = -1;
        LoopMode loopMode = LoopMode.NONE;
        ShuffleMode shuffleMode = ShuffleMode.LINEAR;
        PlayerState state = PlayerState.STOPPED;
        /** What an input of the lead plays, in place of an item of the playlist. */
        MediaItem inputItem = null;
        int volume;
        int position = 0;
        long playingSince = 0;
        /** Bumped at each new item, so that an older stream stops counting. */
        int stream = 0;
        String streamUrl = null;
        long streamBytes = 0;
        boolean[] controls = new boolean[0];
        String userData = null;

        Speaker lead() {
            return members.get(0);
        }
    }

    /** The settings of the run: the file that SETTINGS_PROPERTY names, or none. */
    public static Properties settings() {
        Properties settings = new Properties();
        String path = System.getProperty(SETTINGS_PROPERTY);
        if (path == null) {
            Log.i(TAG, "no " + SETTINGS_PROPERTY + ": no speakers");
            return settings;
        }
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the speakers' settings " + path, e);
        }
        return settings;
    }

    private Speakers(PlayerManager manager) {
        mManager = manager;
        Properties settings = settings();
        for (String id : list(settings.getProperty("speakers"))) {
            Speaker speaker = new Speaker();
            speaker.id = id;
            speaker.name = settings.getProperty(id + ".name", id);
            speaker.firmware = settings.getProperty(id + ".firmware");
            speaker.update = settings.getProperty(id + ".update");
            speaker.video = Boolean.parseBoolean(settings.getProperty(id + ".video"));
            speaker.inputs = list(settings.getProperty(id + ".inputs"));
            speaker.activeInput = settings.getProperty(id + ".playing");
            speaker.interruptible = speaker.activeInput == null;
            speaker.partyMode = Boolean.parseBoolean(settings.getProperty(id + ".partyMode", "true"));
            speaker.volume = Integer.parseInt(settings.getProperty(id + ".volume", "0"));
            speaker.maxVolume = Integer.parseInt(settings.getProperty(id + ".maxVolume", "100"));
            // a speaker always has a MAC address, which the library matches access points by
            speaker.mac = settings.getProperty(id + ".mac", String.format("02:00:00:00:00:%02X", mSpeakers.size() + 1));
            speaker.ip = settings.getProperty(id + ".ip");
            speaker.ssid = settings.getProperty(id + ".ssid", settings.getProperty("network"));
            speaker.wifiQuality = Integer.parseInt(settings.getProperty(id + ".wifiQuality", "3"));
            speaker.battery = settings.getProperty(id + ".battery") == null ? null
                    : Integer.valueOf(settings.getProperty(id + ".battery"));
            speaker.charging = Boolean.parseBoolean(settings.getProperty(id + ".charging", "false"));
            speaker.password = settings.getProperty(id + ".password");
            speaker.passwordSet = speaker.password != null;
            speaker.rebootRequired = Boolean.parseBoolean(settings.getProperty(id + ".rebootRequired", "false"));
            speaker.ap = settings.getProperty(id + ".ap");
            speaker.player = make(Player.class, String.class, id);
            mSpeakers.add(speaker);
            publish(speaker);
            if (speaker.ap != null) {
                accessPoint(speaker.ap, true);
                continue;
            }

            Group group = newGroup(speaker);
            if (speaker.activeInput != null) {
                playInput(group, speaker.activeInput);
            }
            publish(group);
        }
        mNetwork = settings.getProperty("network");
        mNetworkPassphrase = settings.getProperty("network.passphrase");
    }

    private static String[] list(String value) {
        if (value == null || value.trim().isEmpty()) {
            return new String[0];
        }
        return value.trim().split("\\s*,\\s*");
    }

    /** Called by PlayerManager's native create. */
    static synchronized Speakers create(PlayerManager manager) {
        sCurrent = new Speakers(manager);
        return sCurrent;
    }

    /** The speakers of the PlayerManager made last. */
    public static synchronized Speakers current() {
        return sCurrent;
    }

    // ------------------------------------------------------------------
    // What a test may read: what a speaker received
    // ------------------------------------------------------------------

    /** The stream URL that the zone of the speaker fetched last, or null. */
    public synchronized String streamUrl(String speakerId) {
        return groupOf(speaker(speakerId)).streamUrl;
    }

    /** The bytes that the zone of the speaker received from its last stream so far. */
    public synchronized long streamBytes(String speakerId) {
        return groupOf(speaker(speakerId)).streamBytes;
    }

    // ------------------------------------------------------------------
    // PlayerManager
    // ------------------------------------------------------------------

    synchronized void start() {
        mStarted = true;
        for (final Speaker speaker : mSpeakers) {
            if (!reachable(speaker)) {
                continue;
            }
            // a speaker that has just joined the network announces itself after a moment
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addDevice(speaker);
                    leftAccessPoint(speaker);
                }
            }, speaker.leftAp != null ? JOINED_MILLIS : 0);
        }
        for (Group group : mGroups) {
            if (reachable(group.lead())) {
                callback("onZoneAdded", group.zone);
            }
        }
    }

    /**
     * The library forgets its devices when it stops, so that a new start reports them again; the
     * speakers play on. The app has taken its listener off before.
     */
    void stop() {
        List<Device> devices = new ArrayList<Device>();
        synchronized (this) {
            mStarted = false;
            for (Speaker speaker : mSpeakers) {
                if (speaker.device != null) {
                    devices.add(speaker.device);
                    speaker.device = null;
                }
            }
        }
        for (Device device : devices) {
            call("onDeviceRemoved", device);
        }
    }

    synchronized boolean isStarted() {
        return mStarted;
    }

    synchronized void setKeyStorePath(String path) {
        mKeyStorePath = path;
    }

    synchronized String getKeyStorePath() {
        return mKeyStorePath;
    }

    /** The zones found: none until the library has started. */
    synchronized Zone[] zones() {
        List<Zone> zones = new ArrayList<Zone>();
        for (Group group : mStarted ? mGroups : new ArrayList<Group>()) {
            if (reachable(group.lead())) {
                zones.add(group.zone);
            }
        }
        return zones.toArray(new Zone[zones.size()]);
    }

    synchronized Player[] players(boolean partyModeOnly) {
        List<Player> players = new ArrayList<Player>();
        for (Speaker speaker : mStarted ? mSpeakers : new ArrayList<Speaker>()) {
            if (speaker.ap == null && reachable(speaker)
                    && (!partyModeOnly || (speaker.partyMode && speaker.interruptible))) {
                players.add(speaker.player);
            }
        }
        return players.toArray(new Player[players.size()]);
    }

    synchronized void refresh() {
        for (Group group : mGroups) {
            callback("onZoneAdded", group.zone);
        }
    }

    /** createZone and createZoneWithLead: the zone of the lead takes the members in. */
    synchronized Error createZone(Player lead, Player[] members) {
        List<Speaker> speakers = speakers(members);
        if (speakers == null || speakers.isEmpty()) {
            return Error.INVALID_OBJECT;
        }
        Speaker leadSpeaker = lead == null ? speakers.get(0) : speakerOf(lead);
        if (leadSpeaker == null) {
            return Error.INVALID_OBJECT;
        }
        speakers.remove(leadSpeaker);
        speakers.add(0, leadSpeaker);
        return regroup(groupOf(leadSpeaker), speakers);
    }

    synchronized Error editZone(Zone zone, Player[] members) {
        Group group = groupOf(zone);
        List<Speaker> speakers = speakers(members);
        if (group == null || speakers == null || speakers.isEmpty()) {
            return Error.INVALID_OBJECT;
        }
        return regroup(group, speakers);
    }

    /** Ungroups a zone: its lead keeps the zone, the other members become zones alone. */
    synchronized Error deleteZone(Zone zone) {
        Group group = groupOf(zone);
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        return regroup(group, new ArrayList<Speaker>(group.members.subList(0, 1)));
    }

    private List<Speaker> speakers(Player[] players) {
        if (players == null) {
            return null;
        }
        List<Speaker> speakers = new ArrayList<Speaker>();
        for (Player player : players) {
            Speaker speaker = speakerOf(player);
            if (speaker == null) {
                return null;
            }
            if (!speakers.contains(speaker)) {
                speakers.add(speaker);
            }
        }
        return speakers;
    }

    /**
     * Makes the group's members exactly the given speakers: the others leave it as zones alone,
     * and the new ones leave their zones, which end when they are left empty.
     */
    private Error regroup(Group group, List<Speaker> speakers) {
        if (speakers.size() > 1) {
            for (Speaker speaker : speakers) {
                if (!speaker.partyMode) {
                    return Error.REQUEST;
                }
            }
        }
        for (Speaker speaker : speakers) {
            if (!speaker.interruptible && !group.members.contains(speaker)) {
                return Error.UNINTERRUPTIBLE;
            }
        }
        String oldId = group.zone.getID();
        List<Group> changed = new ArrayList<Group>();
        List<Group> added = new ArrayList<Group>();

        // newcomers leave their zones
        for (Speaker speaker : speakers) {
            Group from = groupOf(speaker);
            if (from != group) {
                String fromId = from.zone.getID();
                from.members.remove(speaker);
                if (from.members.isEmpty()) {
                    stopStream(from);
                    mGroups.remove(from);
                    callback("onZoneRemoved", from.zone);
                } else {
                    publish(from);
                    if (!fromId.equals(from.zone.getID())) {
                        callback("onZoneIDChanged", from.zone, fromId);
                    }
                    changed.add(from);
                }
            }
        }
        // members that are not kept become zones alone
        for (Speaker speaker : new ArrayList<Speaker>(group.members)) {
            if (!speakers.contains(speaker)) {
                group.members.remove(speaker);
                Group alone = newGroup(speaker);
                publish(alone);
                added.add(alone);
            }
        }
        // the kept lead stays first
        List<Speaker> members = new ArrayList<Speaker>(speakers);
        if (!group.members.isEmpty() && members.remove(group.lead())) {
            members.add(0, group.lead());
        }
        group.members.clear();
        group.members.addAll(members);
        group.volume = meanVolume(group);
        publish(group);
        if (!oldId.equals(group.zone.getID())) {
            callback("onZoneIDChanged", group.zone, oldId);
        }
        changed.add(group);

        for (Group each : changed) {
            callback("onZonePlayersListChanged", each.zone);
        }
        for (Group each : added) {
            callback("onZoneAdded", each.zone);
        }
        return Error.NONE;
    }

    private Group newGroup(Speaker speaker) {
        Group group = new Group();
        group.members.add(speaker);
        group.zone = make(Zone.class, String.class, speaker.id);
        group.playlist = make(Playlist.class, Zone.class, group.zone);
        group.volume = speaker.volume;
        mGroups.add(group);
        return group;
    }

    /** Reports a speaker's device as the library does: getDeviceData, onDeviceSaved, onDeviceAdded. */
    private void addDevice(Speaker speaker) {
        Object data = call("getDeviceData", speaker.mac, speaker.id);
        Device device = (Device) get(data, "device");
        synchronized (this) {
            speaker.device = device;
            publish(speaker);
        }
        call("onDeviceSaved", device, get(data, "status"));
        // a speaker that has just been set up (status 2) is new on the network, in the object
        // that stood for its access point
        if ((Boolean) get(data, "isNew") || (Integer) get(data, "status") == 2) {
            call("onDeviceAdded", device);
        }
    }

    // ------------------------------------------------------------------
    // Zone
    // ------------------------------------------------------------------

    synchronized Error play(Zone zone) {
        Group group = groupOf(zone);
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        if (!interruptible(group)) {
            return Error.UNINTERRUPTIBLE;
        }
        if (group.items.isEmpty()) {
            return Error.REQUEST;
        }
        if (group.state == PlayerState.PAUSED && group.streamBytes > 0) {
            setState(group, PlayerState.PLAYING);
        } else if (group.state != PlayerState.PLAYING) {
            playIndex(group, group.index >= 0 ? group.index : group.order.get(0));
        }
        return Error.NONE;
    }

    synchronized Error pause(Zone zone) {
        Group group = groupOf(zone);
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        if (!interruptible(group)) {
            return Error.UNINTERRUPTIBLE;
        }
        if (group.state != PlayerState.STOPPED) {
            setState(group, PlayerState.PAUSED);
        }
        return Error.NONE;
    }

    synchronized Error stop(Zone zone) {
        Group group = groupOf(zone);
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        if (!interruptible(group)) {
            return Error.UNINTERRUPTIBLE;
        }
        stopStream(group);
        group.position = 0;
        setState(group, PlayerState.STOPPED);
        return Error.NONE;
    }

    synchronized Error next(Zone zone) {
        Group group = groupOf(zone);
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        if (!interruptible(group)) {
            return Error.UNINTERRUPTIBLE;
        }
        int next = following(group, group.index, true);
        if (next < 0) {
            return Error.REQUEST;
        }
        playIndex(group, next);
        return Error.NONE;
    }

    /** Goes back one item in the play order; at the first, it wraps when looping, else restarts. */
    synchronized Error previous(Zone zone) {
        Group group = groupOf(zone);
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        if (!interruptible(group)) {
            return Error.UNINTERRUPTIBLE;
        }
        if (group.items.isEmpty() || group.index < 0) {
            return Error.REQUEST;
        }
        int at = group.order.indexOf(group.index);
        if (at > 0) {
            at--;
        } else if (group.loopMode != LoopMode.NONE) {
            at = group.order.size() - 1;
        }
        playIndex(group, group.order.get(at));
        return Error.NONE;
    }

    /** Sets the zone volume: each member moves toward 0 or toward its maximum in proportion. */
    synchronized Error setVolume(Zone zone, int volume) {
        Group group = groupOf(zone);
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        int max = maxVolume(group);
        if (volume < 0 || volume > max) {
            return Error.REQUEST;
        }
        int from = group.volume;
        for (Speaker speaker : group.members) {
            double share = (double) speaker.volume / speaker.maxVolume;
            if (volume > from) {
                double room = 1.0 - (double) from / max;
                share = room == 0 ? 1.0 : 1.0 - (1.0 - share) * (1.0 - (double) volume / max) / room;
            } else if (volume < from) {
                share = from == 0 ? 0.0 : share * volume / from;
            }
            setSpeakerVolume(speaker, (int) Math.floor(0.5 + share * speaker.maxVolume));
        }
        group.volume = volume;
        publish(group);
        return Error.NONE;
    }

    synchronized int getPosition(Zone zone) {
        Group group = groupOf(zone);
        return group == null ? 0 : position(group);
    }

    synchronized Error setPosition(Zone zone, int position) {
        Group group = groupOf(zone);
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        if (!interruptible(group)) {
            return Error.UNINTERRUPTIBLE;
        }
        MediaItem item = currentItem(group);
        if (item == null || position < 0 || (item.getDuration() > 0 && position > item.getDuration())) {
            return Error.REQUEST;
        }
        group.position = position;
        group.playingSince = System.nanoTime();
        return Error.NONE;
    }

    // ------------------------------------------------------------------
    // Player
    // ------------------------------------------------------------------

    synchronized Error setVolume(Player player, int volume) {
        Speaker speaker = speakerOf(player);
        if (speaker == null) {
            return Error.INVALID_OBJECT;
        }
        if (volume < 0 || volume > speaker.maxVolume) {
            return Error.REQUEST;
        }
        setSpeakerVolume(speaker, volume);
        Group group = groupOf(speaker);
        group.volume = meanVolume(group);
        publish(group);
        return Error.NONE;
    }

    /** Switches the speaker to one of its inputs; its zone then plays that input. */
    synchronized Error setInputSelector(Player player, String input) {
        Speaker speaker = speakerOf(player);
        if (speaker == null) {
            return Error.INVALID_OBJECT;
        }
        if (!Arrays.asList(speaker.inputs).contains(input)) {
            return Error.REQUEST;
        }
        speaker.activeInput = input;
        publish(speaker);
        Group group = groupOf(speaker);
        playInput(group, input);
        publish(group);
        callback("onPlayerInputSelectorChanged", player, input);
        callback("onZonePlayerStateChanged", group.zone, group.state);
        return Error.NONE;
    }

    // ------------------------------------------------------------------
    // Playlist
    // ------------------------------------------------------------------

    synchronized Error addItems(Playlist playlist, int index, MediaItem[] items, boolean play, String userData) {
        Group group = groupOf(playlist);
        if (group == null || items == null) {
            return Error.INVALID_OBJECT;
        }
        if (index < 0 || index > group.items.size()) {
            return Error.REQUEST;
        }
        if (play && !interruptible(group)) {
            return Error.UNINTERRUPTIBLE;
        }
        for (int i = 0; i < items.length; ++i) {
            group.items.add(index + i, new MediaItem(items[i]));
        }
        if (group.index >= index) {
            group.index += items.length;
        }
        group.userData = userData;
        reorder(group);
        publish(group);
        callback("onPlaylistChanged", playlist);
        if (play && items.length > 0) {
            playIndex(group, index);
        } else {
            callback("onZonePlayerStateChanged", group.zone, group.state);
        }
        return Error.NONE;
    }

    synchronized PlaylistData getRange(Playlist playlist, int start, int count) {
        PlaylistData data = new PlaylistData();
        Group group = groupOf(playlist);
        if (group == null) {
            data.error = Error.INVALID_OBJECT;
        } else if (start < 0 || count < 0 || start > group.items.size()) {
            data.error = Error.REQUEST;
        } else {
            for (int i = start; i < Math.min(start + count, group.items.size()); ++i) {
                data.mediaItemList.add(new MediaItem(group.items.get(i)));
            }
            data.start = start;
        }
        return data;
    }

    /** Removing the item that plays stops the zone there. */
    synchronized Error removeItems(Playlist playlist, int start, int count) {
        Group group = groupOf(playlist);
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        if (start < 0 || count < 0 || start + count > group.items.size()) {
            return Error.REQUEST;
        }
        group.items.subList(start, start + count).clear();
        if (group.index >= start + count) {
            group.index -= count;
        } else if (group.index >= start) {
            stopStream(group);
            group.position = 0;
            group.state = PlayerState.STOPPED;
            group.index = start < group.items.size() ? start : -1;
        }
        reorder(group);
        publish(group);
        callback("onPlaylistChanged", playlist);
        callback("onZonePlayerStateChanged", group.zone, group.state);
        return Error.NONE;
    }

    synchronized Error moveItems(Playlist playlist, int start, int count, int destination) {
        Group group = groupOf(playlist);
        int size = group == null ? 0 : group.items.size();
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        if (start < 0 || count < 0 || start + count > size || destination < 0 || destination > size) {
            return Error.REQUEST;
        }
        MediaItem playing = group.index >= 0 ? group.items.get(group.index) : null;
        List<MediaItem> moved = new ArrayList<MediaItem>(group.items.subList(start, start + count));
        group.items.subList(start, start + count).clear();
        // the destination counts the items before the move: the items go before that one
        group.items.addAll(destination > start ? Math.max(start, destination - count) : destination, moved);
        if (playing != null) {
            for (int i = 0; i < size; ++i) {
                if (group.items.get(i) == playing) {
                    group.index = i;
                }
            }
        }
        reorder(group);
        publish(group);
        callback("onPlaylistChanged", playlist);
        callback("onZonePlayerStateChanged", group.zone, group.state);
        return Error.NONE;
    }

    synchronized Error clear(Playlist playlist) {
        Group group = groupOf(playlist);
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        group.items.clear();
        group.index = -1;
        if (group.inputItem == null) {
            stopStream(group);
            group.position = 0;
            group.state = PlayerState.STOPPED;
        }
        reorder(group);
        publish(group);
        callback("onPlaylistChanged", playlist);
        callback("onZonePlayerStateChanged", group.zone, group.state);
        return Error.NONE;
    }

    synchronized Error playAtIndex(Playlist playlist, int index) {
        Group group = groupOf(playlist);
        if (group == null) {
            return Error.INVALID_OBJECT;
        }
        if (!interruptible(group)) {
            return Error.UNINTERRUPTIBLE;
        }
        if (index < 0 || index >= group.items.size()) {
            return Error.REQUEST;
        }
        playIndex(group, index);
        return Error.NONE;
    }

    synchronized Error setLoopMode(Playlist playlist, LoopMode loopMode) {
        Group group = groupOf(playlist);
        if (group == null || loopMode == null) {
            return Error.INVALID_OBJECT;
        }
        group.loopMode = loopMode;
        publish(group);
        callback("onPlaylistLoopStateChanged", playlist, loopMode);
        callback("onZonePlayerStateChanged", group.zone, group.state);
        return Error.NONE;
    }

    synchronized Error setShuffleMode(Playlist playlist, ShuffleMode shuffleMode) {
        Group group = groupOf(playlist);
        if (group == null || shuffleMode == null) {
            return Error.INVALID_OBJECT;
        }
        group.shuffleMode = shuffleMode;
        reorder(group);
        publish(group);
        callback("onPlaylistShuffleStateChanged", playlist, shuffleMode);
        callback("onZonePlayerStateChanged", group.zone, group.state);
        return Error.NONE;
    }

    // ------------------------------------------------------------------
    // Device
    // ------------------------------------------------------------------

    synchronized Error setDisplayName(Device device, String name) {
        Speaker speaker = speakerOf(device);
        if (speaker == null || name == null || name.isEmpty()) {
            return speaker == null ? Error.INVALID_OBJECT : Error.REQUEST;
        }
        speaker.name = name;
        publish(speaker);
        callback("onDeviceDisplayNameChanged", device, name);
        callback("onPlayerDisplayNameChanged", speaker.player, name);
        return Error.NONE;
    }

    synchronized Error setPassword(Device device, String password) {
        Speaker speaker = speakerOf(device);
        if (speaker == null) {
            return Error.INVALID_OBJECT;
        }
        speaker.passwordSet = password != null && !password.isEmpty();
        // the app turns the password off with the default one
        speaker.password = speaker.passwordSet && !DEFAULT_PASSWORD.equals(password) ? password : null;
        speaker.passwordSet = speaker.password != null;
        speaker.authorized = true;
        publish(speaker);
        return Error.NONE;
    }

    synchronized Error setAutoUpdate(Device device, boolean autoUpdate) {
        Speaker speaker = speakerOf(device);
        if (speaker == null) {
            return Error.INVALID_OBJECT;
        }
        speaker.autoUpdate = autoUpdate;
        publish(speaker);
        callback("onDeviceAutoUpdateChanged", device, autoUpdate);
        return Error.NONE;
    }

    /** Finds the firmware that the settings offer, when it differs from the installed one. */
    synchronized Error checkForNewFirmware(Device device) {
        Speaker speaker = speakerOf(device);
        if (speaker == null) {
            return Error.INVALID_OBJECT;
        }
        boolean available = speaker.update != null && !speaker.update.equals(speaker.firmware);
        set(device, "mHaveNewFirmware", available);
        set(device, "mNewFirmwareVersion", available ? speaker.update : null);
        if (available) {
            callback("onDeviceUpdateAvailable", device);
        }
        return Error.NONE;
    }

    /** Installs the offered firmware; the listener hears the start, the progress and the end. */
    synchronized Error updateFirmware(Device device) {
        Speaker speaker = speakerOf(device);
        if (speaker == null) {
            return Error.INVALID_OBJECT;
        }
        if (speaker.update == null || speaker.update.equals(speaker.firmware)) {
            set(device, "mUpdateStatus", UpdateStatus.UPDATE_NOT_NEEDED);
            callback("onDeviceUpdateStatusChanged", device, UpdateStatus.UPDATE_NOT_NEEDED);
            return Error.NONE;
        }
        set(device, "mUpdateStatus", UpdateStatus.UPDATING);
        set(device, "mFirmwareUpdateProgress", 0.0);
        callback("onDeviceUpdateStarted", device);
        callback("onDeviceUpdateStatusChanged", device, UpdateStatus.UPDATING);
        install(speaker, device);
        return Error.NONE;
    }

    /**
     * The update runs on the speaker: its progress in steps, then the new firmware. A speaker
     * that needs a physical reboot says so and waits; the others restart by themselves.
     */
    private void install(final Speaker speaker, final Device device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int progress = 20; progress <= 100; progress += 20) {
                    sleep(UPDATE_STEP_MILLIS);
                    synchronized (Speakers.this) {
                        set(device, "mFirmwareUpdateProgress", (double) progress);
                        callback("onDeviceUpdateProgressChanged", device, (double) progress);
                    }
                }
                synchronized (Speakers.this) {
                    speaker.firmware = speaker.update;
                    speaker.physicalRebootRequired = speaker.rebootRequired;
                    publish(speaker);
                    set(device, "mHaveNewFirmware", false);
                    set(device, "mUpdateStatus", UpdateStatus.SUCCESSFUL);
                    callback("onDeviceUpdateStatusChanged", device, UpdateStatus.SUCCESSFUL);
                    if (speaker.physicalRebootRequired) {
                        callback("onDeviceUpdatePhysicalRebootRequired", device);
                    }
                }
                if (!speaker.physicalRebootRequired) {
                    restart(speaker);
                }
            }
        }, "speaker " + speaker.id + " update").start();
    }

    /** The speaker restarts: it leaves the network and comes back. */
    synchronized Error reboot(Device device) {
        final Speaker speaker = speakerOf(device);
        if (speaker == null) {
            return Error.INVALID_OBJECT;
        }
        if (!speaker.answering) {
            return Error.NETWORK;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                restart(speaker);
            }
        }, "speaker " + speaker.id + " restart").start();
        return Error.NONE;
    }

    synchronized Error updateNetworkInfo(Device device) {
        Speaker speaker = speakerOf(device);
        if (speaker == null) {
            return Error.INVALID_OBJECT;
        }
        if (!speaker.answering) {
            return Error.NETWORK;
        }
        publish(speaker);
        return Error.NONE;
    }

    // ------------------------------------------------------------------
    // Password, restart, factory reset, unplugging
    // ------------------------------------------------------------------

    /** The password of a speaker without a password. */
    private static final String DEFAULT_PASSWORD = "000000";
    /** How long a step of a firmware update, and a restart, take, in ms. */
    private static final long UPDATE_STEP_MILLIS = 400;
    private static final long RESTART_MILLIS = 1500;
    private static final long PASSWORD_CHECK_MILLIS = 300;
    /** How long a speaker that has just joined the network takes to be found, in ms. */
    private static final long JOINED_MILLIS = 1000;
    /** How long the library takes to notice that an unplugged speaker is gone, in ms. */
    private static final long LOST_MILLIS = 3000;

    /**
     * A speaker with a password asks the app for it, on the caller's thread, until the app gives
     * it or the user cancels. Called before the speaker changes its settings.
     */
    Error authorize(Device device) {
        String password;
        synchronized (this) {
            Speaker speaker = speakerOf(device);
            if (speaker == null) {
                return Error.INVALID_OBJECT;
            }
            if (!speaker.answering) {
                return Error.NETWORK;
            }
            if (speaker.password == null || speaker.authorized) {
                return Error.NONE;
            }
            password = speaker.password;
        }
        while (true) {
            UserPassword answer = (UserPassword) call("onDevicePasswordRequested", device);
            String given = answer == null ? null : answer.getPassword();
            boolean cancelled = answer == null || answer.isUserCancelAuth();
            // the speaker checks the password over the network
            sleep(PASSWORD_CHECK_MILLIS);
            if (given == null || cancelled) {
                return Error.AUTHENTICATION_CANCELLED;
            }
            if (password.equals(given)) {
                synchronized (this) {
                    Speaker speaker = speakerOf(device);
                    if (speaker != null) {
                        speaker.authorized = true;
                    }
                }
                return Error.NONE;
            }
        }
    }

    /** Back to the factory: no password, no auto-update, and off the network, offering its access point. */
    synchronized Error factoryReset(Device device) {
        final Speaker speaker = speakerOf(device);
        if (speaker == null) {
            return Error.INVALID_OBJECT;
        }
        if (!speaker.answering) {
            return Error.NETWORK;
        }
        speaker.password = null;
        speaker.passwordSet = false;
        speaker.authorized = false;
        speaker.autoUpdate = false;
        publish(speaker);
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (Speakers.this) {
                    leaveNetwork(speaker);
                    speaker.ap = accessPointOf(speaker);
                    publish(speaker);
                    accessPoint(speaker.ap, true);
                }
            }
        });
        return Error.NONE;
    }

    /**
     * Unplugs the speaker: it stops answering at once, and the library notices that it is gone
     * a moment later.
     */
    public void unplug(String speakerId) {
        final Speaker speaker;
        synchronized (this) {
            speaker = speaker(speakerId);
            speaker.answering = false;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (Speakers.this) {
                    leaveNetwork(speaker);
                }
            }
        }, LOST_MILLIS);
    }

    /** A restart: the library loses the speaker, then finds it again. */
    private void restart(final Speaker speaker) {
        synchronized (this) {
            removeDevice(speaker);
        }
        sleep(RESTART_MILLIS);
        synchronized (this) {
            speaker.authorized = false;
            if (!mStarted || !reachable(speaker)) {
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                addDevice(speaker);
            }
        });
    }

    /** The speaker leaves the network: its device, and its zone, are gone. */
    private void leaveNetwork(Speaker speaker) {
        Group group = groupOf(speaker);
        if (group != null) {
            if (group.members.size() > 1) {
                List<Speaker> others = new ArrayList<Speaker>(group.members);
                others.remove(speaker);
                regroup(group, others);
                group = groupOf(speaker);
            }
            stopStream(group);
            mGroups.remove(group);
            callback("onZoneRemoved", group.zone);
        }
        removeDevice(speaker);
    }

    /** The library loses the speaker's device; the listener hears it on the main looper. */
    private void removeDevice(Speaker speaker) {
        final Device device = speaker.device;
        speaker.device = null;
        if (device != null && mStarted) {
            post(new Runnable() {
                @Override
                public void run() {
                    call("onDeviceRemoved", device);
                }
            });
        }
    }

    // ------------------------------------------------------------------
    // Setting up a speaker (onboarding), the speaker's side
    // ------------------------------------------------------------------

    /** The networks that a speaker not set up yet sees: the speakers' network. */
    synchronized Error updateScanInfoList(Device device) {
        Speaker speaker = speakerOf(device);
        if (speaker == null) {
            return Error.INVALID_OBJECT;
        }
        ScanInfo[] scanInfos = mNetwork == null ? new ScanInfo[0]
                : new ScanInfo[] {new ScanInfo(mNetwork, ScanInfo.AuthType.WPA2_CCMP, false)};
        set(device, "mScanInfos", scanInfos);
        return Error.NONE;
    }

    /**
     * The speaker takes the network and its passphrase: it refuses a passphrase of less than 8
     * or more than 63 characters, or one that the network does not take; else it joins the
     * network when the phone has left its access point.
     */
    synchronized Error sendOnboardingInfo(Device device, ScanInfo scanInfo, String passphrase) {
        final Speaker speaker = speakerOf(device);
        if (speaker == null || scanInfo == null) {
            return Error.INVALID_OBJECT;
        }
        OnboardingError.OnboardingErrorCode code = OnboardingError.OnboardingErrorCode.NONE;
        if (scanInfo.authType != ScanInfo.AuthType.OPEN && (passphrase == null || passphrase.length() < 8)) {
            code = OnboardingError.OnboardingErrorCode.PASSPHRASE_TOO_SHORT;
        } else if (passphrase != null && passphrase.length() > 63) {
            code = OnboardingError.OnboardingErrorCode.PASSPHRASE_TOO_LONG;
        } else if (!scanInfo.SSID.equals(mNetwork) || (mNetworkPassphrase != null && !mNetworkPassphrase.equals(passphrase))) {
            code = OnboardingError.OnboardingErrorCode.UNAUTHORIZED;
        }
        set(device, "mLastOnboardingError", make(OnboardingError.class, OnboardingError.OnboardingErrorCode.class, code));
        if (code != OnboardingError.OnboardingErrorCode.NONE) {
            return Error.REQUEST;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (speaker.ap != null && speaker.ap.equals(phoneNetwork())) {
                    sleep(100);
                }
                joinNetwork(speaker);
            }
        }, "speaker " + speaker.id + " onboarding").start();
        return Error.NONE;
    }

    /**
     * The speaker is on the network: it has a zone alone, and the library finds it when the
     * phone is on the network too. Its access point goes once it has been found.
     */
    private void joinNetwork(final Speaker speaker) {
        synchronized (this) {
            if (speaker.ap == null) {
                return;
            }
            speaker.leftAp = speaker.ap;
            speaker.ap = null;
            publish(speaker);
            Group group = newGroup(speaker);
            publish(group);
            if (mStarted && reachable(speaker)) {
                callback("onZoneAdded", group.zone);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addDevice(speaker);
                        leftAccessPoint(speaker);
                    }
                }, JOINED_MILLIS);
            }
        }
    }

    /** Takes the access point that the speaker left out of the scan results, once it is found. */
    private synchronized void leftAccessPoint(Speaker speaker) {
        if (speaker.leftAp != null) {
            accessPoint(speaker.leftAp, false);
            speaker.leftAp = null;
        }
    }

    /**
     * Whether the library reaches the speaker on the phone's network: a speaker set up while the
     * phone is not on some speaker's access point, a speaker not set up while the phone is on its
     * access point.
     */
    private boolean reachable(Speaker speaker) {
        String network = phoneNetwork();
        if (speaker.ap != null) {
            return speaker.ap.equals(network);
        }
        for (Speaker each : mSpeakers) {
            if (each.ap != null && each.ap.equals(network)) {
                return false;
            }
        }
        return speaker.answering;
    }

    /** The SSID of the network the phone is on, or null. */
    private static String phoneNetwork() {
        WifiInfo info = wifi().getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Puts the speaker's open access point in the phone's scan results, or takes it out. */
    private static void accessPoint(String ssid, boolean on) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        List<ScanResult> old = wifi().getScanResults();
        for (ScanResult result : old == null ? new ArrayList<ScanResult>() : old) {
            if (!result.SSID.equals(ssid)) {
                results.add(result);
            }
        }
        if (on) {
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -40, 2437));
        }
        ((ShadowWifiManager) Shadow.extract(wifi())).setScanResults(results);
    }

    /** The access point of a speaker after a factory reset: its MAC address's last three bytes. */
    private static String accessPointOf(Speaker speaker) {
        String[] bytes = speaker.mac.split(":");
        StringBuilder ssid = new StringBuilder("Speaker-");
        for (int i = Math.max(0, bytes.length - 3); i < bytes.length; ++i) {
            ssid.append(bytes[i].toUpperCase());
        }
        return ssid.append("_AJ").toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------
    // Playing
    // ------------------------------------------------------------------

    /** Starts the item at index: the zone fetches its stream and plays once bytes arrive. */
    private void playIndex(final Group group, int index) {
        stopStream(group);
        group.inputItem = null;
        group.index = index;
        group.position = 0;
        group.streamBytes = 0;
        final MediaItem item = group.items.get(index);
        group.streamUrl = item.getStreamUrl();
        final int stream = group.stream;
        group.state = PlayerState.TRANSITIONING;
        publish(group);
        callback("onZonePlayerStateChanged", group.zone, group.state);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(group, stream, item.getStreamUrl());
            }
        }, "speaker " + group.lead().id).start();
    }

    /** Reads the stream to its end, as a speaker buffers it; the zone plays from the first bytes. */
    private void fetch(Group group, int stream, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                    synchronized (this) {
                        if (group.stream != stream) {
                            return;
                        }
                        group.streamBytes += read;
                        if (group.state == PlayerState.TRANSITIONING) {
                            setState(group, PlayerState.PLAYING);
                        }
                    }
                }
            }
            synchronized (this) {
                if (group.stream == stream && group.streamBytes == 0) {
                    throw new IOException("empty stream " + url);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "speaker " + group.lead().id + " cannot play " + url + ": " + e);
            synchronized (this) {
                if (group.stream == stream) {
                    group.state = PlayerState.STOPPED;
                    publish(group);
                    callback("onZonePlaybackError", group.zone, group.index, Error.NETWORK, e.toString());
                    callback("onZonePlayerStateChanged", group.zone, group.state);
                }
            }
        }
    }

    private void stopStream(Group group) {
        group.stream++;
    }

    private void playInput(Group group, String input) {
        stopStream(group);
        MediaItem item = new MediaItem();
        item.setTitle(input);
        item.setContentSource(input);
        group.inputItem = item;
        group.index = -1;
        group.position = 0;
        group.streamUrl = null;
        group.state = PlayerState.PLAYING;
        group.playingSince = System.nanoTime();
    }

    private void setState(Group group, PlayerState state) {
        if (group.state == PlayerState.PLAYING) {
            group.position = position(group);
        }
        group.state = state;
        group.playingSince = System.nanoTime();
        publish(group);
        callback("onZonePlayerStateChanged", group.zone, state);
    }

    /** The position in the current item: it runs while playing, up to the item's duration. */
    private int position(Group group) {
        int position = group.position;
        if (group.state == PlayerState.PLAYING) {
            position += (int) ((System.nanoTime() - group.playingSince) / 1000000L);
        }
        MediaItem item = currentItem(group);
        if (item != null && item.getDuration() > 0 && position > item.getDuration()) {
            position = item.getDuration();
        }
        return position;
    }

    /** The item after index in the play order, or -1; at the end it wraps when looping. */
    private int following(Group group, int index, boolean byUser) {
        if (group.items.isEmpty()) {
            return -1;
        }
        if (!byUser && group.loopMode == LoopMode.ONE && index >= 0) {
            return index;
        }
        int at = group.order.indexOf(index) + 1;
        if (at >= group.order.size()) {
            if (group.loopMode == LoopMode.NONE) {
                return -1;
            }
            at = 0;
        }
        return group.order.get(at);
    }

    /** The play order: linear, or shuffled with the item that plays first. */
    private void reorder(Group group) {
        group.order.clear();
        for (int i = 0; i < group.items.size(); ++i) {
            group.order.add(i);
        }
        if (group.shuffleMode == ShuffleMode.SHUFFLE) {
            Collections.shuffle(group.order);
            if (group.index >= 0) {
                group.order.remove(Integer.valueOf(group.index));
                group.order.add(0, group.index);
            }
        }
    }

    private MediaItem currentItem(Group group) {
        if (group.inputItem != null) {
            return group.inputItem;
        }
        return group.index >= 0 ? group.items.get(group.index) : null;
    }

    private boolean interruptible(Group group) {
        for (Speaker speaker : group.members) {
            if (!speaker.interruptible) {
                return false;
            }
        }
        return true;
    }

    private void setSpeakerVolume(Speaker speaker, int volume) {
        if (speaker.volume != volume) {
            speaker.volume = volume;
            publish(speaker);
            callback("onPlayerVolumeStateChanged", speaker.player, volume);
        }
    }

    private int meanVolume(Group group) {
        int sum = 0;
        for (Speaker speaker : group.members) {
            sum += speaker.volume;
        }
        return Math.round((float) sum / group.members.size());
    }

    private int maxVolume(Group group) {
        int max = 0;
        for (Speaker speaker : group.members) {
            max = Math.max(max, speaker.maxVolume);
        }
        return max;
    }

    // ------------------------------------------------------------------
    // The Java objects' fields, as the native side fills them
    // ------------------------------------------------------------------

    private void publish(Speaker speaker) {
        Player player = speaker.player;
        set(player, "mDisplayName", speaker.name);
        set(player, "mVolume", speaker.volume);
        set(player, "mMaxVolume", speaker.maxVolume);
        set(player, "mVolumeEnabled", true);
        set(player, "mInterruptible", speaker.interruptible);
        set(player, "mInputSelectorModeSupported", speaker.inputs.length > 0);
        set(player, "mInputSelectors", speaker.inputs);
        set(player, "mActiveInputSelector", speaker.activeInput);
        Device device = speaker.device;
        if (device != null) {
            set(device, "mDisplayName", speaker.name);
            set(device, "mFirmwareVersion", speaker.firmware);
            set(device, "mAutoUpdate", speaker.autoUpdate);
            set(device, "mPasswordSet", speaker.passwordSet);
            set(device, "mWifiMacAddress", speaker.mac);
            set(device, "mWifiIPAddress", speaker.ip);
            set(device, "mWifiSSID", speaker.ssid);
            set(device, "mWifiQuality", speaker.wifiQuality);
            set(device, "mBatteryPowerSupported", speaker.battery != null);
            set(device, "mOnBatteryPower", speaker.battery != null && !speaker.charging);
            set(device, "mChargeLevel", speaker.battery == null ? 0 : speaker.battery);
            set(device, "mTimeUntilBatteryCharged", speaker.battery != null && speaker.charging ? 100 - speaker.battery : -1);
            set(device, "mPasswordSupported", true);
            set(device, "mOnboardingSupported", true);
            set(device, "mOnboarded", speaker.ap == null);
            set(device, "mFirmwareUpdateProgressSupported", true);
            set(device, "mPhysicalRebootRequired", speaker.physicalRebootRequired);
        }
    }

    /** Fills the zone and its playlist; a change of the enabled controls is reported. */
    private void publish(Group group) {
        Zone zone = group.zone;
        Playlist playlist = group.playlist;
        boolean interruptible = interruptible(group);
        boolean partyMode = true;
        boolean inputs = false;
        Player[] players = new Player[group.members.size()];
        for (int i = 0; i < players.length; ++i) {
            Speaker speaker = group.members.get(i);
            players[i] = speaker.player;
            partyMode &= speaker.partyMode && speaker.interruptible;
            inputs |= speaker.inputs.length > 0;
        }
        set(zone, "mID", group.lead().id);
        set(zone, "mPlayers", players);
        set(zone, "mLeadPlayer", group.lead().player);
        set(zone, "mPlaylist", playlist);
        set(zone, "mPlayerState", group.state);
        set(zone, "mInterruptible", interruptible);
        set(zone, "mPartyModeEnabled", partyMode);
        set(zone, "mInputSelectorModeSupported", inputs);
        set(zone, "mVideoSupported", group.lead().video);
        set(zone, "mVolume", group.volume);
        set(zone, "mMaxVolume", maxVolume(group));

        int next = following(group, group.index, false);
        MediaItem current = currentItem(group);
        set(playlist, "mSize", group.items.size());
        set(playlist, "mIndexPlaying", group.index);
        set(playlist, "mNextIndex", next);
        set(playlist, "mCurrentItem", current == null ? null : new MediaItem(current));
        set(playlist, "mNextItem", next < 0 ? null : new MediaItem(group.items.get(next)));
        set(playlist, "mLoopMode", group.loopMode);
        set(playlist, "mShuffleMode", group.shuffleMode);

        boolean hasItems = !group.items.isEmpty();
        boolean[] controls = {
            true,
            interruptible && following(group, group.index, true) >= 0,
            interruptible && hasItems && group.index >= 0,
            interruptible && current != null && current.getDuration() > 0,
            interruptible && hasItems,
            interruptible && hasItems,
        };
        String[] names = {"mVolumeEnabled", "mNextEnabled", "mPreviousEnabled", "mSeekEnabled",
            "mLoopModeEnabled", "mShuffleModeEnabled"};
        for (int i = 0; i < names.length; ++i) {
            set(zone, names[i], controls[i]);
        }
        if (!Arrays.equals(controls, group.controls)) {
            group.controls = controls;
            callback("onZoneControlsEnabledChanged", zone);
        }
    }

    // ------------------------------------------------------------------
    // Lookups and reflection (the native side reaches private members through JNI)
    // ------------------------------------------------------------------

    private Speaker speaker(String id) {
        for (Speaker speaker : mSpeakers) {
            if (speaker.id.equals(id)) {
                return speaker;
            }
        }
        throw new IllegalArgumentException("no speaker " + id);
    }

    private Speaker speakerOf(Object object) {
        for (Speaker speaker : mSpeakers) {
            if (speaker.player == object || (speaker.device != null && speaker.device == object)) {
                return speaker;
            }
        }
        if (object instanceof Player) {
            return speakerOfId(((Player) object).getID());
        }
        if (object instanceof Device) {
            return speakerOfId(((Device) object).getID());
        }
        return null;
    }

    private Speaker speakerOfId(String id) {
        for (Speaker speaker : mSpeakers) {
            if (speaker.id.equals(id)) {
                return speaker;
            }
        }
        return null;
    }

    private Group groupOf(Speaker speaker) {
        for (Group group : mGroups) {
            if (group.members.contains(speaker)) {
                return group;
            }
        }
        return null;
    }

    private Group groupOf(Object zoneOrPlaylist) {
        for (Group group : mGroups) {
            if (group.zone == zoneOrPlaylist || group.playlist == zoneOrPlaylist) {
                return group;
            }
        }
        if (zoneOrPlaylist instanceof Zone) {
            for (Group group : mGroups) {
                if (group.zone.equals(zoneOrPlaylist)) {
                    return group;
                }
            }
        }
        return null;
    }

    /** Calls a PlayerManager callback on the main looper, as the app's listener expects. */
    private void callback(final String name, final Object... args) {
        if (!mStarted) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                call(name, args);
            }
        });
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    private Object call(String name, Object... args) {
        for (Method method : PlayerManager.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(mManager, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        throw new IllegalStateException("PlayerManager has no " + name);
    }

    private static <T> T make(Class<T> type, Class<?> argType, Object arg) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor(argType);
            constructor.setAccessible(true);
            return constructor.newInstance(arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName(), e);
        }
    }

    private static void set(Object object, String name, Object value) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(object, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    private static Object get(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }
}
