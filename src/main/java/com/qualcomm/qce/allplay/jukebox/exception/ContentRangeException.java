package com.qualcomm.qce.allplay.jukebox.exception;

/**
 * Exception for content range errors.
 */
public class ContentRangeException extends Exception {

    /**
     * This holds the same serialVersionUID value as ContentProviderException; each class keeps its
     * own serial form.
     */
    private static final long serialVersionUID = 8474473693806119113L;

    /**
     * Create a new ContentRangeException. The cause is not initialized, and may subsequently be initialized by a
     * call to Throwable.initCause(java.lang.Throwable).
     * 
     * @param detailMessage detail message
     */
    public ContentRangeException(String detailMessage) {
        super(detailMessage);
    }
    
}
