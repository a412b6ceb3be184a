/*
 * Serializable result contract carrying a list of Error entries; subtypes add their payload
 * fields.
 */
package com.jalrevik.control.api.common.type;

import java.io.Serializable;
import java.util.List;

public interface APIResponse extends Serializable {

    boolean hasError();

    List<Error> getErrors();

    void addError(Error error);
    
    public void setErrors(List<Error> errors);
}
