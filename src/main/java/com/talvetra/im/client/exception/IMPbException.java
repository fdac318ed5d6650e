package com.talvetra.im.client.exception;

/**
 * An IM operation that needs a live connection found none.
 */
public class IMPbException extends Exception {

    public IMPbException(String message) {
        super(message);
    }
}
