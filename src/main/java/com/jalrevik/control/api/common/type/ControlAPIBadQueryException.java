/*
 * ControlAPIException subtype for a rejected query; its three constructors pass a message, a
 * cause, or both straight to the parent unchanged.
 */
package com.jalrevik.control.api.common.type;

public class ControlAPIBadQueryException extends ControlAPIException {

    /** serialVersionUID **/
    private static final long serialVersionUID = 1541209105458151249L;

    public ControlAPIBadQueryException(String message) {
        super(message);
    }

    public ControlAPIBadQueryException(Throwable cause) {
        super(cause);
    }

    public ControlAPIBadQueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
