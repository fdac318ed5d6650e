package com.talvetra.molive.kuso.gui.edit.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.FileUtils;

/**
 * Records the microphone as 44.1 kHz mono 16-bit PCM into a WAV file (the form AudioDecoder reads)
 * on a background thread; one recording at a time for the whole app.
 */
public class GlobalAudioRecorder {

    private static final int SAMPLE_RATE = 44100;
    private static GlobalAudioRecorder instance;

    private volatile boolean recording;
    private volatile int maxAmplitude;
    private String filePath;
    private Thread thread;

    public static synchronized GlobalAudioRecorder getInstance() {
        if (instance == null) {
            instance = new GlobalAudioRecorder();
        }
        return instance;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The loudest sample (0..32767) of the latest buffer read.
     */
    public int getMaxAmplitude() {
        return maxAmplitude;
    }

    public String getNewFilePath() {
        return FileUtils.getAudioDir() + File.separator + "record_" + System.currentTimeMillis() + ".wav";
    }

    public synchronized void startRecord(final String path) {
        if (recording) {
            return;
        }
        filePath = path;
        recording = true;
        maxAmplitude = 0;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(path);
            }
        }, "GlobalAudioRecorder");
        thread.start();
    }

    /**
     * Stops the recording, waits for its file to be closed and returns its path (null when none
     * was running).
     */
    public synchronized String stopRecord() {
        if (!recording) {
            return null;
        }
        recording = false;
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        maxAmplitude = 0;
        return filePath;
    }

    private void record(String path) {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioRecord audioRecord = null;
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(path, "rw");
            out.setLength(0);
            out.write(new byte[44]);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            long dataSize = 0;
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                int max = 0;
                for (int i = 0; i + 1 < read; i += 2) {
                    max = Math.max(max, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
                }
                maxAmplitude = max;
                out.write(buffer, 0, read);
                dataSize += read;
            }
            out.seek(0);
            out.write(wavHeader(dataSize));
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
                audioRecord.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static byte[] wavHeader(long dataSize) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        putString(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataSize));
        putString(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, 1);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, 2);
        putShort(h, 34, 16);
        putString(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        return h;
    }

    private static void putString(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        putShort(b, at, v);
        putShort(b, at + 2, v >> 16);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
