/*
 * Tracks UPnP root devices seen in SSDP traffic and reports found devices, lost devices, every
 * handled message and errors to registered listeners. Messages arrive through onMessage. Alive and
 * discover-response messages for upnp:rootdevice pass through the filters in addDevice, and
 * bye-bye messages go to removeDevice, all sharing the synchronized devices map keyed by URN. When
 * search requests are enabled, start schedules run every 60 seconds to send discovers and drop
 * expired devices whose description XML cannot be fetched. Device adverts are kept by UDN; stop
 * ends them, and notifyNetworkChange restores them after restarting.
 */
package com.jalrevik.upnp.driver;

import com.jalrevik.upnp.debug.Debug;
import com.jalrevik.upnp.driver.advert.DeviceAdvert;
import com.jalrevik.upnp.driver.advert.UpnpDeviceAdvertiser;
import com.jalrevik.upnp.driver.advert.UpnpDeviceAdvertiserException;
import com.jalrevik.upnp.driver.common.Logger;
import com.jalrevik.upnp.driver.common.TimeHelper;
import com.jalrevik.upnp.driver.common.Timer;
import com.jalrevik.upnp.driver.ssdp.AbstractSsdpControlPoint;
import com.jalrevik.upnp.driver.ssdp.SsdpControlPointImpl;
import com.jalrevik.upnp.driver.ssdp.message.SsdpAlive;
import com.jalrevik.upnp.driver.ssdp.message.SsdpAliveHeader;
import com.jalrevik.upnp.driver.ssdp.message.SsdpByeBye;
import com.jalrevik.upnp.driver.ssdp.message.SsdpByeByeHeader;
import com.jalrevik.upnp.driver.ssdp.message.SsdpDiscover;
import com.jalrevik.upnp.driver.ssdp.message.SsdpDiscoverResponse;
import com.jalrevik.upnp.driver.ssdp.message.SsdpDiscoverResponseHeader;
import com.jalrevik.upnp.driver.ssdp.message.SsdpInvalidMessageException;
import com.jalrevik.upnp.driver.ssdp.message.SsdpMessage;
import com.jalrevik.upnp.driver.ssdp.message.SsdpSendMessageException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A basic implementation of the Upnp Core. This scans the network for root
 * devices and monitors their status. Discovery requests are sent periodically;
 * a device that has expired is checked by fetching its description XML, and if
 * that fails the device is removed. All events that happen to devices are sent
 * to listeners that register themselves.
 */
public class UpnpCoreImpl extends AbstractUpnpCore implements Runnable {

