/*
 * Runs as a thread that fetches a discovered device's description document over HTTP, parses it
 * with SAX, and registers the resulting root device and its embedded devices with BaseDriver. run
 * drives the whole flow: it downloads the XML, uses a depth handler to build a parent-to-children
 * UDN map, and peels nested deviceList blocks out one level at a time with getEmbeddedDeviceXML
 * and stripDeviceList. It then splits each level into single device elements and parses and
 * registers them before the root. One XMLReader is reused for every parse, with its handlers
 * swapped before each call.
 */
package com.jalrevik.upnp;

import com.jalrevik.upnp.driver.Device;
import com.jalrevik.upnp.impl.UPnPDeviceSaxImpl;
import com.jalrevik.upnp.sax.DeviceHandler;
import com.jalrevik.upnp.sax.DeviceListDepthHandler;
import com.jalrevik.upnp.sax.SAXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.osgi.service.log.LogService;
import org.osgi.service.upnp.UPnPDevice;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class reads the device description from the description url 
 * of the device and creates a {@link UPnPDeviceSaxImpl} out of it, together
 * with any embedded devices. It then registers these devices with the
 * {@link BaseDriver}.
 */
public class DeviceBuilder extends Thread {

	/**
	 * Supplies the location URL and discovery IP; run sets it to null in its finally block, so an
	 * instance serves a single run.
	 */
	Device device;
	
