/*
 * Builds containers and audio, image and video items for a content directory. Each factory fills
 * the shared id, parent, title, class and restricted fields through setCommonFields. Items also
 * get a single res holding the url and a protocolInfo derived from the mime type.
 */
package com.jalrevik.upnp.cdir;

import com.jalrevik.upnp.client.dnla.MimeType;
import com.jalrevik.upnp.client.dnla.type.DNLATypeException;
import com.jalrevik.upnp.didl.Container;
import com.jalrevik.upnp.didl.DIDLObject;
import com.jalrevik.upnp.didl.Item;
import com.jalrevik.upnp.didl.Res;
import com.jalrevik.upnp.didl.UPnPClass;

/**
 * Builds the DIDL objects of the sample content directory. Every object is restricted, and each
 * item carries one res element for its url, with the DLNA protocolInfo of its mime type.
 */
public class BoosterUtil {

    public static Container createContainer(String id, String parentId, String title, int childCount) {
        Container container = new Container();
        setCommonFields(container, id, parentId, title, UPnPClass.OBJECT_CONTAINER.getVal());
        // The count is stored as given; nothing here checks it against the children actually
        // created.
        container.setChildCount(childCount);
        return container;
    }

    public static Item createAudio(String id, String parentId, String title, String url, String mimeType) {
        return createItem(id, parentId, title, UPnPClass.OBJECT_ITEM_AUDIO_TRACK.getVal(), url, mimeType);
    }

    public static Item createPhoto(String id, String parentId, String title, String url, String mimeType) {
        return createItem(id, parentId, title, UPnPClass.OBJECT_ITEM_IMAGE.getVal(), url, mimeType);
    }

    public static Item createVideo(String id, String parentId, String title, String url, String mimeType) {
        return createItem(id, parentId, title, UPnPClass.OBJECT_ITEM_VIDEO.getVal(), url, mimeType);
    }

    private static Item createItem(String id, String parentId, String title, String upnpClass, String url, String mimeType) {
        Item item = new Item();
        setCommonFields(item, id, parentId, title, upnpClass);
        Res res = new Res();
        res.setUrl(url);
        res.setProtocolInfo(getProtocolInfo(url, mimeType));
        // Each item gets exactly one resource, the url passed in.
        item.setRes(new Res[]{res});
        return item;
    }

    private static void setCommonFields(DIDLObject object, String id, String parentId, String title, String upnpClass) {
        object.setId(id);
        object.setParentId(parentId);
        object.setTitle(title);
        object.setUpnpClass(upnpClass);
        // Every object built here is marked restricted.
        object.setRestricted(true);
    }

    /**
     * Falls back to a protocolInfo with no DLNA fields when the type gives none.
     */
    private static String getProtocolInfo(String url, String mimeType) {
        String protocolInfo = null;
        try {
            // Looks up the DLNA type for the mime type and lets it build the protocolInfo for this
            // url; a DNLATypeException leaves protocolInfo null.
            protocolInfo = MimeType.getDNLATypeByValue(mimeType).getProtocolInfo(url);
        } catch (DNLATypeException e) {
            // use the fallback below
        }
        // Used when the lookup failed or returned a null protocolInfo: for mimeType "audio/mpeg"
        // this yields "http-get:*:audio/mpeg:*".
        return protocolInfo != null ? protocolInfo : "http-get:*:" + mimeType + ":*";
    }
}
