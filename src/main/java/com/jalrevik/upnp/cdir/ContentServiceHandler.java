package com.jalrevik.upnp.cdir;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.didl.Container;
import com.jalrevik.upnp.didl.DIDLObject;
import com.jalrevik.upnp.didl.DIDLUtils;
import com.jalrevik.upnp.didl.Item;
import com.jalrevik.upnp.didl.Res;
import com.jalrevik.upnp.impl.UPnPLocalStateVariableAdapter;
import com.jalrevik.upnp.templates.ConnectionManager1;
import com.jalrevik.upnp.templates.ContentDirectory1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.service.upnp.UPnPException;
import org.osgi.service.upnp.UPnPStateVariable;

/**
 * The ContentDirectory and ConnectionManager actions of HelloWorldDevice, backed by one
 * HelloWordDataStoreImpl. UPnPActionImpl calls each action by reflection as the public method
 * named like the action with a lower-case first letter: the Dictionary holds the input arguments
 * by name and the returned Hashtable the output arguments.
 * <p/>
 * As a holder of the services' local state variables it also gives the values of the evented
 * variables for the initial GENA event.
 */
public class ContentServiceHandler extends UPnPLocalStateVariableAdapter {

    /**
     * Only these properties are advertised; getValue reads both straight from the object's fields.
     */
    static final String SEARCH_CAPABILITIES = "upnp:class,dc:title";
    static final String SORT_CAPABILITIES = "dc:title,upnp:class";
    /**
     * The sample content never changes, so the update id stays the same.
     */
    static final Long SYSTEM_UPDATE_ID = Long.valueOf(1);
    /**
     * Without PrepareForConnection the only connection is the default one, 0.
     */
    static final String CONNECTION_ID = "0";

    static final String BROWSE_METADATA = "BrowseMetadata";
    static final String BROWSE_DIRECT_CHILDREN = "BrowseDirectChildren";

    /**
     * One relational term of a search criteria, such as upnp:class derivedfrom "object.item", with
     * any parentheses around it and the and/or that joins it to the next term. Parentheses are
     * skipped, so "and" binds tighter than "or" whatever the grouping.
     */
    private static final Pattern SEARCH_TERM = Pattern.compile(
            "\\s*\\(*\\s*(\\S+)\\s+(=|!=|contains|doesNotContain|derivedfrom|exists)\\s+(\"(?:[^\"\\\\]|\\\\.)*\"|true|false)\\s*\\)*\\s*(?:(and|or)\\b)?",
            Pattern.CASE_INSENSITIVE);

    private HelloWordDataStoreImpl dataStore;
    /**
     * Built once in the constructor. It is both the answer to GetProtocolInfo and the value of the
     * evented SourceProtocolInfo.
     */
    private String sourceProtocolInfo;

    public ContentServiceHandler() {
        try {
            dataStore = new HelloWordDataStoreImpl();
        } catch (IOException e) {
            // The handler cannot work without its store, so construction fails outright.
            throw new IllegalStateException("Unable to create the content data store", e);
        }
        // The server offers the protocols of its own resources. An empty class pattern matches
        // every node of the store.
        Set<String> protocolInfos = new LinkedHashSet<String>();
        for (DIDLObject object : dataStore.searchByUpnpClass("")) {
            if (object.getRes() != null) {
                for (Res res : object.getRes()) {
                    protocolInfos.add(res.getProtocolInfo());
                }
            }
        }
        // The LinkedHashSet keeps first-seen order and drops repeats. A store with no resources
        // gives the empty string.
        sourceProtocolInfo = String.join(",", protocolInfos);
    }

    public Dictionary getSearchCapabilities(Dictionary input) throws Exception {
        Hashtable<String, Object> output = new Hashtable<String, Object>();
        output.put("SearchCaps", SEARCH_CAPABILITIES);
        return output;
    }

    public Dictionary getSortCapabilities(Dictionary input) throws Exception {
        Hashtable<String, Object> output = new Hashtable<String, Object>();
        output.put("SortCaps", SORT_CAPABILITIES);
        return output;
    }

