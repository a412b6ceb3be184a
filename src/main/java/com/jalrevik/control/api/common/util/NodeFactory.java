/*
 * Turns DIDL-Lite XML into the API's Node types. Each parsed object is dispatched by the prefix of
 * its UPnP class to a builder. The builder creates the matching subtype through TypeFactory, fills
 * any type-specific fields, and then passes it through setNodeProperties. That method fills the
 * common fields, copies the string-keyed properties and converts the res entries to Resource
 * objects. Objects without a UPnP class produce no node and are dropped from the list.
 */
package com.jalrevik.control.api.common.util;

import com.jalrevik.control.api.common.type.Audio;
import com.jalrevik.control.api.common.type.Folder;
import com.jalrevik.control.api.common.type.Node;
import com.jalrevik.control.api.common.type.Photo;
import com.jalrevik.control.api.common.type.Resource;
import com.jalrevik.control.api.common.type.TypeFactory;
import com.jalrevik.control.api.common.type.Video;
import com.jalrevik.upnp.didl.Container;
import com.jalrevik.upnp.didl.DIDLObject;
import com.jalrevik.upnp.didl.DIDLUtils;
import com.jalrevik.upnp.didl.Res;

import java.util.ArrayList;
import java.util.List;

public class NodeFactory {
	
	private static final String CREATION_DATE_UPNP_KEY = "dc:date";
	private static final String CREATOR_UPNP_KEY = "dc:creator";	
	private static final String ARTIST_UPNP_KEY = "upnp:artist";
	private static final String ALBUM_UPNP_KEY = "upnp:album";
	private static final String TRACK_UPNP_KEY = "upnp:originalTrackNumber";
	private static final String GENRE_UPNP_KEY = "upnp:genre";

	/**
	 * Parse errors from DIDLUtils propagate to the caller; the result keeps document order and may
	 * be shorter than the parsed list.
	 */
	public static List<Node> getNodesFromDIDL(String didl) throws Exception {
		List<DIDLObject> didlObjects = DIDLUtils.parse(didl);
		List<Node> nodes = new ArrayList<Node>();
		
		for (DIDLObject didlObject : didlObjects) {
			// A null here means the object was null or had no UPnP class.
			Node  node = getNodeFromDIDLObject(didlObject);
			if (node != null) {
				nodes.add(node);
			}
		}
		
		return nodes;
	}
	
	public static Node getNodeFromDIDLObject(DIDLObject didlObject) {
		Node node = null;
		if (didlObject != null && didlObject.getUpnpClass() != null) {		
			// Prefix matching lets subclasses map to their parent type:
			// object.item.audioItem.musicTrack becomes Audio and object.container.album becomes
			// Folder, while object.item.textItem falls through to a plain Node.
			if (didlObject.getUpnpClass().startsWith("object.container")) {
				node = getFolder(didlObject);
			} else if (didlObject.getUpnpClass().startsWith("object.item.audioItem")) {
				node = getAudio(didlObject);
			} else if (didlObject.getUpnpClass().startsWith("object.item.imageItem")) {
				node = getPhoto(didlObject);
			} else if (didlObject.getUpnpClass().startsWith("object.item.videoItem")) {
				node = getVideo(didlObject);
			} else {
				node = getUnKnownNode(didlObject);				
			}
		}
		return node;
	}

	private static Node getUnKnownNode(DIDLObject didlObject) {
		Node node 	  = (Node) TypeFactory.getInstance(Node.class); 
		return setNodeProperties(node, didlObject);		
	}
	
	private static Video getVideo(DIDLObject didlObject) {
		Video video = (Video) TypeFactory.getInstance(Video.class);
		// setNodeProperties returns the same object it was given, so the cast back to the subtype
		// always holds.
		video = (Video) setNodeProperties(video, didlObject);
		return video;
	}

	private static Photo getPhoto(DIDLObject didlObject) {
		Photo photo = (Photo) TypeFactory.getInstance(Photo.class);
		photo = (Photo) setNodeProperties(photo, didlObject);
		return photo;		
	}


