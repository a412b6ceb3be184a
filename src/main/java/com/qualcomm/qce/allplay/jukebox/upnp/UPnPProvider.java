/*
 * Serves media listings from UPnP servers by turning encoded request queries into calls on a
 * shared UPnPManager and the replies into ContentList models. A query looks like
 * "type=...&uuid=...&id=...". getContent lists devices or browses one folder, searchContent runs
 * an artist search for audio on one device, and both read fields through parseQuery. Each device
 * and sub-folder becomes a MediaGroup carrying a new request whose query points at that folder, so
 * opening a group feeds back into getContent. Audio entries pass through parseAudioNode. Failures
 * it checks for are logged and reported as a null model.
 */
package com.qualcomm.qce.allplay.jukebox.upnp;

import android.content.Context;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.model.ContentList;
import com.qualcomm.qce.allplay.jukebox.model.DataList;
import com.qualcomm.qce.allplay.jukebox.model.IContentAction;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.Item;
import com.qualcomm.qce.allplay.jukebox.model.MediaGroup;
import com.qualcomm.qce.allplay.jukebox.upnp.jalrevik.BrowseRequest;
import com.qualcomm.qce.allplay.jukebox.upnp.jalrevik.BrowseResponse;
import com.qualcomm.qce.allplay.jukebox.upnp.jalrevik.SearchRequest;
import com.qualcomm.qce.allplay.jukebox.upnp.jalrevik.SearchResponse;
import com.qualcomm.qce.allplay.jukebox.upnp.jalrevik.JalrevikNetworkServiceException;
import com.qualcomm.qce.allplay.jukebox.upnp.jalrevik.UPnPManager;
import com.jalrevik.control.api.common.type.Audio;
import com.jalrevik.control.api.common.type.Device;
import com.jalrevik.control.api.common.type.Folder;
import com.jalrevik.control.api.common.type.Node;
import com.jalrevik.control.api.common.type.Photo;
import com.jalrevik.control.api.common.type.Resource;
import com.jalrevik.control.api.common.type.Video;

import java.util.List;
import java.util.Set;

/**
 * Implementation of the UPnP content provider.
 *
 */
public class UPnPProvider implements IUPnPProvider 
{
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static UPnPProvider inst;	
	
	/**
	 * Set once at construction; all device listing, browsing and searching goes through it.
	 */
	private UPnPManager upnpManager;

    public static final String JALREVIK_TAG = "JalrevikUPnP";
    
    /**
     * Values of the type field: devices asks for the list of media sources, folder for one
     * folder's contents.
     */
    private static final String DEVICES_TYPE_VALUE = "devices";
    private static final String FOLDER_TYPE_VALUE = "folder";
    
    /**
     * Keys of the key=value pairs that are joined by & in a request query.
     */
    private static final String UUID_TOKEN = "uuid";
    private static final String ID_TOKEN = "id";
    private static final String TYPE_TOKEN = "type";
    

    private UPnPProvider(UPnPManager upnpManagerInst)
    {
    	upnpManager = upnpManagerInst;
    }
    
    /**
     * Double-checked locking creates the instance once. Later calls return that instance and
     * ignore their argument, so the manager passed on the first call is the one used from then on.
     */
    public static UPnPProvider getInstance(UPnPManager upnpManagerInst)
    {
        if (inst == null) {
        	synchronized (UPnPProvider.class) {
        	    if (inst == null) {
        	    	inst = new UPnPProvider(upnpManagerInst);
        	    }
        	}
        }

    	return inst;
    }