    public Dictionary getSystemUpdateID(Dictionary input) throws Exception {
        Hashtable<String, Object> output = new Hashtable<String, Object>();
        output.put("Id", SYSTEM_UPDATE_ID);
        return output;
    }

    /**
     * BrowseMetadata gives the object itself, BrowseDirectChildren its children, sorted, then the
     * page from StartingIndex of at most RequestedCount objects (0 means all).
     */
    public Dictionary browse(Dictionary input) throws Exception {
        String objectId = getString(input, "ObjectID");
        if (objectId == null) {
            // ControlSAXHandler also passes a Browse argument named ContainerID.
            objectId = getString(input, "ContainerID");
        }
        String browseFlag = getString(input, "BrowseFlag");
        BaseDriver.logDebug("Browse " + browseFlag + " of object " + objectId);

        // An id missing under both names is answered like an unknown id, with error 701.
        DIDLObject object = (objectId == null) ? null : dataStore.getNodeById(objectId);
        if (object == null) {
            throw new UPnPException(701, "No such object");
        }
        List<DIDLObject> matches;
        if (BROWSE_METADATA.equals(browseFlag)) {
            // BrowseMetadata ignores SortCriteria. This immutable list is never handed to sort.
            matches = Collections.singletonList(object);
        } else if (BROWSE_DIRECT_CHILDREN.equals(browseFlag)) {
            // Sorting comes before paging, so StartingIndex counts positions in the sorted order.
            matches = sort(dataStore.getDirectChildren(objectId), getString(input, "SortCriteria"));
        } else {
            // Any other BrowseFlag, a missing one included, is answered with Invalid Args.
            throw new UPnPException(UPnPException.INVALID_ARGS, "Invalid Args");
        }
        return createResult(matches, input);
    }

    /**
     * Every object below ContainerID that meets SearchCriteria ("*" for all), sorted and paged as
     * in browse.
     */
    public Dictionary search(Dictionary input) throws Exception {
        String containerId = getString(input, "ContainerID");
        String searchCriteria = getString(input, "SearchCriteria");
        BaseDriver.logDebug("Search in container " + containerId + " for " + searchCriteria);

        // The container must exist even when no object would match; otherwise error 710.
        if (containerId == null || dataStore.getNodeById(containerId) == null) {
            throw new UPnPException(710, "No such container");
        }
        // Parsed before the scan, so malformed criteria fail with 708 whatever the store holds.
        List<List<String[]>> criteria = parseSearchCriteria(searchCriteria);
        List<DIDLObject> matches = new ArrayList<DIDLObject>();
        // Scans every node and tests its ancestry, so matches may lie at any depth below the
        // container but never include the container itself.
        for (DIDLObject object : dataStore.searchByUpnpClass("")) {
            if (isDescendant(object, containerId) && matches(object, criteria)) {
                matches.add(object);
            }
        }
        return createResult(sort(matches, getString(input, "SortCriteria")), input);
    }

    public Dictionary getProtocolInfo(Dictionary input) throws Exception {
        Hashtable<String, Object> output = new Hashtable<String, Object>();
        output.put(ConnectionManager1.SOURCE, sourceProtocolInfo);
        // The server only offers content, so its sink list is empty.
        output.put(ConnectionManager1.SINK, "");
        return output;
    }

    public Dictionary getCurrentConnectionIDs(Dictionary input) throws Exception {
        Hashtable<String, Object> output = new Hashtable<String, Object>();
        output.put(ConnectionManager1.CONNECTION_IDS, CONNECTION_ID);
        return output;
    }

