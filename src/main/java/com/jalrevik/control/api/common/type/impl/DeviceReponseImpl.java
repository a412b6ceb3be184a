/*
 * Maps an XML "DeviceResponse" element onto an API response that carries an optional list of
 * devices on top of the inherited response state. The root is non-strict, so unknown elements are
 * ignored, and toString, hashCode and equals each combine the inherited result with the device
 * list.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Device;
import com.jalrevik.control.api.common.type.DeviceResponse;

import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false,name="DeviceResponse")
public class DeviceReponseImpl extends APIResponseImpl implements DeviceResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * Optional element: when the XML has no device list this stays null, so callers of getDevices
	 * must allow for null.
	 */
	@ElementList(required=false)
	private List<Device> devices;

	/**
	 * @return the devices
	 */
	public List<Device> getDevices() {
		return devices;
	}

	/**
	 * @param devices the devices to set
	 */
	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("DeviceReponseImpl [\n");
		sb.append(super.toString());

		sb.append("\ndevices: (");
		// A null list prints as empty parentheses "()" rather than "null", the same as an empty
		// list.
		if (devices != null) {
			Iterator<Device> deviceIter = devices.iterator();
			while (deviceIter.hasNext()) {
				sb.append('\n').append(deviceIter.next());
			}

		}
		sb.append(")\n]");
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((devices == null) ? 0 : devices.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Inherited state is compared first, so two responses with equal device lists still differ
		// if their base response state differs.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof DeviceReponseImpl))
			return false;
		DeviceReponseImpl other = (DeviceReponseImpl) obj;
		if (devices == null) {
			if (other.devices != null)
				return false;
		} else if (!devices.equals(other.devices))
			return false;
		return true;
	}

}
