/*
 * Filter that crops the input texture to the output's aspect ratio around its center.
 * newTextureReady records the source size, swapped for an odd number of quarter turns, and draws
 * at once. handleSizeChange moves the current rotation's texture coordinates toward 0.5 by the
 * crop offsets. Once those coordinates exist, passShaderValues feeds them in place of the base
 * ones.
 */
package com.talvetra.moment.gpufilter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * 建立一个GPUImage Filter，实现从输入Texture中裁剪图片
 */
public class GLCutImageFilter extends BasicFilter{

    //input source width
    private float sourceWidth;
    //input source height
    private float sourceHeight;
    //target scale width
    private float targetWidth;
    //target scale height
    private float targetHeight;
    //scal ratio
    private float hScalRatio = 1, wScalRatio = 1;


    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {

        // Only new data marks the filter dirty; the frame is drawn either way, and the source
        // buffer is unlocked after drawing.
        if (newData)
        {
            markAsDirty();
        }

        this.texture_in = texture;
        //获取输入尺寸
        setWidth(source.getWidth());
        setHeight(source.getHeight());

        // An odd curRotation is an odd number of quarter turns, so the source width and height
        // swap.
        if (curRotation % 2 == 1)
        {
            sourceWidth = source.getHeight();
            sourceHeight = source.getWidth();
        }
        else
        {
            sourceWidth = source.getWidth();
            sourceHeight = source.getHeight();
        }

        onDrawFrame();
        source.unlockRenderBuffer();
    }

    private FloatBuffer textureCoordBuffer = null;

    @Override
    protected  void passShaderValues()
    {
        // Until handleSizeChange has built the cropped coordinates, the base class values are
        // used. The stride of 8 is two floats of four bytes each.
        if (textureCoordBuffer != null) {
            renderVertices.position(0);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, renderVertices);
            GLES20.glEnableVertexAttribArray(positionHandle);

            textureCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(texCoordHandle,2,GLES20.GL_FLOAT,false,8,textureCoordBuffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
            GLES20.glUniform1i(textureHandle, 0);
        }
        else
            super.passShaderValues();

    }


    private void caculateTargetSize()
    {
        // The smaller ratio keeps an output-shaped target inside the source. For example, a 1280 x
        // 720 source and a 720 x 720 output give ratios 1.78 and 1, so the target is 720 x 720.
        float ratioW = sourceWidth*1.0f / getWidth();
        float ratioH = sourceHeight*1.0f / getHeight();

        float ratio = ratioW < ratioH ? ratioW : ratioH;
        targetWidth = getWidth()*ratio;
        targetHeight = getHeight()*ratio;
    }

    @Override
    protected void handleSizeChange()
    {
        float[] mTextureCords = new float[8];
        textureVertices[curRotation].position(0);
        textureVertices[curRotation].get(mTextureCords);

        caculateTargetSize();
        // Continuing the example: wScalRatio 0.5625 and hScalRatio 1 give woffset 0.21875 and
        // hoffset 0, so x coordinates 0 and 1 become 0.21875 and 0.78125.
        wScalRatio = targetWidth / sourceWidth;
        hScalRatio = targetHeight / sourceHeight;
        float hoffset = (1 - hScalRatio)/2;
        float woffset = (1 - wScalRatio)/2;

        // Direct, native-order buffer with four bytes per float, as glVertexAttribPointer
        // requires.
        textureCoordBuffer = ByteBuffer.allocateDirect(mTextureCords.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // With an odd rotation, the texture axes cross the source axes, so x takes the height
        // offset and y takes the width offset. Coordinates below 0.5 move up and the rest move
        // down, pulling each edge toward the center.
        if (curRotation%2 != 0)
        {
            //要换竖轴偏移
            for (int i = 0; i < 4; i ++)
                if (mTextureCords[i*2] < 0.5)
                    mTextureCords[i*2] += hoffset;
                else mTextureCords[i*2] -= hoffset;

            for (int i = 0; i < 4; i ++)
                if (mTextureCords[i*2 + 1] < 0.5)
                    mTextureCords[i*2 + 1] += woffset;
                else mTextureCords[i*2 + 1] -= woffset;
        }
        else
        {
            //要换横轴偏移
            for (int i = 0; i < 4; i ++)
                if (mTextureCords[i*2] < 0.5)
                    mTextureCords[i*2] += woffset;
                else mTextureCords[i*2] -= woffset;

            for (int i = 0; i < 4; i ++)
                if (mTextureCords[i*2 + 1] < 0.5)
                    mTextureCords[i*2 + 1] += hoffset;
                else mTextureCords[i*2 + 1] -= hoffset;
        }

        textureCoordBuffer.position(0);
        textureCoordBuffer.put(mTextureCords);
        textureCoordBuffer.position(0);

        // The base size handling runs only after the coordinates are rebuilt.
        super.handleSizeChange();
    }
}
