package com.talvetra.im.client.exception;

/**
 * No reply to a sent packet in time.
 */
public class ResponseTimeoutException extends Exception {

    public ResponseTimeoutException(String message) {
        super(message);
    }
}
