package com.talvetra.mediacore.audio;

/**
 * Voice effects on 16-bit little-endian mono PCM, block by block with the same length out as in:
 * 0 original, 1 monster (lower pitch), 2 "Papi" (higher pitch), 3 transformer (lower pitch and a
 * ring modulation), 4 robot (ring modulation). Pitch is shifted by two read heads running through
 * a delay line at the pitch ratio, cross-faded so neither is heard where it passes the write head.
 */
public class AudioProcess {
    private static final int WINDOW = 2048;
    private int mSampleRate = 44100;
    private int mEffectId = 0;
    private final float[] mDelay = new float[WINDOW];
    private int mWrite = 0;
    private double mRead = 0;
    private long mPhase = 0;

    public void openSabineEf(int sampleRate, int channels, int frames) {
        mSampleRate = sampleRate;
    }

    public void adjustAef(int effectId, boolean enable) {
        mEffectId = enable ? effectId : 0;
    }

    public byte[] processAudioData(byte[] data, int length) {
        byte[] out = new byte[length];
        double ratio = mEffectId == 1 ? 0.7 : mEffectId == 2 ? 1.5 : mEffectId == 3 ? 0.8 : 1.0;
        double ringHz = mEffectId == 3 ? 90 : mEffectId == 4 ? 60 : 0;
        for (int i = 0; i + 1 < length; i += 2) {
            float x = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            float y = ratio == 1.0 ? x : shift(x, ratio);
            if (ringHz > 0) {
                y *= Math.sin(2 * Math.PI * ringHz * mPhase++ / mSampleRate);
            }
            int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(y)));
            out[i] = (byte) v;
            out[i + 1] = (byte) (v >> 8);
        }
        return out;
    }

    private float shift(float x, double ratio) {
        mDelay[mWrite] = x;
        mWrite = (mWrite + 1) % WINDOW;
        mRead = (mRead + ratio) % WINDOW;
        double other = (mRead + WINDOW / 2) % WINDOW;
        double d = (mWrite - mRead + WINDOW) % WINDOW;
        double gain = Math.sin(Math.PI * d / WINDOW);
        return (float) (tap(mRead) * gain + tap(other) * Math.sqrt(1 - gain * gain));
    }

    private float tap(double pos) {
        int p = (int) pos;
        float frac = (float) (pos - p);
        return mDelay[p] * (1 - frac) + mDelay[(p + 1) % WINDOW] * frac;
    }
}
