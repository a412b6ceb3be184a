package com.qualcomm.qce.allplay.jukebox.upnp.jalrevik;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import com.jalrevik.control.api.common.type.Device;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** 
 * This class manages discovery/control of UPnP devices. 
 */
public class UPnPManager implements UPnPClient, UPnPDeviceEventListener {
    
    /**
     * Single shared instance. Written inside the class lock; the field is volatile, so the first
     * getInstance can safely read it without the lock.
     */
    private static volatile UPnPManager inst;
    
    /**
     * Whatever context the first getInstance call passed; later calls cannot replace it.
     */
    private Context                         context;
    private JalrevikUPnPClientImpl            jalrevikUPnPClientImpl;
    /**
     * Insertion-ordered and duplicate-free: adding the same listener twice notifies it once, and
     * listeners are notified in the order they were added.
     */
    private Set<UPnPDeviceEventListener>    upnpDeviceEventListeners;
    
    private PowerManager.WakeLock           powerLock;

    private WifiManager.WifiLock            wifiLock;
    private WifiManager.MulticastLock       multicastLock;
    
    /**
     * These system properties are JVM-wide and are set before the Jalrevik client is created, so
     * that client can see them when it starts.
     */
    private UPnPManager(final Context context) {
        this.context = context;
        
        /** Use the xmlpull SAX2 driver as the SAX implementation. */
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
      
        /** Prefer the IPv4 stack. */
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
        
        this.jalrevikUPnPClientImpl = new JalrevikUPnPClientImpl();
        // This manager receives the client's device events first and then fans them out to its own
        // listeners.
        jalrevikUPnPClientImpl.setInternalDeviceEventListener(this);
        
        upnpDeviceEventListeners = new CopyOnWriteArraySet<UPnPDeviceEventListener>();
    } /** End of constructor */
    
    /**
     * Get an instance of UPnPManager. 
     * @param context Application context.
     * @return UPnPMManager instance.
     */
    public static UPnPManager getInstance(final Context context) {
        // Double-checked creation: only the first caller's context is used, and the constructor
        // runs at most once.
        if( null == inst ) {
            synchronized( UPnPManager.class ) {
                if( null == inst ) {
                    inst = new UPnPManager(context);
                }
            }
        }
        return inst;
    } /** End of getInstance */

    /**
     * Get the existing instance of UPnPManager.
     * @return UPnPManager instance, or null if not created yet.
     */
    public static UPnPManager getInstance(){
        // Returns null until getInstance(Context) has run; it never creates the instance.
        UPnPManager inst_Temp = null;
        synchronized(UPnPManager.class){
            inst_Temp = inst;
        }
        return inst_Temp;
    } /** End of getInstance */
    
    /**
     * Starts UPnP discovery. 
     * @throws JalrevikNetworkServiceException If Jalrevik has trouble starting.
     */
    public void start() throws JalrevikNetworkServiceException {
        // If the client fails to start, the exception skips the locks, so no wake, WiFi or
        // multicast lock is held.
        jalrevikUPnPClientImpl.start();
        acquirePowerLock();
        acquireWiFiLock();
    } /** End of start */

    /**
     * Stops UPnP discovery. 
     * @throws JalrevikNetworkServiceException If Jalrevik has trouble stopping.
     */
    public void stop() throws JalrevikNetworkServiceException {
        // Locks are released before the listener set is cleared and before the client stops, so
        // they are freed even if stopping throws. Listeners must register again after every stop.
        releasePowerLock();
        releaseWiFiLock();
        upnpDeviceEventListeners.clear();
        jalrevikUPnPClientImpl.stop();
    } /** End of stop */
    
    /**
     * Returns whether UPnP discovery is running. 
     * @return True when running, false otherwise.
     */
    public boolean isRunning() {
        return jalrevikUPnPClientImpl.isRunning();
    } /** End of isRunning */

    /**
     * Add a listener for discovery events. 
     * @param listener The UPnPDeviceEventListener implementation to add.
     */
    public void addUPnPDeviceEventListener(final UPnPDeviceEventListener listener) {
        // The set is copy-on-write, so adding during a notification loop does not disturb the
        // loop's iterator.
        upnpDeviceEventListeners.add(listener);
    } /** End of addUPnPDeviceEventListener */
    
