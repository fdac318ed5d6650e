/*
 * Input stage of the GL filter chain; it draws an external OES texture into its output. The caller
 * sets the texture id, and optionally a transform matrix, before each frame. onDrawFrame marks the
 * stage dirty so the base class redraws. drawSub then clears the viewport, binds the texture and
 * matrix in passShaderValues, and draws a four-vertex strip. The vertex shader applies the matrix
 * to the texture coordinates.
 */
package com.talvetra.moment.gpufilter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import project.android.imageprocessing.GLFrameBuffer;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * 实现一个能将摄像头数据画到渲染流程中的GLSurfaceView当中
 * 1.摄像头OES数据处理
 */
public class DrawTexture2FrameBufferInput extends GLTextureOutputRenderer{

    /**
     * Default id until setTextureID is called.
     */
    private int mTextureId = 10;//绑定的图片纹理ID
    private GLFrameBuffer mCaptureFBO = null;//需要截取时的FBO
    private float[] matrix = null;//图片变换矩阵
    /**
     * Looked up on the first frame that has a matrix, then cached.
     */
    private int mShaderHandler = -1;//变换矩阵在shader中的意味

    private static final String UNIFORM_CAM_MATRIX = "u_Matrix";

    public DrawTexture2FrameBufferInput() {
        this.useNewViewPort = true;
    }

    public void onResume()
    {
        reInitialize();
    }

    public void onPause()
    {

    }

    @Override
    protected void initWithGLContext()
    {
        super.initWithGLContext();
    }

    @Override
    protected  void passShaderValues()
    {
        super.passShaderValues();
        //Support OES data
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);

        // Without a matrix, the u_Matrix uniform is never set here.
        if (matrix != null)
        {

            if(mShaderHandler < 0)
                mShaderHandler = GLES20.glGetUniformLocation(programHandle, UNIFORM_CAM_MATRIX);

            GLES20.glUniformMatrix4fv(mShaderHandler, 1 , false, matrix, 0);
        }
    }

    public void changeCurRotation(int degree)
    {
        // Rotation is absolute: it resets to 0, then turns by degree/90 quarter turns, so 270
        // gives three turns and 100 truncates to one.
        this.curRotation = 0;
        this.rotateClockwise90Degrees(degree/90);
    }

    @Override
    public void onDrawFrame()
    {
        // Marking dirty makes every call redraw, even when the texture id has not changed.
        markAsDirty();
        super.onDrawFrame();
    }

    //      每一帧绘制前需要设置纹理数据
    public void setTextureID(int textureID)
    {
        mTextureId = textureID;
    }

    public void setTextureMatrix(float[] textureMatrix)
    {
        // Copies the array, so later edits by the caller do not change the matrix in use.
        matrix = textureMatrix.clone();
    }

    @Override public void drawSub()
    {
        // first step ： draw texture to current outPut Framebuffer
        GLES20.glViewport(0, 0, getWidth(), getHeight());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(getBackgroundRed(), getBackgroundGreen(), getBackgroundBlue(), getBackgroundAlpha());
        GLES20.glUseProgram(programHandle);

        passShaderValues();
        // Four vertices drawn as a triangle strip cover the output with one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }


    public interface FrameCaptureListener
    {
        void onCaptureNewFrame(byte[] frameData, int width, int height);
    }

    protected DrawTexture2FrameBufferInput.FrameCaptureListener mFrameCaptureListener = null;

    public void setFrameCaptureListener(DrawTexture2FrameBufferInput.FrameCaptureListener _frameCaptureListener)
    {
        this.mFrameCaptureListener = _frameCaptureListener;
    }

    @Override
    protected String getFragmentShader()
    {
        // An OES texture can only be sampled through samplerExternalOES, which needs the extension
        // line; a plain sampler2D cannot read it.
        return "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main(){\n" +
                "   gl_FragColor = texture2D(inputImageTexture0,textureCoordinate);\n"+
                "}\n";
    }

    @Override
    protected String getVertexShader()
    {
        // Texture coordinates are extended to (s, t, 1, 1) and multiplied by u_Matrix; positions
        // pass through unchanged.
        return "attribute vec4 position;\n" +
                "uniform mat4 u_Matrix;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "   vec4 texPos = u_Matrix * vec4(inputTextureCoordinate, 1, 1);\n" +
                "   textureCoordinate = texPos.xy;\n"+
                "   gl_Position = position;\n"+
                "}\n";
    }

}
