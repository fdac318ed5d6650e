// Stand-in for the surface video encoder and muxer of the media core: writes the frames handed to it by the render sink, in order, to the output file.
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.core.glcore.config.PacketData;
import com.talvetra.moment.config.MRecorderActions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaEncoderWrapper {
    public static final int VIDEO_MEDIA_SRC_TYPE_SURFACE = 1;
    private static final Map<Surface, MediaEncoderWrapper> sBySurface = new ConcurrentHashMap<>();

    public interface OnFeedingTimestampFromOutter {
        long getCurVideoFramePts();
    }

    private String mPath;
    private FileOutputStream mOut;
    private Surface mSurface;
    private MRecorderActions.OnProcessErrorListener mErrorListener;

    static MediaEncoderWrapper forSurface(Surface surface) {
        return surface == null ? null : sBySurface.get(surface);
    }

    public void setOutputFilePath(String path) {
        mPath = path;
    }

    public void setVideoInfo(int width, int height, int fps, int bitrate, int gop, int rotation, int srcType) {
    }

    public void setAudioInfo(int sampleRate, int bits, int channels, int bitrate, int bufferSize) {
    }

    public void setProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
        mErrorListener = listener;
    }

    public void setVideoFeedingTimeStampListener(OnFeedingTimestampFromOutter listener) {
    }

    public void setParams(android.os.Bundle params) {
    }

    public void setEnableConstantQuality() {
    }

    public boolean startEncoding() {
        try {
            mOut = new FileOutputStream(mPath);
        } catch (IOException e) {
            return false;
        }
        mSurface = new Surface(new SurfaceTexture(0));
        sBySurface.put(mSurface, this);
        return true;
    }

    public Surface getVideoCodecSurface() {
        return mSurface;
    }

    synchronized void writeVideoFrame(ByteBuffer buffer, int size, long pts) {
        if (mOut == null) {
            return;
        }
        byte[] data = new byte[size];
        buffer.position(0);
        buffer.get(data, 0, size);
        try {
            mOut.write(data);
        } catch (IOException e) {
            if (mErrorListener != null) {
                mErrorListener.onErrorCallback(-1, 0, e.toString());
            }
        }
    }

    public void feedingAudioData(PacketData data) {
    }

    public synchronized void stopEncoding() {
        if (mSurface != null) {
            sBySurface.remove(mSurface);
            mSurface = null;
        }
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException e) {
                // the file keeps what was written
            }
            mOut = null;
        }
    }
}
