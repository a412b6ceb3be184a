/*
 * Serves as the base for console commands and holds the state they pass between invocations.
 * Selections made by one command, such as the content directory, AV transport, device notifier,
 * deployed device and event listener, sit in static fields that later command instances read. The
 * driver and the argument array belong to each instance. Subclasses run against the driver set
 * through setUPnPDriver and can use printResponseItems to show a browse or search result and
 * collect its items.
 */
package com.jalrevik.upnp.command;

import com.jalrevik.upnp.StandaloneUPnPDriver;
import com.jalrevik.upnp.client.AVTransport;
import com.jalrevik.upnp.client.ContentDirectory;
import com.jalrevik.upnp.client.UPnPDeviceListener;
import com.jalrevik.upnp.didl.DIDLObject;
import com.jalrevik.upnp.didl.DIDLUtils;
import com.jalrevik.upnp.didl.Item;
import com.jalrevik.upnp.didl.Res;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.osgi.service.upnp.UPnPDevice;
import org.osgi.service.upnp.UPnPEventListener;
import org.xml.sax.SAXException;

public abstract class GenericCommand implements Command {
    /**
     * Static, so a value set through any command instance is seen by every other until replaced.
     */
    private static ContentDirectory contentDirectory;
    private static AVTransport avTransport;
    private static DeviceChangeNotifier deviceChangeNotifier;
    private static UPnPDevice helloWorldDevice;
    private static UPnPEventListener eventListener;
    /**
     * Per instance; it must be set before execute on commands that reach the driver, since the
     * getter returns it unchecked.
     */
    private StandaloneUPnPDriver upnpDriver;
    private String[] methodArguments;

    public GenericCommand(String[] methodArguments) {
        this.methodArguments = methodArguments;
    }

    String[] getMethodArguments() {
        return methodArguments;
    }

    public void setUPnPDriver(StandaloneUPnPDriver upnpDriver) {
        this.upnpDriver = upnpDriver;
    }

    public StandaloneUPnPDriver getUPnPDriver() {
        return upnpDriver;
    }

    static ContentDirectory getContentDirectory() {
        return contentDirectory;
    }

    static void setContentDirectory(ContentDirectory contentDirectory) {
        GenericCommand.contentDirectory = contentDirectory;
    }

    static AVTransport getAvTransport() {
        return avTransport;
    }

    static void setAvTransport(AVTransport avTransport) {
        GenericCommand.avTransport = avTransport;
    }

    static UPnPDevice getHelloWorldDevice() {
        return helloWorldDevice;
    }

    static DeviceChangeNotifier getDeviceChangeNotifier() {
        return deviceChangeNotifier;
    }

    static void setDeviceChangeNotifier(DeviceChangeNotifier deviceChangeNotifier) {
        GenericCommand.deviceChangeNotifier = deviceChangeNotifier;
    }

    public static void setHelloWorldDevice(UPnPDevice helloWorldDevice) {
        GenericCommand.helloWorldDevice = helloWorldDevice;
    }

    static UPnPEventListener getEventListener() {
        return eventListener;
    }

    static void setEventListener(UPnPEventListener eventListener) {
        GenericCommand.eventListener = eventListener;
    }

    /**
     * A null array prints as [] and {"a", "b"} as [a, b]; the separator is added only between
     * elements.
     */
    String arrayToString(String[] array) {
        StringBuffer sb = new StringBuffer("[");
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                sb.append(array[i]);
                if ((i + 1) < array.length) {
                    sb.append(", ");
                }
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Reads the Result, TotalMatches, UpdateID and NumberReturned entries of an action response
     * and echoes the raw Result text. It then parses that text as DIDL with DIDLUtils and prints
     * each object.
     */
    ArrayList<DIDLObject> printResponseItems(Dictionary<String, Object> result) throws SAXException, IOException {
        String out = (String) result.get("Result");
        System.out.println("\nTotal Number of items: " + result.get("TotalMatches"));
        System.out.println("UpdateID: " + result.get("UpdateID"));
        System.out.println("Found " + result.get("NumberReturned") + " items:");
        System.out.println(out);
        System.out.println("\n");
        List<DIDLObject> entries = DIDLUtils.parse(out);
        System.out.println("Number of entries after parse: " + entries.size());
        ArrayList<DIDLObject> entriesToAdd = new ArrayList();
        for (Iterator<DIDLObject> iterator = (Iterator<DIDLObject>) entries.iterator(); iterator.hasNext(); ) {
            DIDLObject de = (DIDLObject) iterator.next();
            System.out.print(de.getId() + "\t" + de.getTitle() + '\t');
            // Only Item objects get their resources listed and are returned; other objects are
            // printed by id and title only and left out of the list.
            if (de instanceof Item) {
                System.out.println();
                // A null resource array is treated as empty, so an item with no resources is still
                // listed and returned.
                Res[] res = (de.getRes() == null) ? new Res[0] : de.getRes();
                int count = 0;
                for (Res r : res) {
                    System.out.println("\turi[" + count + "]: " + r.getUrl());
                    System.out.println("\tprotocolInfo[" + count + "]: " + r.getProtocolInfo());
                    System.out.println("\tsize[" + count + "]: " + r.getSize());
                    // The raw set from getPropertyNames is cast to Set<String> so each property
                    // name can look up its value.
                    for (String name : (Set<String>) (Set) r.getPropertyNames()) {
                        System.out.println("\t" + name + "[" + count + "]: " + r.getProperty(name));
                    }
                    System.out.println("");
                    count++;
                }
                entriesToAdd.add(de);
            }
            System.out.println();
        }
        return entriesToAdd;
    }

    /**
     * Inner listener that prints the friendly name and UDN of each discovered or lost device; null
     * devices are ignored.
     */
    class DeviceChangeNotifier implements UPnPDeviceListener {

        public void deviceDiscovered(UPnPDevice device) {
            if (device != null) {
                System.out.println("\tDiscovered device: " + device.getDescriptions(null).get("UPnP.device.friendlyName") + " -> " + device.getDescriptions(null).get("UPnP.device.UDN"));
            }
        }

        public void deviceLost(UPnPDevice device) {
            if (device != null) {
                System.out.println("\tLost device: " + device.getDescriptions(null).get("UPnP.device.friendlyName") + " -> " + device.getDescriptions(null).get("UPnP.device.UDN"));
            }
        }
    }
}
