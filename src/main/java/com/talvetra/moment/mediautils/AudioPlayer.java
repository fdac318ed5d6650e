package com.talvetra.moment.mediautils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.core.glcore.config.PacketData;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays PCM through an AudioTrack. Packets pass the added processors first, and the pts of each
 * packet written is reported to the pts listener.
 */
public class AudioPlayer {

    public interface AudioPlayingPtsCallbackListener {
        void onAudioPlayingPosition(long pts);
    }

    private AudioTrack mAudioTrack;
    private final List<AudioProcessor> mProcessors = new ArrayList<>();
    private AudioPlayingPtsCallbackListener mPtsListener;

    public boolean prepare(int sampleRate, int sampleBits, int channels) {
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = sampleBits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        if (minSize <= 0) {
            minSize = sampleRate * channels * sampleBits / 8 / 10;
        }
        try {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding,
                    minSize * 2, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED;
    }

    public void setAudioPlayingPtsCallbackListener(AudioPlayingPtsCallbackListener listener) {
        mPtsListener = listener;
    }

    public synchronized void addAudioProcessor(AudioProcessor processor) {
        if (processor != null && !mProcessors.contains(processor)) {
            mProcessors.add(processor);
        }
    }

    public synchronized void addAudioProcessList(List<AudioProcessor> processors) {
        mProcessors.clear();
        for (AudioProcessor processor : processors) {
            addAudioProcessor(processor);
        }
    }

    public void writeAudio(byte[] data, int size) {
        if (mAudioTrack != null) {
            mAudioTrack.write(data, 0, size);
        }
    }

    public void writeAudio(PacketData data) {
        int size = data.getFrameBufferInfo().size;
        synchronized (this) {
            for (AudioProcessor processor : mProcessors) {
                data = processor.processAudioFrame(data, size, data.getFrameBufferInfo().presentationTimeUs);
                size = data.getFrameBufferInfo().size;
            }
        }
        data.getFrameBuffer().position(0);
        byte[] pcm = new byte[size];
        data.getFrameBuffer().get(pcm, 0, size);
        writeAudio(pcm, size);
        if (mPtsListener != null) {
            mPtsListener.onAudioPlayingPosition(data.getFrameBufferInfo().presentationTimeUs);
        }
    }

    public void pause() {
        if (mAudioTrack != null) {
            mAudioTrack.pause();
        }
    }

    public void resume() {
        if (mAudioTrack != null) {
            mAudioTrack.play();
        }
    }

    public void reset() {
        if (mAudioTrack != null) {
            mAudioTrack.flush();
        }
    }

    public void release() {
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }
}
