/*
 * API result listing supported MIME types alongside the error list.
 */
package com.jalrevik.control.api.common.type;

public interface DeviceCapabilities extends APIResponse {

    public String[] getSupportedMimeTypes();
    
    public void setSupportedMimeTypes(String[] mimeTypes);
    
}
