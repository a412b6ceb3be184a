package com.jalrevik.upnp;

import com.jalrevik.upnp.client.AVTransport;
import com.jalrevik.upnp.client.AdminService;
import com.jalrevik.upnp.client.ConnectionManager;
import com.jalrevik.upnp.client.ContentDirectory;
import com.jalrevik.upnp.client.RenderingControl;
import com.jalrevik.upnp.didl.DIDLObject;
import com.jalrevik.upnp.didl.DIDLUtils;
import com.jalrevik.upnp.logging.LogServiceImpl;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import org.osgi.service.http.HttpService;
import org.osgi.service.log.LogService;
import org.osgi.service.upnp.UPnPAction;
import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPService;

/**
 * Wires the base driver, logging and embedded HTTP service together for use outside an OSGi
 * container.
 */
public class StandaloneUPnPDriver {
        
    private static final String COLON = ":";
    
    /** The control api type namespace */
    public static final String CONTROL_API_TYPE = "urn:com-jalrevik:device:Jalrevik";
    
    public static final String GRACEFUL_SHUTDOWN_KEY = "com.jalrevik.http.graceful.shutdown.timeout";

    public static final String MAX_IDLE_TIMEOUT_KEY = "com.jalrevik.http.max.idle.timeout";
    
    /** The media server service type namespace */
    public static final String MEDIA_SERVER_TYPE = "urn:schemas-upnp-org:device:MediaServer";
    
    /** The media renderer service type namespace */
    public static final String MEDIA_RENDERER_TYPE = "urn:schemas-upnp-org:device:MediaRenderer";
    
    /**
     * Milliseconds as passed to Jetty; kept as a String because it is the default for a system
     * property.
     */
    public static final String DEFAULT_TIMEOUT = "2000";
    
    /**
     * Also matches the empty string, which is why getIntSystemProperty checks the length
     * separately.
     */
    static final String IS_NUMBER_PATTERN = "^\\d*$";

    /**
     * Static and first assigned in the constructor; getIntSystemProperty uses it for warnings, so
     * it must not run with an invalid value before any instance exists.
     */
    private static LogService log;

    private boolean isBasedriverStarted = false;
    
    private BaseDriver baseDriver;
    
    HttpService httpService;
    
    private StandaloneUPnPDriver upnpDriver;

    /**
     * System properties must be set before the HTTP service reads its timeouts and port.
     */
    public StandaloneUPnPDriver(boolean start) throws Exception {
    	
    	upnpDriver = this;
    	setSystemProperties();
    	
    	log = new LogServiceImpl();
	    int port = getIntSystemProperty("org.osgi.service.http.port", "9990");
        baseDriver = new BaseDriver();
        baseDriver.bindLog(log);   
        httpService = new HttpServiceImpl(port, log, false);
        baseDriver.setHttpService(httpService);
        
        // The shutdown hook stops the driver at JVM exit; stop() does nothing if the driver is not
        // running.
        Runtime.getRuntime().addShutdownHook(new Thread() {
        	@Override
        	public void run() {
        		try {
					upnpDriver.stop();
				} catch (Exception e) {
					log.log(LogService.LOG_ERROR, "Error stopping upnp driver", e);
				}
        	}
        });
        
        if (start) {
        	start();
        }
    }

    public StandaloneUPnPDriver() throws Exception {
    	this(true);
	}
   

	/**
	 * A missing, empty or non-digit value is replaced by 10000, and that value is written back to
	 * the property. Too many digits overflow int and make parseInt throw.
	 */
	static int getIntSystemProperty(String name, String def) {
    	String value = System.getProperty(name, def);
    	int ret;
    	if (value.length() > 0 && Pattern.matches(StandaloneUPnPDriver.IS_NUMBER_PATTERN, value)) {
    		ret = Integer.parseInt(value);
    	} else {
			log.log(LogService.LOG_WARNING, "Invalid number submitted defaulting to 10000");
			System.setProperty(name, "10000");
			ret = 10000;
    	}
    	return ret;
    }
    
    private void setSystemProperties() {
    	// Setup default properties if none have yet been set
        setSystemPropertyIfNotSet("org.osgi.service.http.port", "9990");
        setSystemPropertyIfNotSet("org.apache.felix.http.enable", "true");
        setSystemPropertyIfNotSet("org.apache.felix.http.nio", "true");
        // The trailing space is part of the key, so this property name differs from one written
        // without it.
        setSystemPropertyIfNotSet("org.apache.felix.http.jettyEnabled ", "true");
        setSystemPropertyIfNotSet("java.net.preferIPv4Stack", "true");
        setSystemPropertyIfNotSet(GRACEFUL_SHUTDOWN_KEY, StandaloneUPnPDriver.DEFAULT_TIMEOUT);
        setSystemPropertyIfNotSet(MAX_IDLE_TIMEOUT_KEY, StandaloneUPnPDriver.DEFAULT_TIMEOUT);
    }
    
