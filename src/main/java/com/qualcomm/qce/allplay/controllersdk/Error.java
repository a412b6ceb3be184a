package com.qualcomm.qce.allplay.controllersdk;

/**
 * Result of an SDK call, also reported with playback errors.
 */
public enum Error {
    /**
     * The codes run from 0 to 7 in declaration order, so errorValue equals ordinal() here.
     */
    NONE(0),
    REQUEST(1),
    NETWORK(2),
    INVALID_OBJECT(3),
    NOT_CONNECTED(4),
    CONNECTION_IN_PROGRESS(5),
    UNINTERRUPTIBLE(6),
    AUTHENTICATION_CANCELLED(7);

    /**
     * The numeric code of the error, as the native library reports it; NONE is 0.
     */
    public final int errorValue;

    private Error(int value) {
        errorValue = value;
    }
}
