/*
 * Checked base exception for the control API; each constructor forwards a message, a cause, or
 * both to Exception unchanged.
 */
package com.jalrevik.control.api.common.type;

public class ControlAPIException extends Exception {
    
    /** serialVersionUID **/
    private static final long serialVersionUID = 1L;

    public ControlAPIException(String message) {
        super(message);
    }

    public ControlAPIException(Throwable cause) {
        super(cause);
    }

    public ControlAPIException(String message, Throwable cause) {
        super(message, cause);
    }
}
