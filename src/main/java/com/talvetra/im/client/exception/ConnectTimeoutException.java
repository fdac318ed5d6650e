package com.talvetra.im.client.exception;

/**
 * The socket did not connect in time.
 */
public class ConnectTimeoutException extends java.io.IOException {

    public ConnectTimeoutException(String message) {
        super(message);
    }
}
