/*
 * Encodes PCM audio packets to AAC and muxes them with the first video track of an existing MP4
 * into a new file. doMux runs the steps in order: it creates the encoder, opens the extractor and
 * muxer and adds the video track, then starts the encoder and a reader thread. The encoder pulls
 * input through onFeedingData from packets queued by addPcmData. Its first format change adds the
 * audio track and starts the muxer, which releases the reader thread. The reader interleaves video
 * samples behind the latest audio timestamp, and once both tracks report completion it stops the
 * muxer and notifies the listener.
 */
package com.dorviria.live.editer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.core.glcore.config.PacketData;
import com.talvetra.moment.mediautils.MediaCodecWrapper;
import com.talvetra.moment.mediautils.Mp4MuxerWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Mp4 Composite
 */
public class Mp4Wrapper implements MediaCodecWrapper.MediaCodecStatusListener, MediaCodecWrapper.OnMediaDataComplete {
    private final static String TAG = "Mp4Wrapper";
    private final String AUDIO_MIME = "audio/mp4a-latm";
    private String mSrcURL;
    private String mDstURL;
    MediaExtractor mExtractor = null;
    private MediaCodecWrapper mAudioCodec = null;
    private Mp4MuxerWrapper mMuxerWrapper = null;
    private ByteBuffer mPcmBuffer = null;
    //====================Audio Info ===================
    private int mBitrate = 32000;
    private int mChannel;
    private int mSampleBits;
    private int mSampleRate;
    /**
     * Microseconds covered by one 1024-sample AAC frame; derived in setAudioInfo.
     */
    private long mAudioFrameDuration;
    /**
     * Bytes of PCM needed for one 1024-sample frame; onFeedingData hands the encoder at most this
     * many bytes per call.
     */
    private int mAudioFrameSize;
    private byte[] mAudioFrameBytes;
    //===================Mux Info=================
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;
    /**
     * Written on the encoder's output callback and read by the video reader thread to hold video
     * back, hence volatile.
     */
    private volatile long mCurrentAudioPts = 0;

    /**
     * Last timestamp written for video; -1 before the first sample so any real sample time is
     * taken as is.
     */
    private long mCurrentVideoPts = -1;

    private long mCurrentAudioFrameIndex = 0;

    /**
     * Queue of PCM packets shared between addPcmData callers and the encoder's feeding callback;
     * every access locks the list itself.
     */
    private ArrayList<PacketData> mPacketDataList = new ArrayList<PacketData>();
    private boolean isAudioEncodeFinish = false;
    /**
     * Set once the audio track has been added and the muxer started; the reader thread spins until
     * then.
     */
    private volatile boolean isStartMuxing = false;
    private volatile boolean isAudioTrackFinish = false;
    private boolean isVideoTrackFinish = false;
    /**
     * Estimated output length in microseconds, used only as the denominator for progress;
     * InitWrapper may raise it to a longer track duration.
     */
    private long mAudioDuration = 0;


    /**
     * setAudioInfo must run before setPcmBuffer because the latter divides by the frame size it
     * computes. No listener can be set yet, so an empty buffer here is only logged.
     */
    public Mp4Wrapper(String src, ByteBuffer pcmBuffer, String dest, int sampleRate, int channel, int sampleBits) {
        mSrcURL = src;
        mDstURL = dest;
        setAudioInfo(sampleRate, channel, sampleBits, 32000);
        setPcmBuffer(pcmBuffer);
    }

    /**
     * Encode,MUX and Notify Status
     */
    private IAudioExtrackListener mStatusListener = null;

    /**
     * Worked example: 44100 Hz, 2 channels, 16 bits gives a frame duration of 1024000000 / 44100 =
     * 23219 µs (integer division) and a frame size of 1024 * 2 * 16 / 8 = 4096 bytes. A zero
     * sample rate, channel count or sample size makes these or later divisions fail.
     */
    public void setAudioInfo(int sampleRate, int channel, int sampleBits, int bitRate) {
        mSampleRate = sampleRate;
        mChannel = channel;
        mSampleBits = sampleBits;
        mBitrate = bitRate;
        mAudioFrameDuration = (1024 * 1000000l) / mSampleRate;
        mAudioFrameSize = (1024 * mChannel * mSampleBits) / 8;
        // The scratch array is reallocated only when the frame size changes, so repeated calls
        // with the same format reuse it.
        if (mAudioFrameBytes == null || mAudioFrameBytes.length != mAudioFrameSize) {

            mAudioFrameBytes = new byte[mAudioFrameSize];
        }
    }

    public void setMp4WrapperListener(IAudioExtrackListener listener) {
        mStatusListener = listener;
    }