	public static final String BASEDRIVER_GET_DESCRIPTION_XML = "basedriver.getDescriptionXml";
	public static final String BASEDRIVER_IGNORE_UNREACHABLE_LOCATIONS = "basedriver.ignoreUnreachableLocations";
	/**
	 * True only when basedriver.ignoreUnreachableLocations is set to "false" in any letter case;
	 * only then does ignoringLocation consult the ignore list.
	 */
	public static boolean IGNORE_OFF;
	/**
	 * True only when basedriver.getDescriptionXml is "true" in any letter case; otherwise
	 * isDeviceReachable skips the HTTP check and reports every device as reachable.
	 */
	public static boolean GET_DESCRIPTION_XML;
	private static final String MESSAGE_IGNORED__ONLY_INTERESTED_IN_SSDPALIVE_MESSSAGES_WITH_NT_EQUALS = "only interested in SsdpAlive messsages with NT = ";
	private static final String MESSAGE_IGNORED__ONLY_INTERESTED_IN_SSDPBYEBYE_MESSSAGES_FOR_KNOWN_DEVICES_UNKNOWN_ID = "only interested in SsdpByeBye messsages for known devices. Unknown id: ";
	private static final String MESSAGE_IGNORED__ONLY_INTERESTED_IN_SSDPBYEBYE_MESSSAGES_WITH_NT_EQUALS = "only interested in SsdpByeBye messsages with NT = ";
	private static final String MESSAGE_IGNORED__ONLY_INTERESTED_IN_SSDPDISCOVERRESPONSE_MESSSAGES_WITH_ST_EQUALS = "only interested in SsdpDiscoverResponse messsages with ST = ";
	private static final String MESSAGE_IGNORED__UPNPCOREIMPL_IS_NOT_INTERESTED_IN_SSDPDISCOVER_SEARCH_REQUESTS = "UpnpCoreImpl is not interested in SsdpDiscover search requests";
	private static final String MESSAGE_IGNORED__LOCATION_DOES_NOT_MATCH_KNOWN_DEVICE_LOCATION = "location does not match known device location: ";
	private static final String MESSAGE_IGNORED__LOCATION_IS_NOT_REACHABLE_REASON = "location is not reachable. reason: ";
	private static final String MESSAGE_IGNORED__LOCATION_IS_IN_IGNORE_LIST = "location is in ignore list: ";
	private static final long INITIAL_DELAY_SECONDS = 0;
	/**
	 * run is first scheduled with no delay and then every 60 seconds; the same 60 seconds become
	 * the 60000 ms connect and read timeouts in isDeviceReachable.
	 */
	private static final long SEND_DISCOVER_FREQUENCY_SECONDS = 60;
	private static final int DISCOVER_SECONDS = 1;
	static {
		// Both properties are read once, when the class loads; a missing property leaves its flag
		// false.
		IGNORE_OFF = System.getProperty(BASEDRIVER_IGNORE_UNREACHABLE_LOCATIONS) != null
				&& System.getProperty(BASEDRIVER_IGNORE_UNREACHABLE_LOCATIONS).equalsIgnoreCase("false");
		Logger.log("basedriver.ignoreUnreachableLocations: " + IGNORE_OFF);
		GET_DESCRIPTION_XML = System.getProperty(BASEDRIVER_GET_DESCRIPTION_XML) != null
				&& System.getProperty(BASEDRIVER_GET_DESCRIPTION_XML).equalsIgnoreCase("true");
		Logger.log("basedriver.getDescriptionXml: " + GET_DESCRIPTION_XML);
	}

	/**
	 * Keyed by device URN. Iterating a Collections.synchronizedMap needs a synchronized block on
	 * the map itself, which is why the loops below lock devices. start replaces the map.
	 */
	private Map<String, Device> devices;
	/**
	 * Keyed by the advert's UDN; iteration likewise locks the map.
	 */
	private Map<String, UpnpDeviceAdvertiser> adverts;
	private ScheduledFuture<Void> discover;
	/**
	 * Time taken just before the last discover that was sent without error. run stamps it on
	 * removed devices, and hasDeviceExpired compares against it.
	 */
	private long lastDiscovery;
	/**
	 * Stays null until start runs, so the shutdown hook stops only a core that was started.
	 */
	private UpnpCoreImpl thisOne;
	private boolean sendSearchRequests;
	/**
	 * Used as a set of locations that failed the reachability check: key and value are the same
	 * string. Emptied on each start.
	 */
	private Map<String, String> ignoreLocations;

	public UpnpCoreImpl() {
		// Uses the default SSDP control point and sends periodic searches.
		this(new SsdpControlPointImpl());
	}

	public UpnpCoreImpl(AbstractSsdpControlPoint ssdp) {
		this(ssdp, true);
	}

	/**
	 * With sendSearchRequests false, start schedules no discovery, and devices are learned only
	 * from messages that arrive unasked.
	 */
	public UpnpCoreImpl(AbstractSsdpControlPoint ssdp, boolean sendSearchRequests) {
		super(ssdp);
		this.sendSearchRequests = sendSearchRequests;
		devices = Collections.synchronizedMap(new HashMap<String, Device>());
		adverts = Collections.synchronizedMap(new HashMap<String, UpnpDeviceAdvertiser>());
		ignoreLocations = new HashMap<String, String>();
		// Each instance registers its own hook, which calls stop at JVM shutdown if start was
		// called.
		Runtime.getRuntime().addShutdownHook(new Thread() {

			@Override
			public void run() {
				if (thisOne != null) {
					thisOne.stop();
				}
			}
		});

	}

