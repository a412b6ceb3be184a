package com.jalrevik.control.api.common.type;

public interface ShiftingResponse extends APIResponse {
    //The frequency of the shifting calls
    long getFrequency();
    
    //The Shifting interface contains the shifting data
    Shifting getShifting();

    /**
     * The URL the response tells the client to call back on.
     */
    String getCallbackURL();

    void setCallbackURL(String url);

    /**
     * The interval between shifting calls. The unit is not fixed by this interface.
     */
    void setFrequency(long frequency);

    void setShifting(Shifting shifting);
}
