package com.talvetra.im.client.exception;

/**
 * No answer to the login packet in time.
 */
public class ConnTimeoutException extends Exception {

    public ConnTimeoutException(String message) {
        super(message);
    }
}
