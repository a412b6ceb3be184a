/*
 * Holds the details of one shift between a source and a target domain on a device: the device name
 * and UUID, the ids and names of both domains, the user it was shifted from, an isShiftedToYou
 * flag, a long shareDate and a client target id. The Simple XML framework maps these fields to and
 * from an XML element named CurrentShift through their annotations, and the getters and setters
 * expose the same fields through the CurrentShift interface. equals, hashCode and toString all
 * cover the same ten fields, so instances with equal values act as one key in hash-based
 * collections.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.CurrentShift;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict=false makes reading skip child elements that have no matching field, instead of failing.
 */
@Root(name="CurrentShift",strict=false)
public class CurrentShiftImpl implements CurrentShift {

	private static final long serialVersionUID = -6578068662316325603L;

	/**
	 * Element names default to the field names, so renaming a field changes the XML it reads and
	 * writes. required=false lets the element be absent, which leaves the field null.
	 */
	@Element(required=false)
	private String deviceName;
  
  @Element(required=false)
  private String deviceUUID;
  
  @Element(required=false)
  private String sourceDomainId;
  
  @Element(required=false)
  private String sourceDomainName;
  
  @Element(required=false)
  private String targetDomainId;
  
  @Element(required=false)
  private String targetDomainName;
  
  @Element(required=false)
  private String shiftedFromUsername;
  
  /**
   * Without required=false, Simple requires this element when reading, so input that lacks it
   * fails to deserialize; it is the only field here that cannot be left out.
   */
  @Element
  private boolean isShiftedToYou;
  
  /**
   * As a primitive, an absent element leaves this at 0 rather than null, and that 0 still takes
   * part in equals and hashCode.
   */
  @Element(required=false)
  private long shareDate;
  
  @Element(required=false)
  private String clientTargetId;
  
  @Override
  public String getDeviceName() {
    return deviceName;
  }

  @Override
  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  @Override
  public String getDeviceUUID() {
    return deviceUUID;
  }

  @Override
  public void setDeviceUUID(String deviceUUID) {
    this.deviceUUID = deviceUUID;
  }

  @Override
  public String getSourceDomainId() {
    return sourceDomainId;
  }

  @Override
  public void setSourceDomainId(String sourceDomainId) {
    this.sourceDomainId = sourceDomainId;
  }

  @Override
  public String getSourceDomainName() {
    return sourceDomainName;
  }

  @Override
  public void setSourceDomainName(String sourceDomainName) {
    this.sourceDomainName = sourceDomainName;
  }

  @Override
  public String getTargetDomainId() {
    return targetDomainId;
  }

  @Override
  public void setTargetDomainId(String targetDomainId) {
    this.targetDomainId = targetDomainId;
  }

  @Override
  public String getTargetDomainName() {
    return targetDomainName;
  }

  @Override
  public void setTargetDomainName(String targetDomainName) {
    this.targetDomainName = targetDomainName;
  }

  @Override
  public String getShiftedFromUsername() {
    return shiftedFromUsername;
  }

  @Override
  public void setShiftedFromUsername(String shiftedFromUsername) {
    this.shiftedFromUsername = shiftedFromUsername;
  }

  @Override
  public boolean isShiftedToYou() {
    return isShiftedToYou;
  }

  @Override
  public void setShiftedToYou(boolean isShiftedToYou) {
    this.isShiftedToYou = isShiftedToYou;
  }

  @Override
  public long getShareDate() {
    return shareDate;
  }

  @Override
  public void setShareDate(long shareDate) {
    this.shareDate = shareDate;
  }

  @Override
  public String getClientTargetId() {
    return clientTargetId;
  }

  @Override
  public void setClientTargetId(String clientTargetId) {
    this.clientTargetId = clientTargetId;
  }

