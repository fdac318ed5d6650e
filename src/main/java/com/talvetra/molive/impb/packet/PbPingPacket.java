/*
 * Ping packet of type 1 with an empty payload, so getBody sends a 16-byte frame with 12 in its
 * length field.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.momo.util.encaes.CryptorException;

public class PbPingPacket extends PbPacket {

    public PbPingPacket() {
        super();
        setType((byte) 1);
        setData(new byte[0]);
    }

    @Override
    public byte[] getData() {
        return super.getData();
    }

    @Override
    public byte[] getBody() throws CryptorException {
        return super.getBody();
    }
}
