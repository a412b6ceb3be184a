/*
 * ControlAPIException subtype whose constructors pass a message and a cause straight to the
 * parent, so an underlying error can be wrapped and caught as a ControlAPIException.
 */
package com.jalrevik.control.api.common.type;

public class ControlAPIServiceMethodInvokeException extends ControlAPIException {

    /** serialVersionUID **/
    private static final long serialVersionUID = -5745411211666751161L;

    public ControlAPIServiceMethodInvokeException(String message) {
        super(message);
    }

    public ControlAPIServiceMethodInvokeException(Throwable cause) {
        super(cause);
    }

    public ControlAPIServiceMethodInvokeException(String message, Throwable cause) {
        super(message, cause);
    }
}
