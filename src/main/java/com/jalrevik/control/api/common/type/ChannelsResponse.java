/*
 * API result that adds a frequency, callback and configuration URLs, and a Channels value (channel
 * metadata plus preferences) to the shared error list.
 */
package com.jalrevik.control.api.common.type;

public interface ChannelsResponse extends APIResponse {
    
    public long getFrequency();

    
    public void setFrequency(long frequency);

    
    public String getCallbackURL();

    
    public void setCallbackURL(String callbackURL);

    public String getConfigurationURL();

    public void setConfigurationURL(String configurationURL);

    public Channels getChannels();

    public void setChannels(Channels channels);
    
}