    @Override
    public IContentModel getContent(Context context, IContentAction contentAction, IContentModel modelToAppendTo)
        throws ContentProviderException {
       ContentList ret = null;

        Log.d(JALREVIK_TAG, "getContent - contentAction: " + contentAction + ", modelToAppendTo: " + modelToAppendTo);

        // Only a UPnPMediaSearchRequest carries the query this method parses; anything else,
        // including null, yields null.
        if (!(contentAction instanceof UPnPMediaSearchRequest)) {
            {
                Log.e(JALREVIK_TAG, "getContent - content action isn't a UPnPMediaSearchRequest, contentAction: " + contentAction);
            }
            return null;
        }

    	// Get the search request
    	UPnPMediaSearchRequest upnpMediaSearchRequest = (UPnPMediaSearchRequest) contentAction;
    	
    	// Parse the search query
    	
    	// expected query in the form:
    	// "type=xxx&uuid=xxx&id=xxx"
    	String type = parseQuery(upnpMediaSearchRequest, TYPE_TOKEN);
    	
    	// Get the query type, "devices" to get a list of available media sources, "folder" to get the contents of a folder.
    	if (type == null) {
            Log.e(JALREVIK_TAG, "getContent - search request doesn't contain valid query type, upnpMediaSearchRequest: " + upnpMediaSearchRequest);
            ret = null;
    	}
    	else if (type.equals(DEVICES_TYPE_VALUE)) {
    		
    		Set<Device> sources = null;
    		try {
				// A network failure abandons the whole listing and returns null instead of a
				// partial list.
				sources = upnpManager.getMediaSources();
			} catch (JalrevikNetworkServiceException e) {
	            Log.e(JALREVIK_TAG, "getContent - an error occurred getting the media sources from the UPnP manager", e);
	            return null;
			}
			
    		ContentList cl = new ContentList();
            DataList listResult = cl.getDataList();
    		
            for (Device mediaSource : sources) {
            	// Create search request to insert into MediaGroup 
            	 UPnPMediaSearchRequest request = new UPnPMediaSearchRequest();
            	 
            	 StringBuilder buffy = new StringBuilder();
            	 // Each device group points at that device's root folder. For example, device uuid
            	 // abc gives the query type=folder&uuid=abc&id=ROOT, which the folder branch
            	 // handles when the group is opened.
            	 buffy.append(TYPE_TOKEN).append("=").append(FOLDER_TYPE_VALUE).append("&");
            	 buffy.append(UUID_TOKEN).append("=").append(mediaSource.getUUID()).append("&");
            	 buffy.append(ID_TOKEN).append("=").append("ROOT");
            	 request.setQ(buffy.toString());
            	
            	// Create and add the media group
                MediaGroup mediaGroup = new MediaGroup(null, mediaSource.getFriendlyName(), mediaSource.getFriendlyName(), 0, request);
                listResult.addGroup(mediaGroup);
            }
            
            // Finish the model
            ret = cl;
    	}
    	else if (type.equals(FOLDER_TYPE_VALUE)) {
    		
    		// Get the Uuid
    		String uuid = parseQuery(upnpMediaSearchRequest, UUID_TOKEN);
    		// A folder request needs both uuid and id; if either is missing, the result is null.
    		if (uuid == null) {
                Log.e(JALREVIK_TAG, "getContent - search request doesn't contain valid uuid, upnpMediaSearchRequest: " + upnpMediaSearchRequest);
                ret = null;
        	}
    		else {
    			// Get the ID of the folder
    			String id = parseQuery(upnpMediaSearchRequest, ID_TOKEN);
    			if (id == null) {
    	            Log.e(JALREVIK_TAG, "getContent - search request doesn't contain valid id, upnpMediaSearchRequest: " + upnpMediaSearchRequest);
    	            ret = null;
    			}
    			else {
		    		// Create the browse request
		    		BrowseRequest browseRequest = new BrowseRequest(uuid, id, 0, 1000);
		    		
		    		BrowseResponse browseResponse = null;
		    		try {
						// The browse uses the parsed uuid and folder id with the fixed arguments 0
						// and 1000. A network failure returns null and builds no list.
						browseResponse = upnpManager.browse(browseRequest);
					} catch (JalrevikNetworkServiceException e) {
			            Log.e(JALREVIK_TAG, "getContent - an error occurred browsing the media source", e);
			            return null;
					}
					
		    		ContentList cl = new ContentList();
		            DataList listResult = cl.getDataList();
		    		
		    		// Parse the browse response
			    	for (Node node : browseResponse.getItems()) {
			    		// An audio node becomes an item only when parseAudioNode finds a stream
			    		// URL; a null result is skipped, so unsupported formats never reach the
			    		// list.
			    		if (node instanceof Audio) {
					    	Item item = parseAudioNode((Audio) node);
					    	if (item != null)
					    	{
					    		listResult.addItem(parseAudioNode((Audio) node));
					    	}
			    		}
			    		else if (node instanceof Video) {
				            // Video and photo nodes are logged and left out, so the listing holds
				            // only audio items and folder groups.
				            Log.d(JALREVIK_TAG, "getContent - video node, ignoring node: " + node.getName());
			    		}
			    		else if (node instanceof Photo) {
				            Log.d(JALREVIK_TAG, "getContent - photo node, ignoring node: " + node.getName());
			    		}
			    		else if (node instanceof Folder) {
		            		// Create search request for sub-folder
			        		UPnPMediaSearchRequest request = new UPnPMediaSearchRequest();
			        		
			        		StringBuilder buffy = new StringBuilder();
			        		buffy.append(TYPE_TOKEN).append("=").append(FOLDER_TYPE_VALUE).append("&");
			        		buffy.append(UUID_TOKEN).append("=").append(uuid).append("&");
			        		// The sub-folder keeps the parent's uuid and uses its own node id, so
			        		// opening it repeats this branch one level down.
			        		buffy.append(ID_TOKEN).append("=").append(node.getId());
			        		request.setQ(buffy.toString());
			        		
			        		// Create and add the MediaGroup for the sub-folder
			                MediaGroup mediaGroup = new MediaGroup(null, node.getName(), node.getName(), 0, request);
			                listResult.addGroup(mediaGroup);
			    		}
			    		else {
				            // Node types not matched above are logged as warnings and skipped.
				            Log.w(JALREVIK_TAG, "getContent - unknown type of node, ignoring node: " + node);
			    		}
			    	}
			    	
			    	// Finish the model
			        ret = cl;
    			}
    		}
    	}
    	else {
            // A type other than devices or folder gives null.
            Log.w(JALREVIK_TAG, "getContent - unable to process query, upnpMediaSearchRequest: " + upnpMediaSearchRequest);
            ret = null;
    	}
    	
        return ret;
    }
    