	private static Audio getAudio(DIDLObject didlObject) {
		Audio audio = (Audio) TypeFactory.getInstance(Audio.class);							
		audio.setAlbum(didlObject.getProperty(ALBUM_UPNP_KEY));
		audio.setArtist(didlObject.getProperty(ARTIST_UPNP_KEY));
		audio.setGenre(didlObject.getProperty(GENRE_UPNP_KEY));
		audio.setTrack(didlObject.getProperty(TRACK_UPNP_KEY));
		// The year field receives the raw dc:date value, the same one setNodeProperties stores as
		// the created date.
		audio.setYear(didlObject.getProperty(CREATION_DATE_UPNP_KEY));
		audio = (Audio) setNodeProperties(audio, didlObject);		
		return audio;
	}

	private static Folder getFolder(DIDLObject didlObject) {
		Folder folder   = (Folder) TypeFactory.getInstance(Folder.class);
		// The child count is set only when the parser produced a Container; other objects with a
		// container class get a Folder without it.
		if (didlObject instanceof Container) {
			folder.setNumberOfChildren(((Container)didlObject).getChildCount());
		}
		folder = (Folder) setNodeProperties(folder, didlObject);
		
		return folder;
	}

	private static Node setNodeProperties(Node node, DIDLObject didlObject) {
		node.setId(didlObject.getId());
		node.setParentId(didlObject.getParentId());
		node.setName(didlObject.getTitle());
		node.setUPNPClass(didlObject.getUpnpClass());
		node.setImageUrl(didlObject.getImageUrl());
		node.setCreatedDate(didlObject.getProperty(CREATION_DATE_UPNP_KEY));
		node.setCreator(didlObject.getProperty(CREATOR_UPNP_KEY));
		// Every string-keyed property is copied too, including any already mapped to a typed field
		// above; keys of other types are skipped.
		for (Object key : didlObject.getPropertyNames()) {
			if (key instanceof String) {
				String sKey = (String)key;
				node.setProperty(sKey, didlObject.getProperty(sKey));
			}
		}
		setResources(node, didlObject);
		return node;
	}

	private static void setResources(Node node, DIDLObject didlObject) {
		// Without res entries the node's resources are left unset rather than set to an empty
		// list.
		if (didlObject.getRes() != null) {
			List<Resource> resources = new ArrayList<Resource>();
			Res[] resArrray = didlObject.getRes();
			for (int i=0; i < resArrray.length ; i ++) {
				Resource resource = (Resource)TypeFactory.getInstance(Resource.class);
				resource.setProtocolInfo(resArrray[i].getProtocolInfo());
				resource.setSize(APIUtil.getLong(resArrray[i].getSize()));
				resource.setUrl(resArrray[i].getUrl());
				for (Object key : resArrray[i].getPropertyNames()) {
					if (key instanceof String) {
						String sKey = (String)key;
						resource.setProperty(sKey, resArrray[i].getProperty(sKey));
					}
				}
				resources.add(resource);
			}
			
			node.setResources(resources);
		}
	}
	
	/**
	 * Parses a single audio item as a manual check and prints the resulting Audio; get(0) throws
	 * if the item yields no node.
	 */
	public static void main(String[] args) throws Exception {
		
		 String didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">\n" + 
		 				"<item id=\"0.10e2.11c3.11c4\" parentID=\"0.10e2.11c3\">\n" +
		 				"\t<res size=\"2147483647\" sampleFrequency=\"44100\" nrAudioChannels=\"2\" protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=00;DLNA.ORG_CI=0\">http://203.0.113.10:80/radiofeeds-uk-proxy/137c6aa1391/120.mp3</res>\n" +
		 				"\t<dc:title>Jazz FM</dc:title>\n" + 
		 				"\t<upnp:class>object.item.audioItem</upnp:class>\n" + 
		 				"\t<upnp:album></upnp:album>\n" + 
		 				"</item></DIDL-Lite>";
		 Audio audio = (Audio)NodeFactory.getNodesFromDIDL(didl).get(0);
		 System.out.println(audio);
	}
}
