/*
 * Client for content-directory actions on one wrapped UPnPService, built on
 * GenericService.doAction. Most Dictionary methods pass their arguments to the named action
 * unchanged. The typed browse and search overloads pack their parameters into a Hashtable keyed by
 * the argument-name constants, then call the Dictionary forms. Browse and search also rewrite URL
 * text inside the returned Result string using NetworkUtil. The rewritten string is put back into
 * the same Dictionary the action returned, so callers read it under the usual key.
 */
package com.jalrevik.upnp.client;

import com.jalrevik.upnp.templates.ContentDirectory1;
import com.jalrevik.upnp.util.NetworkUtil;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.upnp.UPnPService;

public class ContentDirectory extends GenericService implements
        ContentDirectory1 {

    /**
     * Action names passed to doAction for lookup on the wrapped service.
     */
    public static final String GET_SEARCH_CAPABILITIES = "GetSearchCapabilities";
    public static final String GET_SORT_CAPABILITIES = "GetSortCapabilities";
    public static final String GET_SYSTEM_UPDATE_ID = "GetSystemUpdateID";
    public static final String BROWSE = "Browse";
    public static final String SEARCH = "Search";

    /**
     * Values a caller can pass as the browseFlag parameter of browse.
     */
    public static final String BROWSE_METADATA = "BrowseMetadata";
    public static final String BROWSE_DIRECT_CHILDREN = "BrowseDirectChildren";

    /**
     * Argument and result names used as keys into the input Hashtable and the reply Dictionary.
     */
    public static final String OBJECT_ID = "ObjectID";
    public static final String FILTER = "Filter";
    public static final String FILTER_ALL = "*";
    public static final String SORT_CRITERIA = "SortCriteria";
    public static final String STARTING_INDEX = "StartingIndex";
    public static final String REQUESTED_COUNT = "RequestedCount";
    public static final String ELEMENTS = "Elements";
    public static final String CONTAINER_ID = "ContainerID";
    public static final String SEARCH_CAPABILITIES = "SearchCaps";
    public static final String SORT_CAPABILITIES = "SortCaps";
    public static final String TRANSFER_ID = "TransferID";
    public static final String RESOURCE_URI = "ResourceURI";
    public static final String SYSTEM_UPDATE_ID = "Id";
    public static final String SOURCE_URI = "SourceURI";
    public static final String DESTINATION_URI = "DestinationURI";
    public static final String UPDATE_ID = "UpdateID";

    public static final String RESULT = "Result";
    public static final String NUMBER_RETURNED = "NumberReturned";
    public static final String TOTAL_MATCHES = "TotalMatches";
    public static final String SEARCH_CRITERIA = "SearchCriteria";

    public static final String NEW_TAG_VALUE = "NewTagValue";
    public static final String CURRENT_TAG_VALUE = "CurrentTagValue";

    public static final String BROWSE_FLAG = "BrowseFlag";


    public ContentDirectory(UPnPService service) {
        super(service);
    }

    public Dictionary browse(Dictionary args) throws Exception {
        //replaces the local http address and port in the result
        //with the configured address and port
        Dictionary dict = doAction(BROWSE, args);
        if(dict != null){
            // The Result value is cast to String. String.replace below swaps every literal
            // occurrence, not a pattern, so each copy of the local host-and-port text in the
            // listing is changed.
            String resultStr = (String) dict.get(RESULT);
            String localInetAddress = NetworkUtil.getLocalHttpAddressAndPort();
            // When NetworkUtil reports no local HTTP address, the Result text is left as returned,
            // though it is still put back into the dictionary.
            if(localInetAddress != null){
                String replacementAddress = NetworkUtil.getConfiguredAddressAndPort();
                resultStr = resultStr.replace(localInetAddress, replacementAddress);
            }
            // Writes into the dictionary the action returned, so the rewritten text replaces the
            // original under RESULT.
            dict.put(RESULT, resultStr);
        }

        return dict;
        
    }

    public Dictionary browse(String objectId, String browseFlag, String filter, Long startingIndex,
                             Long requestedCount, String sortCriteria) throws Exception {
        // Hashtable rejects null values, so objectId, browseFlag, filter, startingIndex,
        // requestedCount and sortCriteria must all be non-null, or put throws NullPointerException
        // before browse is called.
        Hashtable args = new Hashtable();
        args.put(OBJECT_ID, objectId);
        args.put(BROWSE_FLAG, browseFlag);
        args.put(FILTER, filter);
        args.put(STARTING_INDEX, startingIndex);
        args.put(REQUESTED_COUNT, requestedCount);
        args.put(SORT_CRITERIA, sortCriteria);
        return this.browse(args);
    }


    public Dictionary getSearchCapabilities(Dictionary args) throws Exception {
        return doAction(GET_SEARCH_CAPABILITIES, args);
    }


    public Dictionary getSearchCapabilities() throws Exception{
        // Sends no input arguments, as an empty Hashtable rather than null.
        return doAction(GET_SEARCH_CAPABILITIES, new Hashtable());
    }

    public Dictionary getSortCapabilities(Dictionary args) throws Exception {
        return doAction(GET_SORT_CAPABILITIES, args);
    }


    public Dictionary getSortCapabilities() throws Exception {
        // Same empty-input call as getSearchCapabilities().
        return doAction(GET_SORT_CAPABILITIES, new Hashtable());
    }

    public Dictionary getSystemUpdateID(Dictionary args) throws Exception {
        return doAction(GET_SYSTEM_UPDATE_ID, args);
    }

    public Dictionary getSystemUpdateID() throws Exception {
        // Same empty-input call as getSearchCapabilities().
        return doAction(GET_SYSTEM_UPDATE_ID, new Hashtable());
    }

    public Dictionary createObject(Dictionary args) throws Exception {
        throw new RuntimeException("Method yet to be implemented. Please let the jalrevik team know if needed!");
    }

    public Dictionary createReference(Dictionary args) throws Exception {
        throw new RuntimeException("Method yet to be implemented. Please let the jalrevik team know if needed!");
    }

    public Dictionary deleteResource(Dictionary args) throws Exception {
        throw new RuntimeException("Method yet to be implemented. Please let the jalrevik team know if needed!");
    }


    public Dictionary destroyObject(Dictionary args) throws Exception {
        throw new RuntimeException("Method yet to be implemented. Please let the jalrevik team know if needed!");
    }

    public Dictionary exportResource(Dictionary args) throws Exception {
        throw new RuntimeException("Method yet to be implemented. Please let the jalrevik team know if needed!");
    }

    public Dictionary getTransferProgress(Dictionary args) throws Exception {
        throw new RuntimeException("Method yet to be implemented. Please let the jalrevik team know if needed!");
    }

    public Dictionary importResource(Dictionary args) throws Exception {
        throw new RuntimeException("Method yet to be implemented. Please let the jalrevik team know if needed!");
    }

    public Dictionary search(String containerId, String searchCriteria, String filter, Long startingIndex,
                             Long requestedCount, String sortCriteria) throws Exception {
        // As in the typed browse, every parameter must be non-null, or Hashtable.put throws
        // NullPointerException.
        Hashtable args = new Hashtable();
        args.put(CONTAINER_ID, containerId);
        args.put(SEARCH_CRITERIA, searchCriteria);
        args.put(FILTER, filter);
        args.put(STARTING_INDEX, startingIndex);
        args.put(REQUESTED_COUNT, requestedCount);
        args.put(SORT_CRITERIA, sortCriteria);
        return this.search(args);
    }

    public Dictionary search(Dictionary args) throws Exception {
        //replaces the loopback address in the result
        //with the local ip address
        Dictionary dict = doAction(SEARCH, args);
        // Unlike browse, this rewrite runs for every non-null reply, without first asking
        // NetworkUtil for a local address.
        if(dict != null){
            String resultStr = (String) dict.get(RESULT);
            resultStr = resultStr.replace("http://127.0.0.1", NetworkUtil.getIfProtocol(null) + "://" + NetworkUtil.getLocalIpAddress());
            dict.put(RESULT, resultStr);
        }
        return dict;
    }

    public Dictionary stopTransferResource(Dictionary args) throws Exception {
        throw new RuntimeException("Method yet to be implemented. Please let the jalrevik team know if needed!");
    }


    public Dictionary updateObject(Dictionary args) throws Exception {
        throw new RuntimeException("Method yet to be implemented. Please let the jalrevik team know if needed!");
    }
}
