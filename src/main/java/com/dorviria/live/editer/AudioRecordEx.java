/*
 * Records audio on a background thread and writes it to a file as raw PCM bytes, with no header.
 * startRecord stores the path, clears the volatile mStop flag and starts a thread that runs run().
 * run builds a 44100 Hz stereo 16-bit recorder through initAudioRecordEx and appends 2048-byte
 * reads to the file. The loop ends when stopRecord sets mStop or a read or write fails; the file
 * is then closed and the recorder stopped and released.
 */
package com.dorviria.live.editer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecordEx implements Runnable{
    private final static String TAG = "AudioRecordEx";
    private String              mSaveUrl;

    private final int           kSampleRate     = 44100;
    private final int           kChannelMode    = AudioFormat.CHANNEL_IN_STEREO;
    private final int           kEncodeFormat   = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord         mRecord         = null;
    private Thread              mThread         = null;
    private volatile boolean    mStop           = false; // Thread Stop Indicator
    /**
     * Bytes per read. With stereo 16-bit samples, 2048 bytes is 512 frames, about 11.6 ms at 44100
     * Hz.
     */
    private final int           kFrameSize      = 2048;
    private int                 mAudioSource = MediaRecorder.AudioSource.DEFAULT;

    /**
     * Builds mRecord at kSampleRate in stereo whichever probed rate succeeded. It returns 1 in
     * every case, so the negative-result check in run never ends the thread.
     */
    protected int initAudioRecordEx(int audioSrc) {

        // 初始化为了确定初始化的位置
        int[] rates = {
            kSampleRate,
            48000,
        };
        this.initRecorderParameters(rates);

        // The buffer is twice the reported minimum; a minimum of 3584 bytes would give 7168.
        int minBufSize = AudioRecord.getMinBufferSize(kSampleRate, kChannelMode, kEncodeFormat);
        mRecord = new AudioRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX, kSampleRate, kChannelMode, kEncodeFormat, minBufSize * 2);

        return 1;
    }

    /**
     * Each call starts a new thread and replaces mThread, so stopRecord joins only the latest one.
     * It returns true at once, before the recorder or file is opened.
     */
    public boolean startRecord(int audioSrc, String saveFile) {
        mAudioSource = audioSrc;
        mSaveUrl  = saveFile;
        mStop = false;
        // Begin Audio Capture
        mThread = new Thread(this, "AudioRecordEx");
        mThread.start();

        return true;
    }

    /**
     * Must follow startRecord, because mThread is dereferenced. The join waits at most 500 ms, so
     * this can return while run is still closing the file and releasing the recorder.
     */
    public void stopRecord() {
        // 设置停止标志
        mStop = true;
        try {
            // 等待录制线程退出
            mThread.join(500);
        }
        catch (InterruptedException  ie) {
            Log.e(TAG,"stopRecord: error" + ie.getMessage());
        }
    }

    /**
     * The recorder is started before the file is opened, so a failed open has to stop and release
     * it before returning.
     */
    public void run() {
        if(initAudioRecordEx(mAudioSource) < 0) {
            return ;
        }
        if(mRecord == null) {
            return;
        }

        // 开始录制
        mRecord.startRecording();

        // 保存到文件
        FileOutputStream ofs = null;
        try {
            ofs = new FileOutputStream(mSaveUrl);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mRecord.stop();
            mRecord.release();
            mRecord = null;
            return;
        }

        byte[] inByteBuffer = new byte[kFrameSize];  //buffer from AudioRecord
        // 录制线程，关键点录制音频
        while(!mStop) {
            // 读取录制内容
            int readLength = mRecord.read(inByteBuffer, 0, kFrameSize);
            // A negative value is an AudioRecord error code and ends the loop. A zero-length read
            // writes nothing and the loop goes on.
            if (readLength < 0) {
                break;
            }
            Log.d(TAG, "buffer = " + inByteBuffer.toString() + ", num = " + readLength);

            // 写入文件
            try {
                ofs.write(inByteBuffer, 0, readLength);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        Log.d(TAG, "exit loop");

        // 清理
        try {
            ofs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mRecord.stop();
        mRecord.release();
        mRecord = null;
        Log.d(TAG, "clean up");
    }
    // ----------------- Sampling Rate Detect Utility -----------------
    public void initRecorderParameters(int[] sampleRates) {
        for (int rate : sampleRates) {
            try {
                Log.i(TAG, "Indexing " + rate + "Hz Sample Rate");
                int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

                // Test the minimum allowable buffer for this device
                if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                    // Check If initializing record on this device succeeds.
                    AudioRecord recorder = new AudioRecord(
                            MediaRecorder.AudioSource.REMOTE_SUBMIX, rate, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                    if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                        Log.i(TAG, "initRecorderParameters(sRates) has found recorder settings supported by the device:" +
                            "\nSource   = " + "MICROPHONE" +
                            "\nsRate    = " + rate + "Hz" +
                            "\nChannel  = " + "MONO" +
                            "\nEncoding = " + "16BIT");
                        recorder.release();
                        return;
                    }
                }
                else {
                    Log.w(TAG, "Incorrect buffer size. Continue sweeping Sampling Rate...");
                }
            }
            catch(IllegalArgumentException e) {
                // The AudioRecord constructor throws IllegalArgumentException for parameters the
                // device rejects, and the sweep moves on to the next rate.
                Log.e(TAG, "The " + rate + "Hz Sampling Rate is not supported on this device");
                continue;
            }
        }
        return;
    }
}
