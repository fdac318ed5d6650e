/*
 * Pass-through filter that draws an input 2D texture while unlocked. While locked, it skips
 * drawing and hands its existing framebuffer texture to every target again, so downstream keeps
 * showing the last frame.
 */
package com.talvetra.moment.gpufilter;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.output.GLTextureInputRenderer;

/**
 * 渲染流中的一层Filter，锁屏时不再重绘，直接把已有的帧缓冲纹理传给下游
 */
public class FrameBufferContainer extends BasicFilter
{
    //Input data texture
    private int mInputTextureId = 0;
    private boolean lockScreen = false;

    public void setInputTextureId(int _inputTextureId)
    {
        this.mInputTextureId = _inputTextureId;
    }

    @Override
    protected  void passShaderValues()
    {
        super.passShaderValues();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Binds the texture set by setInputTextureId to unit 0; the id stays 0 until that setter
        // is called.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mInputTextureId);
        GLES20.glUniform1i(textureHandle, 0);
    }

    @Override
    public void onDrawFrame()
    {
        //if not lockScreen, display
        //Otherwise，copy the old content
        if (!lockScreen)
        {
            markAsDirty();
            super.onDrawFrame();
        }
        else
        {
            // While locked, the default framebuffer is bound and the viewport is reset without any
            // draw.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0,0, getWidth(), getHeight());
            // Targets are visited under listLock and receive newData false; null targets are
            // skipped, and all targets are skipped while no framebuffer exists.
            synchronized (listLock) {
                for (GLTextureInputRenderer target : targets) {
                    if (target != null && glFrameBuffer != null) {
                        target.newTextureReady(glFrameBuffer.getTexture_out()[0], this, false);
                    }
                }
            }
        }
    }

    public void lockScreen()
    {
        this.lockScreen = true;
    }

    public void unLockScreen()
    {
        this.lockScreen = false;
    }
}
