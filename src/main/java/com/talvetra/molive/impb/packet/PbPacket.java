/*
 * Packet type for outgoing and incoming traffic, built from raw bytes or a protobuf message.
 * decodeBuffer reads a header and then treats the remaining bytes as the body. A type 6 body is
 * kept as it arrives, a type 2 body goes through author decryption, and any other type goes
 * through the normal decryption.
 */
package com.talvetra.molive.impb.packet;

import android.util.Log;

import com.google.protobuf.GeneratedMessageV3;
import com.talvetra.molive.impb.keystore.PbKeyStoreFactory;
import com.talvetra.momo.util.encaes.CryptorException;

import java.nio.ByteBuffer;

public class PbPacket extends PbPacketBase {

    public PbPacket() {
        super();
    }

    public PbPacket(byte type, byte[] data) {
        super();
        initPacket(type, data);
    }

    public PbPacket(byte type, GeneratedMessageV3 data) {
        super();
        initPacket(type, data.toByteArray());
    }

    public void initPacket(byte type, byte[] data) {
        setType(type);
        setData(data);
    }

    public static PbPacket decodeBuffer(ByteBuffer buffer) throws CryptorException {

        PbPacket pbPacket = new PbPacket();

        PbPacketHeader header = pbPacket.getPacketHeader();
        PbPacketHeader.decodeHeader(header, buffer);

        // The body size is the backing array length minus 12. The array must therefore start with
        // the header and end with the body, with no length field; otherwise get throws
        // BufferUnderflowException.
        byte[] body = new byte[buffer.array().length - PbPacketHeader.HEADER_LENGTH];
        buffer.get(body);
        Log.i("pbPacket", "getType:" + pbPacket.getPacketHeader().getType());
        if (pbPacket.getPacketHeader().getType() == 6) {
            pbPacket.setData(body);
        } else if (pbPacket.getPacketHeader().getType() == 2) {
            byte[] decryptBody = PbKeyStoreFactory.createFactory().createKeyStore().getDecryptAuthor(body);
            // The payload holds plaintext, so the packet can be read like one built locally.
            pbPacket.setData(ByteBuffer.wrap(decryptBody));
        } else {
            byte[] decryptBody = PbKeyStoreFactory.createFactory().createKeyStore().getDecryptNormalData(body);
            pbPacket.setData(ByteBuffer.wrap(decryptBody));
        }

        return pbPacket;
    }

    public boolean hasBody() {
        return getData() != null;
    }

}
