package com.talvetra.liveaccount.exception;

/**
 * Thrown when an account store is synced without a delegate to persist it.
 */
public class DelegateMissingException extends Exception {

    public DelegateMissingException(String message, Throwable cause) {
        super(message, cause);
    }
}
