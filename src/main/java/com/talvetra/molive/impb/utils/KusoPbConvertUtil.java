/*
 * Turns a raw packet's type byte and payload into the matching parsed protobuf message. The packet
 * overload only unpacks type and data and delegates. The type overload lazily builds one shared
 * extension registry, dispatches on the type byte and calls that message class's parseFrom. Both
 * an unknown type and a payload that fails to parse yield null, so callers must check the result.
 */
package com.talvetra.molive.impb.utils;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.talvetra.molive.impb.bean.KusoDownProtos;
import com.talvetra.molive.impb.packet.PbPacket;

public class KusoPbConvertUtil {
    /**
     * Created on the first parse and reused for every later one; extensions are registered so that
     * extension fields inside parsed messages are read as typed extensions instead of unknown
     * fields.
     */
    private static ExtensionRegistry registry;

    public static GeneratedMessageV3 getGenerateMsgByPacket(PbPacket packet) {
        return getGenerateMsgByType(packet.getType(), packet.getData());
    }

    public static GeneratedMessageV3 getGenerateMsgByType(byte type, byte[] data) {
        if (registry == null) {
            registry = ExtensionRegistry.newInstance();
            KusoDownProtos.registerAllExtensions(registry);
        }
        GeneratedMessageV3 result = null;
        try {
            // Type bytes other than 2, 4, 5, 7 and 8 match no case and leave result null.
            switch (type) {
                case 2:
                    result = KusoDownProtos.Sauth.parseFrom(data, registry);
                    break;
                case 4:
                    result = KusoDownProtos.RetMsg.parseFrom(data, registry);
                    break;
                case 5:
                    result = KusoDownProtos.Groups.parseFrom(data, registry);
                    break;
                case 7:
                    result = KusoDownProtos.ReConn.parseFrom(data, registry);
                    break;
                case 8:
                    result = KusoDownProtos.Kick.parseFrom(data, registry);
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            // A malformed payload is only printed, not rethrown, so the caller gets null just as
            // for an unknown type.
            e.printStackTrace();
        }
        return result;
    }
}