	/**
	 * Resets the ignore list and device table before super.start(), so a restart begins with no
	 * known devices.
	 */
	@Override
	public void start() {
		thisOne = this;
		ignoreLocations = new HashMap<String, String>();
		devices = Collections.synchronizedMap(new HashMap<String, Device>());
		super.start();
		if (sendSearchRequests) {
			// run goes to the scheduler only when searches are enabled; the returned future is
			// kept so stop can cancel it.
			discover = (ScheduledFuture<Void>) executeScheduledRunnable(this,  INITIAL_DELAY_SECONDS, SEND_DISCOVER_FREQUENCY_SECONDS, TimeUnit.SECONDS);
		}
	}

	/**
	 * Tears down in a fixed order: listener removal, discovery cancellation, advert shutdown, lost
	 * notifications for every known device, super.stop(), and finally the table is cleared.
	 */
	@Override
	public synchronized void stop() {

		Debug.dprint("Stopping ssdp driver");

		Debug.dprint("Removing listener...");
		removeListener();
		Debug.dprint("Listener removed.");

		if (sendSearchRequests) {
			if (discover != null) {
				Debug.dprint("Cancelling discovery...");
				discover.cancel(true);
				Debug.dprint("Discovery cancelled.");
			}
		}

		Debug.dprint("Stopping all device adverts...");
		stopAllDeviceAdverts();
		Debug.dprint("Device adverts stopped.");

		synchronized (devices) {
			// One count per device and listener pair. For example, 3 devices and 2 listeners give
			// a latch of 6. With no devices or no listeners the count is 0, and await returns at
			// once.
			int threads = devices.size() * listeners.size();
			Debug.dprint("Creating stop downloatch size = " + threads);
			CountDownLatch doneSignal = new CountDownLatch(threads);
			Device device;

			Debug.dprint("Notifying device lost...");
			for (Map.Entry<String, Device> entry : devices.entrySet()) {
				device = entry.getValue();
				Debug.dprint("...for device: " + device.getUrn());
				notifyListenersLostDevice(doneSignal, device);
				Debug.dprint("...notified.");
			}
			Debug.dprint("Lost notification complete.");

			try {
				Debug.dprint("Waiting for coutdown latch to complete... Latch is now: " + doneSignal.getCount());
				// Waits at most 5 seconds. If time runs out or the thread is interrupted, stop
				// simply continues.
				doneSignal.await(5, TimeUnit.SECONDS);
				Debug.dprint("Countdown latch completed.");
			} catch (InterruptedException e) {
				Logger.log("Exception: " + e.toString(), e);
			}
		}

		Debug.dprint("Calling super.stop()...");
		super.stop();
		Debug.dprint("super.stop() call completed.");

		Debug.dprint("Clearing device table...");
		// Cleared only after the lost notifications, so the loop above still sees every device.
		devices.clear();
		Debug.dprint("Device table cleared.");
		Debug.dprint("SSDP stopped.");
	}

	private void sendDiscoveryMessage(String identifier, int seconds) {

		try {

			long temp;

			SsdpDiscover discover = new SsdpDiscover(identifier, seconds);
			// The time is taken before sending but stored only after sendMessage returns, so a
			// failed send leaves lastDiscovery unchanged.
			temp = TimeHelper.getNow();
			ssdp.sendMessage(discover);
			lastDiscovery = temp;
			Action action = new Action(discover, ActionStatus.DISCOVERY_SEARCH);
			action.setUuid("UpnpCore");
			notifyActionListeners(action);
		} catch (SsdpSendMessageException e) {
			// Send failures reach event listeners instead of propagating, so one failure does not
			// end the scheduled run.
			notifyEventListeners(e);
		}
	}

