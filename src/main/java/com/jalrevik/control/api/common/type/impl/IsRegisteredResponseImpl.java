/*
 * Maps an XML "IsRegisteredResponse" element onto an API response with one registration flag on
 * top of the inherited response state. hashCode and equals mix in the inherited state, while
 * toString prints only the class name and the flag.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.IsRegisteredResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false,name="IsRegisteredResponse")
public class IsRegisteredResponseImpl extends APIResponseImpl implements IsRegisteredResponse {

	private static final long serialVersionUID = -5915791549334267237L;
	/**
	 * Required element, so the XML must carry it; the false initializer only holds for instances
	 * built in code.
	 */
	@Element
	private boolean isRegistered = false;

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.IsRegisteredResponse#isRegistered()
	 */
	@Override
	public boolean isRegistered() {
		return isRegistered;
	}

	public void setIsRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String simpleName = this.getClass().getSimpleName();
		// Only the flag is printed; none of the inherited response state appears in this text.
		String registeredPart = " isRegistered [" + isRegistered + "]";

		return simpleName + registeredPart;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (isRegistered ? 1231 : 1237);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof IsRegisteredResponseImpl))
			return false;
		IsRegisteredResponseImpl other = (IsRegisteredResponseImpl) obj;
		// Reads the other side through its accessor, which for this class returns the same field.
		if (isRegistered != other.isRegistered())
			return false;
		return true;
	}

}