    @Override
    public IContentModel searchContent(Context context, IContentAction contentAction, String searchText)
        throws ContentProviderException
    {
    	ContentList ret = null;
        Log.d(JALREVIK_TAG, "searchContent - contentAction: " + contentAction + ", searchText: " 
    	+searchText);

        // Null or empty text returns null before the request is inspected at all.
        if (searchText == null || searchText.length() == 0) {
            Log.w(JALREVIK_TAG, "searchContent - search text is null or empty");
            return null;
        }

        if (!(contentAction instanceof UPnPMediaSearchRequest)) {
            {
                Log.e(JALREVIK_TAG, "searchContent - content action isn't a UPnPMediaSearchRequest, contentAction: " + contentAction);
            }
            return null;
        }

    	// Get the search request
    	UPnPMediaSearchRequest upnpMediaSearchRequest = (UPnPMediaSearchRequest) contentAction;
    	
    	// Parse the search query    	
		String uuid = parseQuery(upnpMediaSearchRequest, UUID_TOKEN);
		// Only the uuid is read from the query; the search always starts from the ROOT container
		// of that device, whatever id the query holds.
		if (uuid == null) {
            Log.e(JALREVIK_TAG, "searchContent - search request doesn't contain valid uuid, upnpMediaSearchRequest: " + upnpMediaSearchRequest);
            return null;
    	}
    	else {
		
    		String contentDirectoryFilterField = "upnp:artist";
    		// Escape backslashes and quotes so the text stays inside the quoted criteria value
    		String escapedSearchText = searchText.replace("\\", "\\\\").replace("\"", "\\\"");
    		// The criteria use the UPnP ContentDirectory search syntax and limit results to audio
    		// items whose artist contains the text; for example, Abba gives (upnp:class
    		// derivedfrom "object.item.audioItem") and (upnp:artist contains "Abba").
    		String searchCriteria = "(upnp:class derivedfrom \"object.item.audioItem\") and (" + contentDirectoryFilterField + " contains \"" + escapedSearchText + "\")";
    		
            // Create the search request
    		SearchRequest searchRequest = new SearchRequest(uuid, "ROOT", searchCriteria, 0, 1000);
            
    		SearchResponse searchResponse;
			try {
				// A network failure returns null rather than an empty list.
				searchResponse = upnpManager.search(searchRequest);
			} catch (JalrevikNetworkServiceException e) {
	            Log.e(JALREVIK_TAG, "searchContent - an error occurred searching the media source", e);
	            return null;
			}
			
		    ContentList contentList = new ContentList();
	        DataList listResult = contentList.getDataList();
		    		
            // Parse the search response
	    	for (Node node : searchResponse.getItems()) {
	    		// Only Audio nodes are kept; any other node in the result is logged and skipped,
	    		// and audio without a playable URL is dropped.
	    		if (node instanceof Audio) {
			    	Item item = parseAudioNode((Audio) node);
			    	if (item != null)
			    	{
			    		listResult.addItem(parseAudioNode((Audio) node));
			    	}
	    		}
	    		else {
		            Log.w(JALREVIK_TAG, "searchContent - non audio type of node, ignoring node: " + node);
	    		}
	    	}
	    	
        	// Finish the model
            ret = contentList;
    	}		

        return ret;
    }

