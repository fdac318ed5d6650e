package com.talvetra.molive.kuso.gui.chooselocalvideo.bean;

import java.io.Serializable;

/**
 * One local video file as read from the media store; length is in milliseconds, size in bytes.
 */
public class Video implements Serializable {
    public int id;
    public long length;
    public int width;
    public int height;
    public String path;
    public String thumb;
    public long size;
    public float frameRate;
    public int avgBitrate;
}
