/*
 * Wraps one StandaloneUPnPDriver and exposes it as a media-source client. start() creates and
 * starts the driver, then registers an inner device listener on its tracker. stop() removes that
 * listener, stops the driver and clears the fields. getMediaSources(), browse() and search() throw
 * unless the client is running. browse() and search() page through the device's ContentDirectory
 * service, adding parsed DIDL nodes until the requested span or the server's match total is
 * reached. Media-server discovery and loss events go to the listener set through
 * setInternalDeviceEventListener(), which stop() clears, so it must be set again after a restart.
 */
package com.qualcomm.qce.allplay.jukebox.upnp.jalrevik;

import android.util.Log;

import com.jalrevik.control.api.common.type.Device;
import com.jalrevik.control.api.common.type.Node;
import com.jalrevik.control.api.common.util.APIUtil;
import com.jalrevik.control.api.common.util.DeviceFactory;
import com.jalrevik.control.api.common.util.NodeFactory;
import com.jalrevik.upnp.StandaloneUPnPDriver;
import com.jalrevik.upnp.client.ContentDirectory;
import com.jalrevik.upnp.client.UPnPDeviceListener;
import com.jalrevik.upnp.util.XMLUtil;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.osgi.service.upnp.UPnPDevice;

/**
 * A standalone UPnP client.
 */

final class JalrevikUPnPClientImpl implements JalrevikUPnPClient {

    /** The log tag. */
    private static final String TAG = "JalrevikUPnP";

    /** The Jalrevik UPnP driver. */
    private StandaloneUPnPDriver jalrevikUPnPDriver;
    /** A UPnP device listener used for discovering and losing devices from the Jalrevik UPnP driver. */
    private UPnPDeviceListener upnpDeviceListener;
    /** <code>true</code> if the client is running, <code>false</code> otherwise. */
    private volatile boolean isRunning;
    /** A UPnP device event listener for onMediaSourceDiscovered() and onMediaSourceLost() events. */
    private UPnPDeviceEventListener internalDeviceEventListener;

    /**
     * Creates a new client.
     */
    JalrevikUPnPClientImpl() {
        // Both are process-wide system properties, set here so they are already in place when
        // start() later builds the driver.
        System.setProperty("com.jalrevik.upnp.monitor.network", "false");
        System.setProperty("osgi.log.level", "1");
    }

    /**
     * Both start() and stop() are synchronized, so a start and a stop cannot interleave their
     * changes to the driver, listener and running flag.
     */
    @Override
    public synchronized void start() throws JalrevikNetworkServiceException {
        Log.i(TAG, "JalrevikUPnPClientImpl.start");
        // A second start() returns here, so a running client never gets a second driver or a
        // duplicate listener registration.
        if (isRunning()) {
            Log.i(TAG, "JalrevikUPnPClientImpl.start - Jalrevik UPnP driver is already running, returning");
            return;
        }

        try {
            jalrevikUPnPDriver = new StandaloneUPnPDriver();
            jalrevikUPnPDriver.start();
        }
        catch (Exception e) {
            // When construction or startup fails, the listener is not registered and isRunning
            // stays false, so every later call still sees a stopped client.
            throw new JalrevikNetworkServiceException("An error occurred starting the Jalrevik UPnP driver", e);
        }

        // The listener is added only after the driver has started without error.
        upnpDeviceListener = new UPnPDeviceListenerImpl();
        jalrevikUPnPDriver.getUPnPDeviceTracker().addDeviceListener(upnpDeviceListener);

        // The flag is set last, so the other methods see a running client only after the driver
        // and listener both exist.
        isRunning = true;
        Log.i(TAG, "JalrevikUPnPClientImpl.start - started Jalrevik UPnP driver and Android media source, " + "jalrevikUPnPDriver: " + jalrevikUPnPDriver);
    }

