package com.talvetra.molive.kuso.gui.videodraft.view.videorangebar;

/**
 * One selected span of a VideoRangeSelectorView, in milliseconds, with the colours and handle size
 * it is drawn with.
 */
public class VideoRange {
    long startTime;
    long endTime;
    final boolean touchable;
    final long minDuration;
    final long maxDuration;
    int paintColor = 0xFFFF10D8;
    int textPaintColor = 0x66FFFFFF;
    int middlePaintColor = 0x33DA00B6;
    int handlerRadius = 8;
    int handlerWidth = 8;

    VideoRange(long startTime, long endTime, boolean touchable, long minDuration, long maxDuration) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.touchable = touchable;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setTextPaintColor(int color) {
        textPaintColor = color;
    }

    public void setMiddlePainColor(int color) {
        middlePaintColor = color;
    }

    public void setHandlerRadius(int radius) {
        handlerRadius = radius;
    }

    public void setHandlerWidth(int width) {
        handlerWidth = width;
    }
}
