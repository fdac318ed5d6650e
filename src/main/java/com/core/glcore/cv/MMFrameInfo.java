/*
 * Wraps an ImageFrame and writes width, height, row step, format, data length and the pixel byte
 * array into it through setters. setFrame replaces the wrapped frame, so values set earlier stay
 * on the old object. The byte array is stored and returned by reference.
 */
package com.core.glcore.cv;

import unnamed.ImageFrame;

public class MMFrameInfo {
    ImageFrame frame = new ImageFrame();
    public ImageFrame getFrame()
    {
        return frame;
    }

    public void setFrame(ImageFrame frame)
    {
        this.frame = frame;
    }

    public void setWidth(int width){
        frame.width = width;
    }

    public void setHeight(int height){
        frame.height = height;
    }

    public int getWidth(){
        return frame.width;
    }

    public int getHeight(){
        return frame.height;
    }

    public void setStep_(int step){
        frame.step = step;
    }

    public void setFormat(int format){
        frame.format = format;
    }

    public void setDataLen(int dataLen){
        frame.dataLen = dataLen;
    }

    public void setDataPtr(byte[] datatptr){
        frame.dataPtr = datatptr;
    }

    public byte[] getDataPtr(){return frame.dataPtr;}

}
