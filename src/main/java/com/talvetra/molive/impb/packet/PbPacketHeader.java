/*
 * Fixed 12-byte packet header laid out as version, type, script version, prefix length, sequence
 * id, state flag and ext. Fields are 1, 1, 2, 2, 4, 1 and 1 bytes, in ByteBuffer's byte order.
 * decodeHeader reads the fields in that order into an existing header. encodeHeader writes them in
 * the same order, first refreshing the script version from the key holder. Equality covers type,
 * sequence id and version only.
 */
package com.talvetra.molive.impb.packet;

import com.talvetra.im.client.packet.Packet;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.keystore.PbKeyStoreFactory;

import java.nio.ByteBuffer;

public class PbPacketHeader implements Packet {

    /**
     * The sum 1+1+2+2+4+1+1; it must match what encodeHeader writes and decodeHeader reads.
     */
    public static final int HEADER_LENGTH = 12;

    private int seqId;
    private byte type;
    private byte version;
    private short luaVersion;
    /**
     * The length of the plain prefix in an auth packet body; 0 for other packets.
     */
    private short cPkLength;
    private byte ext;
    private byte stateFlag;

    /**
     * Defaults are ext 3 and version 1; PbPacketBase later changes the version to 2.
     */
    public PbPacketHeader() {
        this.seqId = 0;
        this.ext = 3;
        this.stateFlag = 0;
        this.version = 1;
        this.luaVersion = 0;
        this.cPkLength = 0;
    }

    public byte getType() {
        return type;
    }

    @Override
    public String getPacketType() {
        return ProtocolType.getProtocolType((char) type);
    }

    public void setType(byte type) {
        this.type = type;
    }

    /**
     * @return seqId
     */
    public int getSeqId() {
        return seqId;
    }

    /**
     * @param seqId 要设置的 seqId
     */
    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    /**
     * @return version
     */
    public byte getVersion() {
        return version;
    }

    /**
     * @param version 要设置的 version
     */
    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * Advances the buffer by 12 bytes and fills the passed header, which is also returned; fewer
     * than 12 remaining throws BufferUnderflowException.
     */
    public static PbPacketHeader decodeHeader(PbPacketHeader header, ByteBuffer buffer) {
        byte version = buffer.get();
        byte type = buffer.get();
        short luaVersion = buffer.getShort();
        short cPkLength = buffer.getShort();
        int sid = buffer.getInt();
        byte stateFlag = buffer.get();
        byte ext = buffer.get();
        header.luaVersion = luaVersion;
        header.cPkLength = cPkLength;
        header.ext = ext;
        header.stateFlag = stateFlag;
        header.seqId = sid;
        header.type = type;
        header.version = version;
        return header;
    }

    public static void encodeHeader(PbPacketHeader header, ByteBuffer buffer) {
        // Only the low 8 bits survive and they are sign-extended, so 200 is written as -56.
        header.luaVersion = (short) (byte) PbKeyStoreFactory.createFactory().getBaseKeyHolder().getScriptVersion();
        buffer.put(header.version);
        buffer.put(header.type);
        buffer.putShort(header.luaVersion);
        buffer.putShort(header.cPkLength);
        buffer.putInt(header.seqId);
        // The state flag is always written as 1; the stored stateFlag is set only by decoding.
        buffer.put((byte) 1);
        buffer.put(header.ext);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PbPacketHeader that = (PbPacketHeader) o;

        if (type != that.type) return false;
        if (seqId != that.seqId) return false;
        if (version != that.version) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) type;
        result = 31 * result + (int) (seqId ^ (seqId >>> 32));
        result = 31 * result + (int) version;
        return result;
    }

    @Override
    public String toString() {
        return "PbPacketHeader{" +
                "type=" + type +
                ", seqId=" + seqId +
                ", version=" + version +
                ", lua_ver=" + luaVersion +
                ", c_pk_len=" + cPkLength +
                ", ext=" + ext +
                '}';
    }

    @Override
    public byte[] getBody() {
        // A header carries no payload, so both body and data are empty arrays.
        return new byte[0];
    }

    @Override
    public byte[] getData() {
        return new byte[0];
    }

    @Override
    public String getId() {
        return "" + getSeqId();
    }

    public void setPkLength(short pkLength) {
        this.cPkLength = pkLength;
    }

    /**
     * Leaves every field unchanged.
     */
    public void clear() {
    }
}
