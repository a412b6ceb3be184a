package com.qualcomm.qce.allplay.jukebox.exception;

/**
 * Class for out of memory exceptions.
 */
public class OutOfMemoryException extends Exception {

    /**
     * This class has no constructor of its own, so it can only be created with no message and no
     * cause.
     */
    private static final long serialVersionUID = 2605013524030320439L;
    
}
