package com.talvetra.im.client.auth;

import com.talvetra.im.client.exception.AuthErrorException;

/**
 * The server refused the login, with its error code and message.
 */
public class AuthorException extends AuthErrorException {

    public AuthorException(int ec, String em) {
        super(ec + ":" + em);
    }
}
