/*
 * Declares remote control of media devices for a customer and user domain. It covers discovering
 * devices and their capabilities, browsing and searching a media server's content, and driving a
 * player through play, pause, stop, seek, mute and volume calls. It also registers callback URLs
 * for device and player events. Most calls take a player or media server UUID; the device
 * discovery and device listener calls take none.
 */
package com.jalrevik.control.api.common.services;

import com.jalrevik.control.api.common.type.APIResponse;
import com.jalrevik.control.api.common.type.DeviceCapabilities;
import com.jalrevik.control.api.common.type.DeviceResponse;
import com.jalrevik.control.api.common.type.MediaInfo;
import com.jalrevik.control.api.common.type.NodeResponse;
import com.jalrevik.control.api.common.type.PlayingResponse;
import com.jalrevik.control.api.common.type.PositionInfo;
import com.jalrevik.control.api.common.type.SearchCapabilities;
import com.jalrevik.control.api.common.type.SortCapabilities;
import com.jalrevik.control.api.common.type.VolumeInfo;

public interface MediaService {

    SearchCapabilities getSearchCapabilities(String customer, String playerUUID, String userDomainId);

    SortCapabilities getSortCapabilities(String customer, String playerUUID, String userDomainId);

    DeviceResponse getDevicesByType(String customer, String deviceType, String userDomainId);

    DeviceResponse getDevices(String customer, String userDomainId);

    DeviceCapabilities getDeviceCapabilities(String customer, String playerUUID, String userDomainId);

    /**
     * Short form of browse, taking only the container id, with no filter, paging or sort
     * arguments.
     */
    NodeResponse browse(String customer, String mediaServerUUID, String userDomainId, String containerId);

    /**
     * Full form of browse, adding a filter, a starting index and requested count for paging, and
     * sort criteria.
     */
    NodeResponse browse(String customer, String mediaServerUUID, String userDomainId, String containerId, String filter, Long startingIndex, Long requestedCount,
            String sortCriteria);

    /**
     * Takes the same paging, filter and sort arguments as the full browse, plus search criteria
     * for the container.
     */
    NodeResponse search(String customer, String mediaServerUUID, String userDomainId, String containerId, String searchCriteria, String filter, Long startingIndex,
            Long requestedCount, String sortCriteria);

    /**
     * Hands the player a resource URI together with its metadata, both as strings.
     */
    APIResponse play(String customer, String playerUUID, String resourceURI, String metadata, String userDomainId);

    APIResponse stop(String customer, String playerUUID, String userDomainId);

    APIResponse pause(String customer, String playerUUID, String userDomainId);

    APIResponse next(String customer, String playerUUID, String userDomainId);

    APIResponse previous(String customer, String playerUUID, String userDomainId);

    APIResponse resume(String customer, String playerUUID, String userDomainId);

    /**
     * Seek amounts are boxed Long seconds, so callers may pass null.
     */
    APIResponse forward(String customer, String playerUUID, String userDomainId, Long secondsToForward);

    APIResponse rewind(String customer, String playerUUID, String userDomainId, Long secondsToRewind);

    PlayingResponse isPlaying(String customer, String playerUUID, String userDomainId);

    MediaInfo getMediaInfo(String customer, String playerUUID, String userDomainId);

    PositionInfo getPositionInfo(String customer, String playerUUID, String userDomainId);

    VolumeInfo getVolumeInfo(String customer, String playerUUID, String userDomainId);

    APIResponse setMute(String customer, String playerUUID, String userDomainId, Boolean isMute);

    /**
     * Volume is a boxed Integer, and this interface sets no range for it.
     */
    APIResponse setVolume(String customer, String playerUUID, String userDomainId, Integer volume);

    /**
     * Device listeners here are callback URLs, not objects as in DeviceTracker's
     * addDeviceListener.
     */
    APIResponse addDeviceListener(String customer, String callbackUrl, String userDomainId);

    APIResponse removeDeviceListener(String customer, String callbackUrl, String userDomainId);

    /**
     * Subscribes a callback URL to events of the listed service ids on one player.
     */
    APIResponse subscribeToPlayerEvents(String customer, String playerUUID, String userDomainId, String[] serviceIds, String callbackUrl);

    APIResponse unsubscribeToPlayerEvents(String customer, String playerUUID, String userDomainId, String[] serviceIds, String callbackUrl);
}
