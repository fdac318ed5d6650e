// Stand-in for the off-screen SurfaceTexture of the media core.
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;

import com.core.glcore.gl.EGL14Wrapper;

public class IndependentSurfaceTexture {
    private SurfaceTexture mSurfaceTexture;
    private int mWidth;
    private int mHeight;

    public IndependentSurfaceTexture(EGL14Wrapper context) {
    }

    public void setDefaultBufferSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public SurfaceTexture createSurfaceTexture() {
        mSurfaceTexture = new SurfaceTexture(1);
        mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
        return mSurfaceTexture;
    }

    public int getmSurfaceTextureId() {
        return 1;
    }

    public void releaseSurfaceTexture() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
}