	/**
	 * onMessage is called whenever the driver catches a SSDP multicast message.
	 * Here we're only interested in SsdpAlive, SsdpByeBye and SsdpDiscoverResponse
	 * messages. Action objects are also created if the message doesn't apply to
	 * our driver since clients may want to see what's happening on the network.
	 * 
	 */
	@Override
	public void onMessage(SsdpMessage message) {
		// Every message becomes an Action, including ignored ones and types not matched below. All
		// of them reach packet logging and the action listeners at the end.
		Action action = new Action(message);

		if (message instanceof SsdpAlive) {

			SsdpAlive aliveMessage = (SsdpAlive) message;

			if (aliveMessage.isHeaderEqual(SsdpAliveHeader.NT.getName(), "upnp:rootdevice")) {
				addDevice(action, aliveMessage);
			} else {
				action.setStatus(ActionStatus.MESSAGE_IGNORED, MESSAGE_IGNORED__ONLY_INTERESTED_IN_SSDPALIVE_MESSSAGES_WITH_NT_EQUALS
						+ "upnp:rootdevice");
			}
		} else if (message instanceof SsdpByeBye) {

			SsdpByeBye byeByeMessage = (SsdpByeBye) message;

			if (byeByeMessage.isHeaderEqual(SsdpByeByeHeader.NT.getName(), "upnp:rootdevice")) {
				removeDevice(action, byeByeMessage);
			} else {
				action.setStatus(ActionStatus.MESSAGE_IGNORED, MESSAGE_IGNORED__ONLY_INTERESTED_IN_SSDPBYEBYE_MESSSAGES_WITH_NT_EQUALS
						+ "upnp:rootdevice");
			}
		} else if (message instanceof SsdpDiscoverResponse) {

			SsdpDiscoverResponse discoverResponseMessage = (SsdpDiscoverResponse) message;

			if (discoverResponseMessage.isHeaderEqual(SsdpDiscoverResponseHeader.ST.getName(), "upnp:rootdevice")) {
				addDevice(action, discoverResponseMessage);
			} else {
				action.setStatus(ActionStatus.MESSAGE_IGNORED, MESSAGE_IGNORED__ONLY_INTERESTED_IN_SSDPDISCOVERRESPONSE_MESSSAGES_WITH_ST_EQUALS
						+ "upnp:rootdevice");
			}

		} else if (message instanceof SsdpDiscover) {

			action.setStatus(ActionStatus.MESSAGE_IGNORED, MESSAGE_IGNORED__UPNPCOREIMPL_IS_NOT_INTERESTED_IN_SSDPDISCOVER_SEARCH_REQUESTS);
		}

		UpnpPacketLogging.log(action);

		notifyActionListeners(action);
	}

	/**
	 * Called when the ssdp driver has an exception.
	 * 
	 */
	public void onException(Exception e) {
		notifyEventListeners(e);
	}

	private void addDevice(Action action, SsdpMessage message) {
		// The device is built before the type check; onMessage only passes alive and
		// discover-response messages here.
		Device device = DeviceFactory.createDevice(message);

		if ((message instanceof SsdpAlive) || (message instanceof SsdpDiscoverResponse)) {
			addDevice(action, device);
		}
	}

