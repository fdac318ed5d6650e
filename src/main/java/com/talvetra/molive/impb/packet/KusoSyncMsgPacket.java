/*
 * Sync-message packet of type 10 that carries an empty payload, so its frame is only the length
 * field and the header.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.momo.util.encaes.CryptorException;

public class KusoSyncMsgPacket extends PbPacket {

    public KusoSyncMsgPacket() {
        super();
        setType((byte) 10);
        // An empty array rather than null takes the branch in getBody that sends no body bytes.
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
