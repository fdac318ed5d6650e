package com.talvetra.molive.im.packethandler;

/**
 * Socket status of the IM service, in the form it is written to JSON.
 */
public class HASocketStatusMessage {

    private int status;

    public HASocketStatusMessage(int status) {
        this.status = status;
    }
}
