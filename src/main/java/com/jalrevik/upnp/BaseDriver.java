/*
 * Runs a UPnP stack inside OSGi: an SSDP core reports devices found and lost on the network, and
 * HTTP servlets serve exported devices and take event callbacks. It also purges expired server
 * subscriptions and, when enabled, watches the network so the stack can be restarted. A found
 * device gets a null placeholder in registrationMap and is built on a pool thread, then
 * registerDevice turns it into an OSGi service registration. Locally added devices are wrapped,
 * kept in exportedUPnPDevices and advertised unless cloud mode is set; devices added while stopped
 * are queued and exported by start. Most state is static: start creates the maps, tracker, client
 * and thread factory and stop sets them to null, so static helpers either check for null or throw
 * IllegalStateException. start and stop are serialized on one static mutex.
 */
package com.jalrevik.upnp;

import com.jalrevik.upnp.client.UPnPDeviceListener;
import com.jalrevik.upnp.debug.Debug;
import com.jalrevik.upnp.driver.Device;
import com.jalrevik.upnp.driver.UpnpCore;
import com.jalrevik.upnp.driver.UpnpCoreImpl;
import com.jalrevik.upnp.driver.UpnpListener;
import com.jalrevik.upnp.driver.advert.DeviceAdvert;
import com.jalrevik.upnp.driver.advert.UpnpDeviceAdvertiserException;
import com.jalrevik.upnp.driver.common.Logger;
import com.jalrevik.upnp.impl.ExportedUPnPDeviceImpl;
import com.jalrevik.upnp.impl.TypeMap;
import com.jalrevik.upnp.impl.UPnPDeviceImpl;
import com.jalrevik.upnp.servlethandlers.ControlHandler;
import com.jalrevik.upnp.servlethandlers.DeviceDescriptionHandler;
import com.jalrevik.upnp.servlethandlers.EventSubscriptionHandler;
import com.jalrevik.upnp.servlethandlers.Handler;
import com.jalrevik.upnp.servlethandlers.IconHandler;
import com.jalrevik.upnp.servlethandlers.ServiceDescriptionHandler;
import com.jalrevik.upnp.servlethandlers.UPnPReferenceHelper;
import com.jalrevik.upnp.util.NetworkMonitor;
import com.jalrevik.upnp.util.NetworkMonitorCallback;
import com.jalrevik.upnp.util.NetworkUtil;
import com.jalrevik.upnp.util.XMLUtil;
import com.jalrevik.upnp.driver.util.threads.SSDPThreadFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.log.LogService;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPEventListener;
import org.osgi.service.upnp.UPnPService;
import org.osgi.service.upnp.UPnPStateVariable;

/**
 * UPnP base driver: discovers, exports and tracks UPnP devices.
 */
public class BaseDriver implements UpnpListener, NetworkMonitorCallback, UPnPDeviceTracker, UPnPClientEventHandler, UPnPDeviceRegister {

    /**
     * Keyed by device UDN. A key mapped to null means deviceFound has started building that
     * device, so registerDevice treats a null value like a missing key. Created in start and set
     * to null by stop.
     */
    static Map<String, UPnPDeviceRegistration> registrationMap;
    /**
     * Both timeouts are 30000 ms (30 seconds) and are applied by createHttpClient: one to opening
     * a connection, the other to waiting for response data.
     */
    static final int HTTP_CONNECTION_TIMEOUT_MILLIS = 30000;
    static final int HTTP_SOCKET_TIMEOUT_MILLIS = 30000;
	static final int MAX_TOTAL_CONNECTIONS = 20;
	static final int MAX_CONNECTIONS_PER_ROUTE = 2;
    /**
     * Servlet registered at EVENT_CALLBACK_CONTEXT by startHttpServices. It is set to null when
     * registration fails, and start then hands the client subscription handler a null callback
     * URL.
     */
    private static UPnPEventCallbackServer callback;
    /**
     * Alias of the servlet that carries the exported-device handlers; getExportedDeviceLocation
     * writes the same path as a literal, so the two must change together.
     */
    public static final String DEVICE_EXPORT_CONTEXT = "/jalrevik/dev";
    public static final String EVENT_CALLBACK_CONTEXT = "/jalrevik/evt";
    /**
     * Shared client used for NOTIFY posts. start creates it only when the field is null;
     * HttpServicesCloseThread sets it to null during stop, so the next start builds a new one.
     */
    public static HttpClient client;
    /**
     * Receives incoming events once fireUPnPEvent(sid, events) has converted their values. Created
     * by the constructor, recreated in start if stop had set it to null.
     */
    private static List<UPnPEventListener> upnpEventListeners;
    private static LogService log;
    /**
     * Runs every Runnable passed to executeThread. It is null before start and after stop, and
     * executeThread then only logs an error. The shutdown hook reads a non-null factory as a sign
     * that the driver is running.
     */
    private static SSDPThreadFactory upnpThreadFactory;
    /**
     * startHttpServices creates each class through its no-argument constructor and registers the
     * instance on upnpServletA under the handler's own name.
     */
    final static Class[] UPNP_HANDLER_CLASSES = new Class[] { ControlHandler.class, DeviceDescriptionHandler.class, EventSubscriptionHandler.class, IconHandler.class, ServiceDescriptionHandler.class };
    
    /**
     * Supplied by setHttpService. It has to be set before start, because startHttpServices
     * registers both servlets on it.
     */
    private HttpService httpService;
    
    /**
     * Servlet that dispatches to the UPNP_HANDLER_CLASSES handlers, registered at
     * DEVICE_EXPORT_CONTEXT.
     */
    UPnPServlet upnpServletA;
    UPnPServlet upnpServletB;

    static String urlBase;

    static BundleContext bundleContext;

    /**
     * SSDP core created in start. UpnpCloseThread sets the field to null only when it still refers
     * to the core being closed.
     */
    UpnpCore upnp;
    /**
     * Read outside the lock as a fast check in start and stop, then read again under
     * startStopMutex before acting.
     */
    private boolean isBasedriverStarted = false;
    /**
     * Set first thing in stop so that deviceFound and deviceLost calls already in flight are
     * ignored; start clears it.
     */
    private boolean isStopping = false;
    /**
     * Server-side subscriptions of remote clients to exported devices, keyed by SID. The purge
     * thread removes expired entries, and fireUPnPEvent reads them to find delivery URLs.
     */
    static Map<String, ServerSubscription> serverSubscriptions;
    /**
     * The same property key is read as a literal in start, with "true" as default.
     */
    public static final String ENABLE_NETWORK_MONITORING = "com.jalrevik.upnp.monitor.network";
    /**
     * Started in start and ended by stopPurger in stop.
     */
    ServerSubscriptionPurgeThread purger;
    /**
     * Wrapped devices passed to addDevice while the driver is not running; start exports them and
     * then clears the set.
     */
    private static Set<UPnPDevice> devicesAddedBeforeBundleIsStarted;
    /**
     * Wrapped devices this driver exports and advertises. addDevice and removeDevice use the
     * boolean result of Set add and remove to decide whether to advertise and which listener call
     * to make.
     */
    private static Set<UPnPDevice> exportedUPnPDevices;
    /**
     * Set by start. The shutdown hook calls stop through it, so an instance that was never started
     * is not stopped by the hook.
     */
    private BaseDriver thisBaseDriver;
    