    /**
     * @return the isBasedriverStarted
     */
    private boolean isBasedriverStarted() {
        return isBasedriverStarted;
    }

    private void setBasedriverStarted(boolean isStarted) {
        this.isBasedriverStarted = isStarted;
    }

    /**
     * This method sets a key-value pair, if no such value exists.  
     */
    private String setSystemPropertyIfNotSet(String key, String defaultValue) {
        // Keeps any value already set and writes the default otherwise, so later reads always see
        // a value.
        String value = System.getProperty(key, defaultValue);
        System.setProperty(key, value);
        return value;
    }

    /**
     * Method to be called to start the UPnP device services and http service
     * that this object wraps.
     * 
     * @throws Exception
     */
    public synchronized void start() throws Exception {
    	// The HTTP service starts before the base driver, which uses it.
    	if (!isBasedriverStarted) {
    		((HttpServiceImpl)httpService).start();
    		baseDriver.start(null);
    		setBasedriverStarted(true);
    	}
    }
    
    /**
     * Shuts down the Embedded Driver. 
     * 
     * It removes the services and closes the http service.
     */
    public synchronized void stop() throws Exception {
        // Reverse of start(): the base driver stops first, then HTTP.
        if (isBasedriverStarted()) {
            log.log(LogService.LOG_DEBUG, "Stopping basedriver");
            baseDriver.stop();
            log.log(LogService.LOG_INFO, "Stopped basedriver");
            log.log(LogService.LOG_INFO, "Stopping http service");
            ((HttpServiceImpl)httpService).stop();
            log.log(LogService.LOG_INFO, "Stopped http service");
            
            setBasedriverStarted(false);
            log.log(LogService.LOG_INFO, "Successfully shutdown " + this.getClass().getName());
        }
    }
    
    
// The following methods return sensibly typed access to UPnP Services.
    
    /**
     * This returns an AVTransport type, representing the service passed in.
     * 
     * @param service The service of type urn:schemas-upnp-org:service:AVTransport:1
     * @return AVTransport
     */
    public AVTransport getAVTransport(UPnPService service) {
    	// The check is a prefix test of the constant against the versionless type, so
    	// "urn:schemas-upnp-org:service:AVTransport:2" passes and any shorter prefix of the
    	// constant also passes.
    	if (service == null || !"urn:schemas-upnp-org:service:AVTransport:1".startsWith(getServiceTypeWithoutVersion(service.getType()))) {
    		throw new IllegalArgumentException("The service must not be null and of type urn:schemas-upnp-org:service:AVTransport:1, service.getType(): " + (service != null ? service.getType() : "null"));
    	}
    	
    	return new AVTransport(service);
    }
    
	/**
	 * This returns a ConnectionManager type, representing the service passed in.
	 * 
	 * @param service The service of type urn:schemas-upnp-org:service:ConnectionManager:1
	 * @return ConnectionManager
	 */
    public ConnectionManager getConnectionManager(UPnPService service) {
    	// Here the full type is compared without removing the version, so only version 1 or a
    	// prefix of the constant passes.
    	if (service == null || !"urn:schemas-upnp-org:service:ConnectionManager:1".startsWith(service.getType())) {
    		throw new IllegalArgumentException("The service must not be null and of type urn:schemas-upnp-org:service:ConnectionManager:1, service.getType(): " + (service != null ? service.getType() : "null"));
    	}
    	
    	return new ConnectionManager(service);
    }
    
	/**
	 * This returns a ContentDirectory type, representing the service passed in.
	 * 
	 * @param service The service of type urn:schemas-upnp-org:service:ContentDirectory:1
	 * @return ContentDirectory
	 */
    public ContentDirectory getContentDirectory(UPnPService service) {
    	
    	if (service == null || !"urn:schemas-upnp-org:service:ContentDirectory:1".startsWith(getServiceTypeWithoutVersion(service.getType()))) {
    		throw new IllegalArgumentException("The service must not be null and of type urn:schemas-upnp-org:service:ContentDirectory:1, service.getType(): " + (service != null ? service.getType() : "null"));
    	}
    	
    	return new ContentDirectory(service);
    }
    
    /**
     * This returns an AdminService, the service type is "urn:com-jalrevik:service:Admin:1"
     * 
     * @param service Service of type "urn:com-jalrevik:service:Admin:1"
     * 
     * @return AdminService
     */
    public AdminService getAdminService(UPnPService service) {
		if (service == null || !"urn:com-jalrevik:service:Admin:1".startsWith(getServiceTypeWithoutVersion(service.getType()))) {
			throw new IllegalArgumentException("The service must not be null and of type urn:com-jalrevik:service:Admin:1, service.getType(): " + (service != null ? service.getType() : "null"));
		}
		
		return new AdminService(service);
    }
    