    /**
     * Remove a listener for discovery events. 
     * @param listener The UPnPDeviceEventListener implementation to remove.
     */
    public void removeUPnPDeviceEventListener(final UPnPDeviceEventListener listener) {
        upnpDeviceEventListeners.remove(listener);
    } /** End of removeUPnPDeviceEventListener */

    /** 
     * Notify all registered listeners that an event occurred. 
     * @param mediaSource Media server that was discovered.
     */
    @Override
    public void onMediaSourceDiscovered(final Device mediaSource) {
        // Logging dereferences mediaSource, so a null device throws here before any listener is
        // called.
        Log.d("JalrevikUPnP", "UPnPManager.onMediaSourceDiscovered - media source, friendly name: " + mediaSource.getFriendlyName() + ", uuid: " + mediaSource.getUUID());
        
        /** Notify all registered listeners. */
        Iterator<UPnPDeviceEventListener> iterator = upnpDeviceEventListeners.iterator();
        // A listener that throws stops delivery to the listeners after it.
        while( iterator.hasNext() ) {
            iterator.next().onMediaSourceDiscovered(mediaSource);
        }
    } /** End of onMediaSourceDiscovered */
    
    /** 
     * Notify all registered listeners that an event occurred. 
     * @param mediaSource Media server that was lost.
     */
    @Override
    public void onMediaSourceLost(final Device mediaSource) {
        // Same rules as onMediaSourceDiscovered: a null device throws here, and iteration uses a
        // snapshot of the set.
        Log.d("JalrevikUPnP", "UPnPManager.onMediaSourceLost - media source, friendly name: " + mediaSource.getFriendlyName() + ", uuid: " + mediaSource.getUUID());
        
        /** Notify all registered listeners. */
        Iterator<UPnPDeviceEventListener> iterator = upnpDeviceEventListeners.iterator();
        while( iterator.hasNext() ) {
            iterator.next().onMediaSourceLost(mediaSource);
        }
    } /** End of onMediaSourceLost */

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Device> getMediaSources() throws JalrevikNetworkServiceException {
        Log.d("JalrevikUPnP", "UPnPManager.getMediaSources");
        
        return jalrevikUPnPClientImpl.getMediaSources();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BrowseResponse browse(final BrowseRequest browseRequest) throws JalrevikNetworkServiceException {
        Log.d("JalrevikUPnP", "browse - browseRequest: " + browseRequest);

        return jalrevikUPnPClientImpl.browse(browseRequest);
    } /** End of browse */

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchResponse search(SearchRequest searchRequest) throws JalrevikNetworkServiceException {
        Log.d("JalrevikUPnP", "search - searchRequest: " + searchRequest);

        return jalrevikUPnPClientImpl.search(searchRequest);
    } /** End of search */

    /**
     * Acquire a power lock.
     */
    private void acquirePowerLock() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Only one wake lock is held at a time. Repeated start calls do not stack acquisitions, so
        // one release in stop is enough.
        if( null == powerLock ) {
            powerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "JalrevikUPnP");
            // Reference counting is harmless here because the null check allows exactly one
            // acquire for each release.
            powerLock.setReferenceCounted(true);
            powerLock.acquire();
        }
    } /** End of acquirePowerLock */
    
    /**
     * Release a power lock.
     */
    private void releasePowerLock() {
        if( null != powerLock ) {
            powerLock.release();
            // Cleared so the next start creates and acquires a new lock.
            powerLock = null;
        }
    } /** End of releasePowerLock */
    
    /**
     * Acquire a WiFi lock. 
     */
    private void acquireWiFiLock() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // A full WiFi lock stops the radio from sleeping while discovery runs.
        if( null == wifiLock ) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "JalrevikUPnP");
            wifiLock.setReferenceCounted(true);
            wifiLock.acquire();
        }
        
        // The multicast lock lets the device receive multicast packets, which discovery relies on.
        // Without it, responses addressed to multicast may be filtered out.
        if( null == multicastLock ) {
            multicastLock = wifiManager.createMulticastLock("JalrevikUPnP");
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();
        }
    } /** End of acquireWiFiLock */
    
    /**
     * Release a WiFi lock. 
     */
    private void releaseWiFiLock() {
        // Released in the reverse order of acquisition, and each lock is nulled so start can
        // acquire it again.
        if( null != multicastLock ) {
            multicastLock.release();
            multicastLock = null;
        }
        if( null != wifiLock ) {
            wifiLock.release();
            wifiLock = null;
        }
    } /** End of releaseWiFiLock */
    
} /** End of class UPnPManager */