  @Override
  public String toString() {
    // getSimpleName reports the runtime class, so a subclass prints its own name.
    String className = getClass().getSimpleName();
    // Only this segment starts with a space and ends with a comma, while the rest end in a single
    // space. The output looks like "CurrentShiftImpl deviceName [tv], deviceUUID [u1]
    // sourceDomainId [null] ...", with null fields printed as "null".
    String deviceNameStr = " deviceName ["+deviceName+"], ";
    String deviceUUIDStr = "deviceUUID ["+deviceUUID+"] ";
    String sourceDomainIdStr = "sourceDomainId ["+sourceDomainId+"] ";
    String sourceDomainNameStr = "sourceDomainName ["+sourceDomainName+"] ";
    String targetDomainIdStr = "targetDomainId ["+targetDomainId+"] ";
    String targetDomainNameStr = "targetDomainName ["+targetDomainName+"] ";
    String shiftedFromUsernameStr = "shiftedFromUsername ["+shiftedFromUsername+"] ";
    String isShiftedToYouStr = "isShiftedToYou ["+isShiftedToYou+"] ";
    String shareDateStr = "shareDate ["+shareDate+"] ";
    String clientTargetIdStr = "clientTargetId ["+clientTargetId+"] ";
    return className+deviceNameStr+deviceUUIDStr+sourceDomainIdStr+sourceDomainNameStr+targetDomainIdStr+targetDomainNameStr+shiftedFromUsernameStr+isShiftedToYouStr+shareDateStr+clientTargetIdStr;
  }

  @Override
  public int hashCode() {
    // Uses the usual 31-multiplier chain over exactly the fields that equals compares. A field
    // added to one method must be added to the other, or equal objects may get different hashes.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((clientTargetId == null) ? 0 : clientTargetId.hashCode());
    result = prime * result + ((deviceName == null) ? 0 : deviceName.hashCode());
    result = prime * result + ((deviceUUID == null) ? 0 : deviceUUID.hashCode());
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    result = prime * result + (isShiftedToYou ? 1231 : 1237);
    // Folds the 64-bit value into 32 bits as Long.hashCode does. For shareDate 0x100000005, the
    // high word 1 XOR the low word 5 gives 4.
    result = prime * result + (int) (shareDate ^ (shareDate >>> 32));
    result = prime * result + ((shiftedFromUsername == null) ? 0 : shiftedFromUsername.hashCode());
    result = prime * result + ((sourceDomainId == null) ? 0 : sourceDomainId.hashCode());
    result = prime * result + ((sourceDomainName == null) ? 0 : sourceDomainName.hashCode());
    result = prime * result + ((targetDomainId == null) ? 0 : targetDomainId.hashCode());
    result = prime * result + ((targetDomainName == null) ? 0 : targetDomainName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)return true;
    // The instanceof test, rather than a getClass comparison, lets a subclass instance with the
    // same field values compare equal.
    if (obj == null)
      return false;
    else if (!(obj instanceof CurrentShiftImpl))
      return false;
    CurrentShiftImpl other = (CurrentShiftImpl) obj;
    // Each String field is compared null-safely: two nulls match, and a null against a non-null
    // does not.
    if (clientTargetId == null) {
      if (other.clientTargetId != null)
        return false;
    } else if (!clientTargetId.equals(other.clientTargetId))
      return false;
    if (deviceName == null) {
      if (other.deviceName != null)
        return false;
    } else if (!deviceName.equals(other.deviceName))
      return false;
    if (deviceUUID == null) {
      if (other.deviceUUID != null)
        return false;
    } else if (!deviceUUID.equals(other.deviceUUID))
      return false;
    
    if (isShiftedToYou != other.isShiftedToYou)
      return false;
    // The primitive fields compare with != directly, so shareDate values of 0 and an unset 0 are
    // indistinguishable.
    if (shareDate != other.shareDate)
      return false;
    if (shiftedFromUsername == null) {
      if (other.shiftedFromUsername != null)
        return false;
    } else if (!shiftedFromUsername.equals(other.shiftedFromUsername))
      return false;
    if (sourceDomainId == null) {
      if (other.sourceDomainId != null)
        return false;
    } else if (!sourceDomainId.equals(other.sourceDomainId))
      return false;
    if (sourceDomainName == null) {
      if (other.sourceDomainName != null)
        return false;
    } else if (!sourceDomainName.equals(other.sourceDomainName))
      return false;
    if (targetDomainId == null) {
      if (other.targetDomainId != null)
        return false;
    } else if (!targetDomainId.equals(other.targetDomainId))
      return false;
    if (targetDomainName == null) {
      if (other.targetDomainName != null)
        return false;
    } else if (!targetDomainName.equals(other.targetDomainName))
      return false;
    return true;
  }


}