    /**
     * Only the default connection 0 exists: an output connection with no peer, transport or
     * rendering control.
     */
    public Dictionary getCurrentConnectionInfo(Dictionary input) throws Exception {
        String connectionId = getString(input, ConnectionManager1.CONNECTION_ID);
        // Surrounding whitespace is ignored; any id other than 0 gives error 706.
        if (connectionId == null || !CONNECTION_ID.equals(connectionId.trim())) {
            throw new UPnPException(706, "Invalid connection reference");
        }
        Hashtable<String, Object> output = new Hashtable<String, Object>();
        output.put(ConnectionManager1.RCS_ID, Integer.valueOf(-1));
        output.put(ConnectionManager1.AVTRANSPORT_ID, Integer.valueOf(-1));
        output.put("ProtocolInfo", "");
        output.put(ConnectionManager1.PEER_CONNECTION_MANAGER, "");
        output.put(ConnectionManager1.PEER_CONNECTION_ID, Integer.valueOf(-1));
        output.put(ConnectionManager1.DIRECTION, ConnectionManager1.OUTPUT);
        output.put("Status", "OK");
        return output;
    }

    /**
     * The values of the evented variables of both services; null (the default value) for any
     * other.
     */
    public Object getStateVariableValue(UPnPStateVariable var) {
        String name = var.getName();
        Object value = null;
        // Matched by enum constant name, so those names must equal the state variable names of the
        // services.
        if (ContentDirectory1.EventedStateVariable.SystemUpdateID.name().equals(name)) {
            value = SYSTEM_UPDATE_ID;
        } else if (ContentDirectory1.EventedStateVariable.ContainerUpdateIDs.name().equals(name)) {
            // An empty list means no container has changed.
            value = "";
        } else if (ConnectionManager1.EventedStateVariable.SourceProtocolInfo.name().equals(name)) {
            value = sourceProtocolInfo;
        } else if (ConnectionManager1.EventedStateVariable.SinkProtocolInfo.name().equals(name)) {
            value = "";
        } else if (ConnectionManager1.EventedStateVariable.CurrentConnectionIDs.name().equals(name)) {
            value = CONNECTION_ID;
        }
        return value;
    }

    /**
     * Pages the matches and writes the page as DIDL-Lite, each object reduced to the properties
     * that Filter names.
     */
    private Dictionary createResult(List<DIDLObject> matches, Dictionary input) throws UPnPException {
        // A StartingIndex past the end is clamped and gives an empty page, not an error. Example:
        // with 10 matches, StartingIndex 12 gives start 10 and NumberReturned 0.
        int start = (int) Math.min(getLong(input, "StartingIndex"), matches.size());
        long requestedCount = getLong(input, "RequestedCount");
        // start + requestedCount is computed as a long, so a huge count is clamped before it can
        // overflow. Example: with 10 matches, start 4 and count 3 give end 7; count 0 gives end
        // 10.
        int end = (requestedCount == 0) ? matches.size() : (int) Math.min(start + requestedCount, matches.size());
        Set<String> filter = getFilter(getString(input, "Filter"));

        List<DIDLObject> page = new ArrayList<DIDLObject>();
        // Each entry is a copy, so the Filter never removes properties from the stored objects.
        for (DIDLObject object : matches.subList(start, end)) {
            page.add(copy(object, filter));
        }
        Hashtable<String, Object> output = new Hashtable<String, Object>();
        output.put("Result", DIDLUtils.toXML(page));
        output.put("NumberReturned", Long.valueOf(page.size()));
        // TotalMatches counts all matches before paging; NumberReturned counts only the page.
        output.put("TotalMatches", Long.valueOf(matches.size()));
        output.put("UpdateID", SYSTEM_UPDATE_ID);
        return output;
    }

    /**
     * A copy of a stored object with only the filtered properties, and with the number of children
     * that a container has in the store.
     */
    private DIDLObject copy(DIDLObject object, Set<String> filter) {
        DIDLObject copy;
        if (object instanceof Container) {
            Container container = new Container();
            // The child count is recounted from the store rather than taken from the stored
            // container.
            container.setChildCount(dataStore.getDirectChildren(object.getId()).size());
            copy = container;
        } else {
            copy = new Item();
        }
        // These fields are always copied; the Filter cannot remove them.
        copy.setId(object.getId());
        copy.setParentId(object.getParentId());
        copy.setTitle(object.getTitle());
        copy.setRestricted(object.isRestricted());
        copy.setUpnpClass(object.getUpnpClass());
        copy.setImageUrl(object.getImageUrl());
        for (Object key : object.getPropertyNames()) {
            String name = (String) key;
            // A property name may carry attributes after a space; the filter names the element.
            if (filter == null || filter.contains(name.split(" ")[0])) {
                copy.setProperty(name, object.getProperty(name));
            }
        }
        // res is kept when the Filter asks for everything, or names res or any of its attributes,
        // such as res@size.
        boolean withRes = (filter == null);
        if (!withRes) {
            for (String name : filter) {
                withRes = withRes || name.equals("res") || name.startsWith("res@");
            }
        }
        if (withRes) {
            copy.setRes(object.getRes());
        }
        return copy;
    }

