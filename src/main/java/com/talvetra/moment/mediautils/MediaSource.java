package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * A decoded media file that MediaSourceManager plays range by range. getSourceType has bit 0x1
 * for audio and 0x10 for video.
 */
public interface MediaSource {

    interface AudioSourceDataCallback {
        void onDataCallback(ByteBuffer bb, int dataLen, long pts);

        void onRangeComplete();

        void onOutputFomatChanged(MediaFormat medisFormat);

        void onSourceFinished();
    }

    interface VideoSourceDataCallback {
        void onDataCallback(ByteBuffer bb, int dataLen, long presentationTimeUs, int flags);

        void onRangeComplete();

        void onOutputFomatChanged(MediaFormat medisFormat);

        boolean onStartRendingOneTextureImage(MediaCodec.BufferInfo bufferInfo);

        void onFrameAvailabel(SurfaceTexture surfaceTexture);

        int getTextureRenderStatus();

        void onSourceFinished();
    }

    void setAudioDataCallback(AudioSourceDataCallback callback);

    void setVideoDataCallback(VideoSourceDataCallback callback);

    void selectSourceRange(long startUs, long endUs);

    int getSourceType();

    MediaFormat getAudioInfo();

    MediaFormat getVideoInfo();

    int getOutputSurfaceTextureId();

    long getDuration();

    void start();

    void startWidthTime(long ptsUs);

    void pause();

    void resume();

    void setExitAuto(boolean exitAuto);

    void release();
}