    /**
     * Drops a trailing all-digit ":N" segment, e.g. "urn:x:service:Foo:2" becomes
     * "urn:x:service:Foo"; other strings come back unchanged.
     */
    private String getServiceTypeWithoutVersion(String serviceType) {
    	String returnServiceType = serviceType;
		if (serviceType != null) {
			int lastColonIndex = serviceType.lastIndexOf(COLON);
			if (lastColonIndex != -1 && lastColonIndex < serviceType.length()) {
				String version = serviceType.substring(lastColonIndex + 1);
				if (isNumeric(version)) {
					returnServiceType = serviceType.substring(0, lastColonIndex);
				}
			}
		}
		return returnServiceType;
	}

	/**
	 * True only for a non-empty string made entirely of digits.
	 */
	private static boolean isNumeric(String str) {
		boolean result = false;
		if (str != null && str.length() > 0) {
			char[] charAry = str.toCharArray();
			for (char c : charAry) {
				result = Character.isDigit(c);
				if (!result) {
					break;
				}
			}
		}
		return result;
	}

    /**
     * This returns a RenderingControl type, representing the service passed in.
     * 
     * @param service The service of type urn:schemas-upnp-org:service:RenderingControl:1
     * @return RenderingControl
     */
    public RenderingControl getRenderingControl(UPnPService service) {
    	// Same full-type test as getConnectionManager, so only version 1 passes.
    	if (service == null || !"urn:schemas-upnp-org:service:RenderingControl:1".startsWith(service.getType())) {
    		throw new IllegalArgumentException("The service must not be null and of type urn:schemas-upnp-org:service:RenderingControl:1, service.getType(): " + (service != null ? service.getType() : "null"));
    	}
    	
    	return new RenderingControl(service);
    }

    // The following proxy methods call into associated methods on the Basedriver to publish/unpublish devices.
    public void addDevice(UPnPDevice device) {
        baseDriver.addDevice(device);
    }
    
    /**
     * Lets devices unregister themselves.
     */
    public void removeDevice(UPnPDevice device) {
        baseDriver.removeDevice(device);
    }
    
    /**
     * Routes a UPnP call to the correct UPnP Service.
     * 
     * @param device The UPnP Device UUID - Universally Unique ID of the device
     * @param service The Service Id of the UPnP service
     * @param name The name of the action to be invoked
     * @param args A Dictionary of arguments for the method invocation  
     *             (can be null if no arguments required)
     */
    public Dictionary<String, Object> invokeAction(String device, String service, String name,
            Dictionary<String, Object> args) throws Exception  {
        UPnPService upnpService = getUPnPDeviceTracker().getDeviceService(service, device);
        
        if (upnpService == null) {
            throw new Exception("The UPnP service " + service + " cannot be found in " +
            		"the device " + device);
        } else {
            UPnPAction action = upnpService.getAction(name);
            
            if (action == null) {
                throw new Exception("UPnP action " + name + " is not present in service");
            } else {
                try {
                    return action.invoke(args);
                } catch (Exception e) {
                    throw new Exception("Error invoking " + name + " on service "
                            + service + ", on device: " + device + ". Message was: "
                            + e.getMessage(), e);
                }
            }
        }
        
    }

    /**
     * The base driver serves as both tracker and event handler.
     */
    public UPnPDeviceTracker getUPnPDeviceTracker() {
        return baseDriver;
    }
    
    public UPnPClientEventHandler getUPnPClientEventHandler() {
        return baseDriver;
    }
    
    public LogService getLogService() {
        return log;
    }
    
    public static void main(String args[]) throws Exception {
        StandaloneUPnPDriver upnpDriver = new StandaloneUPnPDriver();
        
        // Waits 5 seconds so that devices can be discovered before they are listed.
        Thread.sleep(5000l);
        List<UPnPDevice> devices = upnpDriver.getUPnPDeviceTracker().getDevices(StandaloneUPnPDriver.MEDIA_SERVER_TYPE);
        for (UPnPDevice device : devices) {
            String uuid = (String)device.getDescriptions(null).get("UPnP.device.UDN");
            System.out.println("#################################Got device: " + uuid);
            System.out.println("#################################Got device by uuid: " + upnpDriver.getUPnPDeviceTracker().getDevice(uuid));
            System.out.println("#################################Got service: " + upnpDriver.getUPnPDeviceTracker().getDeviceService("urn:upnp-org:serviceId:ContentDirectory", uuid));
            ContentDirectory cdir = upnpDriver.getContentDirectory(device.getService("urn:upnp-org:serviceId:ContentDirectory"));
            Dictionary<String, Object> result = cdir.browse("0", "BrowseDirectChildren", "*", new Long(0l), new Long(30l), "");
            Enumeration<String> keys = result.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                if (key.equals("Result")) {
                    List<DIDLObject> nodes = DIDLUtils.parse((String)result.get(key));
                    for (DIDLObject node : nodes) {
                        System.out.println("cdir result: " + node);
                    }
                } else {
                    System.out.println("Cdir browse: " + key + " : " + result.get(key));
                }
            }

        }
        final StandaloneUPnPDriver uh = upnpDriver;
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    uh.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Joining the current thread never returns, which keeps the process running until it is
        // killed.
        Thread.currentThread().join();
    }
}
