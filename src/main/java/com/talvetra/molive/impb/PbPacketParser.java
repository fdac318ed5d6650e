/*
 * Routes each received packet to a handler registered on the connection, first by packet id and
 * then by packet type. Decoding bytes into packets and creating keep-alive pings are delegated to
 * the packet classes.
 */
package com.talvetra.molive.impb;

import android.text.TextUtils;

import com.talvetra.im.client.AbsConnection;
import com.talvetra.im.client.IMessageHandler;
import com.talvetra.im.client.IPacketParser;
import com.talvetra.im.client.packet.Packet;
import com.talvetra.molive.impb.packet.PbPacket;
import com.talvetra.molive.impb.packet.PbPingPacket;
import com.talvetra.momo.util.encaes.CryptorException;

import java.nio.ByteBuffer;

public class PbPacketParser extends IPacketParser {

    @Override
    public void parseMessage(AbsConnection connection, Packet packet) {
        processHandler(connection, packet);
    }

    /**
     * The lookup by action runs only when no handler is registered for the id. A packet that no
     * handler accepts is dropped without error.
     */
    public static void processHandler(AbsConnection connection, Packet packet) {
        //process by id
        IMessageHandler handler = null;
        if (!TextUtils.isEmpty(packet.getId())) {
            // Concatenating with an empty string converts the id to a String key.
            handler = connection.findHandlerById("" + packet.getId());
            if (null != handler && handler.matchReceive(packet)) {
                return;
            }
        }

        //process by action
        if (null == handler) {
            handler = connection.findHandlerByAction(packet.getPacketType());
            if (null != handler) {
                if (handler.matchReceive(packet)) {
                    return;
                }
            }
        }
    }

    @Override
    public Packet decodeBuffer(ByteBuffer buffer) throws CryptorException {
        return PbPacket.decodeBuffer(buffer);
    }

    @Override
    public Packet generatePingPacket() {
        return new PbPingPacket();
    }
}
