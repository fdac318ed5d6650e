package com.talvetra.referee.imj;

public interface ImjIpUpdateListener {
    /** The IM connector should (re)connect to host:port. */
    void onGetAvailableIP(String host, int port);
}