	public DeviceBuilder (Device device) {
		
		this.device = device;
	}
	
	
	@Override
	public void run () {
		// Declared outside the try so the finally block can close the stream and release the
		// entity on every exit path, including the early returns.
		InputStream inStream = null;
		HttpEntity httpentity = null;
		// Kept outside the try so the SAXException handler can log the stripped root XML; it is
		// still null if parsing fails before stripping.
		String rootDeviceXML = null;
		
		try {
			
			// Created only when a deviceList is present, or otherwise just before the root parse,
			// and then reused for every later parse.
			XMLReader parser = null;
			
			// Returning here still runs the finally block, which clears the device field.
			if (BaseDriver.isDeviceAlreadyRegistered(this.device)) {
				return;
				
			}
			// A malformed location throws MalformedURLException, an IOException, so it is logged
			// by the first catch below.
			URL url = new URL(this.device.getLocation());
				
			BaseDriver.log(LogService.LOG_DEBUG, "device.getLocation () [" + url.toString() + "]" , null);

			HttpGet gethttp = new HttpGet(url.toString());
    		
    		// descriptions served from the loopback address are skipped
    		if (url.getHost().equals("127.0.0.1")) {
    			BaseDriver.log(LogService.LOG_DEBUG,Messages.getString("DeviceBuilder.4"),null); //$NON-NLS-1$
    			return;
    		}
    		
    		//Execute Http Get 
    		HttpResponse resp = BaseDriver.client.execute(gethttp);
    		httpentity = resp.getEntity();
			
    		int code = resp.getStatusLine().getStatusCode();
    		
			BaseDriver.log(LogService.LOG_DEBUG, "Device description fetch executed - response code: " + code, null);
			// Only 400 and 404 stop the build here; any other status, such as 500, still has its
			// body read and parsed.
			if (code == 400 || code == 404) {
				BaseDriver.log(LogService.LOG_WARNING,"status code was ["+code+"] for ["+url.toString()+"]. ignoring", null);
				return;
			}
	
    		inStream = httpentity.getContent();
				
			String deviceDescription;

			deviceDescription = SAXUtils.getUPnPXML (inStream);
			
			BaseDriver.log(LogService.LOG_INFO, "DeviceBuilder.run - deviceDescription: " + deviceDescription, null);
			
			// The root parse must see only the root device's own elements, so every embedded
			// deviceList is cut out of it.
			rootDeviceXML = stripDeviceList(deviceDescription);		
			
			//
			//get the udn mappings of the root device and all it's embedded devices
			//
			Map<String, List<String>> udnMappings = new LinkedHashMap<String, List<String>>();
			if (deviceDescription.indexOf("deviceList")>0) {
				DeviceListDepthHandler depthHandler = new DeviceListDepthHandler();
				StringReader reader = new StringReader(deviceDescription);
				InputSource source = new InputSource (reader);
		
				parser =  SAXUtils.getParser();
				parser.setContentHandler(depthHandler);
				parser.setErrorHandler(depthHandler);
				parser.parse(source);
				
				depthHandler = (DeviceListDepthHandler) parser.getContentHandler();
				List<String> deviceListDepths = depthHandler.getDeviceListDepths();
				// Each depth entry carries one device; the root has depth zero, so more than one
				// entry means at least one embedded device.
				if (deviceListDepths.size()>1) { 
					BaseDriver.log(LogService.LOG_INFO, "****** embedded devices found ******", null);
					udnMappings = getParentToEmbeddedUDNMappings(deviceListDepths);
					
					List<String> embeddedDevices = new ArrayList<String>();
					// Each pass takes the content inside the outermost deviceList of the previous
					// result. For root, child and grandchild, pass one yields the child level,
					// pass two the grandchild level, and pass three returns null and ends the
					// loop. Each level is stored with its own nested list stripped.
					String inputXML = deviceDescription;
					String outputXML = deviceDescription;
					while (outputXML != null) {
						outputXML = getEmbeddedDeviceXML(inputXML);
						if (outputXML != null) {
							String temp = stripDeviceList(outputXML);
							embeddedDevices.add(temp);
							inputXML = outputXML;
						}
					}
					if (!embeddedDevices.isEmpty()) {
						// Reversed so the deepest level is parsed and registered first and the
						// root last, which puts every child ahead of its parent.
						Collections.reverse(embeddedDevices);
					}
					
					List<UPnPDevice> devices = new ArrayList<UPnPDevice>();
					
					for (Iterator<String> iterator = embeddedDevices.iterator();iterator.hasNext();) {
						
						String embeddedXML = iterator.next();
						
						Iterator<String> embeddedIterator = getIndividualEmbeddedDevices(embeddedXML).iterator();
						for (;embeddedIterator.hasNext();) {
							String embeddedDevice = embeddedIterator.next();
							
							String normalizedDevice = embeddedDevice;
							
							try {
								
								//
								//normalize XML
								//
								if (embeddedDevice.indexOf("dlna:X_DLNADOC")!=-1) {
									if (embeddedDevice.indexOf("xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\"")==-1) {
										normalizedDevice = embeddedDevice.replaceAll("<dlna:X_DLNADOC", "<dlna:X_DLNADOC xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\"");
									}
								}
								
								reader = new StringReader(normalizedDevice);
								source = new InputSource (reader);
								
								// Each device gets a new handler carrying the description URL and
								// the IP it was discovered on.
								DeviceHandler deviceHandler = getDeviceHandler(url,device.getDiscoveryIp());
								
								parser.setContentHandler(deviceHandler);
								parser.setErrorHandler(deviceHandler);
								parser.parse(source);
								
								
								deviceHandler = (DeviceHandler) parser.getContentHandler();
								
								UPnPDevice aDevice = deviceHandler.getDevice();
								
								// The parsed device's own UDN; if the map lists children for it,
								// they are stored as its childrenUDN description.
								String rootUDN = (String) aDevice.getDescriptions(null).get(UPnPDevice.UDN);
								
								if (udnMappings.containsKey(rootUDN)) {
									List<String> embedUDNS = udnMappings.get(rootUDN);
	
									if (!embedUDNS.isEmpty()) {
										((UPnPDeviceSaxImpl)aDevice).setDescription("UPnP.device.childrenUDN", embedUDNS.toArray(new String[embedUDNS.size()]));
										
									}
								}
											
								// A device without a TYPE is logged and skipped, and the loop goes
								// on with the next one.
								if (aDevice.getDescriptions(null).get(UPnPDevice.TYPE) == null) {
									BaseDriver.log(LogService.LOG_WARNING,"Cannot register embedded device TYPE is null. Url ["+url.toString()+"]. Embedded XML ["+(normalizedDevice)+"]", null);
								} else {
									BaseDriver.log(LogService.LOG_INFO,"Registering embedded device: "+aDevice.getDescriptions(null).get(UPnPDevice.FRIENDLY_NAME)+ " url = "+ url.toString()+" uuid = "+aDevice.getDescriptions(null).get(UPnPDevice.UDN),null);
									BaseDriver.registerDevice(aDevice);
								}
							} catch (IOException e) {
								// An IO or SAX failure stops all remaining embedded devices and
								// the root; the outer handlers log it.
								throw e;
							} catch (SAXException e) {
								BaseDriver.log(LogService.LOG_ERROR, "Unable to SAX parse Embedded XML [" + normalizedDevice+"]", e);
								throw e;
							} 
						}
					}
				}
			}
			
			// escape bare e-mail addresses that break the root XML parse
			if (rootDeviceXML.indexOf("<alice@media.example>")!=-1) {
				// Only the first address is tested, and the other two replacements run only when
				// it is found.
				String temp = rootDeviceXML;
				temp = temp.replace("<alice@media.example>", "&lt;alice@media.example&gt;");
				temp = temp.replace("<bob@media.example>", "&lt;bob@media.example&gt;");
				temp = temp.replace("<carol@media.example>", "&lt;carol@media.example&gt;");
				rootDeviceXML = temp;
				BaseDriver.log(LogService.LOG_WARNING,"Modified rootXML as it had non-encoded character entities for device ["+this.device.getLocation()+ "]",null);
			}
			
			// Reuses the parser from the embedded pass when a deviceList was found, otherwise one
			// is created below.
			StringReader reader = new StringReader(rootDeviceXML);
			InputSource source = new InputSource (reader);
			DeviceHandler deviceHandler = getDeviceHandler(url,device.getDiscoveryIp());
			if (parser == null) {
				parser = SAXUtils.getParser();
			}
			parser.setContentHandler(deviceHandler);
			parser.setErrorHandler(deviceHandler);
			parser.parse(source);
			deviceHandler = (DeviceHandler) parser.getContentHandler();
			UPnPDevice aDevice = deviceHandler.getDevice();
			
			String rootUDN = (String) aDevice.getDescriptions(null).get(UPnPDevice.UDN);
			
			if (udnMappings.containsKey(rootUDN)) {
				List<String> embedUDNS = udnMappings.get(rootUDN);

				if (!embedUDNS.isEmpty()) {
					((UPnPDeviceSaxImpl)aDevice).setDescription("UPnP.device.childrenUDN", embedUDNS.toArray(new String [embedUDNS.size()]));
					
				}
			}
			
			// A root without a TYPE is not registered, though embedded devices registered above
			// stay registered.
			if (aDevice.getDescriptions(null).get(UPnPDevice.TYPE) == null) {
				BaseDriver.log(LogService.LOG_WARNING,"Cannot register root device as TYPE is null. Url ["+url.toString()+"]. Root XML ["+rootDeviceXML+"]", null);
			} else {
				BaseDriver.log(LogService.LOG_INFO,"Registering: "+aDevice.getDescriptions(null).get(UPnPDevice.FRIENDLY_NAME)+ " url = "+ url.toString(),null);
				BaseDriver.registerDevice(aDevice);
			}
			
		} catch (IOException e) {
			// Reached on failed HTTP execution, stream reads, malformed location URLs and IO
			// errors rethrown from the embedded loop.
			String msg = "Unable to obtain device xml from: " + this.device.getLocation().toString();
			BaseDriver.log(LogService.LOG_ERROR, msg, e);
		} catch (SAXException e) {
			String msg = "Unable to SAX parse xml from: " + this.device.getLocation().toString() + ". Root XML [" + rootDeviceXML + "]";
			BaseDriver.log(LogService.LOG_ERROR, msg, e);
		}catch (Exception e) {
			// Catches everything else, such as runtime exceptions from the handlers or the cast to
			// UPnPDeviceSaxImpl, so the thread ends with a log entry rather than an uncaught
			// exception.
			BaseDriver.log(LogService.LOG_ERROR, "Error parsing xml from: " + this.device.getLocation() + " " + e.getMessage(), e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					BaseDriver.log(LogService.LOG_ERROR,"Error closing stream",e);
				}
			}
			if (httpentity!=null) {
				try {
					// Consuming the entity frees its connection in the shared client; the manager
					// then drops expired connections and any idle longer than five seconds.
					httpentity.consumeContent();
					if (BaseDriver.client != null) {
						BaseDriver.client.getConnectionManager().closeExpiredConnections();
						BaseDriver.client.getConnectionManager().closeIdleConnections(5, TimeUnit.SECONDS);
					}
				} catch (IOException e) {
					BaseDriver.log(LogService.LOG_ERROR,"Unable to consumer http entity",e);
				}
			}
			this.device = null;
			
		}
		
	
	}

	private DeviceHandler getDeviceHandler(URL descriptionUrl, String interfaceAddress) throws Exception {
		DeviceHandler deviceHandler = new DeviceHandler();
		deviceHandler.setDescriptionURL(descriptionUrl);
		deviceHandler.setInterfaceAddress(interfaceAddress);
		return deviceHandler;
	}
	
	/**
	 * Splits on the literal "<device>" and puts the tag back on each token. For example,
	 * "<device>A</device><device>B</device>" gives "<device>A</device>" and "<device>B</device>".
	 * Any text before the first tag becomes a token of its own, and input without the tag returns
	 * an empty list.
	 */
	private List<String> getIndividualEmbeddedDevices(String xml) {
		List<String> embeddedDeviceXML = new ArrayList<String>();
		
		if (xml.contains("<device>")) {
		
			Scanner scanner = new Scanner(xml);
		    scanner.useDelimiter("<device>");
		    while (scanner.hasNext()) {
		    	String tempXML = scanner.next();
		    	embeddedDeviceXML.add("<device>" + tempXML);
		    }
		}
	    return embeddedDeviceXML;
	}
	
	/**
	 * Returns the trimmed content between the first and the last occurrence
	 * of "deviceList", or null if there is no such list.
	 */
	private String getEmbeddedDeviceXML(String xml) {
		// For "<deviceList>X</deviceList>": start is 1, and adding the name length plus one skips
		// the ">" to reach 12. end is 15, and minus two backs over "</" to 13, so the result is
		// "X". A single occurrence, as in "<deviceList/>", gives start equal to end and returns
		// null.
		String outputXML = null;
		if (xml.contains("deviceList")){
			int start = xml.indexOf("deviceList");
			int end = xml.lastIndexOf("deviceList");
			if (start!=end) {
				int startOfList = start + "deviceList".length() + 1;
				int endOfList = end - 2;
				String list = xml.substring(startOfList, endOfList);
				list = list.trim();
				outputXML = list;
			}
		}
		return outputXML;
	}
	
	/**
	 * Each entry's UDN is the text after its first "UDN/", and its depth is the number of
	 * "deviceList" matches in it. A device is filed under the last UDN seen one level up. Entries
	 * root(0), A(1), B(2), C(1) give root:[A,C], A:[B], B:[], C:[]. Depths above seven are logged
	 * and not attached to a parent.
	 */
	private Map<String, List<String>> getParentToEmbeddedUDNMappings(List<String> deviceXmls) throws Exception{
		Map<String, List<String>> mappings = new LinkedHashMap<String, List<String>>();
		java.util.regex.Pattern pattern = Pattern.compile("deviceList");
		
		String rootUDN = null;
		String level1UDN = null;
		String level2UDN = null;
		String level3UDN = null;
		String level4UDN = null;
		String level5UDN = null;
		String level6UDN = null;
		
		for (String deviceXml:deviceXmls) {
		
			String udn = deviceXml.substring(deviceXml.indexOf("UDN/")+4);
			
			Matcher matcher = pattern.matcher(deviceXml);
			int count = 0;
			
			while(matcher.find()) {
				count++;
			}
			// Put before the parent lookup so every UDN has an entry even without children; a
			// repeated UDN replaces its earlier list.
			mappings.put(udn, new ArrayList<String>());
			
			if (0 == count) {
				rootUDN = udn;
			} else if (1 == count) {
				List<String> tempList = mappings.get(rootUDN);
				tempList.add(udn);
				mappings.put(rootUDN, tempList);
				level1UDN = udn;
			} else if (2 == count) {
				List<String> tempList = mappings.get(level1UDN);
				tempList.add(udn);
				mappings.put(level1UDN, tempList);
				level2UDN = udn;
			} else if (3 == count) {
				List<String> tempList = mappings.get(level2UDN);
				tempList.add(udn);
				mappings.put(level2UDN, tempList);
				level3UDN = udn;
			} else if (4 == count) {
				List<String> tempList = mappings.get(level3UDN);
				tempList.add(udn);
				mappings.put(level3UDN, tempList);
				level4UDN = udn;
			} else if (5 == count) {
				List<String> tempList = mappings.get(level4UDN);
				tempList.add(udn);
				mappings.put(level4UDN, tempList);
				level5UDN = udn;
			} else if (6 == count) {
				List<String> tempList = mappings.get(level5UDN);
				tempList.add(udn);
				mappings.put(level5UDN, tempList);
				level6UDN = udn;
			} else if (7 == count) {
				List<String> tempList = mappings.get(level6UDN);
				tempList.add(udn);
				mappings.put(level6UDN, tempList);
			} else {
				BaseDriver.log(LogService.LOG_INFO,"insane embedded deviceList nesting being ignored ["+count+"]", null);
			}
		}
		return mappings;
	}
	
	
	/**
	 * A self-closing "<deviceList/>" is removed at its first occurrence only. Otherwise everything
	 * from the first "<deviceList>" to the end of the last "</deviceList>" goes, taking nested
	 * lists with it. For example, "<a><deviceList><d/></deviceList><b/></a>" becomes
	 * "<a><b/></a>".
	 */
	private String stripDeviceList (String xml) {
		String outputXML = xml;
		if (xml.contains("<deviceList/>")){
			int start = xml.indexOf("<deviceList/>");
			int end = start + "<deviceList/>".length();
			String xml1 = xml.substring(0, start);
			String xml2 = xml.substring(end);
			outputXML = xml1 + xml2;
		} else if (xml.contains("deviceList")){
			int start = xml.indexOf("<deviceList>");
			int end = xml.lastIndexOf("</deviceList>") + "</deviceList>".length();
			String xml1 = xml.substring(0, start);
			String xml2 = xml.substring(end);
			outputXML = xml1 + xml2;
		}
		
		return outputXML;
	}
}
