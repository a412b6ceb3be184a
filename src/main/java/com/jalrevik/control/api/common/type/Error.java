package com.jalrevik.control.api.common.type;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The Class Error.
 */
@Root(name = "Error", strict = false)
public class Error implements Serializable {
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;
    
    /** The code. */
    @Element(required = false)
	private int code;
    
    /** The description. */
    @Element(required = false)
	private String description;
    
    /** The detailed message. */
    @Element(required = false)
	private String detailedMessage;	

    /**
     * Instantiates a new error.
     */
    public Error(){}

    /**
     * Instantiates a new error.
     * 
     * @param errorCode
     *            the error code
     * @param detailedMessage
     *            the detailed message
     */
    public Error(ErrorCode errorCode, String detailedMessage) {
        // Takes the code and description from the ErrorCode so they always match; only the
        // detailed message varies.
        this(errorCode.getErrorCode(), errorCode.getErrorDescription(), detailedMessage);
    }

    /**
     * Instantiates a new error.
     * 
     * @param code
     *            the code
     * @param description
     *            the description
     * @param detailedMessage
     *            the detailed message
     */
    public Error(int code, String description, String detailedMessage) {
        // Sets the fields directly, with no checks; null description or message are allowed and
        // print as "null" in toString.
        this.code = code;
        this.description = description;
		this.detailedMessage = detailedMessage;
	}

	/**
     * Gets the code.
     * 
     * @return the code
     */
    public int getCode() {
		return code;
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Gets the detailed message.
	 * 
	 * @return the detailed message
	 */
	public String getDetailedMessage() {
		return detailedMessage;
	}
	
	/**
	 * Sets the code.
	 * 
	 * @param code
	 *            the new code
	 */
	public void setCode(int code) {
		this.code = code;
	}
	
	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Sets the detailed message.
	 * 
	 * @param detailedMessage
	 *            the new detailed message
	 */
	public void setDetailedMessage(String detailedMessage) {
		this.detailedMessage = detailedMessage;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Used for logging; shows every field, including nulls.
		return "Error [code=" + code + ", description=" + description
				+ ", detailedMessage=" + detailedMessage + "]";
	}
	
}
