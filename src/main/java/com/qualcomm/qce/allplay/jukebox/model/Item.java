/*
 * Playable list entry whose title, URLs and metadata all come from a wrapped MediaItem, plus a
 * flag saying whether its format is supported. Equality is decided by the MediaItem, while the
 * hash mixes the stream URL and the title. Parcelling writes the MediaItem and then the flag as an
 * int, and the private constructor reads them back in that order.
 */
package com.qualcomm.qce.allplay.jukebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;

public class Item extends ContentListItem {
    
    private static final long serialVersionUID = -6509280470691297858L;
    
    public static final int PHOTO_ITEM_DURATION = 3;
    
    /**
     * Backs every getter here, so it must not be null when they are called.
     */
    protected MediaItem mMediaItem;
    
    /**
     * False unless set; in this class only the copy constructor, setSupportedFormat and
     * unparcelling change it.
     */
    protected boolean mSupportedFormat;    
    
    public Item() {
        mMediaItem = new MediaItem();
    }
    
    /**
     * A null source yields a blank MediaItem with the flag false. Otherwise a new MediaItem is
     * built from the source's, so the two Items never share one MediaItem reference.
     */
    public Item(Item item) {
        if (item != null) {
            this.mMediaItem = new MediaItem(item.getMediaItem());
            this.mSupportedFormat = item.mSupportedFormat;
        } else {
            this.mMediaItem = new MediaItem();
        }
    }
    
    /**
     * Does nothing here; a subclass can override it to take named fields.
     */
    public void setField(String name, String value) {
        // The base item has no extra fields to set.
    }
    
    /**
     * Overrides the inherited title with the MediaItem's, so setting a title elsewhere on the list
     * item has no effect on this result.
     */
    @Override
    public String getTitle() {
        return mMediaItem.getTitle();
    }
    
    /**
     * Stores the reference as is. The getters, equals and hashCode all dereference mMediaItem, so
     * passing null here makes them throw.
     */
    public void setMediaItem(MediaItem mediaItem) {
        mMediaItem = mediaItem;
    }

    public void setSupportedFormat(boolean b) {
        mSupportedFormat = b;
    }
    
    public MediaItem getMediaItem() {
        return mMediaItem;
    }
    
    public String getDescription() {
        return mMediaItem.getDescription();
    }
    
    public String getStreamUrl() {
        return mMediaItem.getStreamUrl();
    }
    
    public String getThumbnailUrl() {
        return mMediaItem.getThumbnailUrl();
    }
    
    public String getAlbum() {
        return mMediaItem.getAlbum();
    }
    
    public String getArtist() {
        return mMediaItem.getArtist();
    }
    
    public String getSubTitle() {
        return mMediaItem.getSubTitle();
    }
    
    public int getDuration() {
        return mMediaItem.getDuration();
    }

    public String getGenre() {
        return mMediaItem.getGenre();
    }
    
    public String getCountry() {
        return mMediaItem.getCountry();
    }
    
    public String getChannel() {
        return mMediaItem.getChannel();
    }    
    
    public String getUserData() {
        return mMediaItem.getUserData();
    }
    
    public boolean isSupportedFormat() {
        return mSupportedFormat;
    }
    
    /**
     * Two Items are equal when their MediaItems are equal; the supported-format flag plays no
     * part.
     */
    @Override
    public boolean equals(Object otherItem) {
        boolean result = false;
        
        if (otherItem != null && otherItem instanceof Item) {
            result = this.mMediaItem.equals(((Item)otherItem).getMediaItem());
        }
        
        return result;
    }
    
    @Override
    public int hashCode() {
        // Example: a null stream URL and the title "Song" give 31 + "Song".hashCode().
        String strurl = getStreamUrl();
        String title = getTitle();
        
        return  31 + (strurl == null ? 0 : strurl.hashCode()) + (title == null ? 0 : title.hashCode());
    }
    
    /**
     * Reads the MediaItem with MediaItem's own class loader, then the flag that was written as 1
     * or 0.
     */
    private Item(Parcel in) {
        mMediaItem = in.readParcelable(MediaItem.class.getClassLoader());
        
        // Need to convert integer to boolean.
        mSupportedFormat = in.readInt() == 1;
    }
    
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }
        
        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The MediaItem must go first because the parcel constructor reads it before the flag.
        dest.writeParcelable(mMediaItem, flag);
        
        // Need to convert boolean to integer.
        dest.writeInt(mSupportedFormat ? 1 : 0);
    }
}
