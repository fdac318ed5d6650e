// Stand-in for the MediaCodec decoder source of the media core: reads the selected range of the file in blocks and hands them on as video frames with evenly spread timestamps.
package com.talvetra.moment.mediautils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.core.glcore.gl.EGL14Wrapper;
import com.talvetra.moment.config.MRecorderActions;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class MediaDecoderWrapper implements MediaSource {
    private static final int BLOCK = 64 * 1024;
    private String mPath;
    private long mLength;
    private long mDurationUs;
    private int mWidth;
    private int mHeight;
    private int mRotation;
    private MediaFormat mVideoFormat;
    private volatile VideoSourceDataCallback mVideoCallback;
    private MRecorderActions.OnProcessErrorListener mErrorListener;
    private long mStartUs;
    private long mEndUs;
    private Thread mThread;
    private volatile boolean mPaused;
    private volatile boolean mStopped;

    public void setAudioOutputInfo(int sampleRate, int bits, int channels) {
    }

    public void setmSharedContex(EGL14Wrapper contex) {
    }

    public void setProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
        mErrorListener = listener;
    }

    public boolean prepare(String path, int flags) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    mVideoFormat = format;
                    mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    mDurationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                    mRotation = format.containsKey("rotation-degrees") ? format.getInteger("rotation-degrees") : 0;
                }
            }
            RandomAccessFile file = new RandomAccessFile(path, "r");
            mLength = file.length();
            file.close();
        } catch (IOException | RuntimeException e) {
            if (mErrorListener != null) {
                mErrorListener.onErrorCallback(-1, 0, e.toString());
            }
            return false;
        } finally {
            extractor.release();
        }
        mPath = path;
        mEndUs = mDurationUs;
        return mVideoFormat != null && mDurationUs > 0;
    }

    public int getWidth() { return mWidth; }

    public int getHeight() { return mHeight; }

    public int getRotation() { return mRotation; }

    @Override
    public long getDuration() { return mDurationUs; }

    @Override
    public int getSourceType() { return 0x10; }

    @Override
    public MediaFormat getAudioInfo() { return null; }

    @Override
    public MediaFormat getVideoInfo() { return mVideoFormat; }

    @Override
    public int getOutputSurfaceTextureId() { return 0; }

    @Override
    public void setAudioDataCallback(AudioSourceDataCallback callback) {
    }

    @Override
    public void setVideoDataCallback(VideoSourceDataCallback callback) {
        mVideoCallback = callback;
    }

    @Override
    public void selectSourceRange(long startUs, long endUs) {
        mStartUs = Math.max(0, startUs);
        mEndUs = endUs < 0 || endUs > mDurationUs ? mDurationUs : endUs;
    }

    @Override
    public void start() {
        startWidthTime(mStartUs);
    }

    @Override
    public synchronized void startWidthTime(final long fromUs) {
        stopThread();
        mStopped = false;
        mPaused = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                play(fromUs);
            }
        }, "MediaDecoderWrapper");
        mThread.start();
    }

    private void play(long fromUs) {
        long from = mLength * fromUs / mDurationUs;
        long to = mLength * mEndUs / mDurationUs;
        try {
            RandomAccessFile file = new RandomAccessFile(mPath, "r");
            try {
                file.seek(from);
                byte[] block = new byte[BLOCK];
                long pos = from;
                while (pos < to && !mStopped) {
                    if (mPaused) {
                        Thread.sleep(5);
                        continue;
                    }
                    int n = file.read(block, 0, (int) Math.min(BLOCK, to - pos));
                    if (n <= 0) {
                        break;
                    }
                    VideoSourceDataCallback callback = mVideoCallback;
                    if (callback != null) {
                        callback.onDataCallback(ByteBuffer.wrap(block, 0, n), n, pos * mDurationUs / mLength, 0);
                    }
                    pos += n;
                }
            } finally {
                file.close();
            }
        } catch (IOException e) {
            if (mErrorListener != null) {
                mErrorListener.onErrorCallback(-1, 0, e.toString());
            }
        } catch (InterruptedException e) {
            return;
        }
        VideoSourceDataCallback callback = mVideoCallback;
        if (!mStopped && callback != null) {
            callback.onRangeComplete();
        }
    }

    @Override
    public void pause() {
        mPaused = true;
    }

    @Override
    public void resume() {
        mPaused = false;
    }

    @Override
    public void setExitAuto(boolean exitAuto) {
    }

    private void stopThread() {
        mStopped = true;
        if (mThread != null && mThread != Thread.currentThread()) {
            try {
                mThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
    }

    @Override
    public synchronized void release() {
        stopThread();
    }
}