	/**
	 * Decides in order: a known URN is refreshed or ignored. An unknown one is ignored if its
	 * location is on the ignore list, in use by another URN, or contains "127.0.". It is also
	 * ignored if unreachable. Otherwise it is added and reported as found.
	 */
	private void addDevice(Action action, Device device) {
		action.setUuid(device.getUrn());

		if (isKnownDevice(device)) {
			Device d = devices.get(device.getUrn());
			if (d != null) {
				// Same URN at the same location is a refresh: the stored device takes the new
				// status and timeout, and the message records the previous expiry.
				if (d.getLocation().equals(device.getLocation())) {
					String msg = d.getUrn() + " [" + DeviceHelper.getIdentity(d) + "]" + " expires: " + d.getTimeoutAsString();
					d.setTimeout(device.getStatus(), device.getTimeout());
					action.setStatus(ActionStatus.DEVICE_UPDATED, msg);
				} else {
					String s = d.getUrn() + " [" + DeviceHelper.getIdentity(d) + "]" + " location mismatch: " + device.getLocation();
					// Same URN from a different location leaves the stored device untouched.
					action.setStatus(ActionStatus.MESSAGE_IGNORED, MESSAGE_IGNORED__LOCATION_DOES_NOT_MATCH_KNOWN_DEVICE_LOCATION + d.getLocation());
				}
			}
		} else {
			if (ignoringLocation(device.getLocation())) {
				action.setStatus(ActionStatus.MESSAGE_IGNORED, MESSAGE_IGNORED__LOCATION_IS_IN_IGNORE_LIST + device.getLocation());
			} else {
				boolean locationInUse = false;
				Device d = null;
				synchronized (devices) {
					for (Map.Entry<String, Device> entry : devices.entrySet()) {
						d = entry.getValue();
						if (d.getLocation().equals(device.getLocation())) {
							locationInUse = true;
							break;
						}
					}
				}
				if (locationInUse) {
					String urn;
					if (d == null) {
						urn = "null";
					} else {
						urn = d.getUrn();
					}
					String msg = "location is already in use by device uuid: " + urn + " Device: " + device;
					action.setStatus(ActionStatus.MESSAGE_IGNORED, msg);
					Exception e = new SsdpInvalidMessageException("location is already in use by device uuid: " + d.getUrn(), action.getMessage(), device.getUrn());
					notifyEventListeners(e);
				} else if (device.getLocation().contains("127.0.")) {
					String s;
					if (d == null) {
						s = "null";
					} else {
						s = d.getUrn();
					}
					String msg = "location contains 127.0., ignoring! uuid: " + s + " Device: " + device;
					action.setStatus(ActionStatus.MESSAGE_IGNORED, msg);
					Exception e = new SsdpInvalidMessageException("location contains 127.0., ignoring! uuid: " + s, action.getMessage(), device.getUrn());
					notifyEventListeners(e);
				} else {
					// A non-null result is the failure text. The location is then added to the
					// ignore list, which later checks use only while IGNORE_OFF is true.
					String error = isDeviceReachable(device);

					if (error != null) {
						action.setStatus(ActionStatus.MESSAGE_IGNORED, MESSAGE_IGNORED__LOCATION_IS_NOT_REACHABLE_REASON + error + " device: " + device);
						ignoreLocation(device.getLocation());
					} else {
						synchronized (devices) {
							// Checked again under the lock because the reachability call can block
							// for its connect and read timeouts. If the URN was added meanwhile,
							// it is not put or reported as found a second time.
							if (!isKnownDevice(device)) {
								String msg = device.getUrn() + " " + DeviceHelper.getSummary(device) + " timeFound: " + device.getCreatedAsString();
								action.setStatus(ActionStatus.DEVICE_FOUND, msg);
								devices.put(device.getUrn(), device);
								notifyListenersFoundDevice(device);
							}
						}
					}
				}
			}
		}
	}

	private void ignoreLocation(String location) {
		// Repeated failures for one location keep a single entry.
		if (!ignoreLocations.containsKey(location)) {
			ignoreLocations.put(location, location);
		}
	}

	private boolean ignoringLocation(String location) {
		boolean ignoring = false;
		// With IGNORE_OFF false this always answers false, so every new device at a failed
		// location is checked again.
		if (IGNORE_OFF) {
			ignoring = ignoreLocations.containsKey(location);
		}
		return ignoring;
	}

