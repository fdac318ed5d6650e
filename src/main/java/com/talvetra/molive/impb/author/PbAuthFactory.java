/*
 * Creates a new KusoPbAuthAction bound to the given connection on each request, so every login
 * gets its own lock and reply state.
 */
package com.talvetra.molive.impb.author;

import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.auth.AuthenticationFactory;
import com.talvetra.im.client.auth.IAuthentication;

public class PbAuthFactory extends AuthenticationFactory {
    @Override
    public IAuthentication getAuthentication(AbsConnection connection) {
        return new KusoPbAuthAction(connection);
    }

}
