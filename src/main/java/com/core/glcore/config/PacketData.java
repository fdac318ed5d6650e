package com.core.glcore.config;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * One media packet: a frame buffer and its MediaCodec buffer info.
 */
public class PacketData {
    private ByteBuffer mFrameBuffer;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public PacketData(int size) {
        mFrameBuffer = ByteBuffer.allocate(size);
    }

    public PacketData(ByteBuffer buffer) {
        mFrameBuffer = buffer;
    }

    public ByteBuffer getFrameBuffer() {
        return mFrameBuffer;
    }

    public void setFrameBuffer(ByteBuffer buffer) {
        mFrameBuffer = buffer;
    }

    public void setBuffInfo(int size, int offset, int flags, long ptsUs, int trackType) {
        mBufferInfo.set(offset, size, ptsUs, flags);
    }

    public MediaCodec.BufferInfo getFrameBufferInfo() {
        return mBufferInfo;
    }
}
