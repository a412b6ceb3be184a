/*
 * ControlAPIException subtype with message, cause and message-plus-cause constructors, each
 * delegating unchanged to the parent, so any handler that catches ControlAPIException also catches
 * this one.
 */
package com.jalrevik.control.api.common.type;

public class ControlAPIServiceMethodNotFoundException extends
        ControlAPIException {

    /** serialVersionUID **/
    private static final long serialVersionUID = -6965645855482564859L;

    public ControlAPIServiceMethodNotFoundException(String message) {
        super(message);
    }

    public ControlAPIServiceMethodNotFoundException(Throwable cause) {
        super(cause);
    }

    public ControlAPIServiceMethodNotFoundException(String message,
            Throwable cause) {
        super(message, cause);
    }

}
