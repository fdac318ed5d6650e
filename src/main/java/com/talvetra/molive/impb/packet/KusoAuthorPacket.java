/*
 * Builds the authentication packet (type 2), whose body is a plain prefix byte array followed by
 * the serialized auth message, which is encrypted with the key store's author encryption. The
 * header records the prefix length so a reader can split the two parts. getBufferData builds and
 * caches that body, and getBody frames it behind a 4-byte length and the 12-byte header.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.molive.impb.bean.KusoUpProtos;
import com.talvetra.molive.impb.keystore.PbKeyStoreFactory;
import com.talvetra.momo.util.encaes.CryptorException;

import java.nio.ByteBuffer;

public class KusoAuthorPacket extends PbPacket {

    private ByteBuffer bodyData;
    private byte[] pkData;

    public KusoAuthorPacket(byte[] pkData, KusoUpProtos.Sauth pbData) {
        super();
        this.pkData = pkData;
        setType((byte) 2);
        setData(pbData.toByteArray());
        // The prefix length goes into the header as a short, so a reader knows where the encrypted
        // part begins.
        header.setPkLength((short) this.pkData.length);
    }

    public ByteBuffer getBufferData() throws CryptorException {
        // The body is built once and cached, so a later setData does not change it.
        if (bodyData != null) {
            return bodyData;
        }
        byte[] author = PbKeyStoreFactory.createFactory().createKeyStore().getAuthorEncrypt(super.getData());
        bodyData =  ByteBuffer.allocate(pkData.length + author.length);
        bodyData.put(pkData);
        bodyData.put(author);
        return bodyData;
    }


    @Override
    public byte[] getBody() throws CryptorException {
        if (getBufferData() == null) {
            return null;
        }

        ByteBuffer body = getBufferData();

        ByteBuffer buffer = ByteBuffer.allocate(DATA_LENGTH_SIZE + PbPacketHeader.HEADER_LENGTH + body.array().length);
        int length = DATA_LENGTH_SIZE + PbPacketHeader.HEADER_LENGTH + body.array().length;
        // The length field excludes its own 4 bytes: a 100-byte body gives a 116-byte frame whose
        // field holds 112.
        buffer.putInt(length - DATA_LENGTH_SIZE);
        PbPacketHeader.encodeHeader(header, buffer);
        buffer.put(body.array());

        return buffer.array();
    }
}
