/*
 * Base for packet parsers: it decodes a ByteBuffer into a Packet, builds a ping packet, and
 * handles a parsed packet for a given connection.
 */
package com.talvetra.im.client;

import com.talvetra.im.client.packet.Packet;
import com.talvetra.momo.util.encaes.CryptorException;

import java.nio.ByteBuffer;

public abstract class IPacketParser {
    public abstract void parseMessage(AbsConnection connection, Packet packet);

    public abstract Packet generatePingPacket();

    public abstract Packet decodeBuffer(ByteBuffer buffer) throws CryptorException;
}
