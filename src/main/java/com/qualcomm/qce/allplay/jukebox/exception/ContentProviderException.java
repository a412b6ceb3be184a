package com.qualcomm.qce.allplay.jukebox.exception;

/**
 * Class for content provider exceptions.
 */
public class ContentProviderException extends Exception {

    /** Unknown error code */
    public static final int ERROR_UNKNOWN = 0;

    /** SD card error code */
    public static final int ERROR_SD_CARD_UNAVAILABLE = 1;

    /** Storage permission error code */
    public static final int ERROR_STORAGE_PERMISSION = 2;

    private static final long serialVersionUID = 8474473693806119113L;

    /** error code */
    private int code = -1;

    /**
     * Create a new ContentProviderException from an existing exception, with the cause initialized.
     * 
     * @param detailMessage detail message
     * @param cause cause
     */
    public ContentProviderException(int code, String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        // The code is set after super returns because a field cannot be assigned before the
        // superclass constructor runs.
        this.code = code;
    }

    /**
     * Create a new ContentProviderException from an existing exception, with just the cause initialized.
     * 
     * @param cause cause.
     */
    public ContentProviderException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    /**
     * Create a new ContentProviderException. The cause is not initialized, and may subsequently be initialized by a
     * call to Throwable.initCause(java.lang.Throwable).
     * 
     * @param detailMessage detail message
     */
    public ContentProviderException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    /**
     * Create a new ContentProviderException from an existing exception, with the cause initialized.
     * 
     * @param detailMessage detail message
     * @param cause cause
     */
    public ContentProviderException(String detailMessage, Throwable cause) {
        // The constructors without a code leave it at -1, not ERROR_UNKNOWN, so callers should
        // check for both values.
        super(detailMessage, cause);
    }

    /**
     * Create a new ContentProviderException from an existing exception, with just the cause initialized.
     * 
     * @param cause cause.
     */
    public ContentProviderException(Throwable cause) {
        super(cause);
    }

    /**
     * Create a new ContentProviderException. The cause is not initialized, and may subsequently be initialized by a
     * call to Throwable.initCause(java.lang.Throwable).
     * 
     * @param detailMessage detail message
     */
    public ContentProviderException(String detailMessage) {
        super(detailMessage);
    }
    
    /**
     * Get the error code
     * @return the error code
     */
    public int getCode() {
        return code;
    }
    
}
