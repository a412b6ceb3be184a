/*
 * ControlAPIException subtype whose three constructors hand a message, a cause, or both to the
 * parent, letting callers wrap a lower-level error as a checked API exception.
 */
package com.jalrevik.control.api.common.type;

public class ControlAPIServiceNotFoundException extends ControlAPIException {

    /** serialVersionUID **/
    private static final long serialVersionUID = 1017585808169905491L;

    public ControlAPIServiceNotFoundException(String message) {
        super(message);
    }

    public ControlAPIServiceNotFoundException(Throwable cause) {
        super(cause);
    }

    public ControlAPIServiceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

}