	private void removeDevice(Action action, SsdpByeBye message) {
		if (message != null) {
			// The device key is the UDN parsed from the USN header; a bye-bye for a URN not in the
			// table is only marked ignored.
			String usn = message.get(SsdpByeByeHeader.USN);
			String udn = DeviceAdvert.parseUdn(usn);
			action.setUuid(udn);

			if (isKnownDevice(udn)) {
				Device device = devices.get(udn);
				if (device != null) {
					// Status and raw data are set before removal, so lost-device listeners see a
					// BYEBYE device.
					device.setStatus(DeviceStatus.BYEBYE);
					device.setData(message.getData());
					removeDevice(device);
					String s = device.getUrn() + " " + DeviceHelper.getSummary(device);
					action.setStatus(ActionStatus.DEVICE_LOST, DeviceStatus.BYEBYE.toString());
				}
			} else {
				action.setStatus(ActionStatus.MESSAGE_IGNORED, MESSAGE_IGNORED__ONLY_INTERESTED_IN_SSDPBYEBYE_MESSSAGES_FOR_KNOWN_DEVICES_UNKNOWN_ID + udn);
			}
		}
	}

	/**
	 * Synchronized on this instance, not on the map. It returns true for any non-null device, even
	 * one no longer in the table, and notifies lost listeners without a latch.
	 */
	private synchronized boolean removeDevice(Device device) {
		boolean wasRemoved = false;
		if (device != null) {
			devices.remove(device.getUrn());
			notifyListenersLostDevice(null, device);
			wasRemoved = true;
		}
		return wasRemoved;
	}

	/**
	 * A null device or null URN counts as unknown.
	 */
	public boolean isKnownDevice(Device device) {

		boolean isKnown = false;

		if (device != null) {
			String urn = device.getUrn();
			isKnown = isKnownDevice(urn);
		}

		return isKnown;
	}

	public boolean isKnownDevice(String urn) {
		boolean isKnown = false;
		if (urn != null) {
			isKnown = devices.containsKey(urn);
		}
		return isKnown;
	}

	/**
	 * Count of the devices currently known to us.
	 * 
	 */
	public int getDeviceCount() {
		return devices.size();
	}

	/**
	 * Returns the live map, not a copy: callers must lock it while iterating, and start swaps in a
	 * new one.
	 */
	public Map<String, Device> getDevices() {
		return devices;
	}