    /**
     * The property names of a Filter, or null for "*" (or no Filter), which asks for all of them.
     */
    private static Set<String> getFilter(String filter) {
        Set<String> names = null;
        // A "*" anywhere in the list, even among other names, asks for everything. Example:
        // "dc:title, res@size" gives {dc:title, res@size}.
        if (filter != null && !filter.contains("*")) {
            names = new HashSet<String>();
            for (String name : filter.split(",")) {
                names.add(name.trim());
            }
        }
        return names;
    }

    /**
     * Sorts in place by the comma separated SortCriteria, each property prefixed by + (ascending)
     * or - (descending); the values compare ignoring case, missing values first.
     */
    private static List<DIDLObject> sort(List<DIDLObject> objects, String sortCriteria) {
        // A missing or blank SortCriteria keeps the order the list already has.
        if (sortCriteria != null && sortCriteria.trim().length() > 0) {
            final String[] keys = sortCriteria.split(",");
            Collections.sort(objects, new Comparator<DIDLObject>() {
                public int compare(DIDLObject a, DIDLObject b) {
                    for (String key : keys) {
                        // A key without + or - sorts ascending.
                        key = key.trim();
                        boolean descending = key.startsWith("-");
                        if (descending || key.startsWith("+")) {
                            key = key.substring(1);
                        }
                        String valueA = getValue(a, key);
                        String valueB = getValue(b, key);
                        // A missing value sorts before any present value, and a tie moves on to
                        // the next key. Collections.sort is stable, so objects equal on every key
                        // keep their order.
                        int result = (valueA == null) ? (valueB == null ? 0 : -1)
                                : (valueB == null ? 1 : String.CASE_INSENSITIVE_ORDER.compare(valueA, valueB));
                        if (result != 0) {
                            return descending ? -result : result;
                        }
                    }
                    return 0;
                }
            });
        }
        return objects;
    }

    /**
     * Parses the criteria into alternatives (joined by "or") of terms (joined by "and"), each term
     * as {property, operator, value}; null for "*", which every object meets.
     */
    static List<List<String[]>> parseSearchCriteria(String criteria) throws UPnPException {
        // Null, blank and "*" all mean no restriction.
        if (criteria == null || criteria.trim().length() == 0 || criteria.trim().equals("*")) {
            return null;
        }
        List<List<String[]>> alternatives = new ArrayList<List<String[]>>();
        List<String[]> terms = new ArrayList<String[]>();
        alternatives.add(terms);
        Matcher matcher = SEARCH_TERM.matcher(criteria);
        int position = 0;
        boolean more = true;
        while (more) {
            // lookingAt anchors each term at the end of the previous one, so text between terms
            // that fits no term is rejected.
            matcher.region(position, criteria.length());
            if (!matcher.lookingAt()) {
                throw new UPnPException(708, "Unsupported or invalid search criteria");
            }
            String value = matcher.group(3);
            if (value.startsWith("\"")) {
                // Strips the quotes and unescapes backslash pairs. Example: "say \"hi\"" becomes
                // say "hi".
                value = value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1");
            }
            terms.add(new String[]{matcher.group(1), matcher.group(2), value});
            position = matcher.end();
            // A term with no trailing and/or is the last. A dangling and/or makes the next
            // lookingAt fail with 708.
            more = (matcher.group(4) != null);
            // "or" starts a new alternative; "and" adds the next term to the current one.
            if ("or".equalsIgnoreCase(matcher.group(4))) {
                terms = new ArrayList<String[]>();
                alternatives.add(terms);
            }
        }
        // Text left over after the last term, such as a second term with no and/or before it,
        // gives 708.
        if (position < criteria.length()) {
            throw new UPnPException(708, "Unsupported or invalid search criteria");
        }
        return alternatives;
    }

