package com.talvetra.moment.mediautils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.config.MRecorderActions;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins recorded fragments (same formats) into one MP4 on its own thread: the samples of each
 * fragment follow those of the one before, their times shifted by the fragments before it.
 */
public class MediaSplicingThread implements Runnable {
    private static final String TAG = "MediaSplicingThread";
    private final List<String> mMediaList = new ArrayList<>();
    private String mOutPath;
    private MRecorderActions.OnProcessProgressListener mListener;
    private MRecorderActions.OnProcessErrorListener mErrorListener;

    public boolean setSplicingMediaList(List<String> mediaList, String outPath) {
        if (mediaList == null || mediaList.isEmpty() || outPath == null) {
            return false;
        }
        mMediaList.clear();
        mMediaList.addAll(mediaList);
        mOutPath = outPath;
        return true;
    }

    public void setProcessListener(MRecorderActions.OnProcessProgressListener listener) {
        mListener = listener;
    }

    /** A failed splice is reported here instead of as finished. */
    public void setProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
        mErrorListener = listener;
    }

    public void startMediaSplicing() {
        new Thread(this, TAG).start();
    }

    @Override
    public void run() {
        MediaMuxer muxer = null;
        MediaExtractor extractor = null;
        String error = null;
        try {
            muxer = new MediaMuxer(mOutPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] outTracks = null;
            long offsetUs = 0;
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < mMediaList.size(); i++) {
                extractor = new MediaExtractor();
                extractor.setDataSource(mMediaList.get(i));
                int count = extractor.getTrackCount();
                if (outTracks == null) {
                    outTracks = new int[count];
                    for (int t = 0; t < count; t++) {
                        outTracks[t] = muxer.addTrack(extractor.getTrackFormat(t));
                    }
                    muxer.start();
                }
                long endUs = offsetUs;
                for (int t = 0; t < count && t < outTracks.length; t++) {
                    extractor.selectTrack(t);
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    int size;
                    while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                        long pts = offsetUs + extractor.getSampleTime();
                        info.set(0, size, pts, extractor.getSampleFlags());
                        muxer.writeSampleData(outTracks[t], buffer, info);
                        endUs = Math.max(endUs, pts);
                        extractor.advance();
                    }
                    extractor.unselectTrack(t);
                    MediaFormat format = extractor.getTrackFormat(t);
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        endUs = Math.max(endUs, offsetUs + format.getLong(MediaFormat.KEY_DURATION));
                    }
                }
                extractor.release();
                extractor = null;
                offsetUs = endUs;
                if (mListener != null) {
                    mListener.onProcessProgress((i + 1) / (float) mMediaList.size());
                }
            }
            muxer.stop();
        } catch (Exception e) {
            Log4Cam.e(TAG, "splicing failed: " + e);
            error = e.toString();
        } finally {
            if (extractor != null) {
                extractor.release();
            }
            if (muxer != null) {
                muxer.release();
            }
        }
        if (error != null) {
            if (mErrorListener != null) {
                mErrorListener.onErrorCallback(-1, -1, error);
            }
            return;
        }
        if (mListener != null) {
            mListener.onProcessFinished();
        }
    }
}
