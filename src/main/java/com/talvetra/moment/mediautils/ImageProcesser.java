package com.talvetra.moment.mediautils;

import java.nio.Buffer;

/**
 * Holds frame size and pixel format for subclasses. reset succeeds unless overridden.
 */
public abstract class ImageProcesser
{
    private int mWidth = 0;
    private int mHeight = 0;
    private int mPixFormat = 0;

    public ImageProcesser(){

    }

    public void setImageInfo(int width,int height,int pixFormat){
        mWidth = width;
        mHeight = height;
        mPixFormat = pixFormat;
    }

    protected boolean reset(){
        return true;
    }

    public abstract void processVideoFrame(Buffer frameData,int length,long timeStamp);
    public abstract void release();
}
