package com.jalrevik.upnp.cdir;

import com.jalrevik.upnp.client.dnla.MimeType;
import com.jalrevik.upnp.didl.DIDLObject;
import com.jalrevik.upnp.didl.Item;

import java.io.IOException;
import java.util.List;

/*
 * The data store. Contains a Tree representation of all the data and is responsible
 * for access the content.
 * 
 */
public class HelloWordDataStoreImpl {

	/**
	 * The root keeps this fixed id. Generated ids begin at "1", so they never equal it.
	 */
	static final String ROOT_ID = "0";
	/**
	 * Used only as the root's parent id, since the root has no parent.
	 */
	static final String NO_PARENT_ID = "-1";
	protected TreeNode contentTree; //the tree representation of all the data. Root node is the parent of all the other nodes
		
	/**
	 * The tree is built in the constructor. Ids come from TreeNode's static counter, so a second
	 * instance gets different ids for the same sample nodes.
	 */
	public HelloWordDataStoreImpl() throws IOException {
		
		//load all the data
		createDataStoreContent();	
	}
	
	/**
	 * Returns null when no node has this id. A null id throws NullPointerException inside the tree
	 * search.
	 */
	public DIDLObject getNodeById(String id) {
		TreeNode tmp = contentTree.getNodeById(id);
		return tmp == null ? null : tmp.getDidlObject();
	}
	
	/**
	 * Returns null for an unknown id and an empty list for a node with no children, so callers can
	 * tell the two apart.
	 */
	public List<DIDLObject> getDirectChildren(String id) {
		TreeNode tmp = contentTree.getNodeById(id);
		return tmp == null ? null : tmp.getChildrenAsDIDLObjects();
	}
	
	/**
	 * Case-insensitive literal substring match over the whole tree, root included. A query such as
	 * "item" matches every class name containing it.
	 */
	public List<DIDLObject> searchByUpnpClass(String upnpClass) {
		return contentTree.getNodesByUpnpClass(upnpClass);
	}

    /**
	 * Builds a fixed sample tree of music, picture and video containers with external items.
	 * 
	 * @throws IOException 
	 */
	private void createDataStoreContent() throws IOException {
		//root item
		contentTree = new TreeNode(BoosterUtil.createContainer(ROOT_ID, NO_PARENT_ID, "root", 1));
		
		//create a music parent node and add it to the tree
		TreeNode musicTree = new TreeNode(BoosterUtil.createContainer(TreeNode.getNextId(), contentTree.getId(), "Music", 1));
		musicTree.getDidlObject().setProperty("upnp:albumArtURI", "http://image.lyricspond.com/image/t/artist-the-blues-brothers/album-briefcase-full-of-blues/cd-cover.jpg");
		//add the node to the parent node
		contentTree.addChild(musicTree);

        String externalUrl = "http://stage.media.example/silo/testcontent/soul_man.mp3";
        // The parent id must be the id of the node this item is added to on the next lines, or
        // lookups by parent id disagree with the tree.
        Item externalMusic = BoosterUtil.createAudio(TreeNode.getNextId(), musicTree.getId(), "External", externalUrl, MimeType.MP3_AUDIO.getType());
        externalMusic.setProperty("upnp:genre", "blues");
        externalMusic.setProperty("upnp:artist", "Blues Brothers");
        externalMusic.setProperty("upnp:album", "Briefcase full of blues");
        externalMusic.setProperty("upnp:albumArtURI", "http://image.lyricspond.com/image/t/artist-the-blues-brothers/album-briefcase-full-of-blues/cd-cover.jpg");
        musicTree.addChild(new TreeNode(externalMusic));

		//create a pictures parent node and add it to the tree
		TreeNode photoTree = new TreeNode(BoosterUtil.createContainer(TreeNode.getNextId(), contentTree.getId(), "Pictures", 1));
		//add the node to the parent node
		contentTree.addChild(photoTree);

        externalUrl = "http://stage.media.example/silo/testcontent/redstart.jpg";
        Item externalPhoto = BoosterUtil.createPhoto(TreeNode.getNextId(), photoTree.getId(), "External Photo", externalUrl, MimeType.JPEG.getType());
        photoTree.addChild(new TreeNode(externalPhoto));

		//create a video parent node and add it to the tree
		TreeNode videoTree = new TreeNode(BoosterUtil.createContainer(TreeNode.getNextId(), contentTree.getId(), "Video", 1));
		//add the node to the parent node
		contentTree.addChild(videoTree);

        externalUrl = "http://dev.media.example/shared/the_simpsons_movie_trailer.mp4";
        Item externalVideo = BoosterUtil.createVideo(TreeNode.getNextId(), videoTree.getId(), "External Video", externalUrl, MimeType.MP4_VIDEO.getType());
        videoTree.addChild(new TreeNode(externalVideo));
    }
}
