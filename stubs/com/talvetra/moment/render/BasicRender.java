// Stand-in for the GL render pipeline of the media core (camera/extern texture to screen and codec surfaces); draws nothing.
package com.talvetra.moment.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;

import java.nio.ByteBuffer;

import project.android.imageprocessing.filter.BasicFilter;

public class BasicRender {

    public interface SurfaceChangedListener {
        void onSurfaceChanged();
    }

    protected MRCoreParameters mParameters;
    protected SurfaceChangedListener mSurfaceChangedListener;
    private int mNextTexture = 1;

    public BasicRender(MRCoreParameters parameters) {
        mParameters = parameters;
    }

    public boolean prepare(Object screenSurface, Object codecSurface) {
        return true;
    }

    public SurfaceTexture createTexture() {
        return new SurfaceTexture(mNextTexture++);
    }

    public void updateRenderSize(Size size, boolean isFront, int rotation) {
        if (mSurfaceChangedListener != null) {
            mSurfaceChangedListener.onSurfaceChanged();
        }
    }

    public void setOnSurfaceChangedListener(SurfaceChangedListener listener) {
        mSurfaceChangedListener = listener;
    }

    public void selectFilter(BasicFilter filter) {
    }

    public void addFilterToDestroy(BasicFilter filter) {
        if (filter != null) {
            filter.destroy();
        }
    }

    public void setTimeStamp(long timeStamp) {
    }

    public void drawFrame(int textureId) {
    }

    public void drawCodecFrame() {
    }

    public void drawDatatoFrameBuffer(SurfaceTexture surfaceTexture, int textureId) {
    }

    public void updatePipLine(ByteBuffer y, ByteBuffer uv) {
    }

    public Bitmap snapPicture(int rotation) {
        int w = Math.max(1, mParameters.videoWidth);
        int h = Math.max(1, mParameters.videoHeight);
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    public void release() {
    }
}