    /**
     * Copies bytes 0 to limit of the caller's buffer into a newly allocated buffer; it returns
     * false, after notifying an error, on null or empty input.
     */
    public boolean setPcmBuffer(ByteBuffer buffer) {
        if (buffer == null || buffer.limit() <= 0) {
            notifyMuxError("The PCM Buffer is Empty");
            return false;
        }
        //copy the PCM data into an own buffer
        mPcmBuffer = ByteBuffer.allocate(buffer.limit());
        // Rewinding first makes the copy start at byte 0 whatever the caller's position was; it
        // still moves the caller's position to the end.
        buffer.rewind();
        buffer.get(mPcmBuffer.array());

        // Duration counts whole frames only, for example 40960 bytes / 4096 = 10 frames * 23219 =
        // 232190 µs; a partial trailing frame adds nothing.
        mAudioDuration = (mPcmBuffer.limit() / mAudioFrameSize) * mAudioFrameDuration;
        return (mPcmBuffer.limit() > 0);
    }


    /**
     * Returns 1 on success or -1 after notifying an error. On each failure path it releases the
     * extractor and nulls the fields, so doMux's null check does not see half-built state.
     */
    protected int InitWrapper() {
        mExtractor = new MediaExtractor();
        try {
            mExtractor.setDataSource(mSrcURL);
        } catch (IOException e) {
            String errString = String.format("InitWrapper setDataSource Error, URL:%s, msg:%s", mSrcURL, e.toString());
            Log.e(TAG, errString);
            notifyMuxError(errString);
            mExtractor.release();
            mExtractor = null;
            return -1;
        }

        int trackCount = mExtractor.getTrackCount();
        MediaFormat format = null;
        String mime = "";
        //find the video track index
        for (int i = 0; i < trackCount; i++) {
            format = mExtractor.getTrackFormat(i);
            mime = format.getString(MediaFormat.KEY_MIME);
            // Tracks scanned before the video track, and the video track itself, can raise
            // mAudioDuration to their own duration, so progress follows the longest of these.
            long duration = format.getLong(MediaFormat.KEY_DURATION);
            if (duration > mAudioDuration) {
                mAudioDuration = duration;
                Log.i(TAG, "InitWrapper: Get Duration " + duration);
            }
            // The loop stops at the first video track, leaving format and mime pointing at that
            // track; only that track is selected, so the reader gets nothing but video samples.
            if (mime.contains("video")) {
                mExtractor.selectTrack(i);
                mVideoTrackIndex = i;
                break;
            }
        }
        if (mVideoTrackIndex < 0 || mime.isEmpty()) {
            String errString = String.format("InitWrapper URL:%s mVideoTrackIndex " +
                    " Invalid : %d ", mSrcURL, mVideoTrackIndex);
            Log.e(TAG, errString);
            notifyMuxError(errString);
            mExtractor.release();
            mExtractor = null;
            return -1;
        }
        //initialize the MuxerWrapper Class
        try {
            mMuxerWrapper = new Mp4MuxerWrapper(mDstURL, 3);
        } catch (IOException e) {
            String errString = String.format("InitWrapper URL:%s  new Mp4MuxerWrapper Error :%s", mSrcURL, e.toString());
            Log.e(TAG, errString);
            notifyMuxError(errString);
            mMuxerWrapper = null;
            mExtractor.release();
            mExtractor = null;
            return -1;
        }
        // track type 2: video
        mVideoTrackIndex = mMuxerWrapper.addMediaTrack(format, 2);
        Log.e(TAG, "InitWrapper: Mux Add Video Track");

        return 1;
    }

