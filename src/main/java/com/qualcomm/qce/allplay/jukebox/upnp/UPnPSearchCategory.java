package com.qualcomm.qce.allplay.jukebox.upnp;

import com.qualcomm.qce.allplay.jukebox.model.AbsSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.Category;

/**
 * Class used to represent a media search category in the music browsing interface.
 *
 */
public class UPnPSearchCategory extends AbsSearchCategory<UPnPMediaSearchRequest> {
    /**
     * Category in the browsing interface that starts with an empty UPnP search request and no
     * query.
     */
    private static final long serialVersionUID = 4174968183643555840L;

    /**
     * Create an instance.
     *
     * @param uniqueId Identifies the category (must be unique).
     * @param parent Parent category. Null if this is a top level category.
     * @param name Category name.
     * @param imageName Image file name base. If null then no images will be used.
     */
    public UPnPSearchCategory(String uniqueId, Category parent, String name, String imageName) {
        // Each category gets its own new request, so no two categories share one.
        super(uniqueId, parent, name, imageName, new UPnPMediaSearchRequest());
    }

    @Override
    public String toString() {
        StringBuilder buffy;

        buffy = new StringBuilder("[");
        buffy.append("mUniqueId=").append(this.mUniqueId);
        buffy.append(",mImageNameInResources=").append(this.mImageNameInResources);
        buffy.append(",mCategories=").append(this.mCategories);
        buffy.append(",mView=").append(this.mView);
        buffy.append(",mRequest=").append(this.mRequest);
        buffy.append("]");
        return buffy.toString();
    }
}
