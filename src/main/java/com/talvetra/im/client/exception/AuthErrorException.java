package com.talvetra.im.client.exception;

/**
 * Authentication failed; the session must not retry the login.
 */
public class AuthErrorException extends Exception {

    public AuthErrorException(String message) {
        super(message);
    }
}
