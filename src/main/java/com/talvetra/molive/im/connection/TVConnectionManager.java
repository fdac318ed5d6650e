/*
 * Turns the session's IM server entries into the InternetAddress list kept in the inherited
 * mImserverAddresses field. The constructor fills that field only after the superclass has
 * received the session service.
 */
package com.talvetra.molive.im.connection;

import com.talvetra.molive.impb.InternetAddress;
import com.talvetra.molive.impb.PbBaseConnectionManager;
import com.talvetra.molive.impb.PbBaseSessionService;
import com.talvetra.molive.impb.bean.UserSessionIMServer;

import java.util.ArrayList;
import java.util.List;

public class TVConnectionManager extends PbBaseConnectionManager {

    public TVConnectionManager(PbBaseSessionService imHandler, List<UserSessionIMServer> ims) {
        super(imHandler);
        this.mImserverAddresses = getInternetAddress(ims);
    }

    private ArrayList<InternetAddress> getInternetAddress(List<UserSessionIMServer> ims) {
        ArrayList<InternetAddress> internetAddresses = new ArrayList<>();
        // A null or empty list gives an empty list, not null, so the field holds a list even when
        // there are no servers.
        if (ims == null || ims.size() <= 0) {
            return internetAddresses;
        }
        for (UserSessionIMServer ims_ : ims) {
            internetAddresses.add(new InternetAddress(ims_.getHost(), ims_.getPort()));
        }
        return internetAddresses;
    }
}
