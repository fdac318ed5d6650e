/*
 * Serializes a protobuf message into the payload of a packet of the caller's type.
 */
package com.talvetra.molive.impb.packet;

import com.google.protobuf.GeneratedMessageV3;
import com.talvetra.im.client.AbsConnection;

public class PbMessagePacket extends PbPacket {
    private static final int MESSAGE_TIME_OUT = 10;

    public PbMessagePacket(AbsConnection absConnection, byte type, GeneratedMessageV3 data) {
        super(type, data);
    }
}
