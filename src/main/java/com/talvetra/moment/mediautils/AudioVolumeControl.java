package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Scales 16-bit PCM in place by a volume ratio; a ratio of 1.0 keeps samples unchanged.
 */
public class AudioVolumeControl extends AudioProcessor {
    private float mAudioRatio = 1.0f;
    private ByteBuffer mTmpBuffer;
    private byte[] mAudioFrame;

    public void AudioVolumeControl(){

    }

    public void setAudioRatio(float ratio){
        mAudioRatio = ratio;
    }


    public PacketData processAudioFrame(PacketData fameData, int length, long audioPts) {
        // The scratch buffer only grows; it is reallocated when a frame is longer than any earlier
        // one.
        if(mTmpBuffer == null || length > mTmpBuffer.capacity())
        {
            mTmpBuffer = ByteBuffer.allocate(length);
        }
        ByteBuffer buffer = fameData.getFrameBuffer();
        ((Buffer) buffer).position(0);
        buffer.get(mTmpBuffer.array(),0,length);
        ((Buffer) mTmpBuffer).position(0);
        ((Buffer) mTmpBuffer).limit(length);
        normalizeMix(mTmpBuffer, mTmpBuffer.remaining(),mAudioRatio);
        ((Buffer) mTmpBuffer).position(0);
        ((Buffer) mTmpBuffer).limit(length);
        // The returned packet holds this instance's reused buffer, so the next call overwrites its
        // contents.
        fameData.setFrameBuffer(mTmpBuffer);
        return fameData;
    }

    public void release() {
        mTmpBuffer = null;
        mAudioFrame = null;
        mAudioRatio = 1.0f;
    }


    /**
     * Returns null for a null or empty frame; a trailing odd byte is left unscaled.
     */
    private ByteBuffer normalizeMix(ByteBuffer frame, int length,float ratio) {
        if (null == frame || 0 == length) {
            return null;
        }

        if (null == mAudioFrame || mAudioFrame.length < length) {
            mAudioFrame = new byte[length];
        }
        byte[] sampleChar = mAudioFrame;
        frame.get(sampleChar, 0, length);
        // scale each little-endian 16-bit sample by the ratio
        for (int i = 0; i < length / 2; i++) {
            // Ratio 0.5 turns 1000 into 500; products beyond the short range are clamped to it,
            // e.g. 20000 * 2.0 = 40000 becomes 32767.
            int scaled = (int) ((short) ((sampleChar[2 * i + 1] << 8 & 0xff00) | (sampleChar[2 * i] & 0xff)) * ratio);
            short s = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, scaled));
            sampleChar[2 * i + 1] = (byte) (s >> 8 & 0xff);
            sampleChar[2 * i] = (byte) (s & 0xff);
        }

        ((Buffer) frame).clear();
        frame.put(sampleChar);
        ((Buffer) frame).rewind();
        return frame;
    }

}
