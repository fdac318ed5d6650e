package com.talvetra.moment.mediautils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.core.glcore.config.PacketData;

/**
 * The microphone for recording: reads PCM blocks on its own thread and hands each one, with its
 * time, to the frame callback.
 */
public class AudioRecorderWrapper implements Runnable {

    public interface OnAudioFrameAvailabel {
        void onAudioFrameAvailable(PacketData packetData);
    }

    private AudioRecord mRecord;
    private int mBufferSize;
    private volatile boolean mRunning;
    private volatile boolean mCaptureOk = true;
    private Thread mThread;
    private volatile OnAudioFrameAvailabel mCallback;

    public boolean openRecorderDevice(int sampleRate, int bits, int channelConfig, int bufferSize) {
        int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        mBufferSize = Math.max(bufferSize, AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding));
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, encoding, mBufferSize);
        return mRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }

    public void setOnFrameAvailabelCallback(OnAudioFrameAvailabel callback) {
        mCallback = callback;
    }

    public synchronized void startRecording() {
        if (mRecord == null || mRunning) {
            return;
        }
        mRecord.startRecording();
        mRunning = true;
        mCaptureOk = true;
        mThread = new Thread(this, "AudioRecorderWrapper");
        mThread.start();
    }

    public synchronized void stopRecording() {
        mRunning = false;
        if (mThread != null) {
            try {
                mThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
        if (mRecord != null && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mRecord.stop();
        }
    }

    public void releaseRecoding() {
        stopRecording();
        if (mRecord != null) {
            mRecord.release();
            mRecord = null;
        }
    }

    /** False once a read has failed since recording started. */
    public boolean checkAudioCaptureStatus() {
        return mCaptureOk;
    }

    @Override
    public void run() {
        long startNs = System.nanoTime();
        while (mRunning) {
            PacketData packet = new PacketData(mBufferSize);
            int read = mRecord.read(packet.getFrameBuffer().array(), 0, mBufferSize);
            if (read <= 0) {
                mCaptureOk = false;
                continue;
            }
            packet.getFrameBuffer().limit(read);
            packet.setBuffInfo(read, 0, 0, (System.nanoTime() - startNs) / 1000, 1);
            OnAudioFrameAvailabel callback = mCallback;
            if (callback != null) {
                callback.onAudioFrameAvailable(packet);
            }
        }
    }
}
