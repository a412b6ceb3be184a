/*
 * API result that adds a frequency value and a callback URL to the shared error list.
 */
package com.jalrevik.control.api.common.type;

public interface AnnounceResponse extends APIResponse {
    
    public long getFrequency();

    
    public void setFrequency(long frequency);

    
    public String getCallbackURL();

    
    public void setCallbackURL(String callbackURL);
    
    
    
}
