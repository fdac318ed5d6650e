/*
 * Base packet that pairs a header with a plaintext payload buffer. The no-arg constructor gives
 * each new packet the next sequence id and version 2. getBody produces the wire frame: an int
 * length, the header, then the payload encrypted with the normal key. decodeBuffer instead reads
 * the header, an int length and the raw data. Equality, hashing and toString depend only on the
 * header.
 */
package com.talvetra.molive.impb.packet;

import android.os.Looper;

import com.talvetra.im.client.packet.ImPacket;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.keystore.PbKeyStoreFactory;
import com.talvetra.molive.impb.util.PbIDUtils;
import com.talvetra.momo.util.encaes.CryptorException;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PbPacketBase extends ImPacket implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The size of the int length field that opens each frame; the value it holds counts the header
     * and body but not itself.
     */
    protected static final int DATA_LENGTH_SIZE = 4;
    /**
     * Overrides the header's default version of 1 for packets made by the no-arg constructor.
     */
    private static final byte shortVersion = 0x02;

    /**
     * The plaintext payload; getData and getBody read its backing array, so it must be
     * array-backed.
     */
    private ByteBuffer data;
    protected PbPacketHeader header;

    public PbPacketBase() {
        super();
        header = new PbPacketHeader();
        setSeqId(PbIDUtils.nextSeqId());

        setVersion(shortVersion);
    }

    /**
     * This constructor uses the given header as is and assigns no sequence id or version.
     */
    public PbPacketBase(PbPacketHeader header) {
        super();
        this.header = header;
    }

    public void setHeader(PbPacketHeader header) {
        this.header = header;
    }

    public void setSeqId(int seqId) {
        this.header.setSeqId(seqId);
    }

    public int getSeqId() {
        return this.header.getSeqId();
    }

    public byte getType() {
        return header.getType();
    }

    @Override
    public String getPacketType() {
        return ProtocolType.getProtocolType((char) getType());
    }

    public void setType(byte type) {
        this.header.setType(type);
    }

    public byte getVersion() {
        return header.getVersion();
    }

    public void setVersion(byte version) {
        this.header.setVersion(version);
    }

    public PbPacketHeader getPacketHeader() {
        return header;
    }

    @Override
    public byte[] getData() {
        // Needs data to be set; clear() sets it to null.
        return data.array();
    }

    public void setData(byte[] data) {
        this.data = ByteBuffer.wrap(data);
    }

    public void setData(ByteBuffer data) {
        this.data = data;
    }

    public static PbPacketBase decodeBuffer(ByteBuffer buffer) {

        // The new packet takes a sequence id here, which the decoded header then overwrites.
        PbPacketBase pbPacket = new PbPacketBase();

        PbPacketHeader header = pbPacket.header;
        PbPacketHeader.decodeHeader(header, buffer);

        int dataLength = buffer.getInt();
        // A negative or oversized length is rejected before allocation: with 5 bytes remaining, a
        // length of 8 throws.
        if (dataLength < 0 || dataLength > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] data = new byte[dataLength];
        buffer.get(data);
        pbPacket.data = ByteBuffer.wrap(data);

        return pbPacket;
    }

    public int getLength() {
        // Counts the plaintext capacity, not the encrypted body, so it can differ from the length
        // of getBody's result.
        return DATA_LENGTH_SIZE + PbPacketHeader.HEADER_LENGTH + data.capacity();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PbPacketBase that = (PbPacketBase) o;

        // Two packets with equal headers are equal even when their payloads differ.
        if (header != null ? !header.equals(that.header) : that.header != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return header != null ? header.hashCode() : 0;
    }

    @Override
    public String toString() {
        return header != null ? header.toString() : "";
    }

    public String toJson() {
        return toString();
    }

    @Override
    public byte[] getBody() throws CryptorException {
        // With no payload the frame is the length field and header only: 16 bytes, with 12 in the
        // length field.
        if (data == null) {
            ByteBuffer buffer = ByteBuffer.allocate(DATA_LENGTH_SIZE + PbPacketHeader.HEADER_LENGTH);
            int length = DATA_LENGTH_SIZE + PbPacketHeader.HEADER_LENGTH;
            buffer.putInt(length - DATA_LENGTH_SIZE);
            PbPacketHeader.encodeHeader(header, buffer);
            return buffer.array();
        }
        byte[] body = null;

        // An empty payload skips encryption and adds no body bytes.
        if (data.array().length <= 0) {
            body = ByteBuffer.allocate(0).array();
        } else {
            body = PbKeyStoreFactory.createFactory().createKeyStore().getEncrypt(data.array());
        }

        ByteBuffer buffer = ByteBuffer.allocate(DATA_LENGTH_SIZE + PbPacketHeader.HEADER_LENGTH + body.length);
        int length = DATA_LENGTH_SIZE + PbPacketHeader.HEADER_LENGTH + body.length;
        buffer.putInt(length - DATA_LENGTH_SIZE);
        // A frame over 16384 bytes (header plus encrypted body) is still encoded and returned.
        // This block only assembles a text with the stack trace off the main thread, and it
        // swallows any exception.
        if (body.length + PbPacketHeader.HEADER_LENGTH > 16 * 1024) {
            try {
                if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                    StackTraceElement[] trac = Thread.currentThread().getStackTrace();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Error!! PBlength Error,:" + header.getType() + header.toString() + "\n");
                    if (trac != null) {
                        for (StackTraceElement s : trac) {
                            sb.append(s.getClassName());
                            sb.append("(");
                            sb.append(s.getFileName());
                            sb.append(":");
                            sb.append(s.getLineNumber());
                            sb.append(")");
                            sb.append("\n");
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // The header must come right after the length field; encodeHeader also refreshes the
        // script-version field.
        PbPacketHeader.encodeHeader(header, buffer);
        buffer.put(body);
        return buffer.array();
    }

    @Override
    public String getId() {
        // The id is the sequence id written in decimal.
        return "" + getSeqId();
    }

    @Override
    public void clear() {
        if (data != null) {
            data.clear();
            data = null;
        }

        if (header != null) {
            header.clear();
        }
    }
}
