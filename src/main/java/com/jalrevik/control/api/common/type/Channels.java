package com.jalrevik.control.api.common.type;

import java.io.Serializable;

public interface Channels extends Serializable {
    
    /**
     * Gets the channel metadata for this domain.
     * @return collection of ChannelMetadata
     */
    ChannelMetadata[] getChannelMetaData();
    /**
     * Setter name uses "Metadata" while the getter uses "MetaData"; bean tools that pair accessors
     * by name will not match them.
     */
    void setChannelMetadata(ChannelMetadata[] channelMetaData);
    
    /**
     * Gets the channel preferences for this domain.
     * @return the channel preferences
     */
    String getChannelPreferences();
    void setChannelPreferences(String channelPreferences);

}
