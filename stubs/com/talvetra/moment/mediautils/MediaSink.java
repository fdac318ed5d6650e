// Stand-in for the GL media sink of the media core: keeps its settings and calls the lifecycle hooks, renders nothing.
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;

import com.core.glcore.config.Size;
import com.core.glcore.gl.EGL14Wrapper;
import com.talvetra.moment.config.MRecorderActions;

import java.nio.ByteBuffer;

import project.android.imageprocessing.filter.BasicFilter;

public class MediaSink {
    public static int RenderErrorCode = 401;

    public interface AudioSinkCallback {
        void onAudioSinkCallback(ByteBuffer buffer, int byteCount, long pts);
    }

    public interface OnRenderFirstFrameListener {
        void onRenderFirstFrame();
    }

    protected EGL14Wrapper sharedContex;
    protected MRecorderActions.OnProcessErrorListener mErrorListener;
    protected int mInputTextureId;
    protected BasicFilter mFilters;

    public void setSharedContex(EGL14Wrapper contex) {
        sharedContex = contex;
    }

    public void setProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
        mErrorListener = listener;
    }

    public void setInputTextureId(int textureId) {
        mInputTextureId = textureId;
    }

    public void addFilters(BasicFilter filter) {
        mFilters = filter;
        onUpdateFilters();
    }

    public void prepare() {
        onStarted();
    }

    public void startPreview() {
        onStartPreview();
    }

    public void textureFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    public void updateVideoInfo(MediaFormat format, int rotation) {
        int w = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
        int h = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
        updateVideoInfo(w, h, rotation);
    }

    protected void updateVideoInfo(int width, int height, int orientation) {
        onImageSizeChanged(new Size(width, height), new Size(width, height));
    }

    public void release() {
        onStopPreview();
        onStoped();
    }

    public void onStarted() {
    }

    public void onStoped() {
    }

    public void onStartPreview() {
    }

    public void onStopPreview() {
    }

    public void onImageSizeChanged(Size inputSize, Size outputSize) {
    }

    public void onUpdateFilters() {
    }
}
