// Stand-in for the GL render sink behind MomoProcess: video frames go straight to the encoder whose codec surface it was given, audio through the PCM processors to the audio callback.
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.core.glcore.config.PacketData;
import com.talvetra.moment.render.BasicRender;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaRenderSink extends MediaSink {

    public interface OnPlayingPositionListener {
        void onPlayingPosition(long playPts);
    }

    private final List<AudioProcessor> mProcessors = new ArrayList<>();
    private AudioSinkCallback mAudioCallback;
    private OnRenderFirstFrameListener mFirstFrameListener;
    private OnPlayingPositionListener mPositionListener;
    private SpeedControlProcesser mSpeedControl;
    private AtomicBoolean mExitFlag = new AtomicBoolean(false);
    private Surface mCodecSurface;
    private boolean mRecording;
    private boolean mPaused;
    private boolean mFirstFrame = true;

    public void addRenderHandler(BasicRender render) {
    }

    public synchronized void addAudioPcmProcessor(AudioProcessor processor) {
        if (processor != null) {
            mProcessors.add(processor);
        }
    }

    public synchronized void addAudioPcmProcessor(List<AudioProcessor> processors) {
        mProcessors.clear();
        mProcessors.addAll(processors);
    }

    public void setCodecSurface(Surface surface) {
        mCodecSurface = surface;
    }

    public void setScreenSurface(Object surface) {
    }

    public void setVideoSpeedControlProcessor(SpeedControlProcesser processer) {
        mSpeedControl = processer;
    }

    public void setAudioSinkCallback(AudioSinkCallback callback) {
        mAudioCallback = callback;
    }

    public void setOnRenderFirstFrame(OnRenderFirstFrameListener listener) {
        mFirstFrameListener = listener;
    }

    public void setPlayingPositionListener(OnPlayingPositionListener listener) {
        mPositionListener = listener;
    }

    public void setRenderExitFlag(AtomicBoolean flag) {
        mExitFlag = flag;
    }

    public void startRecording() {
        mRecording = true;
    }

    public void updateAudioInfo(MediaFormat format) {
    }

    public void beforeTextureRender(MediaCodec.BufferInfo info) {
    }

    public int getTextureFrameRenderStatus() {
        return 0;
    }

    public void setCurAudioPlayingPts(long pts) {
    }

    public void requestRender() {
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void reset() {
        mFirstFrame = true;
    }

    public void handleVideoFrame(ByteBuffer buffer, int size, long pts) {
        if (mExitFlag.get() || mPaused) {
            return;
        }
        long outPts = mSpeedControl != null ? mSpeedControl.addVideoPts(pts) : pts;
        if (mRecording) {
            MediaEncoderWrapper encoder = MediaEncoderWrapper.forSurface(mCodecSurface);
            if (encoder != null) {
                encoder.writeVideoFrame(buffer, size, outPts);
            }
        }
        if (mPositionListener != null) {
            mPositionListener.onPlayingPosition(outPts);
        }
        if (mFirstFrame && mFirstFrameListener != null) {
            mFirstFrame = false;
            mFirstFrameListener.onRenderFirstFrame();
        }
    }

    public void handleAudioFrame(ByteBuffer buffer, int size, long pts) {
        if (mExitFlag.get() || mAudioCallback == null) {
            return;
        }
        PacketData data = new PacketData(buffer);
        data.setBuffInfo(size, 0, 0, pts, 0);
        synchronized (this) {
            for (AudioProcessor processor : mProcessors) {
                data = processor.processAudioFrame(data, data.getFrameBufferInfo().size, pts);
            }
        }
        mAudioCallback.onAudioSinkCallback(data.getFrameBuffer(), data.getFrameBufferInfo().size, pts);
    }

    @Override
    public void textureFrameAvailable(SurfaceTexture surfaceTexture) {
    }
}
