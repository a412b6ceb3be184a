/*
 * Presents PlaylistManager's playlists as browsable content through one lazily created shared
 * instance. getContent reads the request's q string as a URI. Without an id query parameter it
 * returns one group per playlist, each carrying a follow-up request whose q names that playlist.
 * With an id it returns that playlist's media items, so browsing takes two calls, the group's
 * request being passed back into getContent.
 */
package com.qualcomm.qce.allplay.jukebox.provider;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.manager.PlaylistManager;
import com.qualcomm.qce.allplay.jukebox.model.ContentList;
import com.qualcomm.qce.allplay.jukebox.model.DataList;
import com.qualcomm.qce.allplay.jukebox.model.IContentAction;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.LocalMediaItem;
import com.qualcomm.qce.allplay.jukebox.model.MediaGroup;
import com.qualcomm.qce.allplay.jukebox.model.PlaylistSearchRequest;

import java.util.List;

public class PlaylistProvider implements IPlaylistProvider {

	private static final String TAG = "PlaylistProvider";
	
	private static PlaylistProvider sInstance;
	
	/**
	 * Created on first use; the second null check inside the lock stops two threads that both saw
	 * null from each creating an instance.
	 */
	public static PlaylistProvider getInstance() {
		if (sInstance == null) {
			synchronized (PlaylistProvider.class) {
				if (sInstance == null) {
					sInstance = new PlaylistProvider();
				}
			}
		}
		return sInstance;
	}
	
	@Override
	public IContentModel getContent(final Context context, final IContentAction contentAction, final IContentModel listToAppend) throws ContentProviderException {	
		Log.v(TAG, "getContent(final IContentAction contentAction, final IContentModel listToAppend)");
		
		// Only playlist requests are served; anything else is reported as a
		// ContentProviderException rather than as an empty list.
		if (!(contentAction instanceof PlaylistSearchRequest)) {
			throw new ContentProviderException("contentAction not a PlaylistSearchRequest!");
		}
		
		final PlaylistSearchRequest request = (PlaylistSearchRequest) contentAction; 
		final String groupBy = request.getGroupBy();
	    final String sortBy = request.getSortBy();
	    final String uri = request.getQ();
		
	    final Uri playlistURI = Uri.parse(uri);
	    
	    final PlaylistManager manager = PlaylistManager.getInstance();
	    final ContentList container = new ContentList();
	    DataList dataList = container.getDataList();
	    
	    // Without an id, list the playlists; with one, list the items of that playlist
	    String id = playlistURI.getQueryParameter("id");
	    if (id == null) {
	    	List<String> groups = manager.getPlaylists();
	    	for (String group: groups) {
	    		PlaylistSearchRequest playlist = new PlaylistSearchRequest();
		    	playlist.setQ(request.getQ() + "?id=" + Uri.encode(group));
		    	// The playlist name fills both the second and the third argument, and the
		    	// follow-up request goes last.
		    	MediaGroup dataGroup = new MediaGroup(groupBy, group, group, 0, playlist);
		    	dataList.addGroup(dataGroup);
	    	}
	    } else {
	    	Log.e(TAG, "[getContent] id=" + id);
	    	List<MediaItem> items = manager.getPlaylist(id);
	    	// A null item list from the manager yields an empty container rather than an error.
	    	if (items != null) {
    	    	for (MediaItem item : items) {
    	    		LocalMediaItem localItem = new LocalMediaItem();
    	    		localItem.setMediaItem(item);
    	    		// Every item is marked as a supported format, without any check of the media
    	    		// itself.
    	    		localItem.setSupportedFormat(true);
    	    		dataList.addItem(localItem);
    	    	}
	    	}
	    }
		
		return container;
	}	

	@Override
	public IContentModel searchContent(final Context context, final IContentAction contentAction, final String searchQuery) throws ContentProviderException {
		return null;
	}

}