    private static boolean matches(DIDLObject object, List<List<String[]>> criteria) {
        if (criteria == null) {
            return true;
        }
        // Example: A and B or C parses to [[A, B], [C]]. An object matches when it meets both A
        // and B, or when it meets C.
        for (List<String[]> terms : criteria) {
            boolean all = true;
            for (String[] term : terms) {
                // Once a term fails, the rest of the alternative is not evaluated.
                all = all && matches(object, term[0], term[1], term[2]);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares ignoring case; derivedfrom holds for the class itself and the classes below it.
     */
    private static boolean matches(DIDLObject object, String property, String operator, String value) {
        String actual = getValue(object, property);
        if ("exists".equalsIgnoreCase(operator)) {
            // "exists true" holds when the property has a value, "exists false" when it has none.
            return (actual != null) == Boolean.parseBoolean(value);
        }
        // Every other operator fails on a missing property, including != and doesNotContain.
        if (actual == null) {
            return false;
        }
        actual = actual.toLowerCase();
        value = value.toLowerCase();
        boolean result;
        if ("=".equals(operator)) {
            result = actual.equals(value);
        } else if ("!=".equals(operator)) {
            result = !actual.equals(value);
        } else if ("contains".equalsIgnoreCase(operator)) {
            result = actual.contains(value);
        } else if ("doesNotContain".equalsIgnoreCase(operator)) {
            result = !actual.contains(value);
        } else {
            // derivedfrom. Example: object.item.audioItem derives from object.item, but
            // object.itemX does not.
            result = actual.equals(value) || actual.startsWith(value + ".");
        }
        return result;
    }

    private static String getValue(DIDLObject object, String property) {
        String value;
        // dc:title, upnp:class and the @ attributes come from the object's fields; any other name
        // comes from its property map.
        if ("dc:title".equals(property)) {
            value = object.getTitle();
        } else if ("upnp:class".equals(property)) {
            value = object.getUpnpClass();
        } else if ("@id".equals(property)) {
            value = object.getId();
        } else if ("@parentID".equals(property)) {
            value = object.getParentId();
        } else if ("@refID".equals(property)) {
            // Only items have a refID; for containers it counts as missing.
            value = (object instanceof Item) ? ((Item) object).getRefID() : null;
        } else {
            value = object.getProperty(property);
        }
        return value;
    }

    /**
     * Walks up the parent ids; the root's parent id is in no node, which ends the walk.
     */
    private boolean isDescendant(DIDLObject object, String containerId) {
        // The walk starts at the parent, so the object itself is never tested against containerId.
        DIDLObject parent = dataStore.getNodeById(object.getParentId());
        while (parent != null) {
            if (containerId.equals(parent.getId())) {
                return true;
            }
            parent = dataStore.getNodeById(parent.getParentId());
        }
        return false;
    }

    private static String getString(Dictionary input, String name) {
        Object value = input.get(name);
        // toString lets an argument of any type be read as text.
        return (value == null) ? null : value.toString();
    }

    /**
     * A ui4 argument: a Long from the SOAP request, or its text; missing or empty counts as 0.
     */
    private static long getLong(Dictionary input, String name) throws UPnPException {
        Object value = input.get(name);
        try {
            long number = 0;
            // Example: " 5 " gives 5. Unparsable text gives Invalid Args, like a negative number.
            if (value instanceof Number) {
                number = ((Number) value).longValue();
            } else if (value != null && value.toString().trim().length() > 0) {
                number = Long.parseLong(value.toString().trim());
            }
            // A ui4 cannot be negative.
            if (number >= 0) {
                return number;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new UPnPException(UPnPException.INVALID_ARGS, "Invalid Args");
    }
}
