package com.talvetra.im.client.auth;

import com.talvetra.im.client.AbsConnection;

/**
 * Gives the connection the authentication step for each login.
 */
public abstract class AuthenticationFactory {

    public abstract IAuthentication getAuthentication(AbsConnection connection);
}
