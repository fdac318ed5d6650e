package com.talvetra.im.client.packet;

/**
 * Base of the packets the IM client sends and receives.
 */
public abstract class ImPacket implements Packet {

    /**
     * Drops the packet's data once it has been handled.
     */
    public abstract void clear();
}
