package com.talvetra.moment.mediautils;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A MediaMuxer for an MP4 file. trackMask tells which tracks the file gets (1 audio, 2 video,
 * 3 both). Samples written before startMuxing are kept and written once the muxer starts.
 */
public class Mp4MuxerWrapper {
    private MediaMuxer mMuxer;
    private final int mTrackMask;
    private boolean mStarted = false;
    private final List<Object[]> mPending = new ArrayList<>();

    public Mp4MuxerWrapper(String path, int trackMask) throws IOException {
        mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mTrackMask = trackMask;
    }

    /**
     * Adds a track of the type (1 audio, 2 video); returns its index, or -1 when the type is not
     * in the mask or the muxer refuses it.
     */
    public synchronized int addMediaTrack(MediaFormat format, int type) {
        if ((mTrackMask & type) == 0 || mMuxer == null || mStarted) {
            return -1;
        }
        try {
            return mMuxer.addTrack(format);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public synchronized void startMuxing() {
        if (mStarted || mMuxer == null) {
            return;
        }
        mMuxer.start();
        mStarted = true;
        for (Object[] sample : mPending) {
            mMuxer.writeSampleData((Integer) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
        }
        mPending.clear();
    }

    public synchronized boolean writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (mMuxer == null || trackIndex < 0 || info.size <= 0) {
            return false;
        }
        if (!mStarted) {
            ByteBuffer copy = ByteBuffer.allocate(info.size);
            ByteBuffer src = buffer.duplicate();
            src.position(info.offset);
            src.limit(info.offset + info.size);
            copy.put(src);
            copy.flip();
            MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
            mPending.add(new Object[]{trackIndex, copy, copyInfo});
            return true;
        }
        mMuxer.writeSampleData(trackIndex, buffer, info);
        return true;
    }

    public synchronized void stopMuxing() {
        if (mMuxer == null) {
            return;
        }
        try {
            if (mStarted) {
                mMuxer.stop();
            }
        } catch (IllegalStateException e) {
            // a muxer with no samples cannot stop; it is released all the same
        }
        mMuxer.release();
        mMuxer = null;
        mStarted = false;
    }
}