    /**
     * Returns without starting anything if the encoder or wrapper cannot be initialised; otherwise
     * it returns at once while encoding and muxing run on codec callbacks and a separate reader
     * thread.
     */
    protected void doMux() {
        //init the audio encoder
        if (!initAudioCodec()) {
            Log.e(TAG, "doMux: initAudioCodec Error");
            notifyMuxError("doMux: initAudioCodec Error");
            return;
        }
        int err;
        err = InitWrapper();
        if (err < 0) {
            Log.e(TAG, "doMux: InitWrapper Error");
            notifyMuxError("doMux: InitWrapper Error");
            mAudioCodec.releaseMediaCodec();
            return;
        }
        if (mExtractor == null || mMuxerWrapper == null) {
            Log.e(TAG, "doMux: Error, Extractor or Muxer Must Not Be Null");
            notifyMuxError("Extractor or Muxer Must Not Be Null");
            return;
        }

        if (mPcmBuffer != null) {
            mPcmBuffer.rewind();
        }
        // Starting the encoder triggers onFeedingData and, on its first output format,
        // onFormatChanged, which starts the muxer that the reader thread waits for.
        mAudioCodec.starMediaCodec(true);
        Log.e(TAG, "Mux Start Audio Encode: ");
        //start Muxing the video
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer ReadIO = ByteBuffer.allocate(1024 * 1000);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int result = 0;
                long pts = 0;
                while (true) {
                    // The muxer may only receive samples after startMuxing, which happens once the
                    // encoder reports its output format, so the thread polls every 10 ms until
                    // then.
                    if (!isStartMuxing) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {

                        }
                        continue;
                    }
                    if (!isVideoTrackFinish) {
                        result = mExtractor.readSampleData(ReadIO, 0);
                        if (result < 0) {
                            isVideoTrackFinish = true;
                            Log.e(TAG, "Mux Video Track Finish");
                        } else {
                            // Holds video until its last timestamp falls behind the newest audio
                            // timestamp, so the two tracks are written interleaved; once audio
                            // completes, video runs freely to the end.
                            while (mCurrentVideoPts >= mCurrentAudioPts && !isAudioTrackFinish) {
                                try {
                                    Thread.sleep(10);
                                } catch (Exception e) {

                                }
                            }
                            pts = mExtractor.getSampleTime();
                            // Keeps video timestamps strictly increasing: with a last written
                            // 40000 µs and a sample time of 40000, the sample is stamped 60000; a
                            // later sample time of 80000 is used as is.
                            if (mCurrentVideoPts >= pts){
                                mCurrentVideoPts += 20000;
                            }else {
                                mCurrentVideoPts = pts;
                            }
                            info.presentationTimeUs = mCurrentVideoPts;
                            info.size = ReadIO.limit();
                            info.offset = 0;
                            info.flags = mExtractor.getSampleFlags();
                            try {
                                // A failed or rejected write is reported, but the sample is still
                                // skipped and the loop goes on with the next one.
                                if (!mMuxerWrapper.writeSampleData(mVideoTrackIndex, ReadIO, info)) {
                                    notifyMuxError("doMux MuxerWrapper writeSampleData Error");
                                    Log.e(TAG, "doMux: write error");
                                }
                            }catch (IllegalStateException e){
                                notifyMuxError(e.toString());
                                Log.e(TAG, "doMux: write error,"+ e.getMessage());
                            }

                            mExtractor.advance();
                        }

                    }

                    // Teardown runs only when both flags are set: onComplete sets the audio one,
                    // and the end of extractor samples sets the video one.
                    if (isAudioTrackFinish && isVideoTrackFinish) {
                        mAudioCodec.releaseMediaCodec();
                        mMuxerWrapper.stopMuxing();
                        mMuxerWrapper = null;
                        notifyMuxFinish(mDstURL);

                        Log.e(TAG, "Mux all finish");
                        if (mExtractor != null) {
                            mExtractor.release();
                            mExtractor = null;
                        }
                        return;
                    }
                }
            }
        }, "read Video Frame").start();
    }

    /**
     * Builds an AAC-LC encoder format from the values set by setAudioInfo; the max input size of
     * 20480 bytes bounds what one feeding call may pass.
     */
    protected boolean initAudioCodec() {
        mAudioCodec = new MediaCodecWrapper(0);
        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, AUDIO_MIME);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mChannel);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 20);
        boolean success = mAudioCodec.createMediaCodec(mediaFormat, 0);
        if (!success) {
            Log.e(TAG, "initAudioCodec: Create Audio Codec Error");
        }
        // Listeners are attached even when creation fails; callers must check the returned flag.
        mAudioCodec.setMediaCodecStatusListener(this);
        mAudioCodec.setOnCompleteListener(this);
        return success;
    }

    /*
        add audio pcm data
     */
    public void addPcmData(PacketData data) {
        // Packets may arrive from any thread while the encoder consumes them, so the list itself
        // is the lock.
        synchronized (mPacketDataList) {
            mPacketDataList.add(data);
        }
    }


    @Override
    public boolean onFeedingData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // Feeds one chunk per call from the head packet and returns true only when bytes were
        // placed in the encoder buffer. After the end-of-stream packet has been seen, every call
        // returns false.
        if (isAudioEncodeFinish)
            return false;
        PacketData data = null;
        synchronized (mPacketDataList) {
            if (mPacketDataList.size() > 0)
                data = mPacketDataList.get(0);
        }

        // With no packet queued it waits 200 ms before returning false, which throttles polling on
        // the feeding side.
        if (data == null) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {

            }
            Log.e(TAG, "onFeedingData: PCM Data Buffer empty");
            return false;
        }
        // An end-of-stream packet marks the input finished with size -1; the packet stays in the
        // list, but the finish flag stops further reads.
        if ((data.getFrameBufferInfo().flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            bufferInfo.set(0, -1, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            isAudioEncodeFinish = true;
            Log.e(TAG, "onFeedingData: End OF stream....... ");
        } else {
            ByteBuffer pcmBuffer = data.getFrameBuffer();
            if (pcmBuffer == null) {
                Log.e(TAG, "onFeedingData: pcmBuffer is null");
                synchronized (mPacketDataList) {
                    mPacketDataList.remove(0);
                }
                return false;
            }

            int AudioFrameBufffSize = 0;
            int remain = pcmBuffer.remaining();
            // Takes at most one frame's worth of bytes: a 10000-byte packet with 4096-byte frames
            // feeds 4096, 4096, then 1808 over three calls.
            if (remain > 0) {
                AudioFrameBufffSize = remain;
                if (remain >= mAudioFrameSize) {
                    AudioFrameBufffSize = mAudioFrameSize;
                } else if (remain >= mAudioFrameSize) {

                    AudioFrameBufffSize = 0;
                }
            }
            boolean isResultOK = true;
            if (AudioFrameBufffSize > 0) {
                pcmBuffer.get(mAudioFrameBytes, 0, AudioFrameBufffSize);
                buffer.clear();
                buffer.put(mAudioFrameBytes, 0, AudioFrameBufffSize);
                buffer.flip();

                // Timestamps come from a running frame count rather than packet times, for example
                // index 2 at 23219 µs per frame gives 46438 µs; a short tail chunk still advances
                // by a full frame.
                long pts = (mCurrentAudioFrameIndex++) * mAudioFrameDuration;
                bufferInfo.set(0, buffer.limit(), pts, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            } else {
                isResultOK = false;
                Log.e(TAG, "onFeedingData: PCM Buff is Zero");
            }

            // A packet is removed only once fully consumed, so one packet can span several calls.
            if (!pcmBuffer.hasRemaining()) {
                synchronized (mPacketDataList) {
                    mPacketDataList.remove(0);
                }
            }

            return isResultOK;
        }
        return false;
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
        // Only the first format change adds the audio track and starts the muxer; later ones are
        // ignored.
        if (mAudioTrackIndex == -1) {
            // track type 1: audio
            mAudioTrackIndex = mMuxerWrapper.addMediaTrack(format, 1);
            mMuxerWrapper.startMuxing();
            isStartMuxing = true;
            Log.e(TAG, "Add Audio Track: Muxer Starting");
        }
    }

    @Override
    public void onDataOutput(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // Output stamped earlier than the last written audio sample is logged and dropped rather
        // than written.
        if (bufferInfo.presentationTimeUs < mCurrentAudioPts) {
            Log.e(TAG, "onDataOutput PTS Error, PTS: " + bufferInfo.presentationTimeUs
                    + "currentPts: " + mCurrentAudioPts);
        } else {
            mMuxerWrapper.writeSampleData(mAudioTrackIndex, buffer, bufferInfo);
            mCurrentAudioPts = bufferInfo.presentationTimeUs;
        }

        // For example 116095 of 232190 µs gives 50, reported as 49; one is taken off every
        // positive value.
        if (mAudioDuration > 0) {
            int progress = (int) ((100 * mCurrentAudioPts) / mAudioDuration);
            if (progress > 0) {
                progress = progress - 1;
            }
            notifyMuxPregress(progress);
        }
    }

    @Override
    public void onFinished() {
        Log.i(TAG, "onFinished: ");
    }

    @Override
    public void onError(int what, int errStatus, String errMessage) {
        String err = String.format("audio Encode Error code: %d, msg:%s", errStatus, errMessage);
        Log.e(TAG, err);
        notifyMuxError(err);
    }

    @Override
    public void onComplete() {
        // Besides allowing teardown, this releases the reader thread from waiting on audio
        // timestamps.
        isAudioTrackFinish = true;
        Log.e(TAG, "Mux Audio Track Finish");
    }

    /**
     * Reaches the listener only when one has been set; the message is always logged.
     */
    protected void notifyMuxError(String err) {

        if (mStatusListener != null) {
            mStatusListener.onCompositeError(err);
        }

        Log.e(TAG, "MP4 Mux NotifyError: " + err);

    }

    protected void notifyMuxFinish(String ress) {
        if (mStatusListener != null) {
            mStatusListener.onCompositeFinish(ress);
        }

    }

    protected void notifyMuxPregress(int progress) {
        if (mStatusListener != null) {
            mStatusListener.onComposite(progress);
        }
    }

    @Override
    public void onCodecIdle() {

    }


}
