package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.APIResponse;
import com.jalrevik.control.api.common.type.Error;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Base of the response beans: holds the errors of a response. Subclasses inherit the errors
 * element, so it is read and written with their own elements.
 */
@Root(strict=false, name="APIResponse")
public class APIResponseImpl implements APIResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Optional; stays null until the first error is added or a document carries errors.
	 */
	@ElementList(required=false)
	private List<Error> errors;

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.APIResponse#hasError()
	 */
	@Override
	public boolean hasError() {
		// A null list and an empty list both count as no error, but getErrors can still return
		// null, so callers must check it themselves.
		return errors != null && !errors.isEmpty();
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.APIResponse#getErrors()
	 */
	@Override
	public List<Error> getErrors() {
		return errors;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.APIResponse#setErrors(java.util.List)
	 */
	@Override
	public void setErrors(List<Error> errors) {
		this.errors = errors;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.APIResponse#addError(com.jalrevik.control.api.common.type.Error)
	 */
	@Override
	public void addError(Error error) {
		// The list is created on the first error, so a response without errors keeps the field
		// null and Simple writes no errors element for it.
		if (errors == null) {
			errors = new ArrayList<Error>();
		}
		errors.add(error);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("APIResponseImpl ( errors = ");
		sb.append(errors).append(" )");
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((errors == null) ? 0 : errors.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets subclasses through, so they can call this method for the errors and then
		// check their own type.
		if (!(obj instanceof APIResponseImpl))
			return false;
		APIResponseImpl other = (APIResponseImpl) obj;
		// A null list and an empty list are unequal here, although hasError treats them alike.
		if (errors == null) {
			if (other.errors != null)
				return false;
		} else if (!errors.equals(other.errors))
			return false;
		return true;
	}

}