    /**
     * Splits the query on & and returns the text after = in the first part that starts with name,
     * or null if no part does. For type=folder&uuid=abc&id=ROOT and name id, the parts are
     * type=folder, uuid=abc and id=ROOT, and the third gives ROOT. The match is by prefix, not by
     * exact key.
     */
    private String parseQuery(UPnPMediaSearchRequest upnpMediaSearchRequest, String name) {
        String query = upnpMediaSearchRequest.getQ();
        // expect uuid=xxxx&id=xxxx in query
        String[] parts = query.split("&");

        for (String s : parts) {
            if (s.startsWith(name)) {
                // contains "uuid="
                String[] tokens = s.split("=");
                return tokens[1];
            }
        }

        return null;
    }

    /**
     * Create a media library Item from the provided Audio node.
     *
     * @param node Audio node to extract details from.
     * @return The populated item, or null if no usable stream URL was found.
     */
    private Item parseAudioNode(Audio node) {
    	Item item = new Item();
    	MediaItem mediaItem = item.getMediaItem();

        mediaItem.setTitle(node.getName());
        mediaItem.setAlbum(node.getAlbum());
        mediaItem.setArtist(node.getArtist());
        mediaItem.setUserData("upnp");

        String uri = null;

        // check the native first
        List<Resource> resources = node.getResources();
        // A resource with a positive size is taken first, whatever its format; the MIME-type
        // groups below are tried only when no resource qualifies.
        for (Resource res : resources) {
            if (res.getSize() > 0) {
                uri = res.getUrl();
                 break;
            }
        }
        
        Log.d("DLNA", " native url=" + uri);

        if (uri != null) {
            mediaItem.setStreamUrl(uri);
        } else {
            // check mp3
            uri = node.getMusicURL(new String[] { "audio/mp3", "audio/mpg", "audio/mpeg3", "audio/mpeg" });
            if (uri != null) {
                mediaItem.setStreamUrl(uri);
            } else {
                // check wav
                uri = node.getMusicURL(new String[] { "audio/vnd.wave", "audio/wav", "audio/wave", "audio/x-wav" });
                if (uri != null) {
                    mediaItem.setStreamUrl(uri);
                } else {
                    // check flac
                    uri = node.getMusicURL(new String[] { "audio/x-flac", "audio/flac" });
                    if (uri != null) {
                        mediaItem.setStreamUrl(uri);
                    } else {
                        // check real audio
                        uri = node.getMusicURL(new String[] { "audio/vnd.rn-realaudio", "audio/x-pn-realaudio" });
                        if (uri != null) {
                            mediaItem.setStreamUrl(uri);
                        } else {
                            // check aac
                            uri = node.getMusicURL(new String[] { "audio/aac", "audio/aacp", "audio/vnd.dlna.adts", "audio/3gpp", "audio/3gpp2",
                                    "audio/3gpp2", "audio/3gpp2" });
                            if (uri != null) {
                                mediaItem.setStreamUrl(uri);
                            } else {
                                // check mp4a
                                uri = node.getMusicURL(new String[] { "audio/mp4", "audio/mpeg4", "audio/m4a", "audio/x-m4a", "audio/MP4A-LATM",
                                        "audio/mpeg4-generic" });
                                if (uri != null) {
                                    mediaItem.setStreamUrl(uri);
                                } else {
                                    // check ogg
                                    uri = node.getMusicURL(new String[] { "audio/ogg", "application/ogg", "audio/x-vorbis3", "audio/x-vorbis+ogg" });
                                    if (uri != null) {
                                        mediaItem.setStreamUrl(uri);
                                    } else {
                                        // check lpcm
                                        uri = node.getMusicURL(new String[] { "audio/L16" });
                                        if (uri != null) {
                                            mediaItem.setStreamUrl(uri);
                                        }

                                    }

                                }
                            }
                        }
                    }
                }
            }
        }

        Log.d("DLNA", "title=" + mediaItem.getTitle() + " url=" + mediaItem.getStreamUrl());

        // A missing or blank URL means the track can't be played, so null is returned and callers
        // leave it out; only a kept item is marked as a supported format and given a thumbnail.
        if (mediaItem.getStreamUrl() == null || mediaItem.getStreamUrl().trim().isEmpty()) {
            // do not show this song since we do not support its format!
            Log.d("DLNA", "parseAudioNode url is null for title=" + node.getName()+ "!");
            item = null;
        } else {
        	item.setSupportedFormat(true);
            mediaItem.setThumbnailUrl(node.getImageUrl());
        }

        return item;
    }

}