    /** 
     * Indicates whether the driver is running in cloud mode, in which case
     * exported devices are not advertised.
     */
    public static final boolean IS_CLOUD_MODE = Boolean.parseBoolean(System.getProperty("com.jalrevik.control.api.cloud.mode", "false"));

	/**
	 * Manages this driver's own subscriptions to events of remote devices. Built in start with the
	 * callback URL and set to null by stop; the methods that delegate to it throw
	 * IllegalStateException while it is null.
	 */
	private static ClientSubscriptionHandlerImpl clientSubscriptionHandler = null;
   
    /**
     * Static, so start and stop are serialized across all BaseDriver instances, not only within
     * one.
     */
    private static Object startStopMutex = new Object();

    /**
     * Created and started only when the property "com.jalrevik.upnp.monitor.network" parses to
     * true (the default); it reports changes through networkChanged.
     */
    NetworkMonitor networkMonitor;
    /**
     * Built in start over the current registrationMap and exportedUPnPDevices; device lookups and
     * listener calls throw IllegalStateException while it is null.
     */
    private static UPnPDeviceTrackerImpl deviceTracker;
    
    /**
     * Creates the queue and listener list up front so addDevice and addUPnPEventListener can be
     * used before start. Each constructor call replaces the static sets and adds one more JVM
     * shutdown hook.
     */
    public BaseDriver() {
        BaseDriver.devicesAddedBeforeBundleIsStarted = Collections.synchronizedSet(new HashSet<UPnPDevice>());
        
        BaseDriver.upnpEventListeners = Collections.synchronizedList(new ArrayList<UPnPEventListener>());
        
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                Logger.log("UPNP|SHUTDOWN_HOOK|calling BaseDriver.stop()");
                // The hook does nothing unless the thread factory exists, which holds from start
                // until stop, and this instance has been started at least once.
                if (upnpThreadFactory != null && thisBaseDriver != null) {
                    thisBaseDriver.stop();
                }
                Logger.log("UPNP|SHUTDOWN_HOOK|BaseDriver.stop() finished.");
            }
        });
    }
    
    /**
     * Returns the context given to setBundleContext or activate. While it is null, devices are
     * tracked in registrationMap but no OSGi services are registered.
     */
    public static BundleContext getBundleContext() {
        return bundleContext;
    }
    

    /**
     * Every 30 seconds collects the SIDs of expired server subscriptions and removes them, until
     * stopPurger is called or its thread is interrupted.
     */
    private class ServerSubscriptionPurgeThread extends Thread {
        
        /**
         * Volatile because stopPurger is called from the thread running stop while the loop reads
         * the field from its own thread.
         */
        private volatile Thread myPurger;

        /**
         * myPurger holds the thread that runs the purge loop once it has started (this object
         * until then), so stopPurger wakes the loop from its 30 second sleep and it ends.
         */
        public ServerSubscriptionPurgeThread() {
            myPurger = this;
        }
        
        /**
         * Clears myPurger before interrupting, so the loop condition fails even when the interrupt
         * arrives outside sleep. The interrupt wakes the 30 second sleep at once.
         */
        public void stopPurger() {
            Thread tmpThread = myPurger;
            myPurger = null;
            if (tmpThread != null) {
                tmpThread.interrupt();
            }
        }

        @Override
        public void run() {
            // executeThread hands this object over as a Runnable, so the thread actually running
            // the loop can differ from this object; recording it lets stopPurger interrupt the
            // right one.
            myPurger = currentThread();
            try {
                while (!currentThread().isInterrupted() && myPurger != null) {
                    // Expired IDs are only collected while iterating; removing them from the map
                    // inside the key-set loop would throw ConcurrentModificationException.
                    List<String> removeList = new ArrayList();
                    synchronized(serverSubscriptions) {
                    	//Don't continue if thread has been interrupted!
                    	if(currentThread().isInterrupted()){
                    		return;
                    	}
                    	
                        for (Iterator<String> iterator = serverSubscriptions.keySet().iterator(); iterator.hasNext(); ) {

                            String suuid = iterator.next();
                            ServerSubscription sub = serverSubscriptions.get(suuid);
                            if (sub.hasExpired()) {
                                removeList.add(suuid);
                            }
                        }
                    }
                    // Removal happens after the lock is released, and removeSubscription takes the
                    // lock again for each ID.
                    for (Iterator<String> iterator = removeList.iterator(); iterator.hasNext(); ) {
                        String suuid = iterator.next();
                        removeSubscription(suuid);
                    }
                    try {
                        // The 30000 ms wait sets how late an expired subscription can still be
                        // found; an interrupt during the wait ends the loop.
                        sleep(30000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            } catch(Throwable e) {
                // NullPointerExceptions are expected when the driver is stopped
                // (the subscription map is cleared), so they are not reported.
                 if (!(e instanceof NullPointerException)) {
                   BaseDriver.logWarn("ServerSubscriptionPurgeThread has stopped with an error.", e);
                }
            }
        }
    }

    /**
     * Unregisters one OSGi service registration on a pool thread so that stop does not block on
     * it. A null registration is skipped and any failure is logged as a warning.
     */
    private class UnRegisterService extends Thread {
        private ServiceRegistration reggie;

        public UnRegisterService(ServiceRegistration reggie) {
            this.reggie = reggie;
        }

        public void run() {
            if (reggie != null) {
                try {
                    reggie.unregister();
                } catch (Throwable t) {
                    BaseDriver.log(LogService.LOG_WARNING, "Error unregistering " + reggie, t);
                }
            }
        }
    }

    /**
     * Unregisters both servlet aliases and then sets the shared client to null, so the next start
     * creates a new client.
     */
    private class HttpServicesCloseThread extends Thread {

        public void run() {
        	Debug.dprint("stopping http services..."); 
        	stopHttpServices();
        	client = null;
            Debug.dprint("http services stopped."); 
        }
    }

    private class UpnpCloseThread extends Thread {
        /**
         * Captures the core when stop creates this thread, so a core created by a later start is
         * not stopped when this thread runs.
         */
        private final UpnpCore core = upnp;

        public void run() {
            Debug.dprint("stopping SSDP core...");
            if (core != null) {
                core.stop();
                // Clears the field only when it still holds the captured core; a core from a
                // restart is kept.
                if (upnp == core) {
                    upnp = null;
                }
            }
            Debug.dprint("SSDP core stopped."); 
        }
    }

    private class NetworkMonitorCloseThread extends Thread {
        /**
         * Captures the monitor when stop creates this thread, so a monitor created by a later
         * start is left running.
         */
        private final NetworkMonitor monitor = networkMonitor;

        public void run() {
            if (monitor != null) {
                Debug.dprint("stopping network monitor..."); 
                monitor.stopMonitor();
                // Interrupts the monitor after asking it to stop, which wakes it from a sleep or
                // wait.
                monitor.interrupt();
                Debug.dprint("network monitor stopped."); 
            }
        }
    }
    
    static int counter = 0;
    
    /**
     * Closes the threads managing the connections.
     */
    private class ConnectionManagerCloseThread extends Thread {
    	public void run() {
                Debug.dprint("Closing http connection manager..");
                if(client != null) {
                    client.getConnectionManager().shutdown();
                }
                Debug.dprint("Successfully closed http connection manager..");
    	}
    }
    
    /**
     * Builds the HTTP/1.1 client used to post event notifications. It uses a thread-safe pooled
     * connection manager because events can be posted from several threads at once. Limits are 70
     * connections in total and 40 per route, with 30 second connect and read timeouts.
     */
    HttpClient createHttpClient() {
    
    	HttpParams params = new BasicHttpParams();
    	
    	HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    	HttpProtocolParams.setContentCharset(params, "UTF-8");
    	// With Expect: 100-continue turned off, a request body is sent at once instead of after
    	// the server's interim reply.
    	HttpProtocolParams.setUseExpectContinue(params, false);
    	
    	ConnManagerParams.setMaxTotalConnections(params, 70);
    	 // Allow up to 40 connections per route
    	ConnPerRouteBean connPerRoute = new ConnPerRouteBean(40);
    	 ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
    	
   	 // Set the timeout in milliseconds until a connection is established.
	 HttpConnectionParams.setConnectionTimeout(params, HTTP_CONNECTION_TIMEOUT_MILLIS);
	 // Set the default socket timeout (SO_TIMEOUT) 
	 // in milliseconds which is the timeout for waiting for data.
	 HttpConnectionParams.setSoTimeout(params, HTTP_SOCKET_TIMEOUT_MILLIS);
    	
    	// Create and initialize scheme registry 
    	SchemeRegistry schemeRegistry = new SchemeRegistry();
    	// Registers the "http" scheme with NetworkUtil.getLocalPort() as default port;
    	// Integer.parseInt throws NumberFormatException out of start if that value is not numeric.
    	schemeRegistry.register(
    	    new Scheme("http", PlainSocketFactory.getSocketFactory(), Integer.parseInt(NetworkUtil.getLocalPort())));
    	
    	// Create an HttpClient with the ThreadSafeClientConnManager.
    	// This connection manager must be used if more than one thread will
    	// be using the HttpClient.
    	ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
    	HttpClient httpClient = new DefaultHttpClient(cm, params);
    	
    	return httpClient;

    }
    
    /**
     * Starts the stack in an order later steps depend on: bundle context, new maps and tracker,
     * HTTP client, thread factory, then the purger and monitor (which need the factory), then the
     * servlets (which set urlBase and callback), then the client subscription handler (which needs
     * the callback URL), then the SSDP core. Last it sets the started flag and exports queued
     * devices. A second call while running only logs.
     */
    public void start(ComponentContext context) throws Exception {
        if(isBasedriverStarted) {
            logWarn("Attempt to start the upnp stack eventhough it is already running. Ignoring!");
            return;
        }
        
        synchronized(startStopMutex) {
            // Checked again under the lock, because another thread may have finished start between
            // the first check and acquiring the mutex.
            if(isBasedriverStarted) {
                logInfo("Ignoring call to start upnp stack as it is already running.");
                return;
            }
            
            // networkChanged passes null, and the bundle context from the earlier start is kept.
            if (context != null) {
                this.activate(context);
            }
            
            this.thisBaseDriver = this;
        	this.isStopping = false;
        	
            // Each start gets new maps because stop sets these fields to null.
            serverSubscriptions = Collections.synchronizedMap(new HashMap<String, ServerSubscription>());
            registrationMap = Collections.synchronizedMap(new HashMap<String, UPnPDeviceRegistration>());
            exportedUPnPDevices = Collections.synchronizedSet(new HashSet<UPnPDevice>());
            if (upnpEventListeners == null) {
                upnpEventListeners = Collections.synchronizedList(new ArrayList<UPnPEventListener>());
            }
            deviceTracker = new UPnPDeviceTrackerImpl(registrationMap, exportedUPnPDevices);
            // A client left over from an earlier run is reused; once stop has set the field to
            // null, a new one is built.
            if (client == null) {
                client = createHttpClient();
            }
            log(LogService.LOG_INFO, Messages.getString("BaseDriver.2"), null); //$NON-NLS-1$
            // Has to exist before the executeThread calls below; otherwise the purger and the
            // monitor would only be logged as errors and never run.
            upnpThreadFactory = new SSDPThreadFactory("UPnPThreadFactory");
            purger = new ServerSubscriptionPurgeThread();
            executeThread(purger);
            boolean shouldMonitorNetwork = Boolean.parseBoolean(System.getProperty("com.jalrevik.upnp.monitor.network", "true"));
            if (shouldMonitorNetwork) {
                this.networkMonitor = new NetworkMonitor(this);
                executeThread(networkMonitor);
            }
            startHttpServices();
    		
    		// Create client subscription handler instance that is used to subscribe and un-subscribe to discovered devices state variables
    		clientSubscriptionHandler = new ClientSubscriptionHandlerImpl(deviceTracker, callback == null ? null : callback.getEventCallbackUrl());
    		
            upnp = new UpnpCoreImpl();
            upnp.addListener(this);
            // A failure to start the core is only logged; the driver is still marked started.
            try {
                upnp.start();
            } catch (Exception ex) {
                log(LogService.LOG_ERROR, Messages.getString("BaseDriver.4") + ex.getMessage(), ex); //$NON-NLS-1$
            }
            // Set before the queue is drained so addDevice exports each device instead of adding
            // it back to the set being iterated, which would throw
            // ConcurrentModificationException.
            setBasedriverStarted(true);
            synchronized(devicesAddedBeforeBundleIsStarted) {
            	// Export the devices that were added before the driver was started
            	log(LogService.LOG_DEBUG, "Basedriver is started lets check how many devices to export we have got: "+devicesAddedBeforeBundleIsStarted.size(), null);
                // The queued entries are already wrapped, and getExportedDevice passes an
                // ExportedUPnPDeviceImpl through unchanged.
                for(UPnPDevice device : devicesAddedBeforeBundleIsStarted) {
                    addDevice(device);
                }
                devicesAddedBeforeBundleIsStarted.clear();
            }
        
        }
    }

    /**
     * Tears down in order: mark stopping, detach from the SSDP core, drop client subscriptions,
     * stop the adverts of exported devices, stop the purger, unregister OSGi services, queue the
     * close threads, shut the thread factory, then set shared state to null. The close and
     * unregister steps run on pool threads and stop does not wait for them. A call while stopped
     * only logs.
     */
    public void stop() {
        if(!isBasedriverStarted) {
            logWarn("Attempt to stop the upnp stack eventhough it is already stopped. Ignoring!");
            return;
        }
        
        synchronized(startStopMutex) {
            if(!isBasedriverStarted) {
                logInfo("Ignoring call to stop the upnp stack as it is already stopped.");
                return;
            }
            isStopping = true;
             
            Debug.dprint("removing network listener...");
            // Detaching first means the core sends no more deviceFound or deviceLost calls while
            // the rest is taken down.
            upnp.removeListener(this);
            Debug.dprint("network listener removed."); 
            
        	
            log(LogService.LOG_INFO, Messages.getString("BaseDriver.5"), null); //$NON-NLS-1$
			clientSubscriptionHandler.unsubscribeFromAllClients();

            // Only when something was exported: stops each advert, then waits 950 ms before the
            // SSDP core is closed further down.
            if(exportedUPnPDevices.size() > 0) {
                // Iterating a synchronized set needs its lock held by hand; the wrapper only locks
                // single calls.
                synchronized(exportedUPnPDevices) {
                    for(UPnPDevice device : exportedUPnPDevices) {
                        stopAdvertiseDevice(device);
                        logDebug("Stopped device advert for: "+device.getDescriptions(null).get(UPnPDevice.FRIENDLY_NAME));
                    }
                }
                try {
                    Thread.sleep(950);
                } catch (InterruptedException ex) {
                    //Ignore this exception.
                }
            }
            
            Debug.reset();
            
            Debug.dprint("interrupting purger...");
            purger.stopPurger();
            Debug.dprint("purger stopped."); 
    
            Debug.dprint("releasing service registrations..."); 
            // Without a bundle context no service registrations were made, so there is nothing to
            // release.
            if(bundleContext != null) {
                synchronized(registrationMap) {
                    for (Iterator<String> iterator = registrationMap.keySet().iterator(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        UPnPDeviceRegistration reggie = registrationMap.get(key);
                        if(reggie != null) {
                            // A null value is a placeholder for a device still being built and has
                            // no registration to release.
                            executeThread(new UnRegisterService(reggie.getServiceRegistration()));
                        }
                    }
                }
            }
            Debug.dprint("service registrations released."); 
    
            // Each close step runs on its own pool thread, so a slow step does not hold up the
            // others or the return from stop.
            executeThread(new UpnpCloseThread());
            executeThread(new ConnectionManagerCloseThread());
            executeThread(new NetworkMonitorCloseThread());
            executeThread(new HttpServicesCloseThread());
    
            // Shut down after the close threads are queued; the field is then set to null, so
            // later executeThread calls only log.
            if (upnpThreadFactory != null) {
            	try {
            		upnpThreadFactory.shutDown();
            	} catch (Exception e) {
            		BaseDriver.log(LogService.LOG_ERROR, "Failure to shutown upnpThreadFactory. Message was: " + e.getMessage(), null);
				}
                upnpThreadFactory = null;
            }
            // After this, getDevice and the listener methods throw IllegalStateException and the
            // subscription helpers do nothing.
            deviceTracker = null;
            serverSubscriptions = null;
            registrationMap = null;
            upnpEventListeners = null;
            exportedUPnPDevices = null;
			clientSubscriptionHandler = null;
            setBasedriverStarted(false);
            Debug.dprint("UPNP shutdown complete."); 
        }
    }

    /**
     * Returns the core's SSDP server string, or an empty string when there is no core; deviceFound
     * compares it with a found device's server to spot this driver's own devices.
     */
    public String getServerString() {
        return (upnp==null?"":upnp.getServer()); //$NON-NLS-1$
    }

    /**
     * Registers the device as an OSGi service (when a bundle context is
     * available) and notifies the device listeners.
     *
     * @param device
     *            The registered device.
     */
    public static void registerDevice(UPnPDevice device) {
        // The UDN read from the device descriptions is the registration key.
        String uuid = (String) device.getDescriptions(null).get(UPnPDevice.UDN);
        synchronized (registrationMap) {
            // Only an absent key or a null placeholder leads to registration; an existing
            // registration for the same UDN is left alone and no second notification is sent.
            if (!registrationMap.containsKey(uuid) || registrationMap.get(uuid) == null) {
                UPnPDeviceRegistration reg = new UPnPDeviceRegistration();
                // With no bundle context the device is only recorded in the map and announced to
                // the listeners.
                if (bundleContext != null) {
                    ServiceRegistration reggie = bundleContext.registerService(
                            UPnPDevice.class.getName(), device, null);
                    reg.setServiceRegistration(reggie);
                }
                reg.setDevice(device);
                registrationMap.put(uuid, reg);
                // Called under the map lock; throws IllegalStateException when the tracker is
                // null.
                notifyListenersOfDeviceDiscovered(device);
            }
        }
    }

    // Delegates to DeviceTracker to get the device.
    public UPnPDevice getDevice(String uuid) {
    	// The tracker is null before start and after stop.
    	if (deviceTracker == null) {
    		throw new IllegalStateException("You must start the upnp driver before getting devices.");
    	}
    	return deviceTracker.getDevice(uuid);
    }

    // Delegates to DeviceTracker to get devices
    public List<UPnPDevice> getDevices(String type) {
    	if (deviceTracker == null) {
    		throw new IllegalStateException("You must start the upnp driver before getting devices.");
    	}
        return deviceTracker.getDevices(type);
    }

    // Delegates to DeviceTracker to get the service.
    public UPnPService getDeviceService(String serviceId, String deviceUUID) {
    	if (deviceTracker == null) {
    		throw new IllegalStateException("You must start the upnp driver before getting devices.");
    	}
        return deviceTracker.getDeviceService(serviceId, deviceUUID);
    }

    /**
     * Returns true only when a non-null registration exists for the device's URN; a device still
     * being built (null placeholder) or a null argument gives false.
     */
    public static boolean isDeviceAlreadyRegistered(Device device) {
    	if (device != null) {
    		synchronized (registrationMap) {
    			UPnPDeviceRegistration reg = registrationMap.get(device.getUrn());
    			if (reg != null) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    /**
     * Removes one device by UDN. When a bundle context exists it first unregisters the devices
     * listed under "UPnP.device.childrenUDN", then unregisters the device's own service on a pool
     * thread, then tells the listeners the device is lost and removes the map entry. Nested calls
     * take the same registrationMap lock again, which Java monitors allow.
     */
    public static void unregisterDevice(String uuid) {
        ServiceRegistration reggie = null;

        synchronized (registrationMap) {
	        if (registrationMap.containsKey(uuid)) {
	            log(LogService.LOG_DEBUG, "FOUND SERVICE REGISTRATION FOR: " + uuid, null);
	            UPnPDeviceRegistration reg = registrationMap.get(uuid);
	            if (bundleContext != null) {
	                if (reg != null) {
	                    reggie = reg.getServiceRegistration();
	                }
	                if (reggie != null) {
	                    try {
	                        // The device object is obtained from the service registry only to read
	                        // its list of child UDNs.
	                        ServiceReference sr = reggie.getReference();
                                // If we are removing a device thats a container, we must also remove the child devices
                                Object o = ((UPnPDevice)bundleContext.getService(sr)).getDescriptions(null).get("UPnP.device.childrenUDN");
                                if (o != null && o instanceof String[]) {
                                    String[] childUUID = (String[])o;
                                    for (String cuuid : childUUID) {
                                        unregisterDevice(cuuid);
                                        bundleContext.ungetService(sr);
                                    }
                                }

	                        final ServiceRegistration registration = reggie;
	                        // The service is unregistered on a pool thread, so it can still be
	                        // registered when this method returns.
	                        executeThread(new Thread() {
	                            public void run() {
	                                registration.unregister();
	                            }
	                        });
	                    } catch (IllegalStateException e) {
	                        log(LogService.LOG_WARNING, "IllegalStateException unregistering UPnP device: "+e.getMessage(), null);
	                    }
	                }
	            }
	            // A null placeholder has no device, so no lost notification is sent, but the key
	            // is still removed.
	            if (reg != null) {
	                notifyListenersOfDeviceLost(reg.getDevice());
	            }
	            registrationMap.remove(uuid);
	        }
        }
    }

    public static void setURLBase(String ipAddr) {
        String address = NetworkUtil.getIfAddress(bundleContext, ipAddr);
        String port = NetworkUtil.getIfPort(bundleContext);
        String protocol = NetworkUtil.getIfProtocol(bundleContext);
        urlBase = protocol + "://" + address + ":" + port;
    }

    public static String getURLBase() {
        return urlBase;
    }

    /**
     * Sets urlBase from the local address, registers the event callback servlet, creates every
     * handler and registers the export servlet. Any exception is logged, callback is set to null,
     * and start goes on without the servlets.
     */
    void startHttpServices() throws BundleException {
        InetAddress localAddress = NetworkUtil.getLocalInetAddress();
        if (localAddress == null) {
            log(LogService.LOG_ERROR, "Unable to get local host address",null);
        }
        
        setURLBase(localAddress.getHostAddress());
    
        try {
            callback = new UPnPEventCallbackServer(EVENT_CALLBACK_CONTEXT);
            httpService.registerServlet(EVENT_CALLBACK_CONTEXT, callback, null, null);
            upnpServletA = new UPnPServlet();
            for (Class handlerClass : UPNP_HANDLER_CLASSES) {
                // Class.newInstance needs each handler to have an accessible no-argument
                // constructor.
                Handler handler = (Handler)handlerClass.newInstance();
                upnpServletA.registerHandler(handler.getHandlerName(), handler);
                log(LogService.LOG_DEBUG, "Registering UPNP context handler - "+handler.getHandlerName(), null);
            }
            httpService.registerServlet(DEVICE_EXPORT_CONTEXT, upnpServletA, null, null);
        } catch (Exception ex) {
            callback = null;
            log(LogService.LOG_ERROR, ex.getMessage(), ex);
        }
    }

    /**
     * Does nothing when no HttpService was set.
     */
    void stopHttpServices() {
        if (httpService != null) {
            try {
                httpService.unregister(EVENT_CALLBACK_CONTEXT);
                httpService.unregister(DEVICE_EXPORT_CONTEXT);
            } catch (Exception ex) {
                callback = null;
                log(LogService.LOG_ERROR, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Handles an incoming event for one of this driver's client subscriptions. Each value whose
     * name matches a state variable of the subscribed service is replaced in the same dictionary
     * by TypeMap's conversion to that variable's Java type; unknown names keep their string value.
     * An unknown SID is ignored.
     */
    public static void fireUPnPEvent(String sid, Dictionary events) {
        ClientSubscription sub = clientSubscriptionHandler.getClientSubscription(sid);
        if (sub != null) {
            // Update events's types
            UPnPService service = sub.getService();
            for (Enumeration e = events.keys(); e.hasMoreElements();) {
                String svName = (String)e.nextElement();
                UPnPStateVariable sv = service.getStateVariable(svName);
                if (sv != null) {
                    Class svClass = sv.getJavaDataType();
                    String svValueString = (String)events.get(svName);
                    Object svValueTyped = TypeMap.getJavaObjectFromClassAndString(svClass, svValueString);
                    events.put(svName, svValueTyped);
                }
            }
            // Call back registered UPnP Event listeners
            synchronized(upnpEventListeners) {
                for (UPnPEventListener listener : upnpEventListeners) {
                    listener.notifyUPnPEvent(sub.getUUID(), service.getId(), events);
                }
            }
        }
    }


    /**
     * A null SID selects every subscription for the device, as the four-argument form shows.
     */
    public static void fireUPnPEvent(String deviceId, String serviceId, Dictionary<String, Object> events) {
        // Send this event to every endpoint that's subscribed to this device/service pair.
        fireUPnPEvent(deviceId, serviceId, events, null);
    }

    /**
     * With a SID, only that subscription is selected; with null, every subscription for deviceId
     * is. A selected subscription also has to match deviceId and serviceId. Each gets a UPnP
     * propertyset document posted as NOTIFY to its delivery URLs in order until one returns 200.
     * Nothing is sent when serverSubscriptions is null, which is the case after stop.
     */
    public static void fireUPnPEvent(String deviceId, String serviceId, Dictionary<String, Object> events, String sid) {
        // The IDs are gathered under the lock and processed afterwards, so no HTTP post runs while
        // the map is locked.
        ArrayList<String> ssidList = new ArrayList<String>();
        if (serverSubscriptions != null){
            synchronized(serverSubscriptions) {
                for (Iterator<String> iterator = serverSubscriptions.keySet()
                    .iterator(); iterator.hasNext();) {
                    String ssid = iterator.next();
                    if (sid != null) {
                        if (sid.equals(ssid)) {
                            ssidList.add(ssid);
                        }
                    } else {
                        if (deviceId.equals(serverSubscriptions.get(ssid).getDeviceId())) {
                            ssidList.add(ssid);
                        }
                    }
                }
            }
            if (ssidList.size() == 0) {
                return;
            }

            for (Iterator<String> i2 = ssidList.iterator(); i2.hasNext();) {
                String ssid = i2.next();
                log(LogService.LOG_INFO, "Found sid: " + sid, null);
                // Looked up again because the subscription can have been removed since the IDs
                // were gathered.
                ServerSubscription ssub = BaseDriver.getSubscription(ssid);
                if (ssub != null && ssub.getDeviceId().equals(deviceId)
                    && ssub.getServiceId().equals(serviceId)) {
                    // Sent as the SEQ header; this method reads the key but does not change it.
                    int eventKey = ssub.getEventKey();
                    ByteArrayOutputStream buf = null;
                    PrintStream w = null;
                    try {
                    	buf = new ByteArrayOutputStream();
						// The stream encodes in UTF-8 to match the encoding named in the XML
						// declaration, and the text is decoded with the same charset further down.
						w = new PrintStream(buf, false, "UTF-8");
						w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
						w.println("<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">");
						for (Enumeration k = events.keys(); k.hasMoreElements();) {
							String key = (String)k.nextElement();
							Object value = events.get(key);
							// Only String values go through XMLUtil.safeEscapeValue; other values
							// and every key are written as toString gives them. Example: key
							// "Volume" with value 5 gives
							// <e:property><Volume>5</Volume></e:property>.
							if(value instanceof String){
								//Escape the string
								value = XMLUtil.safeEscapeValue((String)value);
							}
							w.println("<e:property><" + key + ">" + value.toString() + "</" + key
									+ "></e:property>");
						}
						
						w.println("</e:propertyset>");
						w.flush();
						w.close();
						buf.close();
						String data = buf.toString("UTF-8");
                        String[] eventDeliveryUrl = ssub.getEventDeliveryUrl();
                        // A status other than 200 or an exception moves on to the next delivery
                        // URL.
                        for (String eventUrl : eventDeliveryUrl) {
                            HttpNotify post = new HttpNotify(eventUrl);
                            // HOST comes from the subscription's stored remote host, not from the
                            // URL being posted to.
                            post.addHeader("HOST", ssub.getRemoteHost());

                            StringEntity se = new StringEntity(data,"UTF-8");
                            se.setContentType("text/xml");
                            post.setEntity(se);
                            post.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
                            post.addHeader("NT", "upnp:event");
                            post.addHeader("NTS", "upnp:propchange");
                            post.addHeader("SID", ssid);
                            // The same SEQ value goes to every URL of this subscription for this
                            // event.
                            post.addHeader("SEQ", Integer.toString(eventKey));
                            HttpEntity resEntity = null;
                            try {
                                HttpResponse res = client.execute(post);
								resEntity = res.getEntity();
								int statusCode = res.getStatusLine().getStatusCode();
								// A http 200 means the event was delivered; the remaining
								// delivery URLs are then skipped.
								if(statusCode == 200){
									if (resEntity != null) {
										resEntity.getContent().close();
									}
									break;
								}
                            } catch(Exception ex) {
                                log(LogService.LOG_ERROR, "Unable to post event: " + ex.getMessage() +
                                    "to " + Arrays.toString(ssub.getEventDeliveryUrl()), ex);
                            	//Force the release of the client connection
                            	post.abort();
                            } finally {
                            	//Ensure the entities are consumed to release the connection
                                if(resEntity != null){
                                	try {
                                        resEntity.consumeContent();
                                        // Checked because stop can set the shared client to null
                                        // while a post is running.
                                        if (client != null) {
                                            client.getConnectionManager().closeExpiredConnections();
                                        }
                                	} catch(IOException ioex){
                                         log(LogService.LOG_ERROR, "Error consuming content i.e. closing resources",ioex);
                                	}
                                } 
                            }
                        }
                    } catch (Exception ex) {
                        log(LogService.LOG_ERROR, "Unable to process event: " + ex.getMessage(),null);
                    } finally {
                        // Closing again after a normal run has no effect for these stream types;
                        // this covers exits through an exception.
                        if (buf != null) {
                            try {
                                buf.close();
                            } catch (IOException ex) {
                                log(LogService.LOG_ERROR, "Error closing byte array stream: "+ex.getMessage(), ex);
                            }
                        }
                        if (w != null) {
                            try {
                                w.close();
                            } catch (Exception ex) {
                                log(LogService.LOG_ERROR, "Error closing print writer: "+ex.getMessage(), ex);
                            }
                        }
                        
                    }
                }
            }
        }
    }

	// UpnpListener
    /**
     * Called when a device is found on the network. Devices exported by this
     * driver are ignored; others are built in a separate thread.
     */
	public void deviceFound(Device device){

		try {
			// Devices reported before start or during stop are not tracked.
			if (!isBasedriverStarted || isStopping) {
            	log(LogService.LOG_WARNING, "Attempt to call device found but the basedriver is not started or it is stopping", null);
	            	return;
	        }
			String deviceUUID = device.getUrn();
			try {
				//Ignore any of our own devices
				InetAddress[] localHostAddresses = NetworkUtil.getLocalHostInetAddresses(true);
				// A device counts as this driver's own when its server string equals ours and its
				// host equals any local address.
				for (InetAddress ia : localHostAddresses) {
					if (device.getServer().equals(this.getServerString()) && device.getHost().equals(ia.getHostAddress())) {
						// Don't add devices we've already exported
						return;
					}
                                        
				}
			} catch (IOException e) {
				/*
				 * give the benefit of the doubt if there is an error fetching the local address
				 * and continue to try and build the UPnP devices.
				 */
			}
            
            //Prevent collisions during adding / removing devices from the registration map.
            synchronized(registrationMap) {
                // Store devices with null registration to mark the fact that one thread has already kicked of the registration process 
                if (!registrationMap.containsKey(deviceUUID)) {
                    registrationMap.put(deviceUUID, null);
                    log(LogService.LOG_INFO, "Building UPnPDevice service for: " +deviceUUID, null);
                    // The device is built on a pool thread; its placeholder key keeps later
                    // reports of the same UDN from starting a second build.
                    executeThread(new DeviceBuilder(device));
                } else {
                    log(LogService.LOG_DEBUG, "Ignoring device  - already exists in registration table: " +deviceUUID, null);
                }
         	}
		} catch (Throwable t) {
			BaseDriver.logWarn("Error adding device", t);
		}

    }

    /**
     * Called when a device is lost; unregisters the device.
     */
    public void deviceLost(Device device) {
        try {
        	String uuid = device.getUrn();
        	log(LogService.LOG_DEBUG, "Device lost: " + uuid + " - " + device.getHost(), null);
	        // Loss reports before start or during stop are ignored; the message is logged as a
	        // warning.
	        if (isBasedriverStarted && !isStopping) {
	        	unregisterDevice(uuid);
	        } else {
	            log(LogService.LOG_WARNING, "Attempt to call device lost but the upnp driver is not started or it is stopping.", null);
	        }
        } catch (Throwable t) {
			BaseDriver.logWarn("Error unregistering device", t);
		}
    }

    /**
     * With no LogService bound, the message and any stack trace go to System.err.
     */
    public static void log(int level, String message, Throwable exception) {
        if (log != null) {
            log.log(level, message, exception);
        } else {
            logExceptionToErrorStream(message, exception);
        }
    }

    private static void logExceptionToErrorStream(String message, Throwable exception) {
        System.err.println(Messages.getString("BaseDriver.7") + " using system.err. Message: "+message);
        if(exception != null) {
            exception.printStackTrace(System.err);
        }
    }
    
    /**
     * Each of the helpers below logs through the bound LogService; without one they print to
     * System.err, and the forms that take an exception also print its stack trace.
     */
    public static void logDebug(String message) {
        if (log != null) {
            log.log(LogService.LOG_DEBUG, message);
        } else {
            System.err.println(Messages.getString("BaseDriver.7") + " using system.err. Message: "+message);
        }
    }
    
    /**
     * Without a LogService the message is printed twice: once here and again by
     * logExceptionToErrorStream together with the stack trace.
     */
    public static void logDebug(String message, Exception exception) {
        if (log != null) {
            log.log(LogService.LOG_DEBUG, message, exception);
        } else {
            System.err.println(Messages.getString("BaseDriver.7") + " using system.err. Message: "+message);
            logExceptionToErrorStream(message, exception);
        }
    }
    
    public static void logInfo(String message) {
        if (log != null) {
            log.log(LogService.LOG_INFO, message);
        } else {
            System.err.println(Messages.getString("BaseDriver.7") + " using system.err. Message: "+message);
        }
    }
    
    public static void logInfo(String message, Exception exception) {
        if (log != null) {
            log.log(LogService.LOG_INFO, message, exception);
        } else {
            System.err.println(Messages.getString("BaseDriver.7") + " using system.err. Message: "+message);
            logExceptionToErrorStream(message, exception);
        }
    }
    
    public static void logWarn(String message) {
        if (log != null) {
            log.log(LogService.LOG_WARNING, message);
        } else {
            System.err.println(Messages.getString("BaseDriver.7") + " using system.err. Message: "+message);
        }
    }

    public static void logWarn(String message, Throwable e) {
        if (log != null) {
            log.log(LogService.LOG_WARNING, message, e);
        } else {
            System.err.println(Messages.getString("BaseDriver.7") + " using system.err. Message: "+message);
            logExceptionToErrorStream(message, e);
        }
    }
    
    public static void logError(String message) {
        if (log != null) {
            log.log(LogService.LOG_ERROR, message);
        } else {
            System.err.println(Messages.getString("BaseDriver.7") + " using system.err. Message: "+message);
        }
    }

    public static void logError(String message, Exception exception) {
        if (log != null) {
            log.log(LogService.LOG_ERROR, message, exception);
        } else {
            System.err.println(Messages.getString("BaseDriver.7") + " using system.err. Message: "+message);
            logExceptionToErrorStream(message, exception);
        }
    }
    

    /**
     * Returns the registered UPnPDevice services whose descriptions match the OSGi Filter in ref's
     * "upnp.filter" property. Each service object is fetched only for the match and released at
     * once.
     */
    ServiceReference[] getServiceReferences(ServiceReference ref) {
        Filter f;
        String filter = null;
        f = (Filter)ref.getProperty("upnp.filter");
        if (f != null) {
            filter = f.toString();
        }
        Debug.dprint("getServiceReferences for: "+filter);
        ArrayList<ServiceReference> refs = new ArrayList<ServiceReference>();
        try {
            ServiceReference[] references = bundleContext.getAllServiceReferences(UPnPDevice.class.getName(), null);
            for(ServiceReference sr : references) {
                UPnPDevice ud = (UPnPDevice)bundleContext.getService(sr);
                // A reference without an "upnp.filter" property matches every device.
                if (f == null || f.match(ud.getDescriptions(null))) {
                    Debug.dprint("matched ref");
                    refs.add(sr);
                } else {
                    Debug.dprint("skipping "+ud.getDescriptions(null).get(UPnPDevice.UDN));
                }
                // Released whether or not the device matched, so every getService has its
                // ungetService.
                bundleContext.ungetService(sr);
            }
        } catch (InvalidSyntaxException e) {
        }
        ServiceReference[] references = refs.toArray(new ServiceReference[refs.size()]);
        Debug.dprint("matched "+(references == null?"0" : references.length)+" references");
        return references;
    }

    /**
     * Copies the set under its lock, so callers get an array that later additions and removals do
     * not change.
     */
    public static Object[] getExportedUPnPDevices() {
        synchronized(exportedUPnPDevices) {
            return exportedUPnPDevices.toArray(new UPnPDevice[] {});
        }
    }

    /**
     * Returns the location URL of an exported device.
     * @param uuid the device UDN
     * @return the device location
     */
   public static String getExportedDeviceLocation(String uuid) {
        String hasheduuid = UPnPReferenceHelper.getBase32HashCodeFromUUID(uuid);
        String location = BaseDriver.getURLBase()+"/jalrevik/dev/"+hasheduuid;
        return location;
    }

    /**
     * Builds an advert from the device's UDN, type and location plus the type of each of its
     * services and starts it on the SSDP core; the location is derived from the current urlBase.
     */
    void advertiseDevice(UPnPDevice device) throws UpnpDeviceAdvertiserException {
        Dictionary deviceDescriptions = device.getDescriptions(null);
        String uuid = (String)deviceDescriptions.get(UPnPDevice.UDN);
        String location = getExportedDeviceLocation(uuid);
        String type = (String)deviceDescriptions.get(UPnPDevice.TYPE);
        DeviceAdvert ad = new DeviceAdvert(uuid, type, location);
        for(UPnPService srv : device.getServices()) {
            ad.addServiceType(srv.getType());
        }
        upnp.startDeviceAdvert(ad);
    }

    /**
     * Only the UDN is read, so an unwrapped device with the same UDN stops the same advert.
     */
    void stopAdvertiseDevice(UPnPDevice device) {
        String uuid = (String)device.getDescriptions(null).get(UPnPDevice.UDN);
        upnp.stopDeviceAdvert(uuid);
    }

    /**
     * Restarts the base driver when the network changes.
     */
    public void networkChanged() {
        // inform base driver
    	BaseDriver.log(LogService.LOG_INFO, "Network changed - informing base driver", null);
        BaseDriver.log(LogService.LOG_DEBUG, "Network changed - Stopping base driver", null);
        // A full stop followed by start(null), which keeps the current bundle context. An
        // exception from start is only logged.
        this.stop();
        BaseDriver.log(LogService.LOG_DEBUG, "Network changed - Stopped base driver", null);
        try {
        	BaseDriver.log(LogService.LOG_DEBUG, "Network changed - Starting base driver", null);
            this.start(null);
            BaseDriver.log(LogService.LOG_DEBUG, "Network changed - Started base driver", null);
        } catch(Exception e) {
            BaseDriver.log(LogService.LOG_ERROR, "Network changed - Error starting base driver", e);
        }
        BaseDriver.log(LogService.LOG_INFO, "Network changed - Done", null);
    }

    /**
     * Every background task in this class goes through here. Before start and after stop the
     * runnable is not run, only logged.
     */
    public static void executeThread(Runnable runnable) {
        if(upnpThreadFactory != null) {
            upnpThreadFactory.executeRunnable(runnable);
        } else {
            BaseDriver.log(LogService.LOG_ERROR, "Cannot execute "+runnable+"as upnpThreadFactory is null",null);
        }
    }

    /**
     * Returns null when the ID is unknown or the driver is stopped.
     */
    public static ServerSubscription getSubscription(String suuid) {
        ServerSubscription ss = null;
        if(serverSubscriptions != null) {
            synchronized(serverSubscriptions) {
                ss = serverSubscriptions.get(suuid);
            }
        }
        return ss;
    }

    /**
     * Does nothing while the driver is stopped.
     */
    public static void putSubscription(String suuid, ServerSubscription sub) {
        if(serverSubscriptions != null) {
            synchronized(serverSubscriptions) {
                serverSubscriptions.put(suuid, sub);
            }
        }
    }

    /**
     * Does nothing while the driver is stopped.
     */
    public static void removeSubscription(String suuid) {
        if(serverSubscriptions != null) {
            synchronized(serverSubscriptions) {
                serverSubscriptions.remove(suuid);
            }
        }
    }

    /**
     * Static, so every instance and every static log helper uses the last bound service.
     */
    public void bindLog(LogService log) {
        BaseDriver.log = log;
    }

	@Override
	public void addUPnPEventListener(UPnPEventListener upnpEventListener) {
        // A null listener is ignored.
        if (upnpEventListener != null) {
            synchronized(upnpEventListeners) {
                upnpEventListeners.add(upnpEventListener);
            }
        }
	}

	@Override
	public void removeUPnPEventListener(UPnPEventListener upnpEventListener) {
        if (upnpEventListener != null && upnpEventListeners != null) {
            synchronized(upnpEventListeners) {
                upnpEventListeners.remove(upnpEventListener);
            }
        }
	}

    /**
     * Returns false as soon as any entry from getServices() is null, logging the device's friendly
     * name. A device with no services passes.
     */
    private boolean isValidDevice(UPnPDevice device) {
        boolean isValid = true;
        //Client may have not found some of the service descriptions. 
        //Ensure that is not the case by filtering out all services that cannot clearly be identified.
        for(UPnPService service : device.getServices()) {
            if(service == null) {
                logWarn("Ignoring the device: "+device.getDescriptions(null).get(UPnPDevice.FRIENDLY_NAME)+" as it contains a null service. Does the device contain the correct path to the service descriptions e.g. ContentDirectory1.xml?");
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    @Override
    public void addDevice(UPnPDevice device){
    	log(LogService.LOG_DEBUG, "Adding device: " + device, null);
    	if (device != null && !(device instanceof UPnPDeviceImpl) && isValidDevice(device)) {
            // Wrap the device so it can be exported
            UPnPDevice proxiedDevice = getExportedDevice(device);
          
    		if (isBasedriverStarted()) {
    			try {
                    boolean isNewDevice = false;
                    synchronized(exportedUPnPDevices) {
                        isNewDevice = exportedUPnPDevices.add(proxiedDevice);
                    }
                    // Advertise and fire events for devices added to the server
                    if (isNewDevice) {
                        // Listeners are notified after the advert, so an advert failure skips the
                        // notification as well; the device stays in the exported set.
                        if (!IS_CLOUD_MODE) {
			    advertiseDevice(proxiedDevice);     
			}
			notifyListenersOfDeviceDiscovered(proxiedDevice);
                    }
                } catch (UpnpDeviceAdvertiserException ue) {
                    log(LogService.LOG_ERROR, "Unable to send advert: " + ue.getMessage(), ue);
                }
    		} else {
                synchronized(devicesAddedBeforeBundleIsStarted) {
                    devicesAddedBeforeBundleIsStarted.add(proxiedDevice);
                }
            } 
    	}
    }

    /**
     * Returns an ExportedUPnPDeviceImpl unchanged and wraps anything else in a new one.
     * removeDevice builds a fresh wrapper, so the set finds the stored entry only through the
     * wrapper's equals and hashCode.
     */
    private UPnPDevice getExportedDevice(UPnPDevice device) {
        UPnPDevice proxiedDevice; 
        if(device instanceof ExportedUPnPDeviceImpl){
        	proxiedDevice = (ExportedUPnPDeviceImpl)device;
        } else {
        	proxiedDevice = new ExportedUPnPDeviceImpl(device);
        }
		return proxiedDevice;
	}

	/**
	 * When running, removes the device from the exported set and stops its advert unless in cloud
	 * mode. If it was exported, listeners are told it is lost; if not, it is treated as a network
	 * device and unregistered by UDN. When not running, it is only dropped from the start queue.
	 */
	public void removeDevice(UPnPDevice device) {
        log(LogService.LOG_DEBUG, "Removing device: " + device, null);
        log(LogService.LOG_INFO, Messages.getString("BaseDriver.19") + device, null); //$NON-NLS-1$
        
        if (device != null) {
            UPnPDevice proxiedDevice = getExportedDevice(device); 
        
	    	if (isBasedriverStarted()) {
	    		boolean isExported;
	            synchronized(exportedUPnPDevices) {
	                isExported = exportedUPnPDevices.remove(proxiedDevice);
	            }
	            if (!IS_CLOUD_MODE) {
	                 stopAdvertiseDevice(device);
	            }
	            if(isExported) {
	                notifyListenersOfDeviceLost(proxiedDevice);
	            } else {
	                // This branch also runs for a device that was never exported or registered;
	                // unregisterDevice then finds no key and does nothing.
	                unregisterDevice((String) proxiedDevice.getDescriptions(null).get(UPnPDevice.UDN));
	            }
			} else {
				synchronized(devicesAddedBeforeBundleIsStarted) {
					devicesAddedBeforeBundleIsStarted.remove(proxiedDevice);
	            }   
	        } 
        }
	}

	/**
	 * Also called from registerDevice under the registrationMap lock; throws IllegalStateException
	 * when stopped.
	 */
	private static void notifyListenersOfDeviceDiscovered(UPnPDevice upnpDevice) {
		if (deviceTracker == null) {
			throw new IllegalStateException("You must start the upnp driver before attempting to notify listeners.");
		}
		deviceTracker.notifyListenersOfDeviceDiscovered(upnpDevice);
	}

	private static void notifyListenersOfDeviceLost(UPnPDevice upnpDevice) {
		if (deviceTracker == null) {
			throw new IllegalStateException("You must start the upnp driver before attempting to notify listeners.");
		}
		deviceTracker.notifyListenersOfDeviceLost(upnpDevice);
	}

	@Override
	public void addDeviceListener(UPnPDeviceListener listener) {
		if (deviceTracker == null) {
			throw new IllegalStateException("You must start the upnp driver before attempting to add listeners.");
		}
		deviceTracker.addDeviceListener(listener);
	}

	@Override
	public void removeDeviceListener(UPnPDeviceListener listener) {
		if (deviceTracker == null) {
			throw new IllegalStateException("You must start the upnp driver before attempting to add listeners.");
		}
		deviceTracker.removeDeviceListener(listener);
	}
	
	@Override
	public Map<String, String> subscribeToDeviceEvents(String deviceUUID, String[] serviceIds) throws ClientSubscriptionException {
		if (clientSubscriptionHandler == null) {
			throw new IllegalStateException("You must start the upnp driver before attempting to subscribe to device events");
		}
		// Delegate to ClientSubscriptionHandler.	
		Map<String, String> subscriptionIdMap = clientSubscriptionHandler.subscribeToDeviceEvents(deviceUUID, serviceIds);
		return subscriptionIdMap;
	}
	
	@Override
	public void unsubscribeToDeviceEvents(String deviceUUID, String[] serviceIds) {
		if (clientSubscriptionHandler == null) {
			throw new IllegalStateException("You must start the upnp driver before attempting to subscribe to device events");
		}
		clientSubscriptionHandler.unsubscribeToDeviceEvents(deviceUUID, serviceIds);
   	}
   
	@Override
    public void unsubscribeToSubscription(String sid) {
        if (clientSubscriptionHandler == null) {
            throw new IllegalStateException("You must start the upnp driver before attempting to subscribe to device events");
        }
        clientSubscriptionHandler.unsubscribeToSubscription(sid);
    }

	/**
	 * start calls this when it is given a component context, so the bundle context is in place
	 * before services are registered.
	 */
	protected void activate(ComponentContext context) {
        this.setBundleContext(context.getBundleContext());
    }
    
    /**
     * Instance setter for a static field: all instances share the last context set.
     */
    public void setBundleContext(BundleContext context) {
        bundleContext = context;
    }
    
    /**
     * Must be called before start so that startHttpServices has a service to register the servlets
     * on.
     */
    public void setHttpService(HttpService httpService) {
    	this.httpService = httpService;
    }

	private boolean isBasedriverStarted() {
		return isBasedriverStarted;
	}

	private void setBasedriverStarted(boolean isBasedriverStarted) {
		this.isBasedriverStarted = isBasedriverStarted;
	}
}
