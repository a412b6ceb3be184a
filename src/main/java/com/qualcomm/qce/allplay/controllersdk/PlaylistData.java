/*
 * Holds one playlist result: an error code, the media items and a start index. Package-private
 * setters fill it, and setMediaItemList appends to the existing list and skips a null array.
 */
package com.qualcomm.qce.allplay.controllersdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A data structure that stores contents of a playlist and metadata.
 */
public class PlaylistData {
    public Error error = Error.NONE;
    public List<MediaItem> mediaItemList = new ArrayList<MediaItem>();
    public int start = 0;
    
    void setMediaItemList(MediaItem[] mediaItems) {
        if (mediaItems != null) {
            for (int i = 0; i < mediaItems.length; i++)
                mediaItemList.add(mediaItems[i]);
        }
    }

    void setError(Error e) {
        error = e;
    }
    
    void setStart(int s) {
        start = s;
    }
}
