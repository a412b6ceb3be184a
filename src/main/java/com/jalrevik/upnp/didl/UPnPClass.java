/*
 * Lists the UPnP class strings used in this package as dotted values. DIDLUtils compares getVal
 * results by exact equality, so OBJECT_ITEM matches only a plain "object.item" class.
 */
package com.jalrevik.upnp.didl;

public enum UPnPClass {
    OBJECT_CONTAINER("object.container"),
    OBJECT_CONTAINER_ALBUM_MUSICALBUM("object.container.album.musicAlbum"),
    OBJECT_CONTAINER_PERSON_MUSICARTIST("object.container.person.musicArtist"),
    OBJECT_CONTAINER_GENRE_MUSICGENRE("object.container.genre.musicGenre"),
    OBJECT_ITEM("object.item"),
    OBJECT_ITEM_AUDIO_TRACK("object.item.audioItem.musicTrack"),
    OBJECT_ITEM_VIDEO("object.item.videoItem"),
    OBJECT_ITEM_IMAGE("object.item.imageItem.photo"),
    OBJECT_ITEM_TEXT("object.item.textitem");

    private String val;

    UPnPClass(final String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
