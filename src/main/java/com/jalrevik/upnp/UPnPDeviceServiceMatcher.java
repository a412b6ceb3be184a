package com.jalrevik.upnp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.service.upnp.UPnPService;

/**
 * This class is used to determine if the the desired service name matches the specific service id of a device
 * 
 * Devices can have service ref like:
 * Service Descriptor Active:
 * 
 * Service ID: urn:upnp-org:serviceId:AVTransport
 *     Service Type: urn:schemas-upnp-org:service:AVTransport
 *     
 * The construction of the service ID seems to differ across many devices
 * Typically it will seem as "urn:upnp-org:serviceId:"+suffix
 *  
 * The suffix is sometimes the simple name of the service, sometimes it includes version numbers, different cases
 * etc. 
 * 
 * This class is used by the code to try to anticipate the different problem scenarios
 * 
 * 
 *
 */
public class UPnPDeviceServiceMatcher {

	/**
	 * Does the service id (name) as specified in the specs (constant string in the driver) match the 
	 * service id from the raw UPnP device description
	 * 
	 * @param specsServiceId - the full service id as defined by the driver, e.g. urn:upnp-org:serviceId:ContentDirectory
	 * @param rawServiceId - generally has the urn:.......:serviceId: prefix
	 * @return true if the raw service id matches one of the patterns known for the specs service id
	 */
	public static boolean doesServiceMatch(String specsServiceId, String rawServiceId) {
		// False whenever specsServiceId is not one of the enum's known ids, whatever rawServiceId
		// is.
		boolean match = false;
		for (UPNPDeviceMatch deviceMatcher:UPNPDeviceMatch.values()) {
			if (deviceMatcher.getServiceId().equals(specsServiceId)) {
				// Only the first enum entry with an equal id is tried, so ids must stay unique in
				// the enum.
				match = deviceMatcher.matches(rawServiceId);
				break;
			}
		}
		return match;
	}

	/**
	 * Returns the first service in array order that matches by any rule below, or null if none
	 * does; services must not be null.
	 */
	public static UPnPService getService(String desiredServiceId, UPnPService[] services) {
		UPnPService returnService = null;
		for (UPnPService service:services) {
			String candidateServiceId = service.getId();
			BaseDriver.log(4, "UPnPDeviceTrackerImpl.getDeviceService - trying to match serviceId: "+desiredServiceId+", against candidateServiceId: "+candidateServiceId, null);
			
			// Jalrevik's own services only match on a prefix of the exact service id
			if (candidateServiceId.contains("com-jalrevik")) {
				// Case-sensitive prefix only, so "com-jalrevik" ids never take the looser rules
				// below.
				if (candidateServiceId.startsWith(desiredServiceId)) {
					// Simple match 
					returnService = service;
					break;
				}					
			} else {
			
				if (candidateServiceId.equalsIgnoreCase(desiredServiceId)) {
					// Simple match 
					returnService = service;
					break;
				} else if (candidateServiceId.toUpperCase().startsWith(desiredServiceId.toUpperCase())) {
					// Case-insensitive prefix match, ignoring any version suffix
					returnService = service;
					break;
				} else {
					// Tricky match, get last component after last :
					String[] parts = candidateServiceId.split(":");
					if (parts != null && parts.length > 0) {
						String servicePart = parts[parts.length-1].toUpperCase();
						if (desiredServiceId.toUpperCase().endsWith(servicePart)) {
							returnService = service;
							break;
						}
					}
					
					// Last resort: the per-service regex patterns, e.g.
					// "urn:upnp-org:serviceId:CDS_0-99" for ContentDirectory.
					if (doesServiceMatch(desiredServiceId, candidateServiceId)) {
						returnService = service;
						break;
					}		
				}
			}
		}	
		return returnService;
	}
	
	
	/**
	 * 
	 * Test harness for doesServiceMatch
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String... args) throws Exception {
		
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:ContentDirectory", "urn:upnp-org:serviceId:ContentDirectory"));
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:ContentDirectory", "ConTentDiRecTory"));
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:ContentDirectory", "urn:upnp-org:serviceId:CDS_0-99"));
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:ContentDirectory", "URN:upnp-org:serviceId:CDS_0-99"));
		System.out.println(!doesServiceMatch("urn:upnp-org:serviceId:ContentDirectory", "urn:upnp-org:serviceId:AVT_0_99"));
		
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:ConnectionManager", "urn:schemas-upnp-org:serviceId:ConnectionManager"));
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:ConnectionManager", "urn:upnp-org:serviceId:CMGR_0-99"));
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:ConnectionManager", "urn:upnp-org:serviceId:CMGR_1-0"));
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:ConnectionManager", "urn:upnp-org:serviceId:urn:schemas-upnp-org:service:ConnectionManager"));	
		
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:AVTransport", "urn:schemas-upnp-org:service:AVTransport"));
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:AVTransport", "urn:upnp-org:serviceId:AVTransportServiceID"));
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:AVTransport", "urn:upnp-org:serviceId:AVT_0_99"));
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:AVTransport", "urn:upnp-org:serviceId:AVT_1-0"));
		System.out.println(doesServiceMatch("urn:upnp-org:serviceId:AVTransport", "urn:upnp-org:serviceId:urn:schemas-upnp-org:service:AVTransport"));
		System.out.println(!doesServiceMatch("urn:upnp-org:serviceId:AVTransport", "urn:upnp-org:serviceId:urn:schemas-upnp-org:service:AV Transport"));	
		
	}
	
	/**
	 * Enumerator of service name match expressions
	 * 
	 *
	 */
	private static enum UPNPDeviceMatch {
		/**
		 * Each entry holds the driver's id and patterns tried in order; the first full match wins.
		 */
		CONTENT_DIRECTORY("urn:upnp-org:serviceId:ContentDirectory", "(?i).*ContentDirectory.*", "(?i)urn:upnp-org:serviceId:CDS.*"),
		CONNECTION_MANAGER( "urn:upnp-org:serviceId:ConnectionManager", "(?i).*ConnectionManager.*", "(?i)urn:upnp-org:serviceId:CMGR.*"),
		AV_TRANSPORT1("urn:upnp-org:serviceId:AVTransport", "(?i).*AVTransport.*", "(?i)urn:upnp-org:serviceId:AVT.*");
		
		private String serviceId = null;
		
		private List<Pattern> patterns = new ArrayList<Pattern>();
		
		private UPNPDeviceMatch(String serviceId, String... regexPatterns) {
			this.serviceId = serviceId;
			for (String regex:regexPatterns) {
				this.patterns.add(Pattern.compile(regex));
			}
		}
		
		protected String getServiceId() {
			return serviceId;
		}
		
		protected boolean matches(String serviceString) {
			boolean matches = false;
			if (serviceString != null) {
				for (Pattern pattern:patterns) {
					Matcher matcher = pattern.matcher(serviceString);
					// matcher.matches() needs the whole string to match, hence the leading and
					// trailing ".*" in the patterns.
					if ((matches = matcher.matches()) == true) {
						break;
					}
				}
			}
			return matches;
		}
	}

}