    @Override
    public synchronized void stop() throws JalrevikNetworkServiceException {
        Log.i(TAG, "JalrevikUPnPClientImpl.stop");
        // A second stop(), or a stop() before any start(), returns here.
        if (!isRunning()) {
            Log.i(TAG, "JalrevikUPnPClientImpl.stop - Jalrevik UPnP driver is not running, returning");
            return;
        }

        // Cleared before shutdown, so discovery or loss events that arrive while the driver stops
        // are no longer forwarded.
        internalDeviceEventListener = null;

        try {
            jalrevikUPnPDriver.getUPnPDeviceTracker().removeDeviceListener(upnpDeviceListener);
            jalrevikUPnPDriver.stop();
        }
        catch (Exception e) {
            throw new JalrevikNetworkServiceException("An error occurred stopping the Jalrevik UPnP driver", e);
        }
        finally {
            // This runs even when removing the listener or stopping the driver throws, so the
            // client always ends up stopped and a later start() builds a fresh driver.
            jalrevikUPnPDriver = null;
            upnpDeviceListener = null;
            isRunning = false;
        }

        Log.i(TAG, "JalrevikUPnPClientImpl.stop - stopped Jalrevik UPnP driver and Android media source");
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Sets the internal media source listener, for media source found/lost events.
     * @param internalDeviceEventListener the internal device event listener, or <code>null</code>
     */
    void setInternalDeviceEventListener(UPnPDeviceEventListener internalDeviceEventListener) {
        // The inner listener reads this field on every event, so the change takes effect from the
        // next event. Passing null turns forwarding off.
        this.internalDeviceEventListener = internalDeviceEventListener;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder("[");
        buffy.append("jalrevikUPnPDriver=").append(jalrevikUPnPDriver);
        buffy.append(",isRunning()=").append(isRunning());
        buffy.append("]");
        return buffy.toString();
    }

    @Override
    public Set<Device> getMediaSources() throws JalrevikNetworkServiceException {
        if (!isRunning()) {
            throw new JalrevikNetworkServiceException("The Jalrevik UPnP driver is not running");
        }

        Set<Device> mediaSources = new LinkedHashSet<Device>();

        // Only devices of the media-server type are asked for. Each one becomes a new Device. The
        // LinkedHashSet keeps the tracker's order and drops entries that Device.equals treats as
        // duplicates.
        List<UPnPDevice> upnpDevices = jalrevikUPnPDriver.getUPnPDeviceTracker().getDevices(Device.MEDIA_SERVER);
        for (UPnPDevice upnpDevice : upnpDevices) {
            Device device = DeviceFactory.createDeviceFromUPnPDevice(upnpDevice);
            Log.i(TAG, "JalrevikUPnPClientImpl.getMediaSources - adding device, friendly name: " + device.getFriendlyName() + ", uuid: " + device.getUUID());
            mediaSources.add(device);
        }
        return mediaSources;
    }


    @Override
    public BrowseResponse browse(final BrowseRequest browseRequest) throws JalrevikNetworkServiceException {

        if (!isRunning()) {
            throw new JalrevikNetworkServiceException("The Jalrevik UPnP driver is not running");
        }

        // The request's UUID must name a device the tracker currently knows. Otherwise the browse
        // fails before any network call.
        UPnPDevice upnpDevice = jalrevikUPnPDriver.getUPnPDeviceTracker().getDevice(browseRequest.getUUID());
        if (upnpDevice == null) {
            throw new JalrevikNetworkServiceException("The driver has no UPnP device matching the UUID: " + browseRequest.getUUID());
        }

        // ROOT_OBJECT_ID is turned into "0", the root container id in the UPnP ContentDirectory
        // standard. Every other id is passed after XML escaping.
        String objectId = XMLUtil.safeEscapeValue(browseRequest.getObjectId().equals(BrowseRequest.ROOT_OBJECT_ID) ? "0" : browseRequest.getObjectId());
        String browseFlag = "BrowseDirectChildren";
        String filter = "*";
        int startingIndex = browseRequest.getStartPos();
        // The span is inclusive: startPos 10 and finishPos 29 give 20. When finishPos is below
        // startPos the count is zero or negative, the loop never runs, and the response has no
        // items and a totalCount of 0.
        int requestedCount = browseRequest.getFinishPos() - browseRequest.getStartPos() + 1;
        String sortCriteria = "";
        ContentDirectory contentDirectory = jalrevikUPnPDriver.getContentDirectory(upnpDevice.getService("urn:upnp-org:serviceId:ContentDirectory"));

        // perform the browse
        List<Node> items = new ArrayList<Node>();
        Dictionary<String, Object> browseResult = null;
        // totalToGet starts at the requested count and can only shrink, once the server reports
        // TotalMatches.
        int totalToGet = requestedCount;
        int totalCount = 0;
        // The loop pages until the requested count is reached or the server's total is exhausted.
        // If a server returns zero items while still reporting more matches, the loop stops.
        while (items.size() < totalToGet && items.size() < requestedCount) {
            Log.d(TAG, "JalrevikUPnPClientImpl.browse - startingIndex: " + startingIndex + " for requestedCount:" + requestedCount);
            int previousSize = items.size();
            try {
                // Each call asks only for what is still missing. For example, with 20 requested
                // and 8 received so far, the next call asks for 12 items.
                browseResult = contentDirectory.browse(objectId, browseFlag, filter, (long) startingIndex, (long) (requestedCount - items.size()), sortCriteria);
            }
            catch (Exception e) {
                throw new JalrevikNetworkServiceException("An error occurred browsing the content directory [" + contentDirectory + "] with the browse request: " + browseRequest, e);
            }
            Log.d(TAG, "JalrevikUPnPClientImpl.browse - filter: " + filter + " from: " + startingIndex + " count: " + (requestedCount - items.size()));

            try {
                // The Result entry holds DIDL-Lite XML that is parsed into nodes. A parse failure
                // throws and discards every page already gathered.
                List<Node> newItems = NodeFactory.getNodesFromDIDL(APIUtil.getString(browseResult, "Result"));
                items.addAll(newItems);
            }
            catch (Exception e) {
                throw new JalrevikNetworkServiceException("An error occurred parsing the Result from the browse response", e);
            }
            // numberReturned is used only in the log line below. Progress is measured by how many
            // nodes were actually parsed.
            int numberReturned = APIUtil.getLong(browseResult, "NumberReturned").intValue();
            totalCount = APIUtil.getLong(browseResult, "TotalMatches").intValue();
            Log.d(TAG, "JalrevikUPnPClientImpl.browse - returned this time: " + numberReturned + "  have: " + items.size() + "/" + totalCount);
            // TotalMatches is compared against the requested count, not against count minus
            // startPos. With startPos 10, 20 requested and 12 matches, totalToGet becomes 12. The
            // server returns 2 items, the next call adds none, and the loop breaks on the empty
            // page.
            if (totalToGet > totalCount) {
                totalToGet = totalCount;
            }
            // The next index is startPos plus the number of items held.
            startingIndex = browseRequest.getStartPos() + items.size();
            if (items.size() == previousSize) {
                break;
            }
        }

        // The start reported here is the request's startPos; the finish
        // is start + size - 1.
        BrowseResponse browseResponse = new BrowseResponse(browseRequest.getObjectId(), items, browseRequest.getStartPos(),
            browseRequest.getStartPos() + (items.size() - 1), totalCount);
        // When no items were gathered, the finish position is startPos - 1. For example, a start
        // of 10 gives a finish of 9.
        return browseResponse;
    }

    /**
     * Uses the same paging loop as browse(), but calls the ContentDirectory search action, and the
     * response carries no container id.
     */
    @Override
    public SearchResponse search(SearchRequest searchRequest) throws JalrevikNetworkServiceException {
        if (!isRunning()) {
            throw new JalrevikNetworkServiceException("The Jalrevik UPnP driver is not running");
        }

        // NOTE : this code is virtually identical to the browse code above

        UPnPDevice upnpDevice = jalrevikUPnPDriver.getUPnPDeviceTracker().getDevice(searchRequest.getUUID());
        if (upnpDevice == null) {
            throw new JalrevikNetworkServiceException("The driver has no UPnP device matching the UUID: " + searchRequest.getUUID());
        }

        // perform the search here using the necessary details from the request
        String containerId = XMLUtil.safeEscapeValue(searchRequest.getContainerId().equals(SearchRequest.ROOT_OBJECT_ID) ? "0" : searchRequest.getContainerId());
        // The criteria string is passed to the server exactly as given. Only the container id is
        // XML-escaped.
        String searchCriteria = searchRequest.getSearchCriteria();
        String filter = "*";
        int startingIndex = searchRequest.getStartPos();
        // Same inclusive span as browse(): startPos 0 and finishPos 49 request 50 items.
        int requestedCount = searchRequest.getFinishPos() - searchRequest.getStartPos() + 1;
        String sortCriteria = "";
        ContentDirectory contentDirectory = jalrevikUPnPDriver.getContentDirectory(upnpDevice.getService("urn:upnp-org:serviceId:ContentDirectory"));

        // perform the search
        List<Node> items = new ArrayList<Node>();
        Dictionary<String, Object> searchResult = null;
        int totalToGet = requestedCount;
        int totalCount = 0;

        while (items.size() < totalToGet && items.size() < requestedCount) {
            Log.d(TAG, "JalrevikUPnPClientImpl.search - startingIndex: " + startingIndex + " for requestedCount:" + requestedCount);
            int previousSize = items.size();
            try {
                // As in browse(), only the remaining count is requested, starting just after the
                // items already held.
                searchResult = contentDirectory.search(containerId, searchCriteria, filter, (long) startingIndex, (long) (requestedCount - items.size()), sortCriteria);
            }
            catch (Exception e) {
                throw new JalrevikNetworkServiceException("An error occurred searching the content directory [" + contentDirectory + "] with the search request: " + searchRequest, e);
            }

            try {
                List<Node> newItems = NodeFactory.getNodesFromDIDL(APIUtil.getString(searchResult, "Result"));
                items.addAll(newItems);
            }
            catch (Exception e) {
                throw new JalrevikNetworkServiceException("An error occurred parsing the Result from the search response", e);
            }
            int numberReturned = APIUtil.getLong(searchResult, "NumberReturned").intValue();
            totalCount = APIUtil.getLong(searchResult, "TotalMatches").intValue();
            // Shrinks the goal to the server's TotalMatches, so the loop stops once that many
            // items are held.
            if (totalToGet > totalCount) {
                totalToGet = totalCount;
            }
            // As in browse, the next index is startPos plus the number of items held so far.
            startingIndex = searchRequest.getStartPos() + items.size();
            if (items.size() == previousSize) {
                break;
            }
        }

        // An empty result gives a finish position of startPos - 1, exactly as in browse().
        SearchResponse searchResponse = new SearchResponse(items, searchRequest.getStartPos(),  searchRequest.getStartPos() + (items.size() - 1), totalCount);
        return searchResponse;
    }

    /**
     * Used to track the devices discovered and lost from the Jalrevik UPnP driver, passing media server
     * events on to the internal device event listener.
     */
    private class UPnPDeviceListenerImpl implements UPnPDeviceListener {

        /**
         * The device type is checked for null before any startsWith call below. A device missing
         * its type or UUID is only logged and never forwarded.
         */
        @Override
        public void deviceDiscovered(UPnPDevice upnpDevice) {
            Device device = DeviceFactory.createDeviceFromUPnPDevice(upnpDevice);
            String uuid = device.getUUID();
            String type = device.getDeviceType();

            if (type == null) {
                Log.w(TAG, "JalrevikUPnPClientImpl.UPnPDeviceListenerImpl.deviceDiscovered - " + "missing device type, device: " + device.getFriendlyName());
            }
            else if (uuid == null) {
                Log.w(TAG, "JalrevikUPnPClientImpl.UPnPDeviceListenerImpl.deviceDiscovered - " + "missing uuid, device: " + device.getFriendlyName());
            }
            else if (type.startsWith(Device.MEDIA_SERVER)) {
                // Because the match uses startsWith, any type string that begins with
                // Device.MEDIA_SERVER counts as a media server.
                Log.i(TAG, "JalrevikUPnPClientImpl.UPnPDeviceListenerImpl.deviceDiscovered - "
                    + "media server, friendly name: " + device.getFriendlyName() + ", uuid: " + device.getUUID());
                // The field is read at event time and is null after stop() or before it is set, in
                // which case the event is dropped after logging.
                if (internalDeviceEventListener != null) {
                    internalDeviceEventListener.onMediaSourceDiscovered(device);
                }
            }
            else if (type.startsWith(Device.MEDIA_RENDERER)) {
                // Media renderers are recognized but only logged. They are never forwarded to the
                // listener.
                Log.d(TAG, "JalrevikUPnPClientImpl.UPnPDeviceListenerImpl.deviceDiscovered - "
                    + "media renderer, friendly name: " + device.getFriendlyName() + ", uuid: " + device.getUUID());
            }
            else {
                Log.w(TAG, "JalrevikUPnPClientImpl.UPnPDeviceListenerImpl.deviceDiscovered - "
                    + "ignoring device, friendly name: " + device.getFriendlyName() + ", uuid: " + device.getUUID());
            }
        }

        /**
         * Mirrors deviceDiscovered(), checking type, then UUID, then prefix, and forwarding only
         * media-server losses through onMediaSourceLost().
         */
        @Override
        public void deviceLost(UPnPDevice upnpDevice) {
            Device device = DeviceFactory.createDeviceFromUPnPDevice(upnpDevice);
            String uuid = device.getUUID();
            String type = device.getDeviceType();

            if (type == null) {
                Log.w(TAG, "JalrevikUPnPClientImpl.UPnPDeviceListenerImpl.deviceLost - " + "missing device type, device: " + device.getFriendlyName());
            }
            else if (uuid == null) {
                Log.w(TAG, "JalrevikUPnPClientImpl.UPnPDeviceListenerImpl.deviceLost - " + "missing uuid, device: " + device.getFriendlyName());
            }
            else if (type.startsWith(Device.MEDIA_SERVER)) {
                Log.i(TAG, "JalrevikUPnPClientImpl.UPnPDeviceListenerImpl.deviceLost - " + "media server, friendly name: " + device.getFriendlyName() + ", uuid: " + device.getUUID());
                if (internalDeviceEventListener != null) {
                    // A loss is forwarded only if a listener is set at this moment, so a source
                    // found before the listener was set can still be reported lost.
                    internalDeviceEventListener.onMediaSourceLost(device);
                }
            }
            else if (type.startsWith(Device.MEDIA_RENDERER)) {
                Log.d(TAG, "JalrevikUPnPClientImpl.UPnPDeviceListenerImpl.deviceLost - " + "media renderer, friendly name: " + device.getFriendlyName() + ", uuid: " + device.getUUID());
            }
            else {
                Log.w(TAG, "JalrevikUPnPClientImpl.UPnPDeviceListenerImpl.deviceLost - " + "ignoring device, friendly name: " + device.getFriendlyName() + ", uuid: " + device.getUUID());
            }
        }
    }
}
