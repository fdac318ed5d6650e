package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;

/**
 * A stage of the PCM chain. The base keeps the sample format and passes frames through.
 */
public class AudioProcessor {
    protected int mSampleRate = 44100;
    protected int mSampleChannels = 1;
    protected int mSampleBits = 16;

    public void setAudioInfo(int sampleRate, int sampleBits, int channels) {
        mSampleRate = sampleRate;
        mSampleBits = sampleBits;
        mSampleChannels = channels;
    }

    public PacketData processAudioFrame(PacketData data, int size, long timestamp) {
        return data;
    }

    public void release() {
    }

    public boolean reset() {
        return true;
    }
}
