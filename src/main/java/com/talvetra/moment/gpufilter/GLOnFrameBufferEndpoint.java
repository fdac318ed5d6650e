/*
 * Filter at the end of a chain; rendFrameBufferToDisplay draws its output texture to the default
 * framebuffer, and getFrameBufferTextureId hands out the texture's id.
 */
package com.talvetra.moment.gpufilter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import project.android.imageprocessing.GLFrameBuffer;
import project.android.imageprocessing.filter.BasicFilter;

public class GLOnFrameBufferEndpoint extends BasicFilter
{
    private float inputScale;

    /**
     * Nothing in this class changes it, so the viewport equals the filter size.
     */
    private float zoomScale = 1.0f;

    private float sourceWidth;
    //input source height
    private float sourceHeight;

    private FloatBuffer textureCoordBuffer = null;

    protected GLFrameBuffer mCaptureFBO = null;

    public void rendFrameBufferToDisplay()
    {

        // Framebuffer 0 is the default framebuffer, so this draws to the current window surface
        // rather than to the filter's own framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0,0, (int)(zoomScale*getWidth()), (int)(zoomScale*getHeight()));
        GLES20.glUseProgram(programHandle);
        GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());
        passShaderValues();
        // Binds the filter's own output texture after passShaderValues, so it replaces whatever
        // texture the base class bound on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glFrameBuffer.getTexture_out()[0]);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void destroy()
    {
        super.destroy();
    }

    public int getFrameBufferTextureId()
    {
        // Returns -1 until a framebuffer exists.
        return ((glFrameBuffer != null) ? glFrameBuffer.getTexture_out()[0] : -1);
    }
}