	/**
	 * Returns null when the check is disabled or the location answers HTTP 200. Otherwise it
	 * returns the response code text or the exception text.
	 */
	public static String isDeviceReachable(Device device) {

		String reachable = null;

		if (GET_DESCRIPTION_XML) {
			try {
				String location = device.getLocation();
				URL url = new URL(location);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(SEND_DISCOVER_FREQUENCY_SECONDS));
				connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(SEND_DISCOVER_FREQUENCY_SECONDS));
				int code = connection.getResponseCode();
				if (code != 200) {
					reachable = "response code was not 200 (OK) but: " + code;
				}
				connection.disconnect();
			} catch (MalformedURLException e) {
				reachable = e.toString();
			} catch (IOException e) {
				reachable = e.toString();
			}
		}
		return reachable;
	}

	public void run() {
		String name = Thread.currentThread().getName();
		// Appends this class name to the scheduler thread's existing name on each run.
		Thread.currentThread().setName(name.concat("_").concat(UpnpCoreImpl.class.getName()));

		// Two discovers for upnp:rootdevice are sent 100 ms apart.
		sendDiscoveryMessage("upnp:rootdevice", 1);

		sleep(100);
		sendDiscoveryMessage("upnp:rootdevice", DISCOVER_SECONDS);

		// Expired devices are collected under the map lock and checked afterwards; removing them
		// inside the loop would change the map while it is being iterated.
		List<Device> removeDevices = new ArrayList<Device>();

		Timer t = new Timer("wait");
		synchronized (devices) {
			t.stop();
			for (Map.Entry<String, Device> entry : devices.entrySet()) {
				Device device = entry.getValue();
				if (hasDeviceExpired(device)) {
					removeDevices.add(device);
				}
			}
		}

		for (Device remove : removeDevices) {
			// a device whose description XML is still available is kept
			if (!DeviceHelper.isDescriptionXmlAvailable(remove, false)) {
				remove.setData("* NO RESPONSE TO ssdp:discover sent at " + TimeHelper.toString(lastDiscovery) + " *");
				// Removal also notifies lost listeners; the device data explains that no answer to
				// the last discover arrived.
				if (removeDevice(remove)) {
					String s = remove.getUrn() + " " + DeviceHelper.getSummary(remove);
				}
			}
		}
	}

	public boolean hasDeviceExpired(Device device) {
		// True if the device reports its own expiry, or if hasBeenSeenSince returns true for the
		// last discover's time.
		return device.hasExpired() || (device.hasBeenSeenSince(lastDiscovery));
	}

	/**
	 * The advertiser is stored only after init and advertise succeed; if either throws, nothing is
	 * kept.
	 */
	public void startDeviceAdvert(DeviceAdvert advert) throws UpnpDeviceAdvertiserException {
		UpnpDeviceAdvertiser advertiser = new UpnpDeviceAdvertiser(this, ssdp, advert);
		advertiser.init();
		advertiser.advertise();
		synchronized (adverts) {
			adverts.put(advert.getUdn(), advertiser);
		}
	}

	public void stopDeviceAdvert(String udn) {
		synchronized (adverts) {
			UpnpDeviceAdvertiser advertiser = adverts.get(udn);
			if (advertiser != null) {
				// No latch is passed, so this does not wait for the advertiser to finish.
				advertiser.stopAdvertise(null);
				adverts.remove(udn);
			}
		}
	}

	private void stopAllDeviceAdverts() {
		synchronized (adverts) {
			int threads = adverts.size();
			// One count per advertiser; with no adverts the count is 0, and await returns at once.
			CountDownLatch doneSignal = new CountDownLatch(threads);
			UpnpDeviceAdvertiser advertiser;
			for (Map.Entry<String, UpnpDeviceAdvertiser> entry : adverts.entrySet()) {
				advertiser = entry.getValue();
				advertiser.stopAdvertise(doneSignal);
			}
			// The map is cleared before waiting, and the wait lasts at most 10 seconds. An
			// interruption ends the wait silently.
			adverts.clear();
			try {
				doneSignal.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}
	}

	public void notifyNetworkChange() {
		// stop clears adverts through stopAllDeviceAdverts, so a copy is taken first and put back
		// after the restart.
		Map<String, UpnpDeviceAdvertiser> tmpAdverts = new HashMap<String, UpnpDeviceAdvertiser>();
		synchronized (adverts) {
			tmpAdverts.putAll(adverts);
		}
		// The restart also reports every known device lost and starts with an empty device table.
		stop();
		start();
		synchronized (adverts) {
			adverts.putAll(tmpAdverts);
			UpnpDeviceAdvertiser advertiser;
			for (Map.Entry<String, UpnpDeviceAdvertiser> entry : adverts.entrySet()) {
				advertiser = entry.getValue();
				// Each restored advertiser is told to advertise again on the restarted core.
				advertiser.advertise();
			}
		}
	}

	private void sleep(long millis) {
		try {
			// An interruption ends the pause early without being passed on.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(" ssdp: ").append(ssdp.getClass().getName());
		sb.append(" devices: ").append(devices.size());
		sb.append(" adverts: ").append(adverts.size());
		sb.append(" eventListeners: ").append(eventListeners.size());
		sb.append(" listeners: ").append(listeners.size());

		return sb.toString();
	}
}
