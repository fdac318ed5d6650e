package com.talvetra.im.client.packet;

/**
 * Queued by the packet writer's shutdown to wake its thread; it is never written.
 */
public class QuitListPacket implements Packet {

    @Override
    public byte[] getBody() {
        return null;
    }

    @Override
    public byte[] getData() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getPacketType() {
        return null;
    }
}
